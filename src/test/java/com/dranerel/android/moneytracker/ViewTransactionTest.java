/*
 * ViewTransaction is opened with extras naming a category, an account or a contact, after each
 * test seeds rows through ScreenSteps. The tests cover the header total: credits minus debits,
 * plus transfers in and minus transfers out for an account, and "$ 0" for a floating residue. They
 * also cover grouping, tap and long-press actions, CSV export, and closing on a non-numeric
 * account id. The MARCH_ constants also serve as payment dates in UncategorizedListTest.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewTransactionTest {

	/**
	 * Three fixed serialized dates, each at 10:00, shared as payment dates by other tests.
	 */
	static final long MARCH_1 = new DateSerializer(2024, 2, 1, 10, 0).getSerializedDate();
	static final long MARCH_5 = new DateSerializer(2024, 2, 5, 10, 0).getSerializedDate();
	static final long MARCH_9 = new DateSerializer(2024, 2, 9, 10, 0).getSerializedDate();

	static Intent forCategory(long id, String name) {
		// Both values go in as Strings, the id included.
		return new Intent().putExtra(Payment.CATERGORY_ID, id + "").putExtra(Category.CATERGORY_NAME, name);
	}

	@Test
	public void aCategorysTransactionsAreListedTotalledAddedEditedDeletedAndExported() throws Exception {
		long account = personalAccount();
		long food = categoryId("Food");
		payment(account, Utils.CREDIT, "100", food, 0, "Bob", MARCH_1, "market stall");
		long carol = payment(account, Utils.DEBIT, "30", food, 0, "Carol", MARCH_5, "lunch");
		// A payment in another category. It must show neither in the list nor in the total.
		payment(account, Utils.DEBIT, "999", categoryId("Fuel"), 0, "Dave", MARCH_9, "petrol");

		ViewTransaction view = start(ViewTransaction.class, forCategory(food, "Food"));
		assertEquals("Food " + view.getString(R.string.trans), text(view, R.id.title));
		// 100 credit minus 30 debit.
		assertEquals("$ 70", text(view, R.id.summary));
		ExpandableListView list = view.getExpandableListView();
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());

		// Tapping a payment opens it for editing.
		tapRow(list, child(list, 0, 0));
		AddPayment edit = follow(view, AddPayment.class);
		assertEquals("Carol", text(edit, R.id.contact_name));
		assertEquals("30", text(edit, R.id.amount));

		// Add revenue comes prefilled with the category.
		click(view, R.id.add_revenue);
		AddPayment add = follow(view, AddPayment.class);
		assertEquals("Food", text(add, R.id.category_name));

		// Delete from the long-press menu: the list and the total follow.
		contextMenu(list, child(list, 0, 0), R.id.context_delete);
		assertEquals(0, dbCount(Payment.CONTENT_URI, "_id = " + carol));
		assertEquals("$ 100", text(view, R.id.summary));
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());

		// Export writes the listed payments only, to the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(view, R.id.export);
		Export export = follow(view, Export.class);
		gridItem(export, 0);
		// The file name comes from the category name and the transactions label.
		String written = ExportTest.read(ExportTest.exported("Food_" + view.getString(R.string.trans) + ".csv"));
		assertTrue(written, written.contains("Bob"));
		assertFalse(written, written.contains("Dave"));
		// The deleted and other-category payments are gone, so the file has exactly four
		// CRLF-separated lines.
		assertEquals(1 + 1 + 2, written.split("\r\n").length);
	}

	@Test
	public void aTotalNettingToARoundingResidueShowsZeroNotTheResiduesDigits() {
		long account = personalAccount();
		long food = categoryId("Food");
		// Summed newest first: -0.1 - 0.2 + 0.3 leaves -5.551115123125783E-17.
		payment(account, Utils.CREDIT, "0.3", food, 0, "Bob", MARCH_1, "");
		payment(account, Utils.DEBIT, "0.2", food, 0, "Bob", MARCH_5, "");
		payment(account, Utils.DEBIT, "0.1", food, 0, "Bob", MARCH_9, "");

		ViewTransaction view = start(ViewTransaction.class, forCategory(food, "Food"));
		// The residue must show as "$ 0" rather than its raw digits.
		assertEquals("$ 0", text(view, R.id.summary));
	}

	@Test
	public void anAccountsTotalAddsTransfersInAndSubtractsTransfersOut() {
		long personal = personalAccount();
		long wallet = account("Wallet");
		payment(wallet, Utils.CREDIT, "40", 0, 0, "Bob", MARCH_1, "");
		// Transfer into Wallet, which adds 100.
		dbInsert(Payment.CONTENT_URI, Payment.TYPE, Utils.ACCOUNT_TRANSFER, Payment.SOURCE_ACCOUNT_ID, personal,
				Payment.DESTINATION_ACCOUNT_ID, wallet, Payment.AMOUNT, "100", Payment.PAYMENT_DATE, MARCH_5);
		// Transfer out of Wallet, which subtracts 30.
		dbInsert(Payment.CONTENT_URI, Payment.TYPE, Utils.ACCOUNT_TRANSFER, Payment.SOURCE_ACCOUNT_ID, wallet,
				Payment.DESTINATION_ACCOUNT_ID, personal, Payment.AMOUNT, "30", Payment.PAYMENT_DATE, MARCH_9);

		ViewTransaction view = start(ViewTransaction.class, new Intent()
				.putExtra(Payment.ACCOUNT_ID, wallet + "").putExtra(Account.ACCOUNT_NAME, "Wallet"));
		// 40 + 100 − 30 = 110, shown in the credit colour as a positive balance.
		assertEquals("$ 110", text(view, R.id.summary));
		assertEquals(view.getResources().getColor(R.color.credit),
				((TextView) view.findViewById(R.id.summary)).getCurrentTextColor());
	}

	@Test
	public void aTransferDatedBeforeAPaymentStillShowsUnderTransfers() {
		long personal = personalAccount();
		long wallet = account("Wallet");
		long[] transfers = new long[3];
		for (int i = 0; i < 3; i++) {
			transfers[i] = id(dbInsert(Payment.CONTENT_URI, Payment.TYPE, Utils.ACCOUNT_TRANSFER, Payment.SOURCE_ACCOUNT_ID,
					personal, Payment.DESTINATION_ACCOUNT_ID, wallet, Payment.AMOUNT, "10", Payment.PAYMENT_DATE,
					i < 2 ? MARCH_9 : MARCH_1));
		}
		payment(personal, Utils.DEBIT, "5", 0, 0, "Bob", MARCH_5, "");

		ViewTransaction view = start(ViewTransaction.class, new Intent()
				.putExtra(Payment.ACCOUNT_ID, personal + "").putExtra(Account.ACCOUNT_NAME, "Personal"));
		// The transfers group comes first even though a MARCH_5 payment exists.
		assertEquals(view.getString(R.string.account_transfer), groupText(view.getExpandableListView(), 0, R.id.item_title));
		// The earliest transfer is the third child of its group, after the two later ones.
		assertEquals(transfers[2], view.getExpandableListView().getExpandableListAdapter().getChildId(0, 2));
	}

	@Test
	public void anAccountShowsItsTransfersAContactOnlyItsPaymentsAndABadIdCloses() {
		long personal = personalAccount();
		long savings = account("Savings");
		payment(personal, Utils.CREDIT, "100", 0, 0, "Bob", MARCH_1, "");
		// Contact id 7 on the Savings account, reused below for the contact view.
		payment(savings, Utils.DEBIT, "5", 0, 7, "Zed", MARCH_1, "");
		dbInsert(Payment.CONTENT_URI, Payment.TYPE, Utils.ACCOUNT_TRANSFER, Payment.SOURCE_ACCOUNT_ID, personal,
				Payment.DESTINATION_ACCOUNT_ID, savings, Payment.AMOUNT, "40", Payment.PAYMENT_DATE, MARCH_5);

		ViewTransaction account = start(ViewTransaction.class, new Intent()
				.putExtra(Payment.ACCOUNT_ID, savings + "").putExtra(Account.ACCOUNT_NAME, "Savings"));
		assertEquals("Savings " + account.getString(R.string.trans), text(account, R.id.title));
		ExpandableListAdapter rows = account.getExpandableListView().getExpandableListAdapter();
		// Two groups: transfers and Zed's payment. Bob's payment on Personal is excluded.
		assertEquals(2, rows.getGroupCount());
		assertEquals(account.getString(R.string.account_transfer), groupText(account.getExpandableListView(), 0, R.id.item_title));
		click(account, R.id.add_expenditure);
		AddPayment pay = follow(account, AddPayment.class);
		// Adding from an account's view prefills that account.
		assertEquals("Savings", text(pay, R.id.account_name));

		// A contact's view offers no grouping by contact.
		ViewTransaction contact = start(ViewTransaction.class, new Intent()
				.putExtra(Payment.CONTACT_ID, "7").putExtra(Payment.CONTACT_NAME, "Zed"));
		assertEquals(1, contact.getExpandableListView().getExpandableListAdapter().getGroupCount());
		click(contact, R.id.group_by);
		ViewGroup grouping = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
		// Four grouping options for a contact, with contact grouping absent.
		assertEquals(4, grouping.getChildCount());
		popupPick(contact.getString(R.string.mode));
		assertEquals(contact.getString(R.string.cash), groupText(contact.getExpandableListView(), 0, R.id.item_title));

		// "x" is not a numeric id, so the screen shows invalid_account and finishes.
		ViewTransaction bad = start(ViewTransaction.class, new Intent().putExtra(Payment.ACCOUNT_ID, "x"));
		assertEquals(bad.getString(R.string.invalid_account), ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());
	}
}
