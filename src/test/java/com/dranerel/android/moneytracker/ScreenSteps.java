package com.dranerel.android.moneytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Budget;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.db.Reminder;
import com.dranerel.android.moneytracker.tools.calc.Calculator;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does on the screens, shared by the tests: start a screen or follow the one a tap
 * started, type, tap, leave and come back; pick from a list, a picker dialog, a popup, a spinner,
 * a context menu, the date picker or the calculator; reach the Preferences screen. Plus the rows
 * the tests put in and read back through the app's ContentProvider.
 */
public final class ScreenSteps {

	private ScreenSteps() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as background work reports back to it. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	// Screens

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the screen the last tap on from started, checking it is the expected one. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		return followController(from, type).get();
	}

	/** As follow, for a test that then pauses, resumes or leaves the screen it started. */
	public static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
		idle();
		return screen;
	}

	/**
	 * The user leaves the screen for another one and comes back to it. Robolectric keeps managed
	 * cursors in its own list, so the requery Android does on restart is done here.
	 */
	@SuppressWarnings("deprecation")
	public static void back(ActivityController<? extends Activity> screen) {
		screen.pause().stop().restart();
		for (Cursor managed : shadowOf(screen.get()).getManagedCursors()) {
			managed.requery();
		}
		screen.start().resume();
		idle();
	}

	/** Main screen, "More", then "Preferences" in the drop-down list: the Preferences screen. */
	public static Preferences openPreferencesFromMore() {
		return preferencesFromMore().get();
	}

	public static ActivityController<Preferences> preferencesFromMore() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.more);
		popupPick(main.getString(R.string.menu_preferences));
		return followController(main, Preferences.class);
	}

	/** Taps the row of the preference with the given key in the settings list. */
	public static Preference tapPreference(PreferenceActivity screen, int keyId) {
		Preference preference = screen.findPreference(screen.getString(keyId));
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				tapRow(list, i);
				return preference;
			}
		}
		throw new AssertionError("no row for " + screen.getString(keyId));
	}

	// Views

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		assertNotNull("no view " + id + " on " + screen.getClass().getSimpleName(), view);
		assertTrue(view.performClick());
		idle();
	}

	public static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	public static String text(View view, int id) {
		return text(view.findViewById(id));
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** All text shown in a view tree, one piece a line. */
	public static String allText(View view) {
		StringBuilder out = new StringBuilder();
		collectText(view, out);
		return out.toString();
	}

	private static void collectText(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Whether a text view in the view tree shows exactly the text. */
	public static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The message of one of the app's message dialogs. */
	public static String message(Dialog dialog) {
		return text(dialog.findViewById(R.id.tvmessagedialogtext));
	}

	/** An amount as the app formats it with the current currency settings. */
	public static String money(String amount) {
		return Preferences.getFormattedCurrency(app(), amount);
	}

	// Lists, grids and what opens from them

	/** The row shown at the list's position, laid out as on screen. */
	public static View row(AbsListView list, int position) {
		idle();
		shadowOf(list).populateItems();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("no row " + position, row);
		return row;
	}

	public static void tapRow(AbsListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Position of the first row whose text (anywhere in the row) equals the given text. */
	public static int rowWithText(AbsListView list, String text) {
		idle();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				return i;
			}
			shown.append(allText(row)).append("| ");
		}
		fail("no row shows " + text + ": " + shown);
		return -1;
	}

	/** Taps a cell of the screen's grid (the main screen, Export, Tools). */
	public static void gridItem(Activity activity, int position) {
		GridView grid = activity.findViewById(R.id.gridview);
		idle();
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		idle();
	}

	/** Flat list position of a group (child -1) or of a child of an expandable list. */
	public static int flat(ExpandableListView list, int group, int child) {
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		return list.getFlatListPosition(packed);
	}

	/** Flat list position of a child of an expandable list; its group is expanded first. */
	public static int child(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		idle();
		return flat(list, group, child);
	}

	/** A text of the header row of a group in an expandable list (title or amount). */
	public static String groupText(ExpandableListView list, int group, int id) {
		return text(row(list, flat(list, group, -1)), id);
	}

	/** Long-presses the row and picks the item from the context menu that opens. */
	public static void contextMenu(AbsListView list, int position, int itemId) {
		AlertDialog menu = openContextMenu(row(list, position));
		Adapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}

	/** Long-presses the row and picks the item with the title from the context menu that opens. */
	public static void contextMenu(View row, String title) {
		AlertDialog menu = openContextMenu(row);
		Adapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no " + title + " in the context menu");
	}

	private static AlertDialog openContextMenu(View row) {
		ShadowAlertDialog.reset();
		assertTrue(row.performLongClick());
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no context menu opened", menu);
		return menu;
	}

	/** Picks the row showing the text from the list of the picker dialog that is open. */
	public static void pick(String text) {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no picker dialog open", dialog != null && dialog.isShowing());
		ListView list = dialog.findViewById(R.id.list);
		tapRow(list, rowWithText(list, text));
		assertFalse("the picker dialog stayed open", dialog.isShowing());
	}

	/** Taps the entry with the text in the popup that is open (a quick action or an overflow). */
	public static void popupPick(String text) {
		idle();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue("no popup open", popup != null && popup.isShowing());
		View content = popup.getContentView();
		if (content instanceof ListView) {
			ListView list = (ListView) content;
			tapRow(list, rowWithText(list, text));
			return;
		}
		ViewGroup rows = (ViewGroup) content;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (shows(rows.getChildAt(i), text)) {
				rows.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no popup entry " + text);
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

	/** Taps the field and sets the date in the date picker it opens (months count from 0). */
	public static void pickDate(Activity screen, int field, int year, int month, int day) {
		ShadowDialog.reset();
		click(screen, field);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Runs the calculator the caller just opened for a result: taps the keys given by their labels,
	 * taps "Use" and hands the result back to the caller.
	 */
	public static void calculate(Activity caller, String... keys) {
		IntentForResult request = shadowOf(caller).peekNextStartedActivityForResult();
		assertNotNull("calculator not opened", request);
		Calculator calculator = follow(caller, Calculator.class);
		GridView keypad = calculator.findViewById(R.id.calc_keypad);
		shadowOf(keypad).populateItems();
		for (String key : keys) {
			assertTrue(key(keypad, key).performClick());
		}
		click(calculator, R.id.calc_use);
		assertTrue(calculator.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(calculator).getResultCode(),
				shadowOf(calculator).getResultIntent());
		idle();
	}

	private static View key(GridView keypad, String label) {
		for (int i = 0; i < keypad.getChildCount(); i++) {
			if (label.equals(text(keypad.getChildAt(i)))) {
				return keypad.getChildAt(i);
			}
		}
		throw new AssertionError("no key " + label);
	}

	// The database, through the provider

	public static Uri dbInsert(Uri table, ContentValues values) {
		return app().getContentResolver().insert(table, values);
	}

	/** Inserts a row given as column, value pairs; each value is stored as its text. */
	public static Uri dbInsert(Uri table, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return dbInsert(table, values);
	}

	/** The _id of the row an insert returned. */
	public static long id(Uri row) {
		return Long.parseLong(row.getLastPathSegment());
	}

	public static Cursor dbQuery(Uri table, String where) {
		return app().getContentResolver().query(table, null, where, null, null);
	}

	public static int dbCount(Uri table, String where) {
		Cursor c = dbQuery(table, where);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** The _id of the one row that matches. */
	public static long dbId(Uri table, String where) {
		return dbId(table, where, (String[]) null);
	}

	/** The _id of the one row whose column holds the value. */
	public static long dbId(Uri table, String column, String value) {
		return dbId(table, column + " = ?", new String[] { value });
	}

	private static long dbId(Uri table, String where, String[] whereArgs) {
		Cursor c = app().getContentResolver().query(table, new String[] { "_id" }, where, whereArgs, null);
		try {
			assertEquals("rows where " + where, 1, c.getCount());
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	public static String dbString(Uri table, long id, String column) {
		return dbString(table, "_id = " + id, column);
	}

	/** One value of the first row that matches, as text. */
	public static String dbString(Uri table, String where, String column) {
		Cursor c = app().getContentResolver().query(table, new String[] { column }, where, null, null);
		try {
			assertTrue("no row where " + where, c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	/** Reads one row by id: the values of the given columns, as the provider returns them. */
	public static ContentValues dbRow(Uri table, long id, String... columns) {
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

	/** The account a new database starts with. */
	public static long personalAccount() {
		return dbId(Account.CONTENT_URI, null);
	}

	public static long account(String name) {
		return id(dbInsert(Account.CONTENT_URI, Account.ACCOUNT_NAME, name));
	}

	public static long contact(String name) {
		return id(dbInsert(Contact.CONTENT_URI, Contact.CONTACT_NAME, name));
	}

	public static long categoryId(String name) {
		return dbId(Category.CONTENT_URI, Category.CATERGORY_NAME, name);
	}

	/** A payment on the given account with the given type, amount, category and contact. */
	public static long payment(long accountId, int type, String amount, long categoryId, long contactId,
			String contactName, long date, String description) {
		return id(dbInsert(Payment.CONTENT_URI, Payment.ACCOUNT_ID, accountId, Payment.TYPE, type,
				Payment.AMOUNT, amount, Payment.CATERGORY_ID, categoryId, Payment.CONTACT_ID, contactId,
				Payment.CONTACT_NAME, contactName, Payment.PAYMENT_DATE, date,
				Payment.DESCRIPTION, description));
	}

	/** A payment on the first account with only a contact name, dated by the provider: now. */
	public static void addPayment(int type, String amount, String contact) {
		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, type);
		values.put(Payment.ACCOUNT_ID, 1);
		values.put(Payment.AMOUNT, amount);
		values.put(Payment.CONTACT_NAME, contact);
		dbInsert(Payment.CONTENT_URI, values);
	}

	public static long reminder(long accountId, long categoryId, String contactName, double amount, int remindType,
			int remindBefore, int addToPayment, long paymentDate, long reminderDate) {
		ContentValues v = new ContentValues();
		v.put(Reminder.ACCOUNT_ID, accountId);
		v.put(Reminder.CATERGORY_ID, categoryId);
		v.put(Reminder.CONTACT_ID, dbId(Contact.CONTENT_URI, Contact.CONTACT_NAME, contactName));
		v.put(Reminder.CONTACT_NAME, contactName);
		v.put(Reminder.AMOUNT, amount);
		v.put(Reminder.REMIND_TYPE, remindType);
		v.put(Reminder.REMIND_BEFORE, remindBefore);
		v.put(Reminder.IS_ADD_TO_PAYMENT, addToPayment);
		v.put(Reminder.PAYMENT_DATE, paymentDate);
		v.put(Reminder.REMINDER_DATE, reminderDate);
		return id(dbInsert(Reminder.CONTENT_URI, v));
	}

	public static long budget(int type, long typeId, double amount, int duration, boolean notify) {
		ContentValues v = new ContentValues();
		v.put(Budget.TYPE, type);
		v.put(Budget.TYPE_ID, typeId);
		v.put(Budget.AMOUNT, amount);
		v.put(Budget.DURATION, duration);
		v.put(Budget.NOTIFY, notify ? 1 : 0);
		return id(dbInsert(Budget.CONTENT_URI, v));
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
}
