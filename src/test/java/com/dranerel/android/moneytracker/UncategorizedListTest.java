/*
 * With no payments, the uncategorized list hides its group-by button. Four debits are seeded,
 * three with category id 0 and one in Food. Opened from More, the list shows a group for each of
 * the three uncategorized payments. Grouping by contact merges them to Adam 8 and Zoe 12 + 5 = 17.
 * The add buttons open AddPayment with the payee label, and add revenue passes CREDIT as the
 * payment type.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;

import com.dranerel.android.moneytracker.add.AddPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UncategorizedListTest {

	@Test
	public void listsThePaymentsWithNoCategoryAndGroupsThemByContact() {
		UncategorizedList empty = start(UncategorizedList.class, new Intent());
		// Started before any payment exists, so there is nothing to group.
		assertEquals(View.GONE, empty.findViewById(R.id.group_by).getVisibility());

		long account = personalAccount();
		payment(account, Utils.DEBIT, "12", 0, 0, "Zoe", ViewTransactionTest.MARCH_1, "");
		payment(account, Utils.DEBIT, "8", 0, 0, "Adam", ViewTransactionTest.MARCH_5, "");
		payment(account, Utils.DEBIT, "5", 0, 0, "Zoe", ViewTransactionTest.MARCH_9, "");
		// This payment is categorized and must be left out, so Adam totals 8, not 58.
		payment(account, Utils.DEBIT, "50", categoryId("Food"), 0, "Adam", ViewTransactionTest.MARCH_9, "");

		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.more);
		popupPick(main.getString(R.string.uncategory));
		UncategorizedList list = follow(main, UncategorizedList.class);
		assertEquals(list.getString(R.string.uncategory), text(list, R.id.title));
		ExpandableListAdapter rows = list.getExpandableListView().getExpandableListAdapter();
		assertEquals(3, rows.getGroupCount());

		click(list, R.id.group_by);
		popupPick(list.getString(R.string.contact));
		// The adapter is fetched again after regrouping instead of reusing the earlier reference.
		rows = list.getExpandableListView().getExpandableListAdapter();
		assertEquals(2, rows.getGroupCount());
		assertEquals("Adam", groupText(list.getExpandableListView(), 0, R.id.item_title));
		assertEquals("$ 8", groupText(list.getExpandableListView(), 0, R.id.amount));
		assertEquals("Zoe", groupText(list.getExpandableListView(), 1, R.id.item_title));
		assertEquals("$ 17", groupText(list.getExpandableListView(), 1, R.id.amount));

		click(list, R.id.add_expenditure);
		AddPayment add = follow(list, AddPayment.class);
		assertEquals(list.getString(R.string.payee), text(add, R.id.contact_name_textview));
		click(list, R.id.add_revenue);
		// For revenue only the started intent's type extra is checked.
		assertEquals(Utils.CREDIT + "", shadowOf(list).getNextStartedActivity().getStringExtra(Utils.PAYMENT_TYPE_KEY));
	}
}
