/*
 * Draws the home-screen widget with total revenue, total expense and their difference. onUpdate
 * reads both totals from DBProvider, formats them as currency, colours the balance by sign and
 * hides the add and tools views. It then pushes one RemoteViews to every instance through the
 * provider's component name. onReceive forces that redraw for every broadcast it gets, so
 * ViewTransaction's update broadcast after a delete refreshes the totals.
 */
package com.dranerel.android.moneytracker;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import com.dranerel.android.moneytracker.db.DBProvider;

import java.text.DecimalFormat;

public class WidgetProvider extends AppWidgetProvider{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {

		RemoteViews updateViews=new RemoteViews(context.getPackageName(), R.layout.widget);
		
		ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);

		double revenue = DBProvider.getTotalRevenue(context);
		double expense =DBProvider.getTotalExpense(context);

		double balance = revenue-expense;
		// The pattern keeps at most three fraction digits and no trailing zeros, so 70.5 shows as
		// "70.5" and 12.3456 rounds to "12.346".
		DecimalFormat df = new DecimalFormat("###.###");
		updateViews.setTextViewText(R.id.revenue_amount, Preferences.getFormattedCurrency(context, df.format(revenue)));
		updateViews.setTextViewText(R.id.expenditure_amount, Preferences.getFormattedCurrency(context,df.format(expense)));
		updateViews.setTextViewText(R.id.balance_amount, Preferences.getFormattedCurrency(context,df.format(balance)));

		Resources res = context.getResources();
		updateViews.setTextColor(R.id.revenue_amount, res.getColor(R.color.credit));
		updateViews.setTextColor(R.id.expenditure_amount, res.getColor(R.color.debit));
		// A balance of exactly zero counts as non-negative and gets the credit colour.
		if(balance<0.0)
			updateViews.setTextColor(R.id.balance_amount, res.getColor(R.color.debit));
		else
			updateViews.setTextColor(R.id.balance_amount, res.getColor(R.color.credit));
		
		updateViews.setViewVisibility(R.id.add, View.GONE);
		updateViews.setViewVisibility(R.id.tools, View.GONE);
		
		// Updating by component name redraws every instance of this widget, whatever ids were
		// passed in.
		appWidgetManager.updateAppWidget(thisWidget, updateViews);
	}
	
	/*
	 * we override this function to refresh the widget automatically
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, getClass());
		int[] appWidgetIds = mgr.getAppWidgetIds(cn);
		// The ids are looked up again here, so an intent that carried none still redraws all
		// placed widgets.
		onUpdate(context, mgr, appWidgetIds);
	}
}
