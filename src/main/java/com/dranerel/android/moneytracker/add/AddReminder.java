/*
 * An Android activity with a form for adding a payment reminder or editing a stored one, written
 * through the app's content provider. onCreate fills the spinners and sets defaults: the first
 * account, today's date and no category. If the intent carries a reminder _ID, it loads that row
 * and switches to update mode; further extras then overwrite single fields. The account, category
 * and contact dialogs set the shared accountId, categoryId, contactId and categoryType fields,
 * which saveReminder (insert) or updateReminder (update by reminderId) read when Save is pressed.
 * In update mode an overflow popup offers delete.
 */
package com.dranerel.android.moneytracker.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.AccountsList;
import com.dranerel.android.moneytracker.CategoryList;
import com.dranerel.android.moneytracker.ContactsList;
import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterAccountList;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterCategoryList;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterContactList;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.db.Reminder;
import com.dranerel.android.moneytracker.db.Template;
import com.dranerel.android.moneytracker.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Class used for adding/updating a reminder
 */
public class AddReminder extends Activity implements AdapterView.OnItemClickListener {

	TextView accountName, contact_textview, categoryName;
	AutoCompleteTextView contactName;
	EditText amount, description;
	TextView date, addToPaymentTextView;
	long  time;
	/**
	 * The picked date is held as separate parts, with the month zero-based as Calendar uses it;
	 * updateDate adds one only for display, and saving passes the parts unchanged to
	 * DateSerializer.
	 */
	int year, month, day;

	ImageView accountIcon, contactIcon, categoryIcon, amountIcon, dateIcon;
	Spinner paymentMode, remindType, remindBefore, addToPayment;
	Button save, saveandnew, cancel, template;

	Cursor allContactsCursor, allAccountsCursor, allCategoriesCursor;
	/**
	 * These ids are set by onCreate, the three picker dialogs and the contact lookup in
	 * save/update, and read when the row is written. Only contactId has an explicit initializer,
	 * but as long fields all three start at 0.
	 */
	long accountId, categoryId, contactId= 0;
	// category type of the category selected.
	int categoryType = Utils.CATEGORY_TYPE_GLOBAL;
	/**
	 * Set only when onCreate finds the reminder named by the _ID extra. It makes Save call
	 * updateReminder instead of saveReminder and enables the delete overflow menu; the
	 * save-and-new button clears it again.
	 */
	boolean is_update = false;
	/**
	 * The row id of the loaded reminder. Update and delete append it to the intent's data URI.
	 */
	long reminderId=0;
	Context context;

	int paymentRevenueOrExpenditure;


	/**
	 * Spinner labels are built from these resources, and saving maps a selection back to its code
	 * by comparing the label text with the same resource strings, so both sides must use the same
	 * string ids.
	 */
	private Resources resources;

