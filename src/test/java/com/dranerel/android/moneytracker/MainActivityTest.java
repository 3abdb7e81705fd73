/*
 * Starts MainActivity fresh for each test and checks each way off the main screen against a table
 * of label, target activity and, where one is sent, the payment-type extra. The add button and the
 * More button each open a popup; the test reopens the popup for every row, checks its label,
 * clicks it, and checks that the popup closed and which activity was started. The home grid cells
 * and the About menu item are checked directly.
 */
package com.dranerel.android.moneytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranerel.android.moneytracker.add.AccountTransfer;
import com.dranerel.android.moneytracker.add.AddCategory;
import com.dranerel.android.moneytracker.add.AddContact;
import com.dranerel.android.moneytracker.add.AddPayment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen's ways out: the add button's quick action list, the More popup and the home grid.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set up again before each test, so no started intents or popups carry over between tests.
	 */
	private MainActivity main;

	@Before
	public void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void addButtonListsActionsAndEachOpensItsScreen() {
		// Each row holds the label's string id, the activity that should start, and the
		// PAYMENT_TYPE_KEY extra as a string, or null when none is sent.
		Object[][] expected = {
				{ R.string.account_transfer, AccountTransfer.class, null },
				{ R.string.add_revenue, AddPayment.class, String.valueOf(Utils.CREDIT) },
				{ R.string.add_expenditure, AddPayment.class, String.valueOf(Utils.DEBIT) },
				{ R.string.add_contact, AddContact.class, null },
				{ R.string.add_category, AddCategory.class, null } };
		for (int i = 0; i < expected.length; i++) {
			// The popup is opened again on every pass, because choosing a row closes it.
			main.findViewById(R.id.add).performClick();
			PopupWindow popup = latestPopup();
			assertTrue(popup.isShowing());
			ViewGroup rows = (ViewGroup) popup.getContentView();
			assertEquals(expected.length, rows.getChildCount());
			TextView row = (TextView) rows.getChildAt(i);
			assertEquals(main.getString((Integer) expected[i][0]), row.getText().toString());

			row.performClick();
			assertFalse(popup.isShowing());
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) expected[i][1]).getName(), started.getComponent().getClassName());
			// Only revenue and expenditure pass CREDIT or DEBIT; for the other rows the extra must
			// be absent.
			assertEquals(expected[i][2], started.getStringExtra(Utils.PAYMENT_TYPE_KEY));
		}
	}

	@Test
	public void morePopupOpensEachScreen() {
		Object[][] expected = {
				{ R.string.tools, Tools.class },
				{ R.string.notes, NotesList.class },
				{ R.string.search, Search.class },
				{ R.string.export, Export.class },
				{ R.string.menu_preferences, Preferences.class } };
		for (int i = 0; i < expected.length; i++) {
			main.findViewById(R.id.more).performClick();
			PopupWindow popup = latestPopup();
			assertTrue(popup.isShowing());
			ListView list = (ListView) popup.getContentView();
			// The row view comes from the popup list's adapter, not from the list's child views.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(main.getString((Integer) expected[i][0]), ((TextView) row).getText().toString());

			list.performItemClick(row, i, list.getAdapter().getItemId(i));
			assertFalse(popup.isShowing());
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) expected[i][1]).getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void homeGridCellsOpenTheirScreens() {
		Object[][] expected = {
				{ R.string.revenue, PaymentsList.class, String.valueOf(Utils.CREDIT) },
				{ R.string.expenditure, PaymentsList.class, String.valueOf(Utils.DEBIT) },
				{ R.string.contact, ContactsList.class, null },
				{ R.string.templates, TemplateList.class, null },
				{ R.string.category, CategoryList.class, null },
				{ R.string.reminder, ReminderList.class, null },
				{ R.string.budget, BudgetListTab.class, null },
				{ R.string.statistics, Statistics.class, null } };
		GridView grid = main.findViewById(R.id.gridview);
		// The grid must have exactly eight laid-out children, one per entry in the table.
		assertEquals(expected.length, grid.getChildCount());
		for (int i = 0; i < expected.length; i++) {
			TextView cell = (TextView) grid.getChildAt(i);
			assertEquals(main.getString((Integer) expected[i][0]), cell.getText().toString());
			grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) expected[i][1]).getName(), started.getComponent().getClassName());
			assertEquals(expected[i][2], started.getStringExtra(Utils.PAYMENT_TYPE_KEY));
		}
	}

	@Test
	public void menuAboutShowsTheAboutInformation() {
		shadowOf(main).clickMenuItem(R.id.menu_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(main.getString(R.string.pref_about_title), shadowOf(about).getTitle().toString());
		assertEquals(main.getString(R.string.pref_about_summary), shadowOf(about).getMessage().toString());
	}

	private static PopupWindow latestPopup() {
		// Running the main looper's pending tasks first lets a popup that was posted for later
		// show before the latest one is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
