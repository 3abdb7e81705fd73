/*
 * Lets the user choose a date range and a statistics type, totals the matching payments through
 * DBProvider, and hands the results to ShowChart for drawing. The start and end date fields are
 * changed only through date picker dialogs, whose listeners store the chosen day in this
 * activity's year, month and day fields and refresh the text shown. When Go is pressed, showGraphs
 * reads the checked radio button, queries totals for either the picked range or each month of the
 * current year, and builds a list of "label, newline, amount" strings. That list and a title are
 * sent to ShowChart as intent extras, or a toast is shown when no selection or no data exists.
 */
package com.dranerel.android.moneytracker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.charts.ShowChart;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.DBProvider;
import com.dranerel.android.moneytracker.db.DateSerializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Statistics extends Activity {

	/**
	 * Months here follow Calendar and DatePicker numbering, so January is 0; these fields feed
	 * both the text fields and the DateSerializer range used by showGraphs.
	 */
	int startYear = 0, startMonth = 0, startDay = 0, endYear, endMonth, endDay;
	boolean isCustom = false;

	RadioGroup radioGroup;
	RadioButton income_vs_expense, monthly_expense, monthly_revenue;
	Context context;
	ImageView startDateIcon, endDateIcon;
	Button go;
	EditText startDate, endDate;

	/**
	 * Stores the picked start day and redraws the start text field, so a later Go press uses the
	 * new range.
	 */
	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int yr, int mon, int d) {

			startYear = yr;
			startMonth = mon;
			startDay = d;
			updateStartDate();
		}
	};

	/**
	 * Same as the start listener but for the end of the range.
	 */
	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int yr, int mon, int d) {

			endYear = yr;
			endMonth = mon;
			endDay = d;
			updateEndDate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);

		context = this;

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.statistics);
		startDate = (EditText) findViewById(R.id.start_date);
		startDateIcon = (ImageView) findViewById(R.id.start_date_icon);
		endDate = (EditText) findViewById(R.id.end_date);
		endDateIcon = (ImageView) findViewById(R.id.end_date_icon);
		go = (Button) findViewById(R.id.go);

		startDate.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showStartDate();
			}
		});

		startDateIcon.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				showStartDate();
			}
		});

		endDate.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				showEndDate();
			}
		});

		endDateIcon.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				showEndDate();
			}
		});

		// The default range runs from the first of the current month to today, for example 1 to 17
		// of the same month when opened on the 17th.
		Calendar calendar = Calendar.getInstance();
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH);
		endDay = calendar.get(Calendar.DATE);

		startYear = calendar.get(Calendar.YEAR);
		startMonth = calendar.get(Calendar.MONTH);
		startDay = 1;

		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		income_vs_expense = (RadioButton) findViewById(R.id.income_expense);
		monthly_expense = (RadioButton) findViewById(R.id.monthly_expense);
		monthly_revenue = (RadioButton) findViewById(R.id.monthly_revenue);

		go.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				showGraphs();				
			}
		});

		// Returns to MainActivity with flags that clear the existing task, then finishes this
		// screen so it is not left behind.
		TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});

		// Fills both text fields with the defaults set above, since no picker has fired yet.
		updateStartDate();
		updateEndDate();
	}
	
	private void showStartDate() {
		// While startYear is still 0 no start date has been set, so the picker opens on the end
		// date instead.
		if (startYear == 0) {
			DatePickerDialog datePickerDialog = new DatePickerDialog(context, 
					startDateSetListener, endYear, endMonth, endDay);
			datePickerDialog.show();
		} else {
			DatePickerDialog datePickerDialog = new DatePickerDialog(context, 
					startDateSetListener, startYear, startMonth, startDay);
			datePickerDialog.show();
		}
	}
	
	private void showEndDate() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(context, 
				endDateSetListener, endYear, endMonth, endDay);
		datePickerDialog.show();
	}

	private void updateStartDate() {
		// The month is stored 0-based, so one is added before formatting; for example a stored 0
		// is passed as 1 for January.
		String dateString = Preferences.getFormattedDate(context, startYear,
				startMonth + 1, startDay);
		startDate.setText(dateString);
	}
	
	private void updateEndDate() {
		String dateString = Preferences.getFormattedDate(context, endYear,
				endMonth + 1, endDay);
		endDate.setText(dateString);
	}

	/**
	 * Each chart entry is one string of label, newline and amount; the branch chosen by the
	 * checked radio button decides how entries and the title are built.
	 */
	void showGraphs() {
		String title = "";
		ArrayList<String> chartData = new ArrayList<String>();
		int id = radioGroup.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when no button is checked, so nothing is queried.
		if (id == -1) {
			Toast.makeText(context, R.string.no_stats_type, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (id == R.id.income_expense) {
				// The start is set to 00:00 and the end to 23:59 so payments on both boundary days
				// fall inside the range.
				DateSerializer startDateSerializer = new DateSerializer(
						startYear, startMonth, startDay, 0, 0);
				DateSerializer endDateSerializer = new DateSerializer(endYear,
						endMonth, endDay, 23, 59);
				double revenue = DBProvider.getTotalRevenueFromDateToDate(
						getBaseContext(), startDateSerializer.getSerializedDate(),
						endDateSerializer.getSerializedDate());
				double expenditure = DBProvider
						.getTotalExpenditureFromDateToDate(getBaseContext(),
								startDateSerializer.getSerializedDate(),
								endDateSerializer.getSerializedDate());
				// Both bars are added together or not at all; with two zero totals the list stays
				// empty and the no-data toast is shown below.
				if (revenue != 0 || expenditure != 0) {
					Resources resources = getResources();
					chartData.add(resources.getString(R.string.revenue) + " \n"
							+ revenue);
					chartData.add(resources.getString(R.string.expenditure)
							+ " \n" + expenditure);
				}
				title = getResources().getString(R.string.revenue_expenditure);
			} else if (id == R.id.monthly_expense) {
				DateSerializer dateSerializer = new DateSerializer();
				int year = dateSerializer.getYear();
				int presentMonth = dateSerializer.getMonth();
				// Walks month indices from 0 up to and including the month given by
				// DateSerializer, using each one as a Calendar month; every month gets an entry,
				// even with a zero total.
				for (int i = 0; i <= presentMonth; i++) {
					Calendar calendar = Calendar.getInstance();
					// Setting the day to 1 together with the month fixes the calendar on that
					// month before asking for its length; in a leap year, month 1 gives 29, so the
					// range is the 1st 00:00 to the 29th 23:59.
					calendar.set(year, i, 1);
					int numberOfDays = calendar
							.getActualMaximum(Calendar.DAY_OF_MONTH);

					DateSerializer startDateSerializer = new DateSerializer(
							year, i, 1, 0, 0);
					DateSerializer endDateSerializer = new DateSerializer(year,
							i, numberOfDays, 23, 59);
					double expenditure = DBProvider
							.getTotalExpenditureFromDateToDate(getBaseContext(),
									startDateSerializer.getSerializedDate(),
									endDateSerializer.getSerializedDate());
					chartData.add(Utils.getMonthShortName(i, context) + "\n"
							+ expenditure);
				}
				title = getResources().getString(R.string.monthly_expenditure);
			} else if (id == R.id.monthly_revenue) {
				DateSerializer dateSerializer = new DateSerializer();
				int year = dateSerializer.getYear();
				int presentMonth = dateSerializer.getMonth();
				// Same month walk as the expense chart, but totalling revenue.
				for (int i = 0; i <= presentMonth; i++) {
					Calendar calendar = Calendar.getInstance();
					calendar.set(year, i, 1);
					int numberOfDays = calendar
							.getActualMaximum(Calendar.DAY_OF_MONTH);

					DateSerializer startDateSerializer = new DateSerializer(
							year, i, 1, 0, 0);
					DateSerializer endDateSerializer = new DateSerializer(year,
							i, numberOfDays, 23, 59);
					double revenue = DBProvider
							.getTotalRevenueFromDateToDate(getBaseContext(),
									startDateSerializer.getSerializedDate(),
									endDateSerializer.getSerializedDate());
					chartData.add(Utils.getMonthShortName(i, context) + "\n"
							+ revenue);
				}
				title = getResources().getString(R.string.monthly_revenue);
			} else if (id == R.id.income_category) {
				DateSerializer startDateSerializer = new DateSerializer(
						startYear, startMonth, startDay,
						0, 0);
				DateSerializer endDateSerializer = new DateSerializer(endYear,
						endMonth, endDay, 23, 59);
				// Maps a category id to the total of CREDIT payments in the picked range; only
				// categories present in this map appear in the chart.
				HashMap<Long, Double> data = DBProvider
						.getTotalPaymentOfAllCategories(getBaseContext(),
								startDateSerializer.getSerializedDate(),
								endDateSerializer.getSerializedDate(),
								Utils.CREDIT);
				HashMap<Long, String> categories = new HashMap<Long, String>();
				// Builds an id to name lookup from every category row, read through the projection
				// shared with CategoryList.
				Cursor allCategoriesCursor = context.getContentResolver().query(
						Category.CONTENT_URI, CategoryList.PROJECTION, null,
						null, Category.DEFAULT_SORT_ORDER);
				// The cursor is positioned on the first row and advanced once per pass, so the
				// loop reads each of the getCount rows exactly once.
				allCategoriesCursor.moveToFirst();
				for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
					long catId = allCategoriesCursor.getLong(allCategoriesCursor
							.getColumnIndex("_id"));
					String typeName = allCategoriesCursor
							.getString(allCategoriesCursor
									.getColumnIndex(Category.CATERGORY_NAME));
					categories.put(catId, typeName);
					allCategoriesCursor.moveToNext();
				}
				if (allCategoriesCursor != null)
					allCategoriesCursor.close();
				// HashMap iteration order is unspecified, so the order of category entries in the
				// chart is not fixed.
				Iterator<Map.Entry<Long, Double>> iter = data.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Long, Double> mEntry = iter
						.next();
					long categoryId = mEntry.getKey();
					double value = mEntry.getValue();
					String categoryName = categories.get(categoryId);
					// A total whose id has no matching category row is labelled with the
					// no-category string.
					if (categoryName == null) {
						categoryName = context.getResources().getString(
								R.string.no_category);
					}
					chartData.add(categoryName + "\n" + value);
				}
				title = getResources().getString(R.string.revenue_category);
			} else if (id == R.id.expense_category) {
				DateSerializer startDateSerializer = new DateSerializer(
						startYear, startMonth, startDay,
						0, 0);
				DateSerializer endDateSerializer = new DateSerializer(endYear,
						endMonth, endDay, 23, 59);
				// Same as the revenue category branch, but totals DEBIT payments.
				HashMap<Long, Double> data = DBProvider
						.getTotalPaymentOfAllCategories(getBaseContext(),
								startDateSerializer.getSerializedDate(),
								endDateSerializer.getSerializedDate(),
								Utils.DEBIT);
				HashMap<Long, String> categories = new HashMap<Long, String>();
				// Builds the same id to name lookup as the revenue category branch.
				Cursor allCategoriesCursor = context.getContentResolver().query(
						Category.CONTENT_URI, CategoryList.PROJECTION, null,
						null, Category.DEFAULT_SORT_ORDER);
				allCategoriesCursor.moveToFirst();
				for (int i = 0; i < allCategoriesCursor.getCount(); i++) {
					long catId = allCategoriesCursor.getLong(allCategoriesCursor
							.getColumnIndex("_id"));
					String typeName = allCategoriesCursor
							.getString(allCategoriesCursor
									.getColumnIndex(Category.CATERGORY_NAME));
					categories.put(catId, typeName);
					allCategoriesCursor.moveToNext();
				}
				if (allCategoriesCursor != null)
					allCategoriesCursor.close();
				Iterator<Map.Entry<Long, Double>> iter = data.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Long, Double> mEntry = iter
							.next();
					long categoryId = mEntry.getKey();
					double value = mEntry.getValue();
					String categoryName = categories.get(categoryId);
					// Totals whose id has no matching category row get the no-category label here
					// too.
					if (categoryName == null) {
						categoryName = context.getResources().getString(
								R.string.no_category);
					}
					chartData.add(categoryName + "\n" + value);
				}
				title = getResources().getString(R.string.expenditure_category);
			}
			// An empty list means no branch added anything, which happens when no branch matched
			// the checked id, when both income and expense totals were zero, or when no category
			// totals were returned.
			if (chartData.size() == 0) {
				Toast.makeText(getBaseContext(), R.string.stats_no_data,
						Toast.LENGTH_LONG).show();
			} else {
				// ShowChart reads the entries from the "chart_data" extra and the heading from the
				// "title" extra.
				Intent intent = new Intent(getBaseContext(), ShowChart.class);
				intent.putStringArrayListExtra("chart_data", chartData);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		}
	}
}
