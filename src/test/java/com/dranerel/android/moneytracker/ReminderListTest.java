/*
 * Checks that ReminderList and OldReminderList behave the same over one stored reminder. The
 * shared listsEditsAndDeletes reads its row, then checks the intents that add, tap and Edit start,
 * and finally deletes it. rentReminder stores the contact and a monthly reminder straight through
 * the provider. The two tests differ only in how the list screen is reached.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.allText;
import static com.dranerel.android.moneytracker.ScreenSteps.categoryId;
import static com.dranerel.android.moneytracker.ScreenSteps.contact;
import static com.dranerel.android.moneytracker.ScreenSteps.contextMenu;
import static com.dranerel.android.moneytracker.ScreenSteps.dbCount;
import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.gridItem;
import static com.dranerel.android.moneytracker.ScreenSteps.idle;
import static com.dranerel.android.moneytracker.ScreenSteps.reminder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dranerel.android.moneytracker.add.AddReminder;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The reminder lists: ReminderList from the home grid, and OldReminderList started directly.
 * Each shows a reminder's contact, amount, date and category, and opens AddReminder to add or
 * edit; Delete in the row's menu removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderListTest {

	private long rentReminder() {
		// The contact must exist first, because reminder looks its id up by name.
		contact("Landlord");
		// Month index 2 counts from 0, so the row shows it as 3.
		long paymentDate = new DateSerializer(2030, 2, 15, 0, 0).getSerializedDate();
		// Account 1 and amount 750, which the row shows as "$ 750". The payment date and the
		// reminder date are the same.
		return reminder(1, categoryId("Rent"), "Landlord", 750,
				Utils.REMINDER_TYPE_MONTHLY, Utils.REMINDER_BEFORE_SAME_DAY, Utils.REMINDER_ADD_TO_PAYMENT_NO,
				paymentDate, paymentDate);
	}

	private static void assertOpensAddReminder(Activity list, String id) {
		// An add starts AddReminder with no "_id"; a tap or Edit passes the row id as text.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(AddReminder.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("_id"));
	}

	/** Checks the shown row, add, tap and Edit, then deletes the row through its menu. */
	private static void listsEditsAndDeletes(Activity list, long id) {
		ListView rows = list.findViewById(android.R.id.list);
		// Exactly one row is laid out, and allText joins its visible texts one per line.
		assertEquals(1, rows.getChildCount());
		assertEquals("Landlord\n$ 750\n15 - 3 - 2030 | Rent\n", allText(rows.getChildAt(0)));

		list.findViewById(R.id.add_to_list).performClick();
		assertOpensAddReminder(list, null);
		// The id passed here stands in as the clicked row's id.
		rows.performItemClick(rows.getChildAt(0), 0, id);
		assertOpensAddReminder(list, String.valueOf(id));
		contextMenu(rows.getChildAt(0), list.getString(R.string.menu_edit));
		assertOpensAddReminder(list, String.valueOf(id));

		// Delete removes the row from the table at once; idling lets the list reload before the
		// adapter is counted.
		contextMenu(rows.getChildAt(0), list.getString(R.string.menu_delete));
		assertEquals(0, dbCount(Reminder.CONTENT_URI, null));
		idle();
		assertEquals(0, rows.getAdapter().getCount());
		assertFalse(list.isFinishing());
	}

	@Test
	public void homeGridOpensTheReminderListWhichListsAddsEditsAndDeletes() {
		long id = rentReminder();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Cell 5 of the home grid opens ReminderList.
		gridItem(main, 5);
		listsEditsAndDeletes(follow(main, ReminderList.class), id);
	}

	@Test
	public void oldReminderListStartedDirectlyListsAndEditsLikeReminderList() {
		long id = rentReminder();
		listsEditsAndDeletes(Robolectric.buildActivity(OldReminderList.class).setup().get(), id);
	}
}
