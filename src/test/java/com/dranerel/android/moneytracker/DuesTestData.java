package com.dranerel.android.moneytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.android.moneytracker.db.Budget;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.db.Reminder;
import com.dranerel.android.moneytracker.tools.calc.Calculator;

import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Small helpers shared by the reminder and budget tests: rows put in through the content
 * provider, and the steps a user takes in pickers, spinners, popups and the calculator.
 */
public final class DuesTestData {

	private DuesTestData() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Midnight of today plus the given number of days. */
	public static long midnight(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return c.getTimeInMillis();
	}

	public static long insert(Uri table, ContentValues values) {
		return ContentUris.parseId(app().getContentResolver().insert(table, values));
	}

	public static long contact(String name) {
		ContentValues v = new ContentValues();
		v.put(Contact.CONTACT_NAME, name);
		return insert(Contact.CONTENT_URI, v);
	}

	/** The id of a row found by one column's value, or -1. */
	public static long idOf(Uri table, String column, String value) {
		Cursor c = app().getContentResolver().query(table, new String[] { "_id" }, column + " = ?",
				new String[] { value }, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	public static long reminder(long accountId, long categoryId, String contactName, double amount, int remindType,
			int remindBefore, int addToPayment, long paymentDate, long reminderDate) {
		ContentValues v = new ContentValues();
		v.put(Reminder.ACCOUNT_ID, accountId);
		v.put(Reminder.CATERGORY_ID, categoryId);
		v.put(Reminder.CONTACT_ID, idOf(Contact.CONTENT_URI, Contact.CONTACT_NAME, contactName));
		v.put(Reminder.CONTACT_NAME, contactName);
		v.put(Reminder.AMOUNT, amount);
		v.put(Reminder.REMIND_TYPE, remindType);
		v.put(Reminder.REMIND_BEFORE, remindBefore);
		v.put(Reminder.IS_ADD_TO_PAYMENT, addToPayment);
		v.put(Reminder.PAYMENT_DATE, paymentDate);
		v.put(Reminder.REMINDER_DATE, reminderDate);
		return insert(Reminder.CONTENT_URI, v);
	}

	public static long budget(int type, long typeId, double amount, int duration, boolean notify) {
		ContentValues v = new ContentValues();
		v.put(Budget.TYPE, type);
		v.put(Budget.TYPE_ID, typeId);
		v.put(Budget.AMOUNT, amount);
		v.put(Budget.DURATION, duration);
		v.put(Budget.NOTIFY, notify ? 1 : 0);
		return insert(Budget.CONTENT_URI, v);
	}

	public static long payment(int type, long accountId, long categoryId, long contactId, double amount, long date) {
		ContentValues v = new ContentValues();
		v.put(Payment.TYPE, type);
		v.put(Payment.ACCOUNT_ID, accountId);
		v.put(Payment.CATERGORY_ID, categoryId);
		v.put(Payment.CONTACT_ID, contactId);
		v.put(Payment.CONTACT_NAME, "");
		v.put(Payment.AMOUNT, amount);
		v.put(Payment.PAYMENT_DATE, date);
		return insert(Payment.CONTENT_URI, v);
	}

	/** Reads one row by id: the values of the given columns, as the provider returns them. */
	public static ContentValues row(Uri table, long id, String... columns) {
		Cursor c = app().getContentResolver().query(table, columns, "_id = " + id, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ContentValues v = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				v.put(columns[i], c.getString(i));
			}
			return v;
		} finally {
			c.close();
		}
	}

	public static int count(Uri table, String selection) {
		Cursor c = app().getContentResolver().query(table, new String[] { "_id" }, selection, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row whose text contains label in the list of the latest picker dialog. */
	public static void pickInDialog(String label) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no picker dialog", dialog);
		ListView list = dialog.findViewById(R.id.list);
		clickRow(list, label);
		idle();
	}

	/** Clicks the row of an adapter view whose shown text contains label. */
	public static void clickRow(AdapterView<?> list, String label) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (text(row).contains(label)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		fail("no row " + label + " in " + list);
	}

	/** Taps the entry with the given label in the latest popup window (an overflow menu). */
	public static void pickInPopup(String label) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", popup);
		clickRow((ListView) popup.getContentView(), label);
		idle();
	}

	/** Long-presses a list row and taps the entry with the given label in its context menu. */
	public static void pickInContextMenu(View row, String label) {
		assertEquals(true, row.performLongClick());
		idle();
		clickRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), label);
		idle();
	}

	/** Picks the entry with the given label in a spinner. */
	public static void choose(Spinner spinner, String label) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (label.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		fail("no entry " + label + " in spinner");
	}

	/** All text shown in a view tree, one piece a line. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * Runs the calculator the caller just opened for a result: taps the keys given by their labels,
	 * taps "Use" and hands the result back to the caller.
	 */
	public static void calculate(Activity caller, String... keys) {
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(caller)
				.getNextStartedActivityForResult();
		assertNotNull("calculator not opened", request);
		assertEquals(Calculator.class.getName(), request.intent.getComponent().getClassName());
		ActivityController<Calculator> controller = Robolectric.buildActivity(Calculator.class, request.intent).setup();
		Calculator calc = controller.get();
		AdapterView<?> keypad = calc.findViewById(R.id.calc_keypad);
		for (String key : keys) {
			Adapter adapter = keypad.getAdapter();
			boolean found = false;
			for (int i = 0; i < adapter.getCount() && !found; i++) {
				View button = adapter.getView(i, null, (ViewGroup) keypad);
				if (key.equals(((TextView) button).getText().toString())) {
					button.performClick();
					found = true;
				}
			}
			assertEquals("key " + key, true, found);
		}
		calc.findViewById(R.id.calc_use).performClick();
		Intent result = shadowOf(calc).getResultIntent();
		shadowOf(caller).receiveResult(request.intent, shadowOf(calc).getResultCode(), result);
		idle();
	}
}
