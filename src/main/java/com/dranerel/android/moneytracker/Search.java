/*
 * Collects payment search criteria and turns them into an SQL selection string that it hands to
 * SearchResult. Account, contact and category are picked from dialogs built over content-provider
 * cursors. Dates come from DatePickerDialogs, and the two amount bounds come back from the
 * Calculator activity through onActivityResult. Keywords are typed in directly. The chosen ids and
 * date parts live in fields that the dialogs and listeners write and searchPayments reads.
 * onCreate must fill the end-date fields before updateEndDate runs.
 */
package com.dranerel.android.moneytracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterAccountList;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterCategoryList;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterContactList;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.tools.calc.Calculator;

import java.util.Calendar;

public class Search extends Activity {
	/**
	 * Holds this activity so that anonymous listeners, where `this` is the listener, can still
	 * build dialogs, pickers and toasts.
	 */
	Context context;
	private Resources resources;

	EditText accountName;
	ImageView accountIcon;
	EditText categoryName, contactName;
	ImageView categoryIcon, contactIcon;
	/**
	 * Each cursor is re-queried every time its picker opens. It is kept in a field because that
	 * dialog's item-click handler walks the same cursor to find the chosen row.
	 */
	Cursor allAccountsCursor, allCategoriesCursor, allContactsCursor,
			allTemplateCursor;
	EditText fromAmount, toAmount;
	ImageView fromAmountIcon, toAmountIcon;

	EditText startDate, endDate;
	ImageView startDateIcon, endDateIcon;
	EditText keywords;
	Button search;

