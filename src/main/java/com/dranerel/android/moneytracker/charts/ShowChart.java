/*
 * Shows a titled screen with two tabs, Pie and Bar. Each tab runs its own chart activity with the
 * same "chart_data" list taken from this activity's Intent. Tab indicators are inflated from a
 * shared layout and restyled after being added. A home control returns to MainActivity, clearing
 * the activities above it.
 */
package com.dranerel.android.moneytracker.charts;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.db.Payment;

import java.util.ArrayList;

public class ShowChart extends TabActivity {

	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charts_tab);

		Intent intent = getIntent();
		// Falls back to the payments content URI when the caller set no data.
		if (intent.getData() == null) {
			intent.setData(Payment.CONTENT_URI);
		}

		String titleString = intent.getStringExtra("title");

		if (!intent.hasExtra("chart_data")) {
			finish();
		}

		// The same list is handed unchanged to both chart activities.
		ArrayList<String> data = intent.getStringArrayListExtra("chart_data");

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(titleString);

		tabHost = getTabHost(); // The activity TabHost

		// Each tab needs its own inflated indicator view so the two labels can differ.
		View pieTabView = LayoutInflater.from(tabHost.getContext()).inflate(
				R.layout.custom_tab, null);
		TextView pieTabText = (TextView) pieTabView.findViewById(R.id.title);

		View barTabView = LayoutInflater.from(tabHost.getContext()).inflate(
				R.layout.custom_tab, null);
		TextView barTabText = (TextView) barTabView.findViewById(R.id.title);

		Intent pieChartIntent = new Intent().setClass(this, PieChartActivity.class);
		pieChartIntent.putStringArrayListExtra("chart_data", data);
		// Child chart activities get an empty title; the title is shown by this screen instead.
		pieChartIntent.putExtra("title", "");

		TabHost.TabSpec pieSpec = tabHost.newTabSpec("Pie").setIndicator(pieTabView)
				.setContent(pieChartIntent);
		pieTabText.setText("Pie");

		Intent barChartIntent = new Intent().setClass(this, BarChartActivity.class);
		barChartIntent.putStringArrayListExtra("chart_data", data);
		barChartIntent.putExtra("title", "");
		TabHost.TabSpec barSpec = tabHost.newTabSpec("Bar").setIndicator(barTabView)
				.setContent(barChartIntent);
		barTabText.setText("Bar");
		
		// Tabs appear in the order added, so Pie comes first and opens by default.
		tabHost.addTab(pieSpec);
		tabHost.addTab(barSpec);

		// Runs after addTab because the widget only holds child views for tabs already added.
		TabWidget widget = tabHost.getTabWidget();
		for (int i = 0; i < widget.getChildCount(); i++) {
			View v = widget.getChildAt(i);
			v.setBackgroundResource(R.drawable.tab_indicator_ab_example);
		}

		TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View arg0) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity forward and removes activities above
				// it. This screen also finishes itself.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

		});
	}
}
