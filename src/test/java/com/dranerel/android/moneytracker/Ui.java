package com.dranerel.android.moneytracker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import com.dranerel.android.moneytracker.db.Payment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Steps a user takes on the screens (tap, long-press, pick from a list, menu or popup), and the
 * rows the tests put in the database through the app's ContentProvider.
 */
final class Ui {

	private Ui() {
	}

	/** Runs what is due on the main thread, a layout pass included. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the screen the activity last started, with that intent. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		if (!type.getName().equals(next.getComponent().getClassName())) {
			fail("started " + next.getComponent().getClassName() + " instead of " + type.getName());
		}
		return start(type, next);
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The on-screen row of a list at an adapter position, scrolled to when it is off screen. */
	static View row(ListView list, int position) {
		idle();
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			idle();
		}
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " is not shown", row);
		return row;
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Taps a cell of the screen's grid (Export, Tools). */
	static void gridItem(Activity activity, int position) {
		GridView grid = activity.findViewById(R.id.gridview);
		idle();
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		idle();
	}

	/** Position of the first row whose text (anywhere in the row) equals the given text. */
	static int rowWithText(ListView list, String text) {
		idle();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (contains(row, text)) {
				return i;
			}
			shown.append(describe(row)).append("| ");
		}
		fail("no row shows " + text + ": " + shown);
		return -1;
	}

	private static String describe(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString() + " ";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(describe(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	private static boolean contains(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (contains(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Long-presses the row and picks the item from the context menu that opens. */
	static void contextMenu(ListView list, int position, int itemId) {
		ShadowAlertDialog.reset();
		row(list, position).performLongClick();
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no context menu opened", menu);
		ListView items = menu.getListView();
		ListAdapter adapter = items.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
				items.performItemClick(adapter.getView(i, null, items), i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("the context menu has no item " + itemId);
	}

	/** Flat list position of a payment row in an expandable list; its group is expanded first. */
	static int child(ExpandableListView list, int group, int child) {
		list.expandGroup(group);
		idle();
		return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
	}

	/** A text of the header row of a group in an expandable payment list (title or amount). */
	static String groupText(ExpandableListView list, int group, int id) {
		View header = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		return ((TextView) header.findViewById(id)).getText().toString();
	}

	/** Taps the popup item with this text in the popup window shown last. */
	static void popupItem(String text) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup is shown", popup);
		View content = popup.getContentView();
		if (content instanceof ListView) {
			ListView items = (ListView) content;
			for (int i = 0; i < items.getAdapter().getCount(); i++) {
				View item = items.getAdapter().getView(i, null, items);
				if (contains(item, text)) {
					items.performItemClick(item, i, items.getAdapter().getItemId(i));
					idle();
					return;
				}
			}
		} else {
			ViewGroup items = (ViewGroup) content;
			for (int i = 0; i < items.getChildCount(); i++) {
				if (contains(items.getChildAt(i), text)) {
					items.getChildAt(i).performClick();
					idle();
					return;
				}
			}
		}
		fail("the popup has no item " + text);
	}

	static Uri insert(Uri table, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
	}

	static long id(Uri row) {
		return Long.parseLong(row.getLastPathSegment());
	}

	static Cursor query(Uri table, String where) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(table, null, where, null, null);
	}

	static int count(Uri table, String where) {
		Cursor cursor = query(table, where);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/** One value of the first row that matches, as text. */
	static String value(Uri table, String where, String column) {
		Cursor cursor = query(table, where);
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
		} finally {
			cursor.close();
		}
	}

	/** A payment on the given account with the given type, amount, category and contact. */
	static long payment(long accountId, int type, String amount, long categoryId, long contactId,
			String contactName, long date, String description) {
		return id(insert(Payment.CONTENT_URI, Payment.ACCOUNT_ID, accountId, Payment.TYPE, type,
				Payment.AMOUNT, amount, Payment.CATERGORY_ID, categoryId, Payment.CONTACT_ID, contactId,
				Payment.CONTACT_NAME, contactName, Payment.PAYMENT_DATE, date,
				Payment.DESCRIPTION, description));
	}
}
