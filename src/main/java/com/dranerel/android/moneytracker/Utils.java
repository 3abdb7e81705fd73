/*
 * Shared constants and static helpers for the money tracker app. The integer codes are the values
 * compared against rows read through the content provider (budget type, duration and notify flags,
 * for example) and passed as intent extras and request codes. checkIsBudgetExceeded does the main
 * work: for a given account, category and contact it loads matching budgets, asks DBProvider for
 * today's daily, weekly, monthly and yearly totals, and passes any overspent names to
 * showNotification, which posts an alert that opens BudgetListTab. The other helpers convert
 * bitmaps, build toasts, format months and times, pick sort orders, find week starts, convert dips
 * and save text exports.
 */
package com.dranerel.android.moneytracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Budget;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.DBProvider;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Random;

public class  Utils {
	// for notification
	public static final String MESSAGE = "message";
	
	public static final String TITLE = "title";
	/**
	 * CHART_TITLE and TITLE hold the same key, so an Intent extra put under one is read back under
	 * the other and a second put overwrites the first.
	 */
	public static final String CHART_TITLE = "title";
	public static final String WHERE = "where";
	
	/**
	 * Key for passing chart data in an Intent, separate from the shared title key.
	 */
	public static final String CHART_DATA = "chart_data";

	public static int IS_DELETED = 1;
	public static int IS_NOT_DELETED = 0;

	public static int IS_REMINDER = 1;
	public static int IS_NOT_REMINDER = 0;

	/**
	 * CREDIT and DEBIT are distinct codes, while ACCOUNT_TRANSFER below is a third value beside
	 * them.
	 */
	public static int CREDIT = 1;
	public static int DEBIT = 2;

	public static int IS_PAYMENT = 1;

	public static int CATEGORY_TYPE_GLOBAL = 1;
	public static int CATEGORY_TYPE_REVENUE = 2;
	public static int CATEGORY_TYPE_EXPENDITURE = 3;

	public static int PAYMENT_MODE_CASH = 1;
	public static int PAYMENT_MODE_CREDIT_CARD = 2;
	public static int PAYMENT_MODE_DEBIT_CARD = 3;
	public static int PAYMENT_MODE_CHEQUE = 4;
	public static int PAYMENT_MODE_ELECTRONIC_TRANSFER = 5;

	public static int PAYMENT_STATUS_CLEARED = 1;
	public static int PAYMENT_STATUS_UNCLEARED = 2;
	public static int PAYMENT_STATUS_RECONCILED = 3;
	public static int PAYMENT_STATUS_VOID = 4;

	/**
	 * Intent extra key under which a payment type code is passed.
	 */
	public static String PAYMENT_TYPE_KEY = "paymentType";

	public static int ACCOUNT_TYPE_SAVINGS = 1;
	public static int ACCOUNT_TYPE_CURRENT = 2;

	/**
	 * Count kept as a plain static int, so any caller can read it without an instance.
	 */
	public static int TRANS_LIMIT = 15;

	public static int ACCOUNT_TRANSFER = 3;

	public static String CALC_FROM_PAYMENT = "calc_call";
	public static final String CALC_VALUE="value";
	/**
	 * The four request and response codes (1888, 1889, 1890, 1891) are all distinct, so one result
	 * handler can tell a calculator result from a currency converter result.
	 */
	public static final int CALC_REQUEST = 1888;
	public static final int CALC_RESPONSE = 1889;

	public static final String CALC_FROM_AMOUNT = "from_amount";
	public static final String CALC_TO_AMOUNT = "to_amount";


	public static String CURRENCY_CONVERTER_FROM_CALC = "CURRENCY_CONVERTER_call";
	/**
	 * Same "value" key as CALC_VALUE, so both screens return their result under one extra name.
	 */
	public static final String CURRENCY_CONVERTER_VALUE = "value";
	public static final int CURRENCY_CONVERTER_REQUEST = 1890;
	public static final int CURRENCY_CONVERTER_RESPONSE = 1891;
	
	/*ID constants*/
	public static final int ID_ACCOUNT_TRANSFER = 1;
	public static final int ID_CONTACT = 2;
	public static final int ID_CATEGORY = 3;
	public static final int ID_REVENUE = 4;
	public static final int ID_EXPENDITURE = 5;

