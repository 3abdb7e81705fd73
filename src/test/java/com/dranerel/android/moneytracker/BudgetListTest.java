/*
 * Each test builds a BudgetList straight from an intent whose duration extra is a string, after
 * seeding budgets and payments through the ScreenSteps helpers, then reads the rows, the period
 * label and the intents the shadow activity records. The same ListView is read again after each
 * step, so the list must refill its adapter in place when the period moves or a budget is deleted.
 * Rows are looked up by title rather than by position, because the tests do not rely on the order
 * of the rows.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.budget;
import static com.dranerel.android.moneytracker.ScreenSteps.categoryId;
import static com.dranerel.android.moneytracker.ScreenSteps.click;
import static com.dranerel.android.moneytracker.ScreenSteps.contact;
import static com.dranerel.android.moneytracker.ScreenSteps.contextMenu;
import static com.dranerel.android.moneytracker.ScreenSteps.dbCount;
import static com.dranerel.android.moneytracker.ScreenSteps.idle;
import static com.dranerel.android.moneytracker.ScreenSteps.midnight;
import static com.dranerel.android.moneytracker.ScreenSteps.payment;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranerel.android.moneytracker.add.AddBudget;
import com.dranerel.android.moneytracker.db.Budget;
import com.dranerel.android.moneytracker.db.DateSerializer;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A monthly BudgetList as its tab starts it: each budget's target, spending against the amount,
 * the remainder and the bar; previous and next month; edit, View transactions and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class BudgetListTest {

	/**
	 * Scans only the child views the ListView has laid out and matches item_title exactly. It
	 * returns null when no row has that title, so a missing row surfaces as a null-pointer failure
	 * in the assert that uses it.
	 */
	private static View rowTitled(ListView rows, String title) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.item_title)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void monthlyListShowsSpendingPerBudgetMovesByMonthAndEditsViewsDeletes() {
		// One debit of 75 today from account 1, tagged with both Food and Grocer, counts for all
		// three monthly budgets: Food 200, account 1 at 100, and Grocer 50.
		long food = categoryId("Food");
		long grocer = contact("Grocer");
		long foodBudget = budget(Utils.BUDGET_TYPE_CATEGORY, food, 200, Utils.BUDGET_DURATION_MONTHLY, false);
		budget(Utils.BUDGET_TYPE_ACCOUNT, 1, 100, Utils.BUDGET_DURATION_MONTHLY, false);
		budget(Utils.BUDGET_TYPE_CONTACT, grocer, 50, Utils.BUDGET_DURATION_MONTHLY, false);
		payment(1, Utils.DEBIT, "75", food, grocer, "", midnight(0), "");
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// This 30 debit falls on the first of last month and has no contact, so it shows only on
		// the Food row, and only after the list steps back a month.
		payment(1, Utils.DEBIT, "30", food, 0, "",
				new DateSerializer(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 1, 0, 0).getSerializedDate(), "");

		BudgetList list = Robolectric.buildActivity(BudgetList.class,
				new Intent().putExtra(Budget.DURATION, "3")).setup().get();
		ListView rows = list.getListView();
		Calendar now = Calendar.getInstance();
		// The monthly label is the month's name resource, a space, then the four-digit year.
		String thisMonth = list.getString(Utils.getMonthName(now.get(Calendar.MONTH))) + " " + now.get(Calendar.YEAR);
		assertEquals(thisMonth, text(list.findViewById(android.R.id.content), R.id.dateTextView));
		assertEquals(3, rows.getChildCount());

		View foodRow = rowTitled(rows, "Food");
		assertEquals(list.getString(R.string.category), text(foodRow, R.id.budget_type));
		assertEquals("$ 75/$ 200", text(foodRow, R.id.summary));
		assertEquals("$ 125", text(foodRow, R.id.amount));
		// 75 of 200 is 37.5 percent and the bar shows 38, so the fraction is rounded rather than
		// truncated; the remainder is 200 - 75 = 125.
		assertEquals(38, ((ProgressBar) foodRow.findViewById(R.id.progress)).getProgress());
		View accountRow = rowTitled(rows, "Personal");
		assertEquals(list.getString(R.string.account), text(accountRow, R.id.budget_type));
		assertEquals("$ 75/$ 100", text(accountRow, R.id.summary));
		assertEquals(75, ((ProgressBar) accountRow.findViewById(R.id.progress)).getProgress());
		// Overspent: the excess in the debit colour and a full bar.
		View contactRow = rowTitled(rows, "Grocer");
		assertEquals(list.getString(R.string.contact), text(contactRow, R.id.budget_type));
		// Grocer's 50 against 75 spent leaves an excess of 25, shown as a positive amount; the bar
		// stops at 100 instead of 150.
		assertEquals("$ 25", text(contactRow, R.id.amount));
		assertEquals(list.getResources().getColor(R.color.debit),
				((TextView) contactRow.findViewById(R.id.amount)).getCurrentTextColor());
		assertEquals(100, ((ProgressBar) contactRow.findViewById(R.id.progress)).getProgress());

		click(list, R.id.previous);
		assertEquals(list.getString(Utils.getMonthName(lastMonth.get(Calendar.MONTH))) + " " + lastMonth.get(Calendar.YEAR),
				text(list.findViewById(android.R.id.content), R.id.dateTextView));
		// After stepping back, only the 30 debit of last month counts toward Food.
		assertEquals("$ 30/$ 200", text(rowTitled(rows, "Food"), R.id.summary));
		click(list, R.id.next);
		assertEquals(thisMonth, text(list.findViewById(android.R.id.content), R.id.dateTextView));
		// The row is fetched again because refilling the list can replace its child views, and the
		// later clicks need a view that is still attached.
		foodRow = rowTitled(rows, "Food");
		assertEquals("$ 75/$ 200", text(foodRow, R.id.summary));

		int foodPosition = rows.indexOfChild(foodRow);
		// The budget's database id is passed as the row id, and the edit intent carries it back as
		// a string extra named _id.
		rows.performItemClick(foodRow, foodPosition, foodBudget);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(AddBudget.class.getName(), edit.getComponent().getClassName());
		assertEquals(String.valueOf(foodBudget), edit.getStringExtra("_id"));
		contextMenu(foodRow, list.getString(R.string.menu_edit));
		assertEquals(String.valueOf(foodBudget), shadowOf(list).getNextStartedActivity().getStringExtra("_id"));

		// View transactions lists the budget's payments of the shown month.
		contextMenu(foodRow, list.getString(R.string.menu_view_trans));
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewTransaction.class.getName(), view.getComponent().getClassName());
		// The budget's id travels under the Budget.TYPE key. CUSTOM_DATE is midnight on the first
		// of the month on screen, serialized the same way as payment dates.
		assertEquals(String.valueOf(foodBudget), view.getStringExtra(Budget.TYPE));
		assertEquals(String.valueOf(new DateSerializer(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1, 0, 0)
				.getSerializedDate()), view.getStringExtra(Budget.CUSTOM_DATE));
		ViewTransaction transactions = Robolectric.buildActivity(ViewTransaction.class, view).setup().get();
		// Building ViewTransaction from that intent totals only this month's 75, not last month's
		// 30.
		assertEquals("$ 75", text(transactions.findViewById(android.R.id.content), R.id.summary));

		contextMenu(foodRow, list.getString(R.string.menu_delete));
		assertEquals(0, dbCount(Budget.CONTENT_URI, "_id = " + foodBudget));
		// The delete removes the row from the database straight away, but the adapter count only
		// drops to 2 once idle has let the list requery.
		idle();
		assertEquals(2, rows.getAdapter().getCount());
		assertNotNull(rowTitled(rows, "Personal"));
	}

	@Test
	public void aBudgetSpentToTheCentShowsNoRemainder() {
		long food = categoryId("Food");
		// If the amounts are summed as doubles, 0.1 + 0.2 lands a hair above 0.3. The remainder
		// must still read $ 0, not a tiny overspend.
		budget(Utils.BUDGET_TYPE_CATEGORY, food, 0.3, Utils.BUDGET_DURATION_MONTHLY, false);
		payment(1, Utils.DEBIT, "0.1", food, 0, "", midnight(0), "");
		payment(1, Utils.DEBIT, "0.2", food, 0, "", midnight(0), "");
		BudgetList list = Robolectric.buildActivity(BudgetList.class,
				new Intent().putExtra(Budget.DURATION, "3")).setup().get();
		assertEquals("$ 0", text(rowTitled(list.getListView(), "Food"), R.id.amount));
	}

	@Test
	public void eachTabsListKeepsItsOwnPeriod() {
		// Two lists are stepped in opposite directions to show each keeps its own period. If the
		// state were shared, the daily label would move with the monthly one's previous click.
		BudgetList daily = Robolectric.buildActivity(BudgetList.class,
				new Intent().putExtra(Budget.DURATION, "1")).setup().get();
		BudgetList monthly = Robolectric.buildActivity(BudgetList.class,
				new Intent().putExtra(Budget.DURATION, "3")).setup().get();
		click(monthly, R.id.previous);
		click(daily, R.id.next);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// The daily label is day, one-based month and year, joined by " - ".
		assertEquals(tomorrow.get(Calendar.DATE) + " - " + (tomorrow.get(Calendar.MONTH) + 1) + " - " + tomorrow.get(Calendar.YEAR),
				text(daily.findViewById(android.R.id.content), R.id.dateTextView));
	}
}
