/*
 * Stores payments straight through the provider and sets the group-by preference. It then opens
 * the expenditure list from the home grid and checks what the list shows as the grouping, the
 * month and the entries change. pay dates each payment relative to the current month, and
 * monthShown builds the month label the same way, so the checks hold whatever today is. One
 * PaymentsList instance is driven throughout, and its groups and totals are read through the
 * ScreenSteps helpers, which lay rows out before reading them. A second test starts the screen
 * with an unsupported type and expects it to refuse.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The month's expenditure from the home grid: grouped as the preference says, regrouped from the
 * group-by button, other months through previous/next and the month picker, and the entries
 * opened and deleted from a tap or a long-press.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsListTest {

	/**
	 * Taken once, so every date and label in a run is counted from the same moment.
	 */
	private static final Calendar NOW = Calendar.getInstance();

	/** A payment on the given day of the month that is `back` months before this one. */
	private static long pay(int type, String contact, long category, String amount, int back, int day) {
		// Moving to the 1st before subtracting keeps the month arithmetic exact: on the 31st of
		// March, one month back gives the 1st of February. Only the year and month are taken from
		// it, and the day comes from the argument.
		Calendar date = (Calendar) NOW.clone();
		date.set(Calendar.DAY_OF_MONTH, 1);
		date.add(Calendar.MONTH, -back);
		// DateSerializer takes the month counted from 0, as Calendar gives it. Every payment here
		// uses account 1, contact id 0 and an empty description.
		return payment(1, type, amount, category, 0, contact,
				new DateSerializer(date.get(Calendar.YEAR), date.get(Calendar.MONTH), day, 0, 0).getSerializedDate(), "");
	}

	private static String monthShown(PaymentsList screen, int back) {
		Calendar month = (Calendar) NOW.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, -back);
		// The label as the screen shows it: the month name resource, a space, then the year.
		return screen.getString(Utils.getMonthName(month.get(Calendar.MONTH))) + " " + month.get(Calendar.YEAR);
	}

	@Test
	public void monthOfExpenditureIsGroupedBrowsedEditedAndDeleted() {
		// Categories: 1 Food, 2 Fuel, 4 Rent.
		long food = pay(Utils.DEBIT, "Grocer", 1, "10", 0, 1);
		// This month's expenditure is 10 + 5 + 700 = 715. The 900 credit and last month's 50 are
		// left out of it.
		pay(Utils.DEBIT, "Grocer", 2, "5", 0, 2);
		long rent = pay(Utils.DEBIT, "Landlord", 4, "700", 0, 2);
		pay(Utils.CREDIT, "Employer", 8, "900", 0, 1);
		pay(Utils.DEBIT, "Garage", 2, "50", 1, 15);
		// commit writes the setting before the screen opens; with "1" the list groups by contact,
		// as the checks below show.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.preference_group_by), "1").commit();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Cell 1 of the home grid opens the expenditure list.
		gridItem(main, 1);
		PaymentsList month = follow(main, PaymentsList.class);
		ExpandableListView list = month.getExpandableListView();
		assertEquals(month.getString(R.string.expenditure), text(month, R.id.title));
		assertEquals(monthShown(month, 0), text(month, R.id.monthYear));
		assertEquals(money("715"), text(month, R.id.summary));
		// AddPayment opened from here is titled expenditure too, so the type carries over.
		click(month, R.id.add_to_list);
		assertEquals(month.getString(R.string.expenditure), text(follow(month, AddPayment.class), R.id.title));

		// Grouped by contact, as the preference says; each header carries its group's total.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Grocer", groupText(list, 0, R.id.item_title));
		TextView grocerTotal = row(list, flat(list, 0, -1)).findViewById(R.id.amount);
		// Grocer's header total is 10 + 5 = 15, drawn in the debit colour.
		assertEquals(money("15"), text(grocerTotal));
		assertEquals(month.getColor(R.color.debit), grocerTotal.getCurrentTextColor());
		assertEquals("Landlord", groupText(list, 1, R.id.item_title));

		// The group-by button regroups by category.
		click(month, R.id.group_by);
		popupPick(month.getString(R.string.category));
		// Grouped by category, the headers come in the order Rent, Fuel, Food.
		assertEquals("Rent", groupText(list, 0, R.id.item_title));
		assertEquals("Fuel", groupText(list, 1, R.id.item_title));
		assertEquals("Food", groupText(list, 2, R.id.item_title));

		// Previous and next month, and the month picker.
		click(month, R.id.previous);
		assertEquals(monthShown(month, 1), text(month, R.id.monthYear));
		// Last month holds only the Garage payment, so the summary is 50.
		assertEquals(money("50"), text(month, R.id.summary));
		click(month, R.id.next);
		assertEquals(monthShown(month, 0), text(month, R.id.monthYear));
		Calendar last = (Calendar) NOW.clone();
		last.set(Calendar.DAY_OF_MONTH, 1);
		last.add(Calendar.MONTH, -1);
		// The picker reaches last month directly; the day passed, 1, plays no part in the month
		// shown.
		pickDate(month, R.id.monthYear, last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
		assertEquals(monthShown(month, 1), text(month, R.id.monthYear));
		assertEquals(money("50"), text(month, R.id.summary));
		// Returns to this month for the entry checks.
		click(month, R.id.next);

		// A tap on an entry opens it; the context menu edits or deletes it.
		tapRow(list, flat(list, 0, -1));
		assertEquals("Landlord", text(row(list, flat(list, 0, 0)), R.id.item_title));
		tapRow(list, flat(list, 0, 0));
		AddPayment opened = follow(month, AddPayment.class);
		assertEquals("700", text(opened, R.id.amount));
		contextMenu(list, flat(list, 0, 0), R.id.context_edit);
		// The Edit extra carries the rent payment's id as text.
		assertEquals(rent + "", shadowOf(month).getNextStartedActivity().getStringExtra("_id"));
		// Group 2 is Food, whose only child is the 10 payment. Deleting it drops the summary to
		// 705 and removes the group, leaving 2 groups.
		tapRow(list, flat(list, 2, -1));
		contextMenu(list, flat(list, 2, 0), R.id.context_delete);
		assertEquals(0, dbCount(Payment.CONTENT_URI, "_id = " + food));
		assertEquals(money("705"), text(month, R.id.summary));
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aTypeOtherThanRevenueOrExpenditureIsRefused() {
		// The type extra is given as text; for a transfer, the screen toasts and finishes.
		PaymentsList transfers = Robolectric.buildActivity(PaymentsList.class,
				new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, Utils.ACCOUNT_TRANSFER + "")).setup().get();
		assertEquals(transfers.getString(R.string.invalid_payment_mode), ShadowToast.getTextOfLatestToast());
		assertTrue(transfers.isFinishing());
	}
}