	public static String LOCATION_INTENT_PARAMETER = "location";

	/**
	 * Three distinct codes for whether a reminder is turned into an expenditure, a revenue or no
	 * payment.
	 */
	public static int REMINDER_ADD_TO_PAYMENT_EXPENDITURE = 1;
	public static int REMINDER_ADD_TO_PAYMENT_REVENUE = 2;
	public static int REMINDER_ADD_TO_PAYMENT_NO = 3;

	// group-by constants
	public static final int GROUPBY_CONTACT = 1;
	public static final int GROUPBY_CATEGORY = 2;
	public static final int GROUPBY_DATE = 3;
	public static final int GROUPBY_PAYMENT_MODE = 4;
	public static final int GROUPBY_PAYMENT_STATUS = 5;

	// reminder repeat types
	public static final int REMINDER_TYPE_ONCE = 1;
	public static final int REMINDER_TYPE_WEEKLY = 2;
	public static final int REMINDER_TYPE_MONTHLY = 3;
	public static final int REMINDER_TYPE_YEARLY = 4;


	// constants for how long before the payment date a reminder fires
	public static final int REMINDER_BEFORE_NO_REMINDER = 1;
	public static final int REMINDER_BEFORE_SAME_DAY = 2;
	public static final int REMINDER_BEFORE_ONE_DAY = 3;
	public static final int REMINDER_BEFORE_TWO_DAYS = 4;
	public static final int REMINDER_BEFORE_WEEK = 5;


	/*Budget constant variables - starts*/
	public static final int BUDGET_TYPE_ACCOUNT = 1;
	public static final int BUDGET_TYPE_CATEGORY = 2;
	public static final int BUDGET_TYPE_CONTACT = 3;

	/**
	 * Used both to match Budget.DURATION and as the period argument to
	 * DBProvider.getPeriodTotalExpenditure.
	 */
	public static final int BUDGET_DURATION_DAILY = 1;
	public static final int BUDGET_DURATION_WEEKLY = 2;
	public static final int BUDGET_DURATION_MONTHLY = 3;
	public static final int BUDGET_DURATION_YEARLY = 4;

	/**
	 * Compared with Budget.NOTIFY; only rows equal to BUDGET_NOTIFY_TRUE can raise an alert.
	 */
	public static final int BUDGET_NOTIFY_FALSE=0;
	public static final int BUDGET_NOTIFY_TRUE=1;
	/*Budget constant variables - end*/

	public static String SHORTCUT_SOURCE_NAME="Source";
	public static String SHORTCUT_SOURCE_VALUE="Shortcut";
	public static String ID_NAME = "ID";
	public static String SHORTCUT_ITEM_NAME = "name";
	
