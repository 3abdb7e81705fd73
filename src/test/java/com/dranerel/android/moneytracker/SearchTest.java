/*
 * Drives the Search screen end to end against seeded payments and checks the SearchResult screen
 * it opens. The first test seeds one payment that meets every criterion and one more for each
 * criterion that fails it. It fills each filter through its dialog, calculator or text field, then
 * opens, exports and deletes the single hit from the result list. The second test covers an
 * account filter matching a transfer's destination, resetting the account to all, keywords that
 * differ in case and contain an apostrophe, an empty result, and amounts the screen refuses.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Noon on the given day of the month with index 2 in 2024. pickDate uses the same zero-based
	 * index, which the end date shows as 3, so day 10 lies inside the picked 5 to 20 range while
	 * days 1 and 25 fall outside it.
	 */
	static long at(int day) {
		return new DateSerializer(2024, 2, day, 12, 0).getSerializedDate();
	}

	@Test
	public void searchByEveryCriterionThenEditDeleteAndExportTheResult() throws Exception {
		long personal = personalAccount();
		long savings = account("Savings");
		long bob = contact("Bob");
		long carol = contact("Carol");
		long food = categoryId("Food");
		long fuel = categoryId("Fuel");
		// The only payment that passes every filter; its id is what the result list and the delete
		// check are compared with.
		long match = payment(personal, Utils.DEBIT, "25", food, bob, "Bob", at(10), "weekly groceries");
		// Each of these misses one criterion.
		payment(savings, Utils.DEBIT, "25", food, bob, "Bob", at(10), "weekly groceries");
		payment(personal, Utils.DEBIT, "25", food, carol, "Carol", at(10), "weekly groceries");
		payment(personal, Utils.DEBIT, "25", fuel, bob, "Bob", at(10), "weekly groceries");
		payment(personal, Utils.DEBIT, "25", food, bob, "Bob", at(1), "weekly groceries");
		payment(personal, Utils.DEBIT, "25", food, bob, "Bob", at(25), "weekly groceries");
		// Amounts 19 and 31 lie just outside the 20 to 30 range set below, so both bounds are
		// tested.
		payment(personal, Utils.DEBIT, "19", food, bob, "Bob", at(10), "weekly groceries");
		payment(personal, Utils.DEBIT, "31", food, bob, "Bob", at(10), "weekly groceries");
		// "cinema" lacks the partial keyword "grocer", which "weekly groceries" contains.
		payment(personal, Utils.DEBIT, "25", food, bob, "Bob", at(10), "cinema");

		Search search = start(Search.class, new Intent());
		assertEquals(search.getString(R.string.all_accounts), text(search, R.id.account_name));
		click(search, R.id.account_name);
		pick("Personal");
		click(search, R.id.contact_icon);
		pick("Bob");
		click(search, R.id.category_name);
		pick("Food");
		assertEquals("Personal", text(search, R.id.account_name));
		assertEquals("Bob", text(search, R.id.contact_name));
		assertEquals("Food", text(search, R.id.category_name));
		pickDate(search, R.id.start_date, 2024, 2, 5);
		pickDate(search, R.id.end_date_icon, 2024, 2, 20);
		assertEquals("20 - 3 - 2024", text(search, R.id.end_date));
		click(search, R.id.from_amount_icon);
		// The calculator dialog builds the lower bound key by key, here 2 then 0, giving 20.
		calculate(search, "2", "0");
		assertEquals("20", text(search, R.id.from_amount));
		type(search, R.id.to_amount, "30");
		type(search, R.id.keywords, "grocer");
		click(search, R.id.search);

		SearchResult result = follow(search, SearchResult.class);
		assertEquals(search.getString(R.string.search), text(result, R.id.title));
		ExpandableListView list = result.getExpandableListView();
		// One group with one child means all eight near-misses were filtered out.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(match, list.getExpandableListAdapter().getChildId(0, 0));
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

		tapRow(list, child(list, 0, 0));
		// Tapping the row opens AddPayment on that payment, recognised by its contact.
		AddPayment edit = follow(result, AddPayment.class);
		assertEquals("Bob", text(edit, R.id.contact_name));

		// Export writes to external storage, so the shadow reports it as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(result, R.id.export);
		Export export = follow(result, Export.class);
		gridItem(export, 1);
		String written = ExportTest.read(ExportTest.exported("Search.html"));
		assertTrue(written, written.contains("weekly groceries"));
		// Splitting on the row marker gives one more piece than there are marked rows, so 1 means
		// exactly one exported row.
		assertEquals(1, written.split("<tr bgcolor").length - 1);

		// Deleting the only hit through the context menu removes it from the database and leaves
		// the list empty, which shows the empty text and hides export.
		contextMenu(list, child(list, 0, 0), R.id.context_delete);
		assertEquals(0, dbCount(Payment.CONTENT_URI, "_id = " + match));
		assertEquals(View.VISIBLE, result.findViewById(R.id.no_entries).getVisibility());
		assertEquals(View.INVISIBLE, result.findViewById(R.id.export).getVisibility());
	}

	/**
	 * Runs a search with the screen's current filters and returns the adapter of the result screen
	 * it opens; the filters stay set for the next call.
	 */
	static ExpandableListAdapter results(Search search) {
		click(search, R.id.search);
		return follow(search, SearchResult.class).getExpandableListView().getExpandableListAdapter();
	}

	@Test
	public void theFilterMatchesTransfersQuotedKeywordsAndNothingAndRefusesBadAmounts() {
		long personal = personalAccount();
		long savings = account("Savings");
		long oneil = payment(personal, Utils.DEBIT, "10", 0, 0, "Builder", at(10), "paid O'Neil");
		// Inserted directly because a transfer has source and destination accounts; Savings is
		// only its destination, yet the Savings filter below still finds it.
		long transfer = id(dbInsert(Payment.CONTENT_URI, Payment.TYPE, Utils.ACCOUNT_TRANSFER, Payment.SOURCE_ACCOUNT_ID, personal,
				Payment.DESTINATION_ACCOUNT_ID, savings, Payment.AMOUNT, "40", Payment.PAYMENT_DATE, at(12)));

		Search search = start(Search.class, new Intent());
		click(search, R.id.account_icon);
		pick("Savings");
		assertEquals(transfer, results(search).getChildId(0, 0));

		ShadowAlertDialog.reset();
		click(search, R.id.account_name);
		// The add_to_list button in the account picker resets the filter to all accounts.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.add_to_list).performClick();
		assertEquals(search.getString(R.string.all_accounts), text(search, R.id.account_name));
		// Lower case against "O'Neil" checks that matching ignores case and copes with the
		// apostrophe.
		type(search, R.id.keywords, "o'neil");
		ExpandableListAdapter found = results(search);
		assertEquals(1, found.getGroupCount());
		assertEquals(oneil, found.getChildId(0, 0));

		type(search, R.id.keywords, "nobody");
		click(search, R.id.search);
		SearchResult none = follow(search, SearchResult.class);
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_entries).getVisibility());
		assertEquals(search.getString(R.string.no_result), text(none, R.id.no_entries));

		// A lone dot is not a number, so the search is refused with a toast.
		type(search, R.id.to_amount, ".");
		click(search, R.id.search);
		assertEquals(search.getString(R.string.invalid_to_amount), ShadowToast.getTextOfLatestToast());
		type(search, R.id.to_amount, "");
		click(search, R.id.from_amount_icon);
		// The ± key negates the entered 5; a negative lower bound is refused as well.
		calculate(search, "5", "\u00B1");
		assertEquals("-5", text(search, R.id.from_amount));
		click(search, R.id.search);
		assertEquals(search.getString(R.string.invalid_from_amount), ShadowToast.getTextOfLatestToast());
		// Neither refused search starts a result screen.
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
