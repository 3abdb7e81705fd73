package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.DuesTestData.budget;
import static com.dranerel.android.moneytracker.DuesTestData.contact;
import static com.dranerel.android.moneytracker.DuesTestData.count;
import static com.dranerel.android.moneytracker.DuesTestData.idOf;
import static com.dranerel.android.moneytracker.DuesTestData.idle;
import static com.dranerel.android.moneytracker.DuesTestData.midnight;
import static com.dranerel.android.moneytracker.DuesTestData.payment;
import static com.dranerel.android.moneytracker.DuesTestData.pickInContextMenu;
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
import com.dranerel.android.moneytracker.db.Category;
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

	private static View rowTitled(ListView rows, String title) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.item_title)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static String shown(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void monthlyListShowsSpendingPerBudgetMovesByMonthAndEditsViewsDeletes() {
		long food = idOf(Category.CONTENT_URI, Category.CATERGORY_NAME, "Food");
		long grocer = contact("Grocer");
		long foodBudget = budget(Utils.BUDGET_TYPE_CATEGORY, food, 200, Utils.BUDGET_DURATION_MONTHLY, false);
		budget(Utils.BUDGET_TYPE_ACCOUNT, 1, 100, Utils.BUDGET_DURATION_MONTHLY, false);
		budget(Utils.BUDGET_TYPE_CONTACT, grocer, 50, Utils.BUDGET_DURATION_MONTHLY, false);
		payment(Utils.DEBIT, 1, food, grocer, 75, midnight(0));
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		payment(Utils.DEBIT, 1, food, 0, 30,
				new DateSerializer(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 1, 0, 0).getSerializedDate());

		BudgetList list = Robolectric.buildActivity(BudgetList.class,
				new Intent().putExtra(Budget.DURATION, "3")).setup().get();
		ListView rows = list.getListView();
		Calendar now = Calendar.getInstance();
		String thisMonth = list.getString(Utils.getMonthName(now.get(Calendar.MONTH))) + " " + now.get(Calendar.YEAR);
		assertEquals(thisMonth, shown(list.findViewById(android.R.id.content), R.id.dateTextView));
		assertEquals(3, rows.getChildCount());

		View foodRow = rowTitled(rows, "Food");
		assertEquals(list.getString(R.string.category), shown(foodRow, R.id.budget_type));
		assertEquals("$ 75/$ 200", shown(foodRow, R.id.summary));
		assertEquals("$ 125", shown(foodRow, R.id.amount));
		assertEquals(38, ((ProgressBar) foodRow.findViewById(R.id.progress)).getProgress());
		View accountRow = rowTitled(rows, "Personal");
		assertEquals(list.getString(R.string.account), shown(accountRow, R.id.budget_type));
		assertEquals("$ 75/$ 100", shown(accountRow, R.id.summary));
		assertEquals(75, ((ProgressBar) accountRow.findViewById(R.id.progress)).getProgress());
		// Overspent: the excess in the debit colour and a full bar.
		View contactRow = rowTitled(rows, "Grocer");
		assertEquals(list.getString(R.string.contact), shown(contactRow, R.id.budget_type));
		assertEquals("$ 25", shown(contactRow, R.id.amount));
		assertEquals(list.getResources().getColor(R.color.debit),
				((TextView) contactRow.findViewById(R.id.amount)).getCurrentTextColor());
		assertEquals(100, ((ProgressBar) contactRow.findViewById(R.id.progress)).getProgress());

		list.findViewById(R.id.previous).performClick();
		idle();
		assertEquals(list.getString(Utils.getMonthName(lastMonth.get(Calendar.MONTH))) + " " + lastMonth.get(Calendar.YEAR),
				shown(list.findViewById(android.R.id.content), R.id.dateTextView));
		assertEquals("$ 30/$ 200", shown(rowTitled(rows, "Food"), R.id.summary));
		list.findViewById(R.id.next).performClick();
		idle();
		assertEquals(thisMonth, shown(list.findViewById(android.R.id.content), R.id.dateTextView));
		foodRow = rowTitled(rows, "Food");
		assertEquals("$ 75/$ 200", shown(foodRow, R.id.summary));

		int foodPosition = rows.indexOfChild(foodRow);
		rows.performItemClick(foodRow, foodPosition, foodBudget);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(AddBudget.class.getName(), edit.getComponent().getClassName());
		assertEquals(String.valueOf(foodBudget), edit.getStringExtra("_id"));
		pickInContextMenu(foodRow, list.getString(R.string.menu_edit));
		assertEquals(String.valueOf(foodBudget), shadowOf(list).getNextStartedActivity().getStringExtra("_id"));

		// View transactions lists the budget's payments of the shown month.
		pickInContextMenu(foodRow, list.getString(R.string.menu_view_trans));
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewTransaction.class.getName(), view.getComponent().getClassName());
		assertEquals(String.valueOf(foodBudget), view.getStringExtra(Budget.TYPE));
		assertEquals(String.valueOf(new DateSerializer(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1, 0, 0)
				.getSerializedDate()), view.getStringExtra(Budget.CUSTOM_DATE));
		ViewTransaction transactions = Robolectric.buildActivity(ViewTransaction.class, view).setup().get();
		assertEquals("$ 75", shown(transactions.findViewById(android.R.id.content), R.id.summary));

		pickInContextMenu(foodRow, list.getString(R.string.menu_delete));
		assertEquals(0, count(Budget.CONTENT_URI, "_id = " + foodBudget));
		idle();
		assertEquals(2, rows.getAdapter().getCount());
		assertNotNull(rowTitled(rows, "Personal"));
	}
}
