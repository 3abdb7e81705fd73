/*
 * Lists budgets of one duration (daily, weekly, monthly or yearly) for a selected period that the
 * previous and next buttons step through. The duration comes once from the launch intent, with
 * monthly as the fallback, and the selected day starts at today. Every step updates date, month
 * and year and then calls updateListContent. That method relabels the period, re-queries budgets
 * of the current duration and builds a new adapter that receives the selected day. Long pressing a
 * budget shows the name of the account, category or contact it targets, and offers edit, view
 * transactions and delete.
 */
package com.dranerel.android.moneytracker;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterBudgetList;
import com.dranerel.android.moneytracker.add.AddBudget;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Budget;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.DateSerializer;

public class BudgetList extends ListActivity {

	private ListView listView;
	/**
	 * Includes TYPE and TYPE_ID so the context menu can resolve which account, category or contact
	 * a budget points to.
	 */
	public static final String[] PROJECTION = new String[] { "_id",
		Budget.TYPE,Budget.TYPE_ID,Budget.AMOUNT,
		Budget.BUDGET_DESCRIPTION, Budget.DURATION };

	private SimpleCursorAdapter adapter;
	Intent intent;
	Button previous,next;
	TextView dateTextView;
	/**
	 * The selected day, kept by each instance of this screen. Month is zero-based (0-11): labels
	 * print month+1, and stepping wraps 11 to 0.
	 */
	int date,month,year;
	/**
	 * Set only in onCreate; it selects both how the navigation steps and which budgets are
	 * queried.
	 */
	int budgetDuration = Utils.BUDGET_DURATION_MONTHLY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budget_list);


		
		// If no data was given in the intent (because we were started
		// as a MAIN activity), then use our default content provider.
		intent = getIntent();
		if (intent.getData() == null) {
			intent.setData(Budget.CONTENT_URI);
		}

		listView = getListView();

		listView.setOnCreateContextMenuListener(this);

		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(
				R.color.list_divider));

		listView.setDivider(list_divider);
		listView.setDividerHeight(1);
		
		previous = (Button) findViewById(R.id.previous);
		next = (Button) findViewById(R.id.next);
		dateTextView = (TextView) findViewById(R.id.dateTextView);
		
		DateSerializer dateSerializer = new DateSerializer();

		month = dateSerializer.getMonth();
		year = dateSerializer.getYear();
		date = dateSerializer.getDay();
		
		// Duration: 1 = daily, 2 = weekly, 3 = monthly (default), 4 = yearly
		if(intent.hasExtra(Budget.DURATION))
		{
			try
			{
				// A missing or non-numeric string makes parseInt throw, which falls back to
				// monthly; the extra is read as a String, so an int-typed extra also ends in
				// monthly.
				budgetDuration = Integer.parseInt(intent.getStringExtra(Budget.DURATION));
			}catch(Exception e)
			{
				budgetDuration = Utils.BUDGET_DURATION_MONTHLY;
			}
		}
		
		updateListContent();
		
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previousDate();
			}
		}); 
		
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextDate();
			}
		}); 

	
	}
	
	/**
	 * Moves the selected day back one period: daily and weekly subtract a fixed span of
	 * milliseconds from the day's serialized time and read the parts back, so month and year
	 * rollovers come from the date conversion.
	 */
	protected void previousDate() {
		if(budgetDuration==Utils.BUDGET_DURATION_DAILY)
		{
			DateSerializer presentDateSerializer = new  DateSerializer(year,month,date,0,0);
			// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day.
			DateSerializer previousDateSerializer = new DateSerializer(presentDateSerializer.getSerializedDate()-(24 * 60 * 60 * 1000));
			
			year = previousDateSerializer.getYear();
			month = previousDateSerializer.getMonth();
			date = previousDateSerializer.getDay(); 
			
		}else if(budgetDuration==Utils.BUDGET_DURATION_WEEKLY)
		{
			DateSerializer presentDateSerializer = new  DateSerializer(year,month,date,0,0);
			// 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, still inside int range, so the product
			// does not overflow before being subtracted.
			DateSerializer previousDateSerializer = new DateSerializer(presentDateSerializer.getSerializedDate()-(7 * 24 * 60 * 60 * 1000));
			
			year = previousDateSerializer.getYear();
			month = previousDateSerializer.getMonth();
			date = previousDateSerializer.getDay(); 
			
			Log.i(getClass().getName(), "Inside Weekly prev " + date + " - " + (month + 1) + " - " + year);
		}else if(budgetDuration==Utils.BUDGET_DURATION_MONTHLY)
		{
			// The day is reset to 1 so a day like the 31st never meets a shorter month.
			date = 1;
			if(month==0)
			{
				// Stepping back from month 0 wraps to 11 of the previous year, e.g. month 0 of
				// year Y becomes month 11 of year Y-1.
				month = 11;
				year--;
			}else
			{
				month--;
			}
		}else if(budgetDuration == Utils.BUDGET_DURATION_YEARLY){
			// Yearly steps change only the year value; day and month are set to fixed values.
			date = 1;
			month = 1;
			year--;
		}
		updateListContent();
	}
	
	/**
	 * Mirrors previousDate forward: fixed day and week spans are added, months wrap 11 to 0 with
	 * the year incremented, and years increase by one.
	 */
	protected void nextDate() {
		
		if(budgetDuration==Utils.BUDGET_DURATION_DAILY)
		{
			DateSerializer presentDateSerializer = new  DateSerializer(year,month,date,0,0);
			DateSerializer nextDateSerializer = new DateSerializer(presentDateSerializer.getSerializedDate()+(24 * 60 * 60 * 1000));
			
			year = nextDateSerializer.getYear();
			month = nextDateSerializer.getMonth();
			date = nextDateSerializer.getDay(); 
			
		}else if(budgetDuration==Utils.BUDGET_DURATION_WEEKLY)
		{
			DateSerializer presentDateSerializer = new  DateSerializer(year,month,date,0,0);
			DateSerializer nextDateSerializer = new DateSerializer(presentDateSerializer.getSerializedDate()+(7 * 24 * 60 * 60 * 1000));
			
			year = nextDateSerializer.getYear();
			month = nextDateSerializer.getMonth();
			date = nextDateSerializer.getDay(); 
			Log.i(getClass().getName(), "Inside Weekly next " + date + " - " + (month + 1) + " - " + year);
		}else if(budgetDuration==Utils.BUDGET_DURATION_MONTHLY)
		{
			date = 1;
			if(month==11)
			{
				month = 0;
				year++;
			}else
			{
				month++;
			}
		} else if(budgetDuration==Utils.BUDGET_DURATION_YEARLY)
		{
			date = 1;
			month = 1;
			year++;
		}
		updateListContent();
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Open the selected budget for editing
		Intent i = new Intent(getBaseContext(), AddBudget.class);
		// Passed as a String, as AccountsList does for accounts; the add button path sends no
		// "_id".
		i.putExtra("_id", id + "");

		startActivity(i);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor == null) {
			return;
		}

		// inflate main context menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contact_context_menu, menu);

		
		// Budget type: 1 = account, 2 = category, 3 = contact
		int type = cursor.getInt(cursor.getColumnIndex(Budget.TYPE));
		long typeId;
		String where="";
		// Kept as the header when the type matches none of the three cases or the referenced row
		// no longer exists.
		String name="Budget";

		if(type==Utils.BUDGET_TYPE_ACCOUNT)
		{
			typeId = cursor.getLong(cursor
					.getColumnIndex(Budget.TYPE_ID));
			where = "_id = "+typeId;
			Cursor data = managedQuery(Account.CONTENT_URI,
					AccountsList.PROJECTION, where, null, Account.DEFAULT_SORT_ORDER);
			// On an empty result moveToFirst returns false and the count check below keeps the
			// default name.
			data.moveToFirst();
			if(data.getCount()>0)
			{
				name = data.getString(data.getColumnIndex(Account.ACCOUNT_NAME));
			}		
		}else if (type==Utils.BUDGET_TYPE_CATEGORY)
		{
			typeId = cursor.getLong(cursor
					.getColumnIndex(Budget.TYPE_ID));
			where = "_id = "+typeId;
			Cursor data = managedQuery(Category.CONTENT_URI,
					CategoryList.PROJECTION, where, null, Category.DEFAULT_SORT_ORDER);
			data.moveToFirst();
			if(data.getCount()>0)
			{
				name = data.getString(data.getColumnIndex(Category.CATERGORY_NAME));
			}		
		} else if (type==Utils.BUDGET_TYPE_CONTACT)
		{
			typeId = cursor.getLong(cursor
					.getColumnIndex(Budget.TYPE_ID));
			where = "_id = "+typeId;
			Cursor data = managedQuery(Contact.CONTENT_URI,
					ContactsList.PROJECTION, where, null, Contact.DEFAULT_SORT_ORDER);
			data.moveToFirst();
			if(data.getCount()>0)
			{
				name = data.getString(data.getColumnIndex(Contact.CONTACT_NAME));
			}		
		}
		menu.setHeaderTitle(name);

		// Add alternative actions offered for this budget
		Intent intent = new Intent(null, Uri.withAppendedPath(
				getIntent().getData(), Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, BudgetList.class), null, intent, 0,
				null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;

		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		case R.id.context_edit:
			Intent intent = new Intent(getBaseContext(), AddBudget.class);
			intent.putExtra("_id", info.id + "");
			startActivity(intent);
			return true;
		case R.id.context_view_trans:
			// Serializes the currently selected day, not today, so the transactions screen opens
			// on the period being browsed.
			DateSerializer dateSerializer = new DateSerializer(year, month, date, 0, 0);
			Intent vIntent = new Intent(getBaseContext(), ViewTransaction.class);
			// The budget's row id is sent under the TYPE key, not under an id key.
			vIntent.putExtra(Budget.TYPE, info.id + "");
			vIntent.putExtra(Budget.CUSTOM_DATE, dateSerializer
			.getSerializedDate() + "");
			Log.i("TAG",info.id + "");
			startActivity(vIntent);
			return true;
		case R.id.context_delete:
			// Deletes at once, with no confirmation dialog and no last-row check, unlike the
			// account list.
			getContentResolver().delete(uri, null, null);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Called after every date step; it requires dateTextView and intent to be set, which onCreate
	 * does before its first call.
	 */
	void updateListContent()
	{
		String where = null;
		
		if(budgetDuration==Utils.BUDGET_DURATION_DAILY)
		{
			// Month is stored zero-based, so month 5 is printed as 6.
			dateTextView.setText(date + " - " + (month+1) + " - " + year);

			where = Budget.DURATION + " = "+Utils.BUDGET_DURATION_DAILY;
			
		}else if(budgetDuration==Utils.BUDGET_DURATION_WEEKLY)
		{

			where = Budget.DURATION + " = "+Utils.BUDGET_DURATION_WEEKLY;
			
			// The week label runs from the first day of the week containing the selected day to
			// six days after it, so a week that crosses a month or year boundary prints both parts
			// correctly.
			DateSerializer weekStartDateSerializer = new  DateSerializer(Utils.getFirstDateOfWeek(
						year, month, date));
			int year1 = weekStartDateSerializer.getYear();
			int month1 = weekStartDateSerializer.getMonth();
			int day1 = weekStartDateSerializer.getDay(); 

			// Last day of the week is six days after the first
			DateSerializer weekEndDateSerializer = new  DateSerializer(weekStartDateSerializer.getSerializedDate() + (6 * 24 * 60 * 60 * 1000));
			
			int year7 = weekEndDateSerializer.getYear();
			int month7 = weekEndDateSerializer.getMonth();
			int day7 = weekEndDateSerializer.getDay(); 

			dateTextView.setText(day1 + " - " + (month1 + 1) + " - " + year1 + 
					" to " + day7 + " - " + (month7 + 1) + " - " + year7);
		} else if(budgetDuration==Utils.BUDGET_DURATION_MONTHLY)
		{
			where = Budget.DURATION + " = "+Utils.BUDGET_DURATION_MONTHLY;
			// getMonthName returns a string resource id for the zero-based month, resolved here
			// into the label text.
			dateTextView.setText(getResources().getString(Utils.getMonthName(month)) + " " + year);
		} else if(budgetDuration==Utils.BUDGET_DURATION_YEARLY)
		{
			where = Budget.DURATION + " = "+Utils.BUDGET_DURATION_YEARLY;
			dateTextView.setText(year + "");
		}
		
		// The selection filters on duration only; the selected date reaches the rows through the
		// adapter's year, month and date arguments.
		Cursor data = managedQuery(intent.getData(), PROJECTION, where, null, 
			Budget.DEFAULT_SORT_ORDER);
	
		String[] dataColumns = {Budget.BUDGET_DESCRIPTION};
		int[] viewIDs = { android.R.id.text1, android.R.id.text2 };
	
		// A new adapter is built on each call, so the list always reflects the latest query and
		// selected day.
		adapter = new SimpleCursorAdapterBudgetList(this,R.layout.budget_list_item, data, dataColumns,
			viewIDs,year,month,date);
		
		setListAdapter(adapter);
	}

}
