package com.dranerel.android.moneytracker;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dranerel.android.moneytracker.add.AddBudget;
import com.dranerel.android.moneytracker.db.Budget;

/**
 * Hosts one BudgetList activity per tab (daily, weekly, monthly, yearly), each embedded through a
 * LocalActivityManager, plus an add-budget button that follows the selected tab.
 */
public class MainActivityTabs extends ActionBarActivity {
	TabHost tabHost;
	LocalActivityManager mLocalActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budget_tab);
		Intent intent = getIntent();
		// Defaults the data URI so getIntent().getData() is never null for the rest of this
		// activity.
		if (intent.getData() == null) {
			intent.setData(Budget.CONTENT_URI);
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.budget);
		mLocalActivityManager = new LocalActivityManager(this, false);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The manager must receive the create dispatch before TabHost.setup(manager). Tabs whose
		// content is an Intent can only be added once setup has been given the manager.
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(mLocalActivityManager);
		View DailyTabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
		TextView DailyTitleview = (TextView) DailyTabview.findViewById(R.id.title);

		View WeeklyTabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
		TextView WeeklyTitleview = (TextView) WeeklyTabview.findViewById(R.id.title);

		View MonthlyTabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
		TextView MonthlyTitleview = (TextView) MonthlyTabview.findViewById(R.id.title);

		View YearlyTabview = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.custom_tab, null);
		TextView YearlyTitleview = (TextView) YearlyTabview.findViewById(R.id.title);

		// The dialog is shown only when the launching intent carries a "message" extra. The No
		// button is hidden, so the dialog has a single Close button.
		if (intent.hasExtra("message")) {
			final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);
			TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
			TextView messageDialogText = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
			Button messageDialogYes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
			Button messageDialogNo = (Button) dialog.findViewById(R.id.bmessageDialogNo);
			dialogTitle.setText(R.string.budget);
			messageDialogText.setText(intent.getStringExtra("message"));
			messageDialogYes.setText(getResources().getString(R.string.close));
			messageDialogNo.setVisibility(View.GONE);
			messageDialogYes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					dialog.dismiss();

				}
			});
			messageDialogNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		// Create an Intent to launch an Activity for the tab (to be reused)
		Intent intentDaily = new Intent().setClass(this, BudgetList.class);

		// Each tab passes its duration as a string: "1" daily, "2" weekly, "3" monthly, "4"
		// yearly. The add button below maps tab index i to duration i+1, so these values and the
		// addTab order must stay in step.
		intentDaily.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_DAILY);
		// Initialize a TabSpec for each tab and add it to the TabHost
		TabHost.TabSpec dailySpec = tabHost.newTabSpec("Daily").setIndicator(DailyTabview).setContent(intentDaily);

		DailyTitleview.setText("Daily");

		// Create an Intent to launch an Activity for the tab (to be reused)
		Intent intentWeekly = new Intent().setClass(this, BudgetList.class);
		intentWeekly.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_WEEKLY);
		// Initialize a TabSpec for each tab and add it to the TabHost
		TabHost.TabSpec weeklySpec = tabHost.newTabSpec("Weekly").setIndicator(WeeklyTabview).setContent(intentWeekly);
		WeeklyTitleview.setText("Weekly");
		// Create an Intent to launch an Activity for the tab (to be reused)
		Intent intentMonthly = new Intent().setClass(this, BudgetList.class);
		intentMonthly.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_MONTHLY);
		// Initialize a TabSpec for each tab and add it to the TabHost
		TabHost.TabSpec monthlySpec = tabHost.newTabSpec("Monthly").setIndicator(MonthlyTabview).setContent(intentMonthly);
		MonthlyTitleview.setText("Monthly");
		// Create an Intent to launch an Activity for the tab (to be reused)
		Intent intentYearly = new Intent().setClass(this, BudgetList.class);
		intentYearly.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_YEARLY);
		// Initialize a TabSpec for each tab and add it to the TabHost
		TabHost.TabSpec yearlySpec = tabHost.newTabSpec("Yearly").setIndicator(YearlyTabview).setContent(intentYearly);
		YearlyTitleview.setText("Yearly");

		/** Add the tabs to the TabHost to display. */
		tabHost.addTab(dailySpec);
		tabHost.addTab(weeklySpec);
		tabHost.addTab(monthlySpec);
		tabHost.addTab(yearlySpec);

		Button addNew = (Button) findViewById(R.id.add_to_list);
		addNew.setText(R.string.add_budget);
		addNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddBudget.class);
				// Tab index 0..3 becomes duration "1".."4", matching the tab intents above. Any
				// other index starts AddBudget with no duration extra.
				int tabNo = tabHost.getCurrentTab();
				if (tabNo == 0) {
					intent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_DAILY);
				} else if (tabNo == 1) {
					intent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_WEEKLY);
				} else if (tabNo == 2) {
					intent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_MONTHLY);
				} else if (tabNo == 3) {
					intent.putExtra(Budget.DURATION, "" + Utils.BUDGET_DURATION_YEARLY);
				}
				startActivity(intent);
			}

		});
		TabWidget tabWidget = tabHost.getTabWidget();

		// Runs after addTab, so the widget already holds all four indicator views. Before that,
		// count would be 0.
		int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = tabWidget.getChildAt(i);
			child.setBackgroundResource(R.drawable.tab_indicator_ab_example);
		}

		TextView iconHome = (TextView) findViewById(R.id.home);
		iconHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(getBaseContext(), MainActivityTabs.class);
				
				 // Clears the task and starts a fresh instance of this activity as its root.
				 // finish() then removes the current one.
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
						 | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				 startActivity(intent);

				 finish(); // to end current Activity
			}
		});

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				// Resumes the hosted activity each time the tab changes, so the newly shown tab's
				// activity is brought to the resumed state.
				mLocalActivityManager.dispatchResume();

			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This new intent is what you need to update the rest of the tabs.
		setIntent(intent);
		// onCreate builds a new manager and tabs, so the old manager's tab activities end here.
		mLocalActivityManager.dispatchDestroy(true);
		onCreate(null);

	}

	public void onPause() {
		super.onPause();
		try {
			// Passes the parent's finishing state so the hosted tab activities are paused with it.
			// Exceptions from the manager are ignored here.
			mLocalActivityManager.dispatchPause(isFinishing());
		} catch (Exception e) {

		}
	}

	public void onResume() {
		super.onResume();
		try {
			// Resumes the hosted tab activity together with this one.
			mLocalActivityManager.dispatchResume();
		} catch (Exception e) {
		}

	}

	public void onDestroy() {
		super.onDestroy();
		// Destroys the hosted tab activities together with this one.
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}
}