	/**
	 * Compresses the bitmap to PNG bytes; PNG is lossless, so the quality argument of 0 is ignored
	 * and getImage can decode the bytes back to the same pixels.
	 */
	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0 , stream);
		return stream.toByteArray();
	}

	public static Bitmap getImage(byte[] image) {
		// Decodes the whole array; BitmapFactory returns null when the bytes are not a decodable
		// image.
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	/**
	 * Takes a string resource id, since TextView.setText(int) looks the number up as a resource
	 * rather than printing it.
	 */
	public static void makeToast(Context context,LayoutInflater inflater, View v,int message){
		/*inflate the layout from res/layout/custom_toast.xml */
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) v.findViewById(R.id.toast_layout));

		TextView text = (TextView) layout.findViewById(R.id.toast_text_1);
		text.setText(message);

		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		// A custom view replaces the default toast text, so the message only appears through
		// toast_text_1.
		toast.setView(layout);
		toast.show();

	}
	
	/**
	 * Same toast as the int overload, but the given text is shown as it is.
	 */
	public static void makeToast(Context context,LayoutInflater inflater, View v, String message){
		/*inflate the layout from res/layout/custom_toast.xml */
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) v.findViewById(R.id.toast_layout));

		TextView text = (TextView) layout.findViewById(R.id.toast_text_1);
		text.setText(message);

		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Index 0 is January through 11 for December, the same numbering as Calendar.MONTH; any other
	 * value returns 0, which is not a valid resource id, so callers must keep the index in range.
	 */
	public static int getMonthName(int id){
		return (id == 0) ? R.string.month_jan :
			(id == 1) ? R.string.month_feb :
				(id == 2) ? R.string.month_mar :
					(id == 3) ? R.string.month_apr :
						(id == 4) ? R.string.month_may :
							(id == 5) ? R.string.month_jun :
								(id == 6) ? R.string.month_jul :
									(id == 7) ? R.string.month_aug :
										(id == 8) ? R.string.month_sep :
											(id == 9) ? R.string.month_oct :
												(id == 10) ? R.string.month_nov :
													(id == 11) ? R.string.month_dec :0;
	}

	public static String getMonthShortName(int id , Context context) {
		Resources res = context.getResources();
		// Takes the first three characters of the localized month name; an index outside 0 to 11
		// gives an empty string, and a name shorter than three characters would throw
		// StringIndexOutOfBoundsException.
		return (id == 0) ? res.getString( R.string.month_jan ).substring(0, 3) :
			(id == 1) ? res.getString( R.string.month_feb ).substring(0, 3):
				(id == 2) ? res.getString( R.string.month_mar).substring(0, 3) :
					(id == 3) ? res.getString( R.string.month_apr).substring(0, 3):
						(id == 4) ? res.getString( R.string.month_may ).substring(0, 3):
							(id == 5) ? res.getString( R.string.month_jun ).substring(0, 3):
								(id == 6) ? res.getString( R.string.month_jul ).substring(0, 3):
									(id == 7) ? res.getString( R.string.month_aug ).substring(0, 3):
										(id == 8) ? res.getString( R.string.month_sep ).substring(0, 3):
											(id == 9) ? res.getString( R.string.month_oct ).substring(0, 3):
												(id == 10) ? res.getString( R.string.month_nov ).substring(0, 3):
													(id == 11) ? res.getString( R.string.month_dec).substring(0, 3) :"";
	}


	/**
	 * Turns a 24-hour hour and a minute into 12-hour text: 0 and 5 give "12:05 AM", 12 and 30 give
	 * "12:30 PM", 13 and 7 give "1:07 PM". Hours are never zero-padded; minutes below 10 are.
	 */
	public static String buildTimeString(int AlarmHour, int AlarmMin){
		String CalendarHourStr = null;
		if(AlarmHour > 12)
			CalendarHourStr = Integer.toString(AlarmHour - 12);
		else
			CalendarHourStr = Integer.toString(AlarmHour == 0 ? 12 : AlarmHour);
		String CalendarMinStr = Integer.toString(AlarmMin);
		if(AlarmMin<10)
			CalendarMinStr = "0" + CalendarMinStr;
		String strAmPM = "PM";
		if(AlarmHour<12)
			strAmPM = "AM";
		return CalendarHourStr+":"+CalendarMinStr+" "+strAmPM;
	}

	/**
	 * Subtracts the offset for the reminder type from a millisecond payment time; with ONE_DAY the
	 * result is payment_date minus 86,400,000. Same-day, no-reminder and any unknown type return
	 * payment_date unchanged.
	 */
	public static long calculateNextReminderDate(int type, long payment_date){

		long NextDate=payment_date;
		if(type==REMINDER_BEFORE_SAME_DAY || type==REMINDER_BEFORE_NO_REMINDER)
			NextDate=payment_date;
		else if(type==REMINDER_BEFORE_ONE_DAY)
			NextDate = payment_date - DateUtils.DAY_IN_MILLIS;
		else if(type==REMINDER_BEFORE_TWO_DAYS)
			NextDate = payment_date - DateUtils.DAY_IN_MILLIS*2;
		else if(type==REMINDER_BEFORE_WEEK)
			NextDate = payment_date - DateUtils.WEEK_IN_MILLIS;

		return NextDate;
	}

	/**
	 * Each id above zero turns on its own section. A section runs only when at least one budget
	 * row matches that type and id; it then reads the name and the four period totals, and a row
	 * counts as exceeded when the total for its own duration is strictly greater than its AMOUNT
	 * and NOTIFY is on. AMOUNT_LIMIT is loaded but not compared. Names of exceeded items build up
	 * in types, which becomes the notification text.
	 */
	public static void checkIsBudgetExceeded(Context context, long myAccountId, long myCategoryId,long myContactId){
		Cursor list = null;
		Cursor accountList=null;
		Cursor contactList=null;
		Cursor accountBudgetList =null;
		Cursor categoryBudgetList =null;
		Cursor contactBudgetList =null;
		final String[] BUDGET_PROJ_FIELDS = new String[] { Budget._ID,
				Budget.TYPE, Budget.TYPE_ID,Budget.AMOUNT,Budget.AMOUNT_LIMIT,Budget.DURATION,
				Budget.CUSTOM_DATE, Budget.NOTIFY };
		String BudgetWhereClause = null;
		ContentResolver crBudget = context.getContentResolver();
		double category_daily_expense = 0,category_weekly_expense=0,category_monthly_expense=0,category_yearly_expense=0;
		double account_daily_expense = 0,account_weekly_expense=0,account_monthly_expense=0,account_yearly_expense=0;
		double contact_daily_expense = 0,contact_weekly_expense=0,contact_monthly_expense=0,contact_yearly_expense=0;
		boolean is_exceeded = false;
		String types="";
		// The date is read once, so all three sections measure their totals against the same day.
		DateSerializer Date = new DateSerializer();
		int Year = Date.getYear();
		int Month = Date.getMonth();
		int Day = Date.getDay();
		// ---get notifications--account budget part---
		if(myAccountId>0){
			// The ids are longs, so only digits are joined into the where clause.
			BudgetWhereClause = Budget.TYPE + " = " + Utils.BUDGET_TYPE_ACCOUNT + " AND " + Budget.TYPE_ID + " = " + myAccountId;
			accountBudgetList = crBudget.query(Budget.CONTENT_URI, BUDGET_PROJ_FIELDS,BudgetWhereClause, null, Budget.DEFAULT_SORT_ORDER);
			if(accountBudgetList.getCount()>0){
				String accountName = "";
				String WherClause = Account._ID+" = " + myAccountId ;
				// When no account row matches, moveToFirst finds nothing, the count check skips
				// the read and the name stays empty.
				accountList = crBudget.query(Account.CONTENT_URI, AccountsList.PROJECTION, WherClause, null,Account.DEFAULT_SORT_ORDER);
				accountList.moveToFirst();
				if(accountList.getCount()>0){
					accountName = accountList.getString(accountList.getColumnIndex(Account.ACCOUNT_NAME));
				}
				// All four totals are computed before the loop because each budget row picks the
				// one that matches its duration.
				account_daily_expense = DBProvider.getPeriodTotalExpenditure(context, myAccountId,Utils.BUDGET_DURATION_DAILY,Utils.BUDGET_TYPE_ACCOUNT,Year,Month,Day);
				account_weekly_expense = DBProvider.getPeriodTotalExpenditure(context, myAccountId,Utils.BUDGET_DURATION_WEEKLY,Utils.BUDGET_TYPE_ACCOUNT,Year,Month,Day);
				account_monthly_expense = DBProvider.getPeriodTotalExpenditure(context, myAccountId,Utils.BUDGET_DURATION_MONTHLY,Utils.BUDGET_TYPE_ACCOUNT,Year,Month,Day);
				account_yearly_expense = DBProvider.getPeriodTotalExpenditure(context, myAccountId,Utils.BUDGET_DURATION_YEARLY,Utils.BUDGET_TYPE_ACCOUNT,Year,Month,Day);
				Log.i("PAY", "Daily :"+account_daily_expense + " ,  Weekly :"+account_weekly_expense + " , Monthly : "+account_monthly_expense + " , Yearly : "+account_yearly_expense);
				accountBudgetList.moveToFirst();
				is_exceeded = false;
				String msg = "";
				// The cursor starts at the first row and moves forward once per pass, so every
				// budget row is visited exactly once. A row has one DURATION, so at most one of
				// the four tests can match it; a monthly budget of 500 with a monthly total of
				// 520.5 is exceeded, while a total of exactly 500 is not.
				for(int j=0; j<accountBudgetList.getCount(); j++){
					if (accountBudgetList.getInt(accountBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_DAILY && account_daily_expense > accountBudgetList.getDouble(accountBudgetList.getColumnIndex(Budget.AMOUNT)) 
							&& accountBudgetList.getInt(accountBudgetList.getColumnIndex(Budget.NOTIFY))==Utils.BUDGET_NOTIFY_TRUE) {
						msg += " exceeded daily budget";
						is_exceeded = true;
					}
					if (accountBudgetList.getInt(accountBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_WEEKLY && account_weekly_expense > accountBudgetList.getDouble(accountBudgetList.getColumnIndex(Budget.AMOUNT)) 
							&& accountBudgetList.getInt(accountBudgetList.getColumnIndex(Budget.NOTIFY))==Utils.BUDGET_NOTIFY_TRUE) {
						msg += " exceeded weekly budget";
						is_exceeded = true;
					}
					if (accountBudgetList.getInt(accountBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_MONTHLY && account_monthly_expense > accountBudgetList.getDouble(accountBudgetList.getColumnIndex(Budget.AMOUNT)) 
							&& accountBudgetList.getInt(accountBudgetList.getColumnIndex(Budget.NOTIFY))==Utils.BUDGET_NOTIFY_TRUE) {
						msg += " exceeded monthly budget";
						is_exceeded = true;
					}
					if (accountBudgetList.getInt(accountBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_YEARLY && account_yearly_expense > accountBudgetList.getDouble(accountBudgetList.getColumnIndex(Budget.AMOUNT)) 
							&& accountBudgetList.getInt(accountBudgetList.getColumnIndex(Budget.NOTIFY))==Utils.BUDGET_NOTIFY_TRUE) {
						msg += " exceeded yearly budget";
						is_exceeded = true;
					}
					accountBudgetList.moveToNext();
				}
				if(is_exceeded){
					// The account part has no leading comma and adds the account label after the
					// name; the category and contact parts below each begin with a comma.
					types+=accountName+" "+context.getResources().getString(R.string.account);
				}
			}

		}
		// ---get notifications--category budget part---
		if(myCategoryId>0){
			BudgetWhereClause = Budget.TYPE + " = " + Utils.BUDGET_TYPE_CATEGORY + " AND " + Budget.TYPE_ID + " = " + myCategoryId;
			categoryBudgetList = crBudget.query(Budget.CONTENT_URI, BUDGET_PROJ_FIELDS,BudgetWhereClause, null, Budget.DEFAULT_SORT_ORDER);
			if(categoryBudgetList.getCount()>0){
				String categoryName = "";
				String WherClause = Category._ID+" = " + myCategoryId ;
				// Looks up the category name only to put it in the message; the totals come from
				// DBProvider.
				list = crBudget.query(Category.CONTENT_URI, CategoryList.PROJECTION, WherClause, null,Category.DEFAULT_SORT_ORDER);
				list.moveToFirst();
				if(list.getCount()>0){
					categoryName = list.getString(list.getColumnIndex(Category.CATERGORY_NAME));
				}
				category_daily_expense = DBProvider.getPeriodTotalExpenditure(context, myCategoryId,Utils.BUDGET_DURATION_DAILY,Utils.BUDGET_TYPE_CATEGORY,Year,Month,Day);
				category_weekly_expense = DBProvider.getPeriodTotalExpenditure(context, myCategoryId,Utils.BUDGET_DURATION_WEEKLY,Utils.BUDGET_TYPE_CATEGORY,Year,Month,Day);
				category_monthly_expense = DBProvider.getPeriodTotalExpenditure(context, myCategoryId,Utils.BUDGET_DURATION_MONTHLY,Utils.BUDGET_TYPE_CATEGORY,Year,Month,Day);
				category_yearly_expense = DBProvider.getPeriodTotalExpenditure(context, myCategoryId,Utils.BUDGET_DURATION_YEARLY,Utils.BUDGET_TYPE_CATEGORY,Year,Month,Day);
				categoryBudgetList.moveToFirst();
				is_exceeded = false;
				String msg = "";
				for(int j=0; j<categoryBudgetList.getCount(); j++){
					if (categoryBudgetList.getInt(categoryBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_DAILY && category_daily_expense > categoryBudgetList.getDouble(categoryBudgetList.getColumnIndex(Budget.AMOUNT)) 
							&& categoryBudgetList.getInt(categoryBudgetList.getColumnIndex(Budget.NOTIFY))==Utils.BUDGET_NOTIFY_TRUE) {
						msg += " exceeded daily budget";
						is_exceeded = true;
					}
					if (categoryBudgetList.getInt(categoryBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_WEEKLY && category_weekly_expense > categoryBudgetList.getDouble(categoryBudgetList.getColumnIndex(Budget.AMOUNT)) 
							&& categoryBudgetList.getInt(categoryBudgetList.getColumnIndex(Budget.NOTIFY))==Utils.BUDGET_NOTIFY_TRUE) {
						msg += " exceeded weekly budget";
						is_exceeded = true;
					}
					if (categoryBudgetList.getInt(categoryBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_MONTHLY && category_monthly_expense > categoryBudgetList.getDouble(categoryBudgetList.getColumnIndex(Budget.AMOUNT)) 
							&& categoryBudgetList.getInt(categoryBudgetList.getColumnIndex(Budget.NOTIFY))==Utils.BUDGET_NOTIFY_TRUE) {
						msg += " exceeded monthly budget";
						is_exceeded = true;
					}
					if (categoryBudgetList.getInt(categoryBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_YEARLY && category_yearly_expense > categoryBudgetList.getDouble(categoryBudgetList.getColumnIndex(Budget.AMOUNT)) 
							&& categoryBudgetList.getInt(categoryBudgetList.getColumnIndex(Budget.NOTIFY))==Utils.BUDGET_NOTIFY_TRUE) {
						msg += " exceeded yearly budget";
						is_exceeded = true;
					}
					categoryBudgetList.moveToNext();
				}
				if(is_exceeded){
					// If the account was not exceeded but category "Food" was, types starts as
					// ",Food"; the leading comma is removed before the text is shown.
					types+=","+categoryName;
				}
			}
		}
		// ---get notifications--contact budget part---
		if(myContactId>0){
			BudgetWhereClause = Budget.TYPE + " = " + Utils.BUDGET_TYPE_CONTACT + " AND " + Budget.TYPE_ID + " = " + myContactId;
			contactBudgetList = crBudget.query(Budget.CONTENT_URI, BUDGET_PROJ_FIELDS,BudgetWhereClause, null, Budget.DEFAULT_SORT_ORDER);
			if(contactBudgetList.getCount()>0){
				String contactName = "";
				String WherClause = Contact._ID+" = " + myContactId ;
				// Reads the contact name the same way as the account and category names, staying
				// empty when no row matches.
				contactList = crBudget.query(Contact.CONTENT_URI, ContactsList.PROJECTION, WherClause, null,Contact.DEFAULT_SORT_ORDER);
				contactList.moveToFirst();
				if(contactList.getCount()>0){
					contactName = contactList.getString(contactList.getColumnIndex(Contact.CONTACT_NAME));
				}
				contact_daily_expense = DBProvider.getPeriodTotalExpenditure(context, myContactId,Utils.BUDGET_DURATION_DAILY,Utils.BUDGET_TYPE_CONTACT,Year,Month,Day);
				contact_weekly_expense = DBProvider.getPeriodTotalExpenditure(context, myContactId,Utils.BUDGET_DURATION_WEEKLY,Utils.BUDGET_TYPE_CONTACT,Year,Month,Day);
				contact_monthly_expense = DBProvider.getPeriodTotalExpenditure(context, myContactId,Utils.BUDGET_DURATION_MONTHLY,Utils.BUDGET_TYPE_CONTACT,Year,Month,Day);
				contact_yearly_expense = DBProvider.getPeriodTotalExpenditure(context, myContactId,Utils.BUDGET_DURATION_YEARLY,Utils.BUDGET_TYPE_CONTACT,Year,Month,Day);
				contactBudgetList.moveToFirst();
				is_exceeded = false;
				String msg = "";
				for(int j=0; j<contactBudgetList.getCount(); j++){
					if (contactBudgetList.getInt(contactBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_DAILY && contact_daily_expense > contactBudgetList.getDouble(contactBudgetList.getColumnIndex(Budget.AMOUNT)) 
							&& contactBudgetList.getInt(contactBudgetList.getColumnIndex(Budget.NOTIFY))==Utils.BUDGET_NOTIFY_TRUE) {
						msg += " exceeded daily budget";
						is_exceeded = true;
					}
					if (contactBudgetList.getInt(contactBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_WEEKLY && contact_weekly_expense > contactBudgetList.getDouble(contactBudgetList.getColumnIndex(Budget.AMOUNT)) 
							&& contactBudgetList.getInt(contactBudgetList.getColumnIndex(Budget.NOTIFY))==Utils.BUDGET_NOTIFY_TRUE) {
						msg += " exceeded weekly budget";
						is_exceeded = true;
					}
					if (contactBudgetList.getInt(contactBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_MONTHLY && contact_monthly_expense > contactBudgetList.getDouble(contactBudgetList.getColumnIndex(Budget.AMOUNT)) 
							&& contactBudgetList.getInt(contactBudgetList.getColumnIndex(Budget.NOTIFY))==Utils.BUDGET_NOTIFY_TRUE) {
						msg += " exceeded monthly budget";
						is_exceeded = true;
					}
					if (contactBudgetList.getInt(contactBudgetList.getColumnIndex(Budget.DURATION)) == Utils.BUDGET_DURATION_YEARLY && contact_yearly_expense > contactBudgetList.getDouble(contactBudgetList.getColumnIndex(Budget.AMOUNT)) 
							&& contactBudgetList.getInt(contactBudgetList.getColumnIndex(Budget.NOTIFY))==Utils.BUDGET_NOTIFY_TRUE) {
						msg += " exceeded yearly budget";
						is_exceeded = true;
					}
					contactBudgetList.moveToNext();
				}
				if(is_exceeded){
					// With category "Food" and contact "Shop" both exceeded and no account part,
					// types becomes ",Food,Shop" and is shown as "Food,Shop".
					types+=","+contactName;
				}
			}
		}
		// Cursors are closed only after all three sections, so each cursor a section opened stays
		// open until this point; sections that did not run leave theirs null.
		if(list!=null)
			list.close();
		if(accountList!=null)
			accountList.close();
		if(contactList!=null)
			contactList.close();
		if(accountBudgetList!=null)
			accountBudgetList.close();
		if(categoryBudgetList!=null)
			categoryBudgetList.close();
		if(contactBudgetList!=null)
			contactBudgetList.close();
		if (types.length() > 0) {
			// Only one leading and one trailing comma are removed; an empty name can still leave a
			// separator between other names.
			types = types.trim();
			// strip separators left over when a part was not exceeded
			if(types.startsWith(","))
				types = types.substring(1, types.length());
			if(types.endsWith(","))
				types = types.substring(0, types.length() - 1);
			// Adds the exceeded-budget text as a prefix, so the notification reads as that text
			// followed by the names.
			types = context.getResources().getString(R.string.exceeded_budget)+" " + types;
			showNotification(types,context);
		}

	}

	/**
	 * Posts an alert carrying the message in the MESSAGE extra of an Intent for BudgetListTab.
	 */
	public static void showNotification(String message,Context context) {
		Random randGen = new Random();
		// A random id gives each alert its own entry and its own PendingIntent, so a new alert
		// neither replaces an earlier one that is still showing nor changes the message it opens.
		int NOTIFICATION_ID = randGen.nextInt();
		NotificationManager notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = new Notification(R.drawable.icon,context.getResources().getString(R.string.app_name),System.currentTimeMillis());
		// Auto-cancel removes the alert once the user taps it; the defaults add the system
		// vibration and sound.
		note.flags |= Notification.FLAG_AUTO_CANCEL;
		note.defaults |= Notification.DEFAULT_VIBRATE;
		note.defaults |= Notification.DEFAULT_SOUND;        
		Intent intent = new Intent(context, BudgetListTab.class);
		intent.putExtra(Utils.MESSAGE, message);
		// The random id is also the request code; FLAG_UPDATE_CURRENT would replace the extras of
		// an existing PendingIntent only if it had the same code.
		PendingIntent i = PendingIntent.getActivity(context, NOTIFICATION_ID,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		note.setLatestEventInfo(context, context.getResources().getString(R.string.budget_alert), message,i);
		notifManager.notify(NOTIFICATION_ID, note);

	}

	/**
	 * Writes the text to a file in a folder named after the app at the root of external storage,
	 * using toasts to report progress, the saved path or the error. res is used only for the
	 * saved-at text.
	 */
	public static void SaveToFile(Context context,Resources res,String fileName,String fileContent){

		// Saving goes ahead only when external storage reports MEDIA_MOUNTED.
		Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

		if(!isSDPresent)
		{
			Toast.makeText(context,"No SD card found.",Toast.LENGTH_SHORT).show();
		}
		else
		{
			try
			{
				Toast.makeText(context, R.string.saving, Toast.LENGTH_SHORT).show();
				String AppName = context.getResources().getString(R.string.app_name);
				String Path = Environment.getExternalStorageDirectory().getPath()+File.separator+AppName+File.separator;
				File DirectoryLocation = new File(Path);
				if(!DirectoryLocation.exists()){
					// mkdir creates one level, which is enough because the parent is the storage
					// root.
					DirectoryLocation.mkdir();
				}
				// Line feeds become CRLF, so the file uses Windows line endings.
				String WrappedContent=fileContent.replace("\n", "\r\n");
				// Trims the name, then turns spaces, the characters Windows forbids in file names
				// and the apostrophe into underscores: "Report 1/2: May?" becomes
				// "Report_1_2__May_".
				fileName = fileName.trim().replace( " " , "_" ).replace("\\", "_").replace("/", "_").replace(":", "_").replace("*", "_").replace("?", "_").replace("\"", "_").replace("'", "_").replace("<", "_").replace(">", "_").replace("|", "_");
				File file = new File(Path+fileName);

				if(!file.exists()){
					file.createNewFile();
				}
				// FileOutputStream truncates an existing file, so the new content replaces any
				// earlier file of the same name.
				FileOutputStream fOut = new FileOutputStream(file);  
				try {
					// The writer uses the platform default charset; closing it flushes the text
					// into fOut.
					OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut);
					myOutWriter.append(WrappedContent);
					myOutWriter.close();
				} finally {
					// Runs even when append fails, so the stream is closed on both paths.
					fOut.close();
				}

				Toast.makeText(context,res.getString(R.string.saved_at)+file.getAbsolutePath(), Toast.LENGTH_SHORT).show();

			} 
			catch (Exception e) 
			{
				// Any failure, including a file that cannot be created or written, is shown as a
				// toast with the exception message.
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				System.err.println (e.getStackTrace());
			}
		}
	}

	/**
	 * Maps a GROUPBY code to an ORDER BY clause for payments: newest date first, contact name A to
	 * Z, category id highest first, mode and status ascending. Any other code keeps
	 * Payment.DEFAULT_SORT_ORDER.
	 */
	public static String getPaymentOrderBy(int orderType){
		String Order =Payment.DEFAULT_SORT_ORDER;

		if(orderType==GROUPBY_DATE)
			Order = Payment.PAYMENT_DATE+" DESC ";
		else	
			if(orderType==GROUPBY_CONTACT)
				Order = Payment.CONTACT_NAME+" ASC ";
			else
				if(orderType==GROUPBY_CATEGORY)
					Order = Payment.CATERGORY_ID+" DESC ";
				else
					if(orderType==GROUPBY_PAYMENT_MODE)
						Order = Payment.PAYMENT_MODE+" ASC ";
					else
						if(orderType==GROUPBY_PAYMENT_STATUS)
							Order = Payment.STATUS+" ASC ";
		return Order;
	}

	/**
	 * Takes a Calendar-style month from 0 to 11 and returns the serialized Sunday that starts the
	 * week holding the given day. A Wednesday moves back three days and a Sunday stays put.
	 */
	public static long getFirstDateOfWeek(int year,int month,int day){
		Calendar cal = Calendar.getInstance();
		cal.set(year,month,day);
		// forces the calendar to recompute its fields before the day of week is changed
		cal.get(Calendar.DAY_OF_WEEK);
		cal.setFirstDayOfWeek(Calendar.SUNDAY);
		// When that Sunday falls in the previous month or year, the calendar rolls back, so year,
		// month and day are read again below.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); 
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		// Hour and minute are set to 0, so the time of day left in the calendar by getInstance is
		// dropped.
		DateSerializer weekStartDateSerializer=new DateSerializer(year,month,day,0,0);
		return weekStartDateSerializer.getSerializedDate();
	}
	
	/**
	 * Turns density-independent pixels into real pixels by multiplying by the display density and
	 * adding 0.5 before the int cast, which rounds positive results to the nearest pixel: 3 dips
	 * at density 1.5 give 4.5 + 0.5 = 5. Negative inputs are truncated toward zero instead.
	 */
	public static int GetPixelsFromDips(int dips, Resources res)
    {
		// Get the screen's density scale
        final float scale = res.getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }
}