	/**
	 * Receives the date from either date picker. The parameters shadow the fields of the same
	 * names, hence the AddReminder.this qualifiers.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			AddReminder.this.year = year;
			AddReminder.this.month = monthOfYear;
			AddReminder.this.day = dayOfMonth;
			time=new DateSerializer(view).getSerializedDate();
			updateDate();
		}
	};
	/**
	 * Set in onCreate from the default locale. Amounts are stored and parsed with '.', and shown
	 * to the user with this character, so the value is swapped both ways. In a locale that uses a
	 * comma, typed "12,50" is sent on as "12.50".
	 */
	String decimalSeparator = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_reminder);
		Intent intent = getIntent();
		// Falls back to Reminder.CONTENT_URI so that the reminder query, the update and the
		// delete, which all build on getIntent().getData(), always have a base URI.
		if (intent.getData() == null) {
			intent.setData(Reminder.CONTENT_URI);
		}

		TextView title=(TextView)findViewById(R.id.title);
        title.setText(R.string.reminder);
		context = this;
		resources = getResources();
		
		DecimalFormatSymbols decimalFmtSymbols = new DecimalFormatSymbols();		
		decimalSeparator = String.valueOf(decimalFmtSymbols.getDecimalSeparator());

		accountName = (TextView) findViewById(R.id.account_name);
		accountIcon = (ImageView)findViewById(R.id.account_icon);
		contact_textview = (TextView)findViewById(R.id.contact_name_textview);
		contactName = (AutoCompleteTextView) findViewById(R.id.contact_name);
		contactIcon = (ImageView)findViewById(R.id.contact_icon);
		categoryName = (TextView) findViewById(R.id.category_name);
		categoryIcon = (ImageView)findViewById(R.id.category_icon);
		amount = (EditText) findViewById(R.id.amount);
		amountIcon = (ImageView)findViewById(R.id.amount_icon);
		// The amount icon opens the calculator, whose result arrives in onActivityResult.
		amountIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
 				showCalculator();					
			}
		});
		date = (TextView) findViewById(R.id.date);
		dateIcon = (ImageView)findViewById(R.id.date_icon);
		description = (EditText) findViewById(R.id.description);
		
		contact_textview.setText(R.string.name);

		addToPayment = (Spinner)findViewById(R.id.add_to_payment);
		paymentMode = (Spinner)findViewById(R.id.mode);

		// The order of these five labels matters: loading a stored reminder selects positions 0 to
		// 4 in this order, while saving maps back by label text.
		ArrayList<String> modeArray = new ArrayList<String>();
		modeArray.add(resources.getString(R.string.cash));
		modeArray.add(resources.getString(R.string.credit_card));
		modeArray.add(resources.getString(R.string.debit_card));
		modeArray.add(resources.getString(R.string.cheque));
		modeArray.add(resources.getString(R.string.online_transfer));
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeArray);
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paymentMode.setAdapter(modeAdapter);
		remindType = (Spinner)findViewById(R.id.remind_type);

		// Positions 0 to 3 here match the REMIND_TYPE codes that onCreate uses when it loads a
		// stored reminder.
		ArrayList<String> remindTypeArray = new ArrayList<String>();
		remindTypeArray.add(resources.getString(R.string.remind_type_once));
		remindTypeArray.add(resources.getString(R.string.remind_type_weekly));
		remindTypeArray.add(resources.getString(R.string.remind_type_monthly));
		remindTypeArray.add(resources.getString(R.string.remind_type_yearly));
		ArrayAdapter<String> remindTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, remindTypeArray);
		remindTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindType.setAdapter(remindTypeAdapter);


		remindBefore = (Spinner) findViewById(R.id.remind_before);

		// Positions 0 to 4 here match the REMIND_BEFORE codes used when a stored reminder is
		// loaded.
		ArrayList<String> remindBeforeArray = new ArrayList<String>();
		remindBeforeArray.add(resources.getString(R.string.remind_before_no_reminder));
		remindBeforeArray.add(resources.getString(R.string.remind_before_same_day));
		remindBeforeArray.add(resources.getString(R.string.remind_before_one_day));
		remindBeforeArray.add(resources.getString(R.string.remind_before_two_days));
		remindBeforeArray.add(resources.getString(R.string.remind_before_week));

		ArrayAdapter<String> remindBeforeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, remindBeforeArray);
		remindBeforeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		remindBefore.setAdapter(remindBeforeAdapter);
		// A new reminder starts on position 1, the same-day entry.
		remindBefore.setSelection(1);

		String selection = null;
		// Takes the first account by the default sort order. LIMIT is appended to the sort clause
		// because this query call has no separate limit argument.
		Cursor c = managedQuery(Account.CONTENT_URI,
				AccountsList.PROJECTION,
				selection, null,
				Account.DEFAULT_SORT_ORDER+" LIMIT 1 ");

		// The form opens with this account preselected until the account dialog, an account extra
		// or a loaded reminder replaces it.
		c.moveToFirst();
		accountId=c.getLong(c.getColumnIndex(Account._ID));
		accountName.setText(c.getString(c.getColumnIndex(Account.ACCOUNT_NAME)));
		accountName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountsList();
			}
		});
		accountIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAccountsList();
			}
		});
		// All contact names feed the autocomplete suggestions. The adapter is attached only when
		// at least one contact exists.
		Cursor allContactCursor = managedQuery(Contact.CONTENT_URI,
				ContactsList.PROJECTION,
				null, null,
				Contact.DEFAULT_SORT_ORDER);

		if (allContactCursor.getCount()>0) {
			ArrayList<String> contactsList = new ArrayList<String>();
			allContactCursor.moveToFirst();
			for (int i=0; i<allContactCursor.getCount();i++) {
				contactsList.add(allContactCursor.getString(allContactCursor.getColumnIndex(Contact.CONTACT_NAME)));
				allContactCursor.moveToNext();
			}
			ArrayAdapter<String> contactsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contactsList);
			contactName.setAdapter(contactsAdapter);
		}

		// With no category chosen, categoryId stays 0 and categoryType stays GLOBAL, so the
		// add-to-payment spinner offers both revenue and expenditure.
		categoryName.setText(R.string.no_category);
		categoryName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoriesList();
			}
		});categoryIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoriesList();
			}
		});
		contactIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactsList();
			}
		});
		// Defaults the date to today; a loaded reminder or a date extra may replace it below.
		Calendar cal = Calendar.getInstance();
	    year = cal.get(Calendar.YEAR);
	    month = cal.get(Calendar.MONTH);
	    day = cal.get(Calendar.DAY_OF_MONTH);
	    updateDate();
	    date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the current year, month and day fields, so reopening it
				// shows the last chosen date.
				DatePickerDialog dpd = new DatePickerDialog(context, dateSetListener, year, month, day);
				dpd.show();
			}
		});
	    dateIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dpd = new DatePickerDialog(context, dateSetListener, year, month, day);
				dpd.show();
			}
		});
		
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		saveandnew = (Button) findViewById(R.id.saveandnew);
		template = (Button) findViewById(R.id.template);
		template.setVisibility(View.GONE);
		// Builds the add-to-payment entries for the current categoryType. It must run before the
		// loading block, which selects an entry in this spinner.
		updateAddPaymentSpinner();
		
		// Edit path: the _ID extra is a string, used as a selection argument on the intent's data
		// URI. If no row matches, the form stays in add mode with its defaults.
		if (intent.hasExtra(Reminder._ID))
		{
			String ID = getIntent().getStringExtra(Reminder._ID );

			String projection[] = {Reminder._ID, Reminder.ACCOUNT_ID, Reminder.CONTACT_ID, Reminder.CATERGORY_ID,
					Reminder.CONTACT_NAME, Reminder.AMOUNT, Reminder.PAYMENT_MODE, Reminder.REMIND_BEFORE,
					Reminder.ADD_PAYMENT_BEFORE, Reminder.REMIND_TYPE, Reminder.PAYMENT_DATE, 
					Reminder.DESCRIPTION, Reminder.IS_ADD_TO_PAYMENT, Reminder.REMINDER_DATE};

			String where = Reminder._ID +" = ?";

			Cursor reminderCursor = managedQuery(getIntent().getData(), projection, where, new String[] { ID }, Reminder.DEFAULT_SORT_ORDER);
			if ( reminderCursor.getCount() > 0)
			{
				reminderCursor.moveToFirst();
				is_update = true;

				reminderId=reminderCursor.getLong(reminderCursor.getColumnIndex(Reminder._ID));
				// The stored account id is kept even when the name lookup below finds no row.
				accountId = reminderCursor.getLong(reminderCursor.getColumnIndex(Reminder.ACCOUNT_ID));
				where = Account._ID+"="+accountId;

				c = managedQuery(Account.CONTENT_URI,
						AccountsList.PROJECTION,
						where, null,
						Account.DEFAULT_SORT_ORDER);
				if (c.getCount()>0) {
					c.moveToFirst();
					accountName.setText(c.getString(c.getColumnIndex(Account.ACCOUNT_NAME)));
				}
				// Loading the category also sets categoryType and rebuilds the add-to-payment
				// spinner, so its entries fit the category before the stored choice is selected
				// further down.
				categoryId=reminderCursor.getLong(reminderCursor.getColumnIndex(Reminder.CATERGORY_ID));
				where = Category._ID+"="+categoryId;
				c = managedQuery(Category.CONTENT_URI,
						CategoryList.PROJECTION,
						where, null,
						Category.DEFAULT_SORT_ORDER);
				if (c.getCount()>0) {
					c.moveToFirst();
					categoryName.setText(c.getString(c.getColumnIndex(Category.CATERGORY_NAME)));
					categoryType=c.getInt(c.getColumnIndex(Category.CATERGORY_TYPE));
					updateAddPaymentSpinner();
				}
				contactId=reminderCursor.getLong(reminderCursor.getColumnIndex(Reminder.CONTACT_ID));
				contactName.setText(reminderCursor.getString(reminderCursor.getColumnIndex(Reminder.CONTACT_NAME)));
				// Preferences.getRoundOffAmount formats the stored double, and its '.' is then
				// swapped for the locale separator, so the text matches what saving parses back.
				final double amountValue = reminderCursor.getDouble(reminderCursor.getColumnIndex(Payment.AMOUNT));
				String amountString = Preferences.getRoundOffAmount(String.valueOf(amountValue)).replace(".", decimalSeparator);
 				amount.setText(amountString);
				// Maps stored codes to spinner positions in the order the list was built. An
				// unknown code leaves the current selection, position 0.
				int mode=reminderCursor.getInt(reminderCursor.getColumnIndex(Reminder.PAYMENT_MODE));
				if (mode == Utils.PAYMENT_MODE_CASH) {
					paymentMode.setSelection(0);
				}else if (mode == Utils.PAYMENT_MODE_CREDIT_CARD) {
					paymentMode.setSelection(1);
				} else if (mode == Utils.PAYMENT_MODE_DEBIT_CARD) {
					paymentMode.setSelection(2);
				} else if (mode == Utils.PAYMENT_MODE_CHEQUE) {
					paymentMode.setSelection(3);
				} else if (mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
					paymentMode.setSelection(4);
				}
				// An unmatched type code leaves position 0 (once).
				int type=reminderCursor.getInt(reminderCursor.getColumnIndex(Reminder.REMIND_TYPE));
				if (type == Utils.REMINDER_TYPE_ONCE) {
					remindType.setSelection(0);
				}else if (type == Utils.REMINDER_TYPE_WEEKLY) {
					remindType.setSelection(1);
				}else if (type == Utils.REMINDER_TYPE_MONTHLY) {
					remindType.setSelection(2);
				}else if (type == Utils.REMINDER_TYPE_YEARLY) {
					remindType.setSelection(3);
				}
				// An unmatched code leaves the default position 1 chosen in the setup above.
				int before=reminderCursor.getInt(reminderCursor.getColumnIndex(Reminder.REMIND_BEFORE));
				if (before == Utils.REMINDER_BEFORE_NO_REMINDER) {
					remindBefore.setSelection(0);
				}else if (before == Utils.REMINDER_BEFORE_SAME_DAY) {
					remindBefore.setSelection(1);
				}else if (before == Utils.REMINDER_BEFORE_ONE_DAY) {
					remindBefore.setSelection(2);
				}else if (before == Utils.REMINDER_BEFORE_TWO_DAYS) {
					remindBefore.setSelection(3);
				}else if (before == Utils.REMINDER_BEFORE_WEEK) {
					remindBefore.setSelection(4);
				}
				String desc=reminderCursor.getString(reminderCursor.getColumnIndex(Reminder.DESCRIPTION));
				description.setText(desc);
				// This local time shadows the field. The serialized payment date is split back
				// into the year, month and day fields that drive both the label and saving.
				long time=reminderCursor.getLong(reminderCursor.getColumnIndex(Reminder.PAYMENT_DATE));
				DateSerializer serialDate=new DateSerializer(time);
				year=serialDate.getYear();
				month=serialDate.getMonth();
				day=serialDate.getDay();
				updateDate();

				// In update mode Save becomes Update and save-and-new is hidden.
				save.setText(resources.getString(R.string.update));
				saveandnew.setVisibility(View.GONE);
				// The spinner's content depends on categoryType: GLOBAL gives [no, revenue,
				// expenditure], a revenue category gives [no, revenue], an expenditure category
				// gives [no, expenditure]. Revenue is therefore always position 1, while
				// expenditure is position 2 with three entries and position 1 with two.
				int isAddPayment=reminderCursor.getInt(reminderCursor.getColumnIndex(Reminder.IS_ADD_TO_PAYMENT));
				if(isAddPayment==Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE){
					// the expenditure entry is the third item only when the revenue entry is shown too
					if((addToPayment.getAdapter().getCount())>2)
						addToPayment.setSelection(2);
					else
						addToPayment.setSelection(1);
				}else if(isAddPayment==Utils.REMINDER_ADD_TO_PAYMENT_REVENUE){
					addToPayment.setSelection(1);
				}else if(isAddPayment==Utils.REMINDER_ADD_TO_PAYMENT_NO)
					addToPayment.setSelection(0);
				Log.i(this.getClass().getName(), isAddPayment + " : Value" );
			}
		}
		// Extras are applied after any loaded reminder, so each one present overwrites that field.
		// Ids arrive as strings and are passed as selection arguments; an id with no matching row
		// changes nothing.
		if (intent.hasExtra(Reminder.ACCOUNT_ID)) {
			String ID = getIntent().getStringExtra(Reminder.ACCOUNT_ID);
			String where = Account._ID+"=?";
			c = managedQuery(Account.CONTENT_URI,
					AccountsList.PROJECTION,
					where, new String[] { ID },
					Account.DEFAULT_SORT_ORDER);

			if (c.getCount()>0) {
				c.moveToFirst();
				accountName.setText(c.getString(c.getColumnIndex(Account.ACCOUNT_NAME)));
				accountId=c.getLong(c.getColumnIndex(Account._ID));
			}
		}
		// A contact extra fills both the visible name and contactId. Saving still resolves the
		// contact again from the typed name.
		if (intent.hasExtra(Reminder.CONTACT_ID)) {
			String ID = getIntent().getStringExtra(Reminder.CONTACT_ID);
			String where = Contact._ID+"=?";
			c = managedQuery(Contact.CONTENT_URI,
					ContactsList.PROJECTION,
					where, new String[] { ID },
					Contact.DEFAULT_SORT_ORDER);

			if (c.getCount()>0) {
				c.moveToFirst();
				contactName.setText(c.getString(c.getColumnIndex(Contact.CONTACT_NAME)));
				contactId=c.getLong(c.getColumnIndex(Contact._ID));
			}
		}
		// A category extra also sets categoryType and rebuilds the add-to-payment entries to fit
		// it.
		if (intent.hasExtra(Reminder.CATERGORY_ID)) {
			String ID = getIntent().getStringExtra(Reminder.CATERGORY_ID);
			String where = Category._ID+"=?";
			c = managedQuery(Category.CONTENT_URI,
					CategoryList.PROJECTION,
					where, new String[] { ID },
					Category.DEFAULT_SORT_ORDER);

			if (c.getCount()>0) {
				c.moveToFirst();
				categoryName.setText(c.getString(c.getColumnIndex(Category.CATERGORY_NAME)));
				categoryId=c.getLong(c.getColumnIndex(Category._ID));
				categoryType=c.getInt(c.getColumnIndex(Category.CATERGORY_TYPE));
				updateAddPaymentSpinner();
			}
		}
		// The amount extra is set as given, with no separator conversion.
		if (intent.hasExtra(Reminder.AMOUNT)) {
			String value = intent.getStringExtra(Reminder.AMOUNT);
			amount.setText(value);
		}
		// The mode extra must be an integer code in text form. Non-numeric text is caught and
		// ignored, and an unknown code leaves the selection as it is.
		if (intent.hasExtra(Reminder.PAYMENT_MODE)) {
			try{
				int mode=Integer.parseInt(getIntent().getStringExtra(Template.PAYMENT_MODE));
				if (mode == Utils.PAYMENT_MODE_CASH) {
					paymentMode.setSelection(0);
				}else if (mode == Utils.PAYMENT_MODE_CREDIT_CARD) {
					paymentMode.setSelection(1);
				} else if (mode == Utils.PAYMENT_MODE_DEBIT_CARD) {
					paymentMode.setSelection(2);
				} else if (mode == Utils.PAYMENT_MODE_CHEQUE) {
					paymentMode.setSelection(3);
				} else if (mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
					paymentMode.setSelection(4);
				}
			}catch (NumberFormatException e) {/*donothing*/ }
		}
		// The date extra is a serialized date as a decimal string. If it does not parse, the
		// current date fields stay.
		if (intent.hasExtra(Reminder.PAYMENT_DATE)) {
			try {
				long time=Long.parseLong(getIntent().getStringExtra(Reminder.PAYMENT_DATE));
				DateSerializer serialDate=new DateSerializer(time);
				year=serialDate.getYear();
				month=serialDate.getMonth();
				day=serialDate.getDay();
				updateDate();
			} catch (NumberFormatException e) {/*donothing*/}
		}
		if (intent.hasExtra(Reminder.DESCRIPTION))
			description.setText(getIntent().getStringExtra(Reminder.DESCRIPTION));
		// Dispatches on is_update. The activity closes only when the chosen method returns true;
		// on failed validation it has already shown a toast and the form stays open.
		save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (is_update) {
					if (updateReminder())
						finish();
				} else if(saveReminder()){
					finish();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		saveandnew.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// When editing, this turns the form into add mode instead of saving: the loaded
				// values stay, and the next Save inserts them as a new reminder rather than
				// updating reminderId.
				if(is_update){

					is_update = false;
					save.setText(R.string.save);
					saveandnew.setText(R.string.saveandnew);
					// The overflow holds only delete, which acts on the stored row; a copy has none.
					findViewById(R.id.account_transfer).setVisibility(View.GONE);
					
				}else if(saveReminder()){
					
					// After a successful insert, this instance closes and a fresh AddReminder
					// starts with no extras, so the form comes back with its defaults.
					finish();
					Intent newIntent = new Intent(getBaseContext(), AddReminder.class);
					startActivity(newIntent);
				}
			}
		});

		TextView homeIcon = (TextView)findViewById(R.id.home);
		// Returns to MainActivity. CLEAR_TOP removes any activities above it in the task, and this
		// form is finished either way.
		homeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(getBaseContext(), MainActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(newIntent);
				finish();
			}
		});

		// The overflow menu exists only for a stored reminder, since its single entry deletes the
		// row at reminderId.
		if(is_update){
			List<String> menuList = new ArrayList<String>();
			// Each entry is encoded as "label::resource id". The menu adapter splits off the label
			// for display, and onItemClick parses the id back to pick the action. For delete, the
			// tag is R.string.menu_delete as decimal text.
			menuList.add(getString(R.string.menu_delete) + "::" + R.string.menu_delete);

			popUpContents = new String[menuList.size()];
			menuList.toArray(popUpContents);

			// Initialize a new instance of popup window
			popupWindowMenu = popupWindowMenu();

			TextView moreButton = (TextView)findViewById(R.id.account_transfer);
			moreButton.setBackgroundResource(R.drawable.ic_action_overflow);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup drops below the overflow button, shifted one pixel to the left.
					popupWindowMenu.showAsDropDown(v,-1,0);
				}
			});
		}
	}
	
	private void updateDate() {
		// For example, month 0 is passed as 1, so January is formatted as the first month.
		String dateString = Preferences.getFormattedDate(context, year, month+1, day);
	    date.setText(dateString);
	}
	
	/**
	 * Passes the current amount with '.' as separator, or none when the field is empty. The result
	 * is read in onActivityResult under CALC_REQUEST.
	 */
	private void showCalculator() {
		Intent calculator = new Intent(context, Calculator.class);
		calculator.putExtra(Utils.CALC_FROM_PAYMENT, 1);
		if (amount.getText().toString().length() > 0) {
			calculator.putExtra(Payment.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
		}
		startActivityForResult(calculator, Utils.CALC_REQUEST);
	}


	/**
	 * Rebuilds the add-to-payment spinner from categoryType. The "no" entry is always first;
	 * revenue is added for revenue or GLOBAL categories, and expenditure for expenditure or GLOBAL
	 * ones.
	 */
	private void updateAddPaymentSpinner() {
		ArrayList<String> addToPaymentArray = new ArrayList<String>();
		addToPaymentArray.add(resources.getString(R.string.reminder_add_to_payment_no));
		if (categoryType == Utils.CATEGORY_TYPE_REVENUE || 
				categoryType == Utils.CATEGORY_TYPE_GLOBAL) {
			addToPaymentArray.add(resources.getString(R.string.reminder_add_to_payment_revenue));
		}
		if (categoryType == Utils.CATEGORY_TYPE_EXPENDITURE || 
				categoryType == Utils.CATEGORY_TYPE_GLOBAL) {
			addToPaymentArray.add(resources.getString(R.string.reminder_add_to_payment_expenditure));
		}
		ArrayAdapter<String> addToPaymentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, addToPaymentArray);
		addToPaymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		addToPayment.setAdapter(addToPaymentAdapter);
	}
	
	/**
	 * Only the calculator request is handled, and only when it answers with CALC_RESPONSE. Any
	 * other result leaves the amount unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case Utils.CALC_REQUEST : { 
			if (resultCode == Utils.CALC_RESPONSE) {
				// The calculator's value is set into the field as returned, without changing its
				// separator.
				String value = (String) data.getExtras().get(Utils.CALC_VALUE);
	        	amount.setText(value);
			}
			break; 
		}
		}
	}

	/**
	 * Shows every contact in a dialog. The cursor is kept in a field because the click listener
	 * walks it to find the chosen row.
	 */
	protected void showContactsList() {

		Context mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_without_header_button, (ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		final Dialog dialog = builder.create();

		ListView listView = (ListView) layout.findViewById(R.id.list);
		String dataColumns[] = { Contact.CONTACT_NAME } ;
		int viewIDs[] = new int[2];
		viewIDs[0] = android.R.id.text1;
		viewIDs[1] = android.R.id.text2;
		String where = null;
		allContactsCursor = managedQuery(Contact.CONTENT_URI,
				ContactsList.PROJECTION,
				where, null,
				Contact.DEFAULT_SORT_ORDER);
		allContactsCursor.moveToFirst();
		SimpleCursorAdapter adapter = new SimpleCursorAdapterContactList(this, R.layout.list_item, allContactsCursor, dataColumns, viewIDs);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));  
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v,int position, long id) {
				// Finds the clicked row by scanning for the _ID that equals the adapter's item id,
				// not by position, and stops at the first match. If nothing matches, the fields
				// stay unchanged, but the dialog still closes.
				allContactsCursor.moveToFirst();
				for (int i=0; i<allContactsCursor.getCount();i++) {
					long conId=allContactsCursor.getLong(allContactsCursor.getColumnIndex(Contact._ID));
					if (id == conId) {
						contactName.setText(allContactsCursor.getString(allContactsCursor.getColumnIndex(Contact.CONTACT_NAME)));
						contactId =conId;
						// Moves focus to the amount, the next field to fill after the contact.
						amount.requestFocus();
						break;
					}else {
						allContactsCursor.moveToNext();
					}
				}
				dialog.dismiss();
			}
		});
		TextView title = (TextView)layout.findViewById(R.id.title);
		title.setText(R.string.contact);
		Button addNew = (Button)layout.findViewById(R.id.add_to_list);
		addNew.setText(R.string.add_contact);
		addNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens AddContact while the dialog stays open behind it.
				Intent contactIntent = new Intent(context, AddContact.class);
				startActivity(contactIntent);
			}
		});
		adapter.notifyDataSetChanged();
		dialog.show();
	}
	/**
	 * Same dialog pattern as the contact list, but a choice also changes categoryType, which
	 * decides what the add-to-payment spinner offers.
	 */
	protected void showCategoriesList() {
		Context mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_without_header_button, (ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		final Dialog dialog = builder.create();

		ListView listView = (ListView) layout.findViewById(R.id.list);
		String dataColumns[] = { Category.CATERGORY_NAME } ;
		int viewIDs[] = new int[2];
		viewIDs[0] = android.R.id.text1;
		viewIDs[1] = android.R.id.text2;
		allCategoriesCursor = managedQuery(Category.CONTENT_URI,
				CategoryList.PROJECTION,
				null, null,
				Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();
		SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item, allCategoriesCursor, dataColumns, viewIDs);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));  
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v,int position, long id) {
				allCategoriesCursor.moveToFirst();
				for (int i=0; i<allCategoriesCursor.getCount();i++) {
					long catId=allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex(Category._ID));
					if (id == catId) {
						categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
						categoryId = catId;
						categoryType = allCategoriesCursor.getInt(allCategoriesCursor.getColumnIndex(Category.CATERGORY_TYPE));
						// Rebuilding the spinner here keeps its revenue and expenditure entries in
						// line with the newly chosen category.
						updateAddPaymentSpinner();
						break;
					}else {
						allCategoriesCursor.moveToNext();
					}
				}
				dialog.dismiss();
			}
		});
		TextView title = (TextView)layout.findViewById(R.id.title);
        title.setText(R.string.category);
		Button addNew = (Button)layout.findViewById(R.id.add_to_list);
		addNew.setText(R.string.add_category);
		addNew.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent categoryIntent = new Intent(context, AddCategory.class);
				startActivity(categoryIntent);	
			}
		});
		adapter.notifyDataSetChanged();
		dialog.show();
	}
	/**
	 * Same dialog pattern for accounts; a choice sets only accountName and accountId.
	 */
	protected void showAccountsList() {
		Context mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.list_without_header_button, (ViewGroup) findViewById(R.id.list_layout));

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		final Dialog dialog = builder.create();

		ListView listView = (ListView) layout.findViewById(R.id.list);
		String dataColumns[] = { Account.ACCOUNT_NAME } ;
		int viewIDs[] = new int[2];
		viewIDs[0] = android.R.id.text1;
		viewIDs[1] = android.R.id.text2;
		allAccountsCursor = managedQuery(Account.CONTENT_URI,
				AccountsList.PROJECTION,
				null, null,
				Account.DEFAULT_SORT_ORDER);
		allAccountsCursor.moveToFirst();
		SimpleCursorAdapter adapter = new SimpleCursorAdapterAccountList(this, R.layout.list_item, allAccountsCursor, dataColumns, viewIDs);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));  
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// Matches on the item id as the other dialogs do, so the row order in the list
				// does not matter.
				allAccountsCursor.moveToFirst();
				for (int i=0; i<allAccountsCursor.getCount();i++) {
					long accId=allAccountsCursor.getLong(allAccountsCursor.getColumnIndex(Account._ID));
					if (id == accId) {
						accountName.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
						accountId = accId;
						break;
					}else {
						allAccountsCursor.moveToNext();
					}
				}
				dialog.dismiss();
			}
		});
		TextView title = (TextView)layout.findViewById(R.id.title);
        title.setText(R.string.accounts);
		Button addNew = (Button)layout.findViewById(R.id.add_to_list);
		addNew.setText(R.string.add_account);
		addNew.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent account = new Intent(context, AddAccount.class);
				startActivity(account);	
			}
		});
		adapter.notifyDataSetChanged();
		dialog.show();
	}
	/**
	 * Validates the form and inserts a new reminder. It returns false after a toast when the name
	 * or amount is rejected, and true after the insert.
	 */
	boolean saveReminder() {
		String name = contactName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.name_empty, Toast.LENGTH_SHORT).show();
			return false;
		}
		// Captures now for CREATED_DATE, which only inserts write.
		DateSerializer today=new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Reminder.ACCOUNT_ID, accountId);
		values.put(Reminder.CATERGORY_ID, categoryId);

		String contact_name = contactName.getText().toString().trim();
		
		// The name is compared ignoring case for ASCII letters, so "bob" finds a stored "Bob",
		// and the stored spelling is the one saved with the reminder.
		String[] nameArg = new String[] { contact_name };
		String where = Contact.CONTACT_NAME +" = ? COLLATE NOCASE";
		Cursor cr = managedQuery(Contact.CONTENT_URI,
				ContactsList.PROJECTION,
				where, nameArg,
				Contact.DEFAULT_SORT_ORDER);
		// An existing contact lends its id and its stored spelling. Otherwise a contact row is
		// inserted with the typed name and read back with the same query to get its id. This runs
		// before the amount check, so a new contact can be created even when the amount is then
		// rejected.
		if(cr.getCount()>0){
			cr.moveToFirst();
			contactId=cr.getLong(cr.getColumnIndex(Contact._ID));
			contact_name = cr.getString(cr.getColumnIndex(Contact.CONTACT_NAME));
		}else{
			ContentValues cv=new ContentValues();
			cv.put(Contact.CONTACT_NAME, name);
			getContentResolver().insert(Contact.CONTENT_URI, cv);
			cr = managedQuery(Contact.CONTENT_URI,
					ContactsList.PROJECTION,
					where, nameArg,
					Contact.DEFAULT_SORT_ORDER);
			cr.moveToFirst();
			contactId=cr.getLong(cr.getColumnIndex(Contact._ID));
			
		}
		values.put(Reminder.CONTACT_ID, contactId);
		values.put(Reminder.CONTACT_NAME, contact_name);


		// Amount rules: blank is rejected, and the text must parse as a double greater than 0. For
		// example, "0" and "-3" fail the check, "abc" throws and is caught, and "12,5" in a comma
		// locale becomes "12.5", which passes and is stored as that string.
		String amountString = amount.getText().toString();
		if (amountString.trim().equals("")) {
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return false;
		}
		//Replacing decimal separator to DOT(.)
		amountString = amountString.replace(decimalSeparator, ".");
		
		try {
			if (Double.parseDouble(amountString)<=0) {
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();	
				return false;
			}
			values.put(Reminder.AMOUNT,amountString);
		}catch(Exception e) {
			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();	
			return false;
		}

		// Maps the selected label back to its code by text, using the same resources that filled
		// the spinner. Any other text falls back to cash.
		String mode = paymentMode.getSelectedItem().toString();
		if (mode.equals(resources.getString(R.string.cash))) {
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
		}else if (mode.equals(resources.getString(R.string.credit_card))) {
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
		} else if (mode.equals(resources.getString(R.string.debit_card))) {
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
		} else if (mode.equals(resources.getString(R.string.cheque))) {
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
		} else if (mode.equals(resources.getString(R.string.online_transfer))) {
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
		} else {
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
		}
		// Serializes the chosen day with hour and minute 0; that value is both PAYMENT_DATE and
		// the base for the reminder date.
		DateSerializer paymentDate=new DateSerializer(year,month,day,0,0);
		values.put(Reminder.PAYMENT_DATE, paymentDate.getSerializedDate());

		// An unmatched label falls back to once.
		String type = remindType.getSelectedItem().toString();
		if (type.equals(resources.getString(R.string.remind_type_once))) {
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_ONCE);
		}else if (type.equals(resources.getString(R.string.remind_type_weekly))) {
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_WEEKLY);
		}else if (type.equals(resources.getString(R.string.remind_type_monthly))) {
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_MONTHLY);
		}else if (type.equals(resources.getString(R.string.remind_type_yearly))) {
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_YEARLY);
		}else {
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_ONCE);
		}

		// An unmatched label falls back to no reminder.
		String before = remindBefore.getSelectedItem().toString();
		if (before.equals(resources.getString(R.string.remind_before_no_reminder))) {
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		}else if (before.equals(resources.getString(R.string.remind_before_same_day))) {
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
		}else if (before.equals(resources.getString(R.string.remind_before_one_day))) {
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_ONE_DAY);
		}else if (before.equals(resources.getString(R.string.remind_before_two_days))) {
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_TWO_DAYS);
		}else if (before.equals(resources.getString(R.string.remind_before_week))) {
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_WEEK);
		}else {
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		}
		// REMIND_BEFORE has to be put before this line, because the next reminder date is computed
		// from the value read back out of the same ContentValues.
		values.put(Reminder.REMINDER_DATE,Utils.calculateNextReminderDate(values.getAsInteger(Reminder.REMIND_BEFORE), paymentDate.getSerializedDate()));
		// The label is compared with the three add-to-payment strings; anything else is stored as
		// no.
		String is_add_payment = addToPayment.getSelectedItem().toString();
			if(is_add_payment.equals(resources.getString(R.string.reminder_add_to_payment_no)))
				values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_NO);
			else if(is_add_payment.equals(resources.getString(R.string.reminder_add_to_payment_revenue)))
				values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_REVENUE);
			else if(is_add_payment.equals(resources.getString(R.string.reminder_add_to_payment_expenditure)))
				values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE);
			else
				values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_NO);
			Log.i(this.getClass().getName(), values.get(Reminder.IS_ADD_TO_PAYMENT) + " : Save" );

		// The description is stored as typed, and may be empty.
		values.put(Reminder.DESCRIPTION, description.getText().toString());
		values.put(Reminder.CREATED_DATE, today.getSerializedDate());
		getContentResolver().insert(Reminder.CONTENT_URI, values);
		Toast.makeText(getBaseContext(), resources.getString(R.string.reminder_added), Toast.LENGTH_SHORT).show();
		return true;
	}


	/**
	 * Mirrors saveReminder with the same validation and mapping, but it writes no CREATED_DATE and
	 * updates the row at reminderId instead of inserting.
	 */
	boolean updateReminder() {
		String name = contactName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.name_empty, Toast.LENGTH_SHORT).show();
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(Reminder.ACCOUNT_ID, accountId);
		values.put(Reminder.CATERGORY_ID, categoryId);

		String contact_name = contactName.getText().toString().trim();
		
		String[] nameArg = new String[] { contact_name };
		String where = Contact.CONTACT_NAME +" = ? COLLATE NOCASE";
		Cursor cr = managedQuery(Contact.CONTENT_URI,
				ContactsList.PROJECTION,
				where, nameArg,
				Contact.DEFAULT_SORT_ORDER);
		// Same contact resolution as in saveReminder: reuse a case-insensitive match or insert the
		// typed name and read back its id.
		if(cr.getCount()>0){
			cr.moveToFirst();
			contactId=cr.getLong(cr.getColumnIndex(Contact._ID));
			contact_name = cr.getString(cr.getColumnIndex(Contact.CONTACT_NAME));
		}else{
			ContentValues cv=new ContentValues();
			cv.put(Contact.CONTACT_NAME, name);
			getContentResolver().insert(Contact.CONTENT_URI, cv);
			cr = managedQuery(Contact.CONTENT_URI,
					ContactsList.PROJECTION,
					where, nameArg,
					Contact.DEFAULT_SORT_ORDER);
			cr.moveToFirst();
			contactId=cr.getLong(cr.getColumnIndex(Contact._ID));
			
		}
		values.put(Reminder.CONTACT_ID, contactId);
		values.put(Reminder.CONTACT_NAME, contact_name);


		// Same amount rules as in saveReminder: non-blank, parsable once the separator is swapped,
		// and greater than 0.
		String amountString = amount.getText().toString();
		if (amountString.trim().equals("")) {
			Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
			return false;
		}
		//Replacing decimal separator to DOT(.)
		amountString = amountString.replace(decimalSeparator, ".");
		
		try {
			if (Double.parseDouble(amountString)<=0) {
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();	
				return false;
			}
			values.put(Reminder.AMOUNT,amountString);
		}catch(Exception e) {
			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();	
			return false;
		}

		String mode = paymentMode.getSelectedItem().toString();
		if (mode.equals(resources.getString(R.string.cash))) {
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
		}else if (mode.equals(resources.getString(R.string.credit_card))) {
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
		} else if (mode.equals(resources.getString(R.string.debit_card))) {
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
		} else if (mode.equals(resources.getString(R.string.cheque))) {
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
		} else if (mode.equals(resources.getString(R.string.online_transfer))) {
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
		} else {
			values.put(Reminder.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
		}
		// The payment date is rebuilt from the current fields, so a date changed in the picker is
		// saved here.
		DateSerializer paymentDate=new DateSerializer(year,month,day,0,0);
		values.put(Reminder.PAYMENT_DATE, paymentDate.getSerializedDate());

		String type = remindType.getSelectedItem().toString();
		if (type.equals(resources.getString(R.string.remind_type_once))) {
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_ONCE);
		}else if (type.equals(resources.getString(R.string.remind_type_weekly))) {
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_WEEKLY);
		}else if (type.equals(resources.getString(R.string.remind_type_monthly))) {
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_MONTHLY);
		}else if (type.equals(resources.getString(R.string.remind_type_yearly))) {
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_YEARLY);
		}else {
			values.put(Reminder.REMIND_TYPE, Utils.REMINDER_TYPE_ONCE);
		}

		String before = remindBefore.getSelectedItem().toString();
		if (before.equals(resources.getString(R.string.remind_before_no_reminder))) {
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		}else if (before.equals(resources.getString(R.string.remind_before_same_day))) {
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
		}else if (before.equals(resources.getString(R.string.remind_before_one_day))) {
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_ONE_DAY);
		}else if (before.equals(resources.getString(R.string.remind_before_two_days))) {
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_TWO_DAYS);
		}else if (before.equals(resources.getString(R.string.remind_before_week))) {
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_WEEK);
		}else {
			values.put(Reminder.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
		}
		// REMIND_BEFORE has to be put before this line, because the next reminder date is computed
		// from the value read back out of the same ContentValues.
		values.put(Reminder.REMINDER_DATE,Utils.calculateNextReminderDate(values.getAsInteger(Reminder.REMIND_BEFORE), paymentDate.getSerializedDate()));
		// This maps back to the same codes that onCreate used to select the entry when loading.
		String is_add_payment = addToPayment.getSelectedItem().toString();
		Log.i(this.getClass().getName(), is_add_payment + " : selected value" );
		if(is_add_payment.equals(resources.getString(R.string.reminder_add_to_payment_no)))
			values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_NO);
		else if(is_add_payment.equals(resources.getString(R.string.reminder_add_to_payment_revenue)))
			values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_REVENUE);
		else if(is_add_payment.equals(resources.getString(R.string.reminder_add_to_payment_expenditure)))
			values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE);
		else
			values.put(Reminder.IS_ADD_TO_PAYMENT, Utils.REMINDER_ADD_TO_PAYMENT_NO);
		Log.i(this.getClass().getName(), values.get(Reminder.IS_ADD_TO_PAYMENT) + " : Update" );

		values.put(Reminder.DESCRIPTION, description.getText().toString());
		// CREATED_DATE is left out, so the reminder keeps the date it was created.
		Toast.makeText(getBaseContext(), resources.getString(R.string.reminder_updated), Toast.LENGTH_SHORT).show();

		// The intent's data URI, defaulted in onCreate, plus reminderId addresses the single row
		// being edited.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), reminderId);
		getContentResolver().update(uri, values, null, null);
		return true;
	}





	/*************************
	 * Popup Menu
	 */
	PopupWindow popupWindowMenu;
	/**
	 * Filled in onCreate with the "label::id" entries before popupWindowMenu() builds its adapter
	 * from them.
	 */
	String[] popUpContents;
	/**
	 * Builds a focusable popup whose content is a ListView of the popUpContents entries. Clicks on
	 * it go to this activity's onItemClick.
	 */
	public PopupWindow popupWindowMenu() {
		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewMenu = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewMenu.setAdapter(menuAdapter(popUpContents));

		// set the item click listener
		listViewMenu.setScrollingCacheEnabled(false);
		// The activity itself is the listener, as it implements AdapterView.OnItemClickListener.
		listViewMenu.setOnItemClickListener(this);

		// some other visual settings for popup window
		popupWindow.setFocusable(true);

		// A width of 160 dp is converted to pixels for the current screen density.
		popupWindow.setWidth(Utils.GetPixelsFromDips(160, getResources()));

		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewMenu);

		return popupWindow;
	}

	/*****************************
	 * Adapter for the popup menu entries
	 */
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		// setup our adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				menuArray) {

			@Override
			public View getView(int position, View convertView,
								ViewGroup parent) {

				// each entry is "text::id"
				String listItemAndId =getItem(position);
				// The label before "::" is shown, and the resource id after it goes into the
				// view's tag.
				String [] itemArr = listItemAndId.split("::");
				String text = itemArr[0];
				String id = itemArr[1];

				TextView listItem = new TextView(AddReminder.this);

				listItem.setText(text);
				// onItemClick reads this tag back to find out which entry was chosen.
				listItem.setTag(id);
				// change text size here to look for pretty
				listItem.setTextSize(20);

				// give it a little padding so it looks prety
				listItem.setPadding(10, 10, 10, 10);

				// set the text color to white
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}
		};

		return adapter;

	}


	/*****************************************************
	 * Handles clicks on the popup menu entries
	 */

	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {

		// The clicked row's context is this activity, and the cast gives access to its
		// popupWindowMenu field.
		Context mContext = v.getContext();

		AddReminder activity = ((AddReminder) mContext);

		// set background animation for pop up
		Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(),android.R.anim.fade_in);

		// set fade in duration
		fadeInAnimation.setDuration(10);

		// A short fade-in of 10 ms plays on the clicked row before the popup is dismissed.
		v.startAnimation(fadeInAnimation);

		// dismiss the pop up
		activity.popupWindowMenu.dismiss();

		// The tag holds the resource id as text. Parsed back into an int, it is compared with the
		// menu's string ids.
		String selectedItemTag = ((TextView)v).getTag().toString();

		int buttonId = Integer.parseInt(selectedItemTag);
		if(buttonId == R.string.menu_delete){

			// Deletes the loaded reminder at the intent's data URI plus reminderId, then closes
			// the form.
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), reminderId);
			getContentResolver().delete(uri, null, null);
			finish();


		}


	}

}
