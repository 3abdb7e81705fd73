package com.dranerel.android.moneytracker.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Grid adapter for the Tools screen: the same icon-above-label cells as GridListAdapter.
 */
public class ToolsGridListAdapter extends GridListAdapter {

	public ToolsGridListAdapter(Context context, ArrayList<Integer> names, ArrayList<Integer> icons) {
		super(context, names, icons);
	}
}
