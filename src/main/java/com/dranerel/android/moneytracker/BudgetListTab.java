/*
 * Shows the budget screen as four tabs: Daily, Weekly, Monthly and Yearly. Each tab hosts a
 * BudgetList activity whose intent carries a Budget.DURATION code from "1" to "4". The Add button
 * opens AddBudget with the code of the selected tab, and the home label returns to MainActivity.
 * onNewIntent stores the incoming intent and runs onCreate again. The tabHost field, null only
 * before the first run, tells onCreate to do only the intent-dependent work on later runs: the
 * default data URI, the title and the optional "message" dialog.
 */
package com.dranerel.android.moneytracker;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dranerel.android.moneytracker.add.AddBudget;
import com.dranerel.android.moneytracker.db.Budget;

public class BudgetListTab  extends TabActivity {
	
	/**
	 * Stays null until the first onCreate fetches the host, so it doubles as the flag that tells a
	 * first creation from a rerun started by onNewIntent.
	 */
	TabHost tabHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onNewIntent runs this again for the new intent's message: the screen and its tabs are
		// set up only the first time.
		boolean isNewIntent = tabHost != null;
		if (!isNewIntent) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.budget_tab);
		}
		Intent intent = getIntent();
        // An intent without a data URI gets the budget content URI, so later code reading
        // getIntent().getData() has a target.
        if (intent.getData() == null) {
            intent.setData(Budget.CONTENT_URI);
        }
        
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.budget );
		
		tabHost = getTabHost(); // The activity TabHost
		
		// Custom indicator views for each tab
		View dailyTabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
        TextView dailyTitleview = (TextView) dailyTabview.findViewById(R.id.title);
        
        View weeklyTabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
        TextView weeklyTitleview = (TextView) weeklyTabview.findViewById(R.id.title);
        
        View monthlyTabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
        TextView monthlyTitleview = (TextView) monthlyTabview.findViewById(R.id.title);
        
        View yearlyTabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
        TextView yearlyTitleview = (TextView) yearlyTabview.findViewById(R.id.title);
		
        // An intent carrying a "message" extra shows that text in a one-button dialog, and on
        // reruns this is the only visible effect. The No button is hidden and both listeners only
        // dismiss, so Close or the back key closes it.
        if(intent.hasExtra("message")){
        	final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);
			final TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
			final TextView message = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
			final Button yes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
	        final Button no = (Button) dialog.findViewById(R.id.bmessageDialogNo);
	        dialogTitle.setText(R.string.budget);
	        message.setText(intent.getStringExtra("message"));
	        yes.setText(getResources().getString(R.string.close));
	        no.setVisibility(View.GONE);
	        yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	        dialog.show();
        	
        }
        // A rerun stops here, because adding the tabs again would append four more tabs to the
        // existing host.
        if (isNewIntent) {
        	return;
        }
        
		// Tab for Daily
		TabHost.TabSpec Daily = tabHost.newTabSpec("Daily");
		// Each tab's content is a separate BudgetList activity that differs only in the DURATION
		// extra: "1" daily, "2" weekly, "3" monthly, "4" yearly.
		Intent dailyIntent = new Intent().setClass(this, BudgetList.class);
        dailyIntent.putExtra(Budget.DURATION,"1");
		Daily.setIndicator(dailyTabview).setContent(dailyIntent);
		dailyTitleview.setText("Daily");
		
		// Tab for Weekly
		TabHost.TabSpec Weekly = tabHost.newTabSpec("Weekly");
		Intent weekIntent = new Intent().setClass(this, BudgetList.class);
        weekIntent.putExtra(Budget.DURATION,"2");
		Weekly.setIndicator(weeklyTabview).setContent(weekIntent);
		weeklyTitleview.setText("Weekly");
		
		// Tab for Monthly
		TabHost.TabSpec Monthly = tabHost.newTabSpec("Monthly");
		Intent monthlyIntent = new Intent().setClass(this, BudgetList.class);
        monthlyIntent.putExtra(Budget.DURATION,"3");
		Monthly.setIndicator(monthlyTabview).setContent(monthlyIntent);
		monthlyTitleview.setText("Monthly");

		// Tab for Yearly
		TabHost.TabSpec Yearly = tabHost.newTabSpec("Yearly");
		Intent yearlyIntent = new Intent().setClass(this, BudgetList.class);
        yearlyIntent.putExtra(Budget.DURATION,"4");
		Yearly.setIndicator(yearlyTabview).setContent(yearlyIntent);
		yearlyTitleview.setText("Yearly");

		// Adding all TabSpec to TabHost
		tabHost.addTab(Daily); // Adding Daily tab
		tabHost.addTab(Weekly); // Adding Weekly tab
		tabHost.addTab(Monthly); // Adding Monthly tab
		tabHost.addTab(Yearly); // Adding yearly tab
		 // Button for add new
        Button addNew = (Button)findViewById(R.id.add_to_list);
        addNew.setText(R.string.add_budget);
        addNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getBaseContext(), AddBudget.class);
				// The tab index follows the addTab order above, so the duration code is the index
				// plus one. Selecting Monthly gives index 2 and sends "3". Any other index adds no
				// extra, and AddBudget starts without a duration.
				int tabNo = tabHost.getCurrentTab();
				if (tabNo == 0) {
					intent.putExtra(Budget.DURATION, "1");
				} else if (tabNo == 1) {
					intent.putExtra(Budget.DURATION, "2");
				} else if (tabNo == 2) {
					intent.putExtra(Budget.DURATION, "3");
				} else if (tabNo == 3) {
					intent.putExtra(Budget.DURATION, "4");
				}
				startActivity(intent);
			}
		});

		// Background indicator for each tab
		TabWidget tabWidget = tabHost.getTabWidget();

		// Runs after the four addTab calls, so the widget already has all four indicator children
		// to restyle.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {

			tabWidget.getChildAt(i).setBackgroundResource(
					R.drawable.tab_indicator_ab_example);

		}
		// Back Button
        TextView homeIcon = (TextView) findViewById(R.id.home);
        homeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task and
				// drops the activities above it, instead of stacking a new copy. finish then
				// closes this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(intent);
	            finish();
			}
		});
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first so that getIntent() inside onCreate sees the new intent and
		// its "message" extra; onCreate then only shows that message.
		setIntent(intent);
		onCreate(null);
	}
}
