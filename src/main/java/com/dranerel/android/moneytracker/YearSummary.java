/*
 * Builds a year-to-date table of income and expense per month and shows it in a WebView. onCreate
 * reads the current year and month from DateSerializer. For each month from the first up to the
 * current one, it asks DBProvider for revenue and expenditure between the start of day 1 and 23:59
 * of that month's last day, and appends one HTML row. The page is loaded once, and a home icon
 * returns to MainActivity.
 */
package com.dranerel.android.moneytracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dranerel.android.moneytracker.db.DBProvider;
import com.dranerel.android.moneytracker.db.DateSerializer;

import java.util.Calendar;

public class YearSummary extends Activity{

	/**
	 * Set to the activity itself in onCreate, so the currency formatting inside the month loop has
	 * a Context.
	 */
	Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);				
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.summary);
		context  = this;
		
		Resources res = getResources();
		WebView summary = (WebView)findViewById(R.id.summary);		
		TextView homeIcon = (TextView)findViewById(R.id.home);
		// The flags clear the task so MainActivity starts as its root, and finish() closes this
		// screen as well.
		homeIcon.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getBaseContext(),
					MainActivity.class);
			 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			 YearSummary.this.startActivity(i);
			 YearSummary.this.finish();				  									  
		}
		});

		// Page head, inline CSS and the table's header row; the loop appends one row per month and
		// the closing tags follow it.
		String html = "<html>" +
				"<head><style>"+
				"table{margin: 1px;font-size:14px;}"+
				"\t.heading{"+
				"font-weight: normal;"+
				"color: #039;"+
				"border-bottom: 2px solid #6678b1;"+
				"padding: 10px 8px;"+
				"}"+
				".col{" +
				"border-bottom: 1px solid #ccc;" +
				"color: #669;" +
				"padding: 6px 8px;" +
				"}" +
				"</style>"+
				"</head><body> "+				
				"<center>" +
				"<div style='color:#039;'>" +				
				"<b></b>" +				
				"</div>" +							
				"<table cellpadding='3' cellspacing='0'>" +
				"<tr><td class='heading'>" +				
				"<b>"+"Month" +"</b>" +
				"</td>"+
				"<td class='heading'>" +				
				"<b>" +"Income" +"</b>" +
				"</td>" +
				"<td class='heading'>" +
				"<b>" +"Expense" +"</b>" +
				"</td>" +
				"</tr>"; 
		
		DateSerializer thisMonth = new DateSerializer();
		int year = thisMonth.getYear();		
		int currentMonth = thisMonth.getMonth();
		
		// Months are zero-based as in Calendar and the bound is inclusive, so a current month
		// index of 2 gives three rows.
		for (int month = 0;month <= currentMonth ; month++){
			
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, 1);
			// Setting day 1 first lets getActualMaximum report that month's length in that year,
			// for example 29 for month index 1 in a leap year.
			int totalDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);			
			DateSerializer start = new DateSerializer(year, month, 1 , 0, 0);
			DateSerializer end = new DateSerializer(year, month, totalDays , 23, 59);
			double expenseAmount = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), 
					start.getSerializedDate(), end.getSerializedDate());

			double incomeAmount = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(),  
					start.getSerializedDate(), end.getSerializedDate());
				
			html += "<tr >";
			html += "<td class='col'>";    
			html += res.getString(Utils.getMonthName(month));
			html += "</td>";
			html += "<td class='col'>";    
			// Html.fromHtml parses the formatted currency and Html.toHtml writes it back out as
			// HTML markup before it goes into the cell.
			html += Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, ""+incomeAmount)));			
			html += "</td>";
			html += "<td class='col'>";    
			html += Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context, ""+expenseAmount)));			
			html += "</td>";
			html += "</tr>";
		}
		html += "</table>" +
				"</center>" +
				"</body>" +
			"</html>";
		
		// Not as a data URL, which would end at the first '#' of the CSS colours.
		summary.loadDataWithBaseURL(null, html, "text/html" , "utf-8", null);
		summary.setFocusable(false);
		Button yearSummary = (Button)findViewById(R.id.year_summary);	
		// The layout's year-summary button is hidden on this screen.
		yearSummary.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {

		super.onResume();
	}

}