	/**
	 * A value of 0 means no filter: searchPayments adds a criterion only for ids above 0, and each
	 * dialog's "all" button resets its id to 0.
	 */
	long accountId = 0;
	long categoryId = 0;
	long contactId = 0;
	/**
	 * startYear stays 0 until a start date is picked, and both the start pickers and
	 * searchPayments treat 0 as "no start date". Months are zero-based, as DatePicker reports
	 * them.
	 */
	int startYear=0,startMonth=0,startDay=0;
	/**
	 * Unset here; onCreate fills these with today's date, so an end date is shown and used from
	 * the start.
	 */
	int endYear,endMonth,endDay;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		resources = this.getResources();
		context = this;

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.search);

		accountName = (EditText) findViewById(R.id.account_name);
		accountName.setText(R.string.all_accounts);
		accountIcon = (ImageView) findViewById(R.id.account_icon);

		contactName = (EditText) findViewById(R.id.contact_name);
		contactName.setText(R.string.all_contacts);
		contactIcon = (ImageView) findViewById(R.id.contact_icon);

		categoryName = (EditText) findViewById(R.id.category_name);
		categoryName.setText(R.string.all_categories);
		categoryIcon = (ImageView) findViewById(R.id.category_icon);

		startDate = (EditText) findViewById(R.id.start_date);
		startDateIcon = (ImageView) findViewById(R.id.start_date_icon);

		endDate = (EditText) findViewById(R.id.end_date);
		endDateIcon = (ImageView) findViewById(R.id.end_date_icon);

		fromAmount = (EditText) findViewById(R.id.from_amount);
		toAmount = (EditText) findViewById(R.id.to_amount);
		
		fromAmountIcon = (ImageView) findViewById(R.id.from_amount_icon);
		toAmountIcon = (ImageView) findViewById(R.id.to_amount_icon);
		
		keywords = (EditText) findViewById(R.id.keywords);
		search = (Button) findViewById(R.id.search);

		accountName.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				showAccountsList();

			}
		});
		accountIcon.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				showAccountsList();

			}
		});
		categoryName.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				showCategoriesList();

			}
		});
		categoryIcon.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				showCategoriesList();

			}
		});
		contactName.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				showContactsList();

			}
		});
		contactIcon.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				showContactsList();

			}
		});
		fromAmountIcon.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				showFromAmountCalculator();

			}
		});
		toAmountIcon.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				showToAmountCalculator();

			}
		});

		// With no start date yet, the picker opens on the current end date instead of year 0. Once
		// a start date is set, it reopens on that date.
		startDate.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				if(startYear==0)
				{
					DatePickerDialog datePick = new DatePickerDialog(context,
							startDateSetListener, endYear, endMonth, endDay);
					datePick.show();
				}
				else
				{
					DatePickerDialog datePick = new DatePickerDialog(context,
							startDateSetListener, startYear, startMonth, startDay);
					datePick.show();
				}

			}
		});
		startDateIcon.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				if(startYear==0)
				{
					DatePickerDialog datePick = new DatePickerDialog(context,
							startDateSetListener, endYear, endMonth, endDay);
					datePick.show();
				}
				else
				{
					DatePickerDialog datePick = new DatePickerDialog(context,
							startDateSetListener, startYear, startMonth, startDay);
					datePick.show();
				}
			}
		});
		endDate.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				DatePickerDialog datePick = new DatePickerDialog(context,
						endDateSetListener, endYear,endMonth,endDay);
				datePick.show();
			}
		});
		endDateIcon.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				DatePickerDialog datePick = new DatePickerDialog(context,
						endDateSetListener, endYear, endMonth, endDay);
				datePick.show();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchPayments();
			}
		});
		// Today's date seeds the end-date fields. This has to come before updateEndDate at the end
		// of onCreate, which formats these fields.
		Calendar vCalendar = Calendar.getInstance();
		
		endYear = vCalendar.get(Calendar.YEAR);
		endMonth = vCalendar.get(Calendar.MONTH);
		endDay = vCalendar.get(Calendar.DAY_OF_MONTH);
		
		TextView homeIcon = (TextView) findViewById(R.id.home);

		
		
		// The clear-top and clear-task flags make MainActivity the root of a fresh task, and
		// finish() closes this screen as well.
		homeIcon.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent vIntent = new Intent(getBaseContext(), MainActivity.class);
				vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(vIntent);
				finish();
			}
		});
		
		updateEndDate();
	}

	/**
	 * The fields are stored before updateStartDate because the formatter reads them, not the
	 * listener's arguments.
	 */
	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int yr, int mon, int d) {
			startYear = yr;
			startMonth = mon;
			startDay = d;

			updateStartDate();
		}
	};
	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int yr, int mon, int d) {
			endYear = yr;
			endMonth = mon;
			endDay = d;

			updateEndDate();
		}
	};
	private void updateStartDate() {
		// Adding 1 turns DatePicker's zero-based month into the calendar month for display only;
		// for example, picker month 0 is shown as month 1. The stored field keeps the zero-based
		// value.
		String startDateText = Preferences.getFormattedDate(context,
				startYear, startMonth+1, startDay);
		startDate.setText(startDateText);

	}

	private void updateEndDate() {
		String endDateText = Preferences.getFormattedDate(context,
				endYear, endMonth+1, endDay);
		endDate.setText(endDateText);

	}
	/**
	 * Both calculators use request code CALC_REQUEST. The extra "from_amount" or "to_amount" is
	 * what tells onActivityResult which field to fill.
	 */
	private void showFromAmountCalculator() {
		Intent svCalculator = new Intent(context, Calculator.class);
		svCalculator.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		svCalculator.putExtra("from_amount", 1);
		startActivityForResult(svCalculator, Utils.CALC_REQUEST);
	}
	
	private void showToAmountCalculator() {
		Intent svCalculator = new Intent(context, Calculator.class);
		svCalculator.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		svCalculator.putExtra("to_amount", 1);
		startActivityForResult(svCalculator, Utils.CALC_REQUEST);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code CALC_RESPONSE carries a value. Any other result, including a cancel,
		// leaves both amount fields unchanged.
		if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE) {
			// The calculator's value arrives as a String and is written into the field unchanged.
			// It is only parsed and checked later, in searchPayments.
			String calcResult = (String) data.getExtras().get("value");
			if (data.hasExtra("to_amount"))
				toAmount.setText(calcResult);
			if (data.hasExtra("from_amount"))
				fromAmount.setText(calcResult);
		}
	}

	
	/**
	 * Builds a new dialog on every call. Choosing a row sets contactName and contactId, and the
	 * extra button resets the filter to all contacts. The dialog is dismissed in both cases.
	 */
	protected void showContactsList() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View listDialogView = inflater.inflate(
				R.layout.list_without_header_button,
				(ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder listDialogBuilder = new AlertDialog.Builder(
				context);

		listDialogBuilder.setView(listDialogView);

		final Dialog listDialog = listDialogBuilder.create();

		ListView vContactsList = (ListView) listDialogView
				.findViewById(R.id.list);

		String[] dataColumns = { Contact.CONTACT_NAME };

		String selectedFilter = null;

		// Every row is returned in the default sort order. The result replaces allContactsCursor,
		// which the click handler below reads.
		allContactsCursor = managedQuery(Contact.CONTENT_URI,
				ContactsList.PROJECTION, // Which columns to return
				selectedFilter, // Which rows to return (all rows)
				null, // Selection arguments (none)
				Contact.DEFAULT_SORT_ORDER // Use the default sort order
		);
		allContactsCursor.moveToFirst();

		SimpleCursorAdapter contactsAdapter = new SimpleCursorAdapterContactList(
				this, // The Context for the ListView
				R.layout.list_item, // Points to the XML for a list item
				allContactsCursor, dataColumns, new int[] { android.R.id.text1,
						android.R.id.text2 });

		vContactsList.setAdapter(contactsAdapter);
		vContactsList.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable listDivider = new ColorDrawable(getResources().getColor(
				R.color.list_divider));
		vContactsList.setDivider(listDivider);
		vContactsList.setDividerHeight(1);

		vContactsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView parent, View v,
							int position, long id) {

						// id is the adapter's row id, which a cursor adapter takes from the _id
						// column. The loop rewinds and scans for the row with that _id to read its
						// name. If no row matches, the dialog closes and the selection is left as
						// it was.
						allContactsCursor.moveToFirst();
						for (int ii = 0; ii < allContactsCursor.getCount(); ii++) {
							long rowId = allContactsCursor
									.getLong(allContactsCursor
											.getColumnIndex("_id"));
							if (id == rowId) {
								contactName
										.setText(allContactsCursor
												.getString(allContactsCursor
														.getColumnIndex(Contact.CONTACT_NAME)));
								contactId = rowId;
								contactName.setSelected(false);
								break;
							}
							allContactsCursor.moveToNext();
						}

						listDialog.dismiss();

					}
				});

		TextView title = (TextView) listDialogView.findViewById(R.id.title);
		title.setText(R.string.contact);

		Button add = (Button) listDialogView.findViewById(R.id.add_to_list);
		add.setText(R.string.all_contacts);
		// The layout's add button is relabelled as an "all contacts" choice. Setting contactId to
		// 0 removes the contact criterion from the search.
		add.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				contactName.setText(R.string.all_contacts);
				contactId = 0;
				listDialog.dismiss();
			}
		});
		contactsAdapter.notifyDataSetChanged();

		listDialog.show();
	}

	/**
	 * Same flow as showContactsList, over accounts. A chosen row sets accountName and accountId,
	 * and the extra button restores "all accounts" with id 0.
	 */
	protected void showAccountsList() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View listDialogView = inflater.inflate(
				R.layout.list_without_header_button,
				(ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder listDialogBuilder = new AlertDialog.Builder(
				context);

		listDialogBuilder.setView(listDialogView);

		final Dialog listDialog = listDialogBuilder.create();

		ListView vAccountsList = (ListView) listDialogView
				.findViewById(R.id.list);

		// Map the cursor columns to the two TextViews in list_item.xml
		String[] dataColumns = { Account.ACCOUNT_NAME };
		int[] viewIDs = { android.R.id.text1, android.R.id.text2 };

		allAccountsCursor = managedQuery(Account.CONTENT_URI,
				AccountsList.PROJECTION, // Which columns to return
				null, // Which rows to return (all rows)
				null, // Selection arguments (none)
				Account.DEFAULT_SORT_ORDER // Use the default sort order
		);
		allAccountsCursor.moveToFirst();

		SimpleCursorAdapter accountsAdapter = new SimpleCursorAdapterAccountList(
				this, // The Context for the ListView
				R.layout.list_item, // Points to the XML for a list item
				allAccountsCursor, dataColumns, viewIDs);

		vAccountsList.setAdapter(accountsAdapter);
		vAccountsList.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable listDivider = new ColorDrawable(getResources().getColor(
				R.color.list_divider));
		vAccountsList.setDivider(listDivider);
		vAccountsList.setDividerHeight(1);

		vAccountsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView parent, View v,
							int position, long id) {

						// Finds the clicked row by matching its _id, then copies the account name
						// and id. If there is no match, the dialog closes with nothing changed.
						allAccountsCursor.moveToFirst();
						for (int ii = 0; ii < allAccountsCursor.getCount(); ii++) {
							long rowId = allAccountsCursor
									.getLong(allAccountsCursor
											.getColumnIndex("_id"));
							if (id == rowId) {
								accountName
										.setText(allAccountsCursor
												.getString(allAccountsCursor
														.getColumnIndex(Account.ACCOUNT_NAME)));
								accountId = rowId;
								break;
							}
							allAccountsCursor.moveToNext();
						}

						listDialog.dismiss();

					}
				});

		TextView title = (TextView) listDialogView.findViewById(R.id.title);
		title.setText(R.string.accounts);

		Button add = (Button) listDialogView.findViewById(R.id.add_to_list);
		add.setText(R.string.all_accounts);
		add.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				accountName.setText(R.string.all_accounts);
				accountId = 0;
				listDialog.dismiss();
			}
		});
		accountsAdapter.notifyDataSetChanged();

		listDialog.show();
	}

	/**
	 * Same flow as showAccountsList, over categories. It fills categoryName and categoryId, or
	 * resets them to "all categories" with id 0.
	 */
	protected void showCategoriesList() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View listDialogView = inflater.inflate(
				R.layout.list_without_header_button,
				(ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder listDialogBuilder = new AlertDialog.Builder(
				context);

		listDialogBuilder.setView(listDialogView);

		final Dialog listDialog = listDialogBuilder.create();

		ListView vCategoriesList = (ListView) listDialogView
				.findViewById(R.id.list);

		String[] dataColumns = { Category.CATERGORY_NAME };

		String selectedFilter = null;

		allCategoriesCursor = managedQuery(Category.CONTENT_URI,
				CategoryList.PROJECTION, // Which columns to return
				selectedFilter, // Which rows to return (all rows)
				null, // Selection arguments (none)
				Category.DEFAULT_SORT_ORDER // Use the default sort order
		);
		allCategoriesCursor.moveToFirst();

		SimpleCursorAdapter categoriesAdapter = new SimpleCursorAdapterCategoryList(
				this, // The Context for the ListView
				R.layout.list_item, // Points to the XML for a list item
				allCategoriesCursor, dataColumns, new int[] {
						android.R.id.text1, android.R.id.text2 });

		vCategoriesList.setAdapter(categoriesAdapter);
		vCategoriesList.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable listDivider = new ColorDrawable(getResources().getColor(
				R.color.list_divider));
		vCategoriesList.setDivider(listDivider);
		vCategoriesList.setDividerHeight(1);

		vCategoriesList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView parent, View v,
							int position, long id) {

						// The same _id scan as the other pickers. The name is read from the
						// CATERGORY_NAME column, the constant's spelling as defined.
						allCategoriesCursor.moveToFirst();
						for (int ii = 0; ii < allCategoriesCursor.getCount(); ii++) {
							long rowId = allCategoriesCursor
									.getLong(allCategoriesCursor
											.getColumnIndex("_id"));
							if (id == rowId) {
								categoryName
										.setText(allCategoriesCursor
												.getString(allCategoriesCursor
														.getColumnIndex(Category.CATERGORY_NAME)));
								categoryId = rowId;
								break;
							}
							allCategoriesCursor.moveToNext();
						}

						listDialog.dismiss();

					}
				});

		TextView title = (TextView) listDialogView.findViewById(R.id.title);
		title.setText(R.string.category);

		Button add = (Button) listDialogView.findViewById(R.id.add_to_list);
		add.setText(R.string.all_categories);
		add.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				categoryName.setText(R.string.all_categories);
				categoryId = 0;
				listDialog.dismiss();
			}
		});
		categoriesAdapter.notifyDataSetChanged();

		listDialog.show();
	}
	/**
	 * Builds the selection in a fixed order: account, contact, category, start date, end date,
	 * to-amount, from-amount, keywords. Each criterion that is set is joined with AND. The
	 * selection then goes to SearchResult. An invalid amount shows a toast and returns before any
	 * activity starts.
	 */
	void searchPayments()
	{
		// null means no criterion has been added yet, so each block below either starts the string
		// or appends " AND ...". The account block runs first and can only start the string. It
		// matches a payment whose ACCOUNT_ID, DESTINATION_ACCOUNT_ID or SOURCE_ACCOUNT_ID equals
		// the chosen id.
		String where = null;
		
		/*******************Account Criteria ****************************/
		
		if(accountId > 0 && where == null)
			where=" ( "+Payment.ACCOUNT_ID+" = "+accountId + " OR "+Payment.DESTINATION_ACCOUNT_ID +" = "+accountId+" OR "+Payment.SOURCE_ACCOUNT_ID + " = "+accountId+" ) ";		
		
		/*******************Contact Criteria ****************************/
		
		if(contactId > 0)
		{
			// Example: with accountId 3 and contactId 5, where becomes the parenthesised three-way
			// account test on 3, followed by " AND " and the CONTACT_ID test on 5.
			if(where == null)
				where=Payment.CONTACT_ID+" = "+contactId;
			else
				where+=" AND "+Payment.CONTACT_ID+" = "+contactId;
		}
		
		/*******************Category Criteria ****************************/
		
		if(categoryId > 0)
		{
			if(where == null)
				where=Payment.CATERGORY_ID+" = "+categoryId;
			else
				where+=" AND "+Payment.CATERGORY_ID+" = "+categoryId;
		}
		
		/*******************Start Date Criteria ****************************/
		
		if(startYear > 0)
		{
			// The start bound begins at 00:00 and the end bound stops at 23:59, so payments on
			// both chosen days are included. The zero-based month is passed unchanged, unlike the
			// display, which adds 1.
			DateSerializer dStartPaymentDate = new DateSerializer(startYear, startMonth, startDay, 0, 0);
			
			if(where == null)
				where=Payment.PAYMENT_DATE+" >= "+dStartPaymentDate.getSerializedDate();
			else
				where+=" AND "+Payment.PAYMENT_DATE+" >= "+dStartPaymentDate.getSerializedDate();
		}
		
		/*******************EndDate Criteria ****************************/
		
		if(endYear > 0)
		{
			// onCreate fills the end-date fields with today's date, so endYear is above 0 and this
			// upper bound is added on every search, by default the end of today.
			DateSerializer dEndPaymentDate = new DateSerializer(endYear, endMonth, endDay, 23, 59);
			
			if(where == null)
				where=Payment.PAYMENT_DATE+" <= "+dEndPaymentDate.getSerializedDate();
			else
				where+=" AND "+Payment.PAYMENT_DATE+" <= "+dEndPaymentDate.getSerializedDate();
		}
		
		/*******************ToAmount Criteria ****************************/
		
		String sToAmount = toAmount.getText().toString().trim();
		
		// The try wraps the parse as well, so text such as "abc" or "12,5" throws
		// NumberFormatException into the catch and produces the same toast as a negative number.
		// An empty field adds no bound.
		try {
			if(sToAmount.length() > 0)
			{
				double dToAmount = Double.parseDouble(sToAmount);
				if(dToAmount < 0)
				{
					
					Toast.makeText(context, R.string.invalid_to_amount, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// CAST makes SQL compare the stored amount as a number. The Java double is
				// appended in Java's own format; for example, input "10" becomes 10.0 in the
				// clause, which reads CAST( amount AS DOUBLE ) <= 10.0.
				if(where == null)
					where=" ( CAST( "+Payment.AMOUNT+" AS DOUBLE ) <= "+dToAmount + " ) ";
				else
				where+=" AND ( CAST( "+Payment.AMOUNT+" AS DOUBLE ) <= "+dToAmount + " ) ";		
			}
		} catch (Exception e) {
			Toast.makeText(context, R.string.invalid_to_amount, Toast.LENGTH_SHORT).show();
			return;
		}
		
		/*******************fRomAmount Criteria ****************************/
		
		String sfromAmount = fromAmount.getText().toString().trim();
		
		// The from-amount is checked after the to-amount, so when both are invalid only the
		// to-amount error is shown.
		try {
			if(sfromAmount.length() > 0)
			{
				double dfromAmount = Double.parseDouble(sfromAmount);
				if(dfromAmount < 0)
				{
					Toast.makeText(context, R.string.invalid_from_amount, Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(where == null)
					where=" ( CAST( "+Payment.AMOUNT+" AS DOUBLE ) >= "+dfromAmount + " ) ";
				else
					where+=" AND ( CAST( "+Payment.AMOUNT+" AS DOUBLE )  >= "+dfromAmount + " ) ";		
			}
		} catch (Exception e) {
			Toast.makeText(context, R.string.invalid_from_amount, Toast.LENGTH_SHORT).show();
			return;
		}
		
		/*******************Keywords ****************************/
		
		String sKeywords = keywords.getText().toString().trim();
		
		
		if(sKeywords.length() > 0)
		{
			// Each single quote is doubled so the keyword stays inside the SQL string literal; for
			// example, it's becomes it''s.
			sKeywords = sKeywords.replaceAll("'", "''");
			// The %...% pattern matches the keyword anywhere in the reference number or the
			// description. Either column matching is enough.
			if(where == null)
				where="("+Payment.REFERENCE_NUMBER+" LIKE '%"+sKeywords+"%' OR "+Payment.DESCRIPTION+" LIKE '%"+sKeywords+"%' )";
			else
				where+=" AND ("+Payment.REFERENCE_NUMBER+" LIKE '%"+sKeywords+"%' OR "+Payment.DESCRIPTION+" LIKE '%"+sKeywords+"%')";		
		}
		
		// where is still null only if no block above added a criterion. In that case nothing is
		// launched and a toast asks for criteria.
		if(where == null)
		{
			Toast.makeText(context, R.string.no_search_criteria, Toast.LENGTH_SHORT).show();
			return;
		}
		else
		{
			
			Intent vIntent = new Intent(getBaseContext(), SearchResult.class);
			// SearchResult receives the finished selection as a raw string under the "where"
			// extra, together with the screen title.
			vIntent.putExtra("where", where);
			vIntent.putExtra("title", resources.getString(R.string.search));
			
			startActivity(vIntent);
		}
	}
}
