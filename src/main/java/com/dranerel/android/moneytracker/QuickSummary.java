/*
 * Shows a one-screen summary of income and expense totals for today, the current week, the current
 * month and the current year. onCreate works out start and end timestamps for each period through
 * DateSerializer and Utils, asks DBProvider for the revenue and expenditure sums between them,
 * formats each sum with Preferences, and fills the placeholders of an HTML table template that a
 * WebView renders. onResume runs onCreate again, so the figures are recomputed each time the
 * screen comes back to the foreground. Buttons lead home to MainActivity or on to YearSummary.
 */
package com.dranerel.android.moneytracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dranerel.android.moneytracker.db.DBProvider;
import com.dranerel.android.moneytracker.db.DateSerializer;

import java.util.Calendar;

public class QuickSummary extends Activity {
	/**
	 * Set to this activity in onCreate and passed to the month-name and currency helpers.
	 */
	Context context;
		
	/**
	 * Table template with a header row and one row per period; each period has three placeholder
	 * tokens (label, income, expense) that onCreate swaps for real values in a local copy, so this
	 * field itself is never changed.
	 */
	String htmlContent = 
		"<html>" +
		"<head>" +
		"<style>" +
			"table{" +
			"margin: 1px;" +
			"font-size:14px;" +
		"}" +
		"	.heading{" +
			"font-weight: normal;" +
			"color: #039;border-bottom: 2px solid #6678b1;" +
			"padding: 10px 8px;" +
			"}" +
		".col{" +
			"border-bottom: 1px solid #ccc;" +
			"color: #669;" +
			"padding: 6px 8px;" +
			"}" +
	"</style>" +
	"</head>" +
	"<body> " +
	"<center>" +
	"<table cellpadding='3' cellspacing='0'>" +
	"<tr>" +
		"<td class='heading'>" +
			"<b>Date</b>" +
		"</td>" +
		"<td class='heading'>" +
			"<b>Income</b>" +
		"</td>" +
		"<td class='heading'>" +
			"<b>Expense</b>" +
		"</td>" +
"</tr>" +
"<tr >" +
"<td class='col'><b>Today</b><br/>datevalue</td>" +
"<td class='col'>dateincome</td>" +
"<td class='col'>dateexpenditure</td>" +
"</tr>" +
"<tr class='col'>" +
"<td class='col'><b>Current Week</b><br/>weekvalue</td>" +
"<td class='col'>weekincome</td>" +
"<td class='col'>weekexpenditure</td>" +
"</tr>" +
"<tr >" +
"<td class='col'><b>Current Month</b><br/>monthvalue</td>" +
"<td class='col'>monthincome</td>" +
"<td class='col'>monthexpenditure</td>" +
"</tr>" +
"<tr class='col'>" +
"<td class='col'><b>Current Year</b><br/>yearvalue</td>" +
"<td class='col'>yearincome</td>" +
"<td class='col'>yearexpenditure</td>" +
"</tr>" +
"</table>" +
"</center>" +
"</body></html>";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.summary);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.summary);
		
		context = this;
		
		WebView webView = (WebView) findViewById(R.id.summary);
		
		TextView homeIcon = (TextView) findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Returns to MainActivity: CLEAR_TOP drops any activities stacked above an
				// existing MainActivity instead of adding a new copy, and finish closes this
				// screen as well.
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
			}
		});
		
		// current date
		DateSerializer ds = new DateSerializer();
		int currentYear = ds.getYear();
		int currentMonth = ds.getMonth();
		int currentDay = ds.getDay();
		
		// date summary start & end time
		DateSerializer startDateSummaryConstraint = new DateSerializer(currentYear,currentMonth,currentDay,0,0);
		// The day runs from 00:00 to 23:59 of today, and both ends are passed to DBProvider as
		// serialized timestamps.
		DateSerializer endDateSummaryConstraint   = new DateSerializer(currentYear,currentMonth,currentDay,23,59);
		
		double revenueOnDate = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
				startDateSummaryConstraint.getSerializedDate(),endDateSummaryConstraint.getSerializedDate());
		double spentOnDate = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(),
				startDateSummaryConstraint.getSerializedDate(),endDateSummaryConstraint.getSerializedDate());
		
		// week summary start & end time		
		long startWeekNetValue = Utils.getFirstDateOfWeek(currentYear,currentMonth,currentDay);
		// One day is 86,400,000 ms, and six and a half days make 561,600,000 ms. That still fits in
		// an int, so the product does not overflow before it is added to the long. Noon of the last
		// day keeps that day when a clock change in the week adds or drops an hour.
		long endWeekNetValue = startWeekNetValue + 86400000 *  6 + 43200000; // noon, 6 days on
		
		// The end instant is turned back into a calendar date so the week's last day can be taken
		// at 23:59, the same end-of-day rule as the daily range.
		DateSerializer endWeekTime = new DateSerializer (endWeekNetValue);
		
		int endYearWeek = endWeekTime.getYear();
		int endMonthWeek = endWeekTime.getMonth();
		int endDayWeek = endWeekTime.getDay();
		
		DateSerializer endDateWeekSummaryConstraint = new DateSerializer(endYearWeek, endMonthWeek, endDayWeek, 23, 59);
		
		// The week's lower bound is the value from Utils passed as it is, unlike the other
		// periods, whose starts go through getSerializedDate.
		double revenueOnWeek = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
				startWeekNetValue, endDateWeekSummaryConstraint.getSerializedDate());
		double spentOnWeek = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(),
				startWeekNetValue, endDateWeekSummaryConstraint.getSerializedDate());
		
		// month summary start & end time
		Calendar mycal = Calendar.getInstance();  
		// Months here follow Calendar's zero-based constants, matching DateSerializer, since the
		// year range below passes Calendar.JANUARY and Calendar.DECEMBER to the same constructor;
		// setting day 1 keeps getActualMaximum on the intended month, so month 1 of 2024
		// (February) gives 29.
		mycal.set(currentYear, currentMonth, 1);			
		int daysInMonth = mycal.getActualMaximum(Calendar.DATE);
		
		DateSerializer startDateMonthSummaryConstraint = new DateSerializer(currentYear,currentMonth,1,0,0);
		DateSerializer endDateMonthSummaryConstraint   = new DateSerializer(currentYear,currentMonth,daysInMonth,23,59);
		
		double revenueOnCurrentMonth = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
				startDateMonthSummaryConstraint.getSerializedDate(),endDateMonthSummaryConstraint.getSerializedDate());
		double spentOnCurrentMonth = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(),
				startDateMonthSummaryConstraint.getSerializedDate(),endDateMonthSummaryConstraint.getSerializedDate());
		
		// year summary start & end time
		
		DateSerializer startDateYearSummaryConstraint = new DateSerializer(currentYear,Calendar.JANUARY,1,0,0);
		// December has 31 days in every year, so the year end needs no lookup.
		DateSerializer endDateYearSummaryConstraint   = new DateSerializer(currentYear,Calendar.DECEMBER,31,23,59);
		
		double revenueOnCurrentYear = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),
				startDateYearSummaryConstraint.getSerializedDate(),endDateYearSummaryConstraint.getSerializedDate());
		double spentOnCurrentYear = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(),
				startDateYearSummaryConstraint.getSerializedDate(),endDateYearSummaryConstraint.getSerializedDate());
		
		// Label under Today: the day number, a space, then the month's short name.
		String dateValue = new StringBuilder().
		append(currentDay).append(" ").
		append(Utils.getMonthShortName(currentMonth,context)).toString();
		
		// Each sum becomes text with String.valueOf, is formatted with the user's currency by
		// Preferences, then is parsed as HTML and written back out by Android's Html class, so the
		// result is markup ready to drop into a table cell.
		String currentDateIncome = Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, String.valueOf(revenueOnDate))));
		String currentDateExpenditure = Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, String.valueOf(spentOnDate))));
		
		DateSerializer startWeekTime = new DateSerializer(startWeekNetValue);
		// Start and end each carry their own month, so a week that crosses a month boundary prints
		// two different month names.
		String currentWeekValue = new StringBuilder().
		append(startWeekTime.getDay()).append(" ").
		append(Utils.getMonthShortName(startWeekTime.getMonth(),context)).
		append(" to ").
		append(endDayWeek).append(" ").
		append(Utils.getMonthShortName(endMonthWeek,context)).toString();
		
		String currentWeekIncome = Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, String.valueOf(revenueOnWeek))));
		String currentWeekExpenditure = Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, String.valueOf(spentOnWeek))));
		
		String currentMonthValue = new StringBuilder().
		append(Utils.getMonthShortName(currentMonth,context)).append(" ").
		append(currentYear).toString();
		
		String currentMonthIncome = Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, String.valueOf(revenueOnCurrentMonth))));
		String currentMonthExpenditure = Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, String.valueOf(spentOnCurrentMonth))));
		
		// The year row is labelled with the year number alone.
		String currentYearValue = new StringBuilder().
		append(currentYear).toString();
		
		String currentYearIncome = Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, String.valueOf(revenueOnCurrentYear))));
		String currentYearExpenditure = Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, String.valueOf(spentOnCurrentYear))));
		
		// Each placeholder is replaced by a plain substring replace, so it must appear in the
		// template exactly as written. The copy keeps the template's placeholders for the next resume.
		String htmlContent = this.htmlContent;
		htmlContent = htmlContent.replace("datevalue",dateValue);
		htmlContent = htmlContent.replace("dateincome",currentDateIncome);
		htmlContent = htmlContent.replace("dateexpenditure",currentDateExpenditure);
		
		htmlContent = htmlContent.replace("weekvalue",currentWeekValue);
		htmlContent = htmlContent.replace("weekincome",currentWeekIncome);
		htmlContent = htmlContent.replace("weekexpenditure",currentWeekExpenditure);
		
		htmlContent = htmlContent.replace("monthvalue",currentMonthValue);
		htmlContent = htmlContent.replace("monthincome",currentMonthIncome);
		htmlContent = htmlContent.replace("monthexpenditure",currentMonthExpenditure);
		
		htmlContent = htmlContent.replace("yearvalue",currentYearValue);
		htmlContent = htmlContent.replace("yearincome",currentYearIncome);
		htmlContent = htmlContent.replace("yearexpenditure",currentYearExpenditure);
		
		// Rendered as UTF-8 text/html so that any non-ASCII currency symbols come through; not as a
		// data URL, which would end at the first '#' of the CSS colours.
		webView.loadDataWithBaseURL(null, htmlContent,"text/html", "utf-8", null);
		// Keeps the WebView out of the focus order; the page only displays figures.
		webView.setFocusable(false);
		
		// show yearly summary
		
		Button yearSummary = (Button) findViewById(R.id.year_summary);
		// Opens the per-year breakdown on top of this screen; unlike the home icon, this handler
		// does not call finish, so Back returns here.
		yearSummary.setOnClickListener(new View.OnClickListener() {
				
				 
				public void onClick(View v) {
				Intent i = new Intent(getBaseContext(),YearSummary.class);
				startActivity(i);
				}
			});
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Re-running onCreate rebuilds the totals and the page whenever the activity resumes,
        // including right after the first onCreate; it also re-inflates the layout and attaches
        // the click listeners again.
        onCreate(null);
    }
}
