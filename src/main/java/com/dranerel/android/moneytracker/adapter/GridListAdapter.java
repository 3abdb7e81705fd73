package com.dranerel.android.moneytracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.R;

import java.util.ArrayList;

/**
 * Grid adapter for the home and Export screens. names holds string resource ids and icons holds
 * drawable resource ids, in step: cell i shows icon i above name i. The item id is the position,
 * which is what the grids' click listeners switch on.
 */
public class GridListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Integer> names;
	private ArrayList<Integer> icons;

	public GridListAdapter(Context context, ArrayList<Integer> names, ArrayList<Integer> icons) {
		this.context = context;
		this.names = names;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cell = (TextView) inflater.inflate(R.layout.grid_item, parent, false);
		}

		cell.setText(names.get(position).intValue());
		// Icon above the label.
		cell.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position).intValue(), 0, 0);

		return cell;
	}
}
