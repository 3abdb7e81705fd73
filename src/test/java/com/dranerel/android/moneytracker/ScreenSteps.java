package com.dranerel.android.moneytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What a user does on a screen, for the account and payment tests: follow the screen a tap
 * started, type, tap, leave and come back, long-press a row and pick from its menu. Plus reads of
 * the database through the provider.
 */
final class ScreenSteps {

	private ScreenSteps() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen the last tap on from started, checking it is the expected one. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id) {
		assertTrue(screen.findViewById(id).performClick());
		idle();
	}

	/**
	 * The user leaves the screen for another one and comes back to it. Robolectric keeps managed
	 * cursors in its own list, so the requery Android does on restart is done here.
	 */
	@SuppressWarnings("deprecation")
	static void back(ActivityController<? extends Activity> screen) {
		screen.pause().stop().restart();
		for (Cursor managed : shadowOf(screen.get()).getManagedCursors()) {
			managed.requery();
		}
		screen.start().resume();
		idle();
	}

	static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	static String text(View view, int id) {
		return text(view.findViewById(id));
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The row shown at the list's position, laid out as on screen. */
	static View row(AbsListView list, int position) {
		idle();
		shadowOf(list).populateItems();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("no row " + position, row);
		return row;
	}

	/** Long-presses the row and picks the item from the context menu that opens. */
	static void contextMenu(AbsListView list, int position, int itemId) {
		assertTrue(row(list, position).showContextMenu());
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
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

	/** Picks the row showing the text from the list of the picker dialog that is open. */
	static void pick(String text) {
		idle();
		ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list);
		pickFrom(list, text);
	}

	/** Taps the entry with the text in the popup that is open (a quick action or an overflow). */
	static void popupPick(String text) {
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no popup open", popup != null && popup.isShowing());
		View content = popup.getContentView();
		if (content instanceof ListView) {
			pickFrom((ListView) content, text);
			return;
		}
		ViewGroup rows = (ViewGroup) content;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (text.equals(text(rows.getChildAt(i)))) {
				rows.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no popup entry " + text);
	}

	private static void pickFrom(ListView list, String text) {
		shadowOf(list).populateItems();
		int index = shadowOf(list).findIndexOfItemContainingText(text);
		assertTrue("no entry " + text, index >= 0);
		assertTrue(shadowOf(list).performItemClick(index));
		idle();
	}

	/** Flat list position of a group (child -1) or of a child of an expandable list. */
	static int flat(ExpandableListView list, int group, int child) {
		long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child);
		return list.getFlatListPosition(packed);
	}

	/** Taps a group header (to open or close it) or a child row of an expandable list. */
	static void tap(ExpandableListView list, int group, int child) {
		int position = flat(list, group, child);
		View row = row(list, position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** An amount as the app formats it with the current currency settings. */
	static String money(String amount) {
		return Preferences.getFormattedCurrency(RuntimeEnvironment.getApplication(), amount);
	}

	static int dbCount(Uri table, String where) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, where, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** The _id of the one row that matches. */
	static long dbId(Uri table, String where) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(table, new String[] { "_id" }, where, null, null);
		try {
			assertEquals("rows where " + where, 1, c.getCount());
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	static String dbString(Uri table, long id, String column) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(table, new String[] { column }, "_id = " + id, null, null);
		try {
			assertTrue("no row " + id, c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	static Uri dbInsert(Uri table, ContentValues values) {
		return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
	}
}
