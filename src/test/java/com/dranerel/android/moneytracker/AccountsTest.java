/*
 * Exercises the accounts screen and AddAccount end to end under Robolectric, starting from a
 * database that already holds one account, Personal. The main test keeps one AccountsList
 * controller alive and comes back to it with back() after each child screen, so its rows and
 * summary are read after every change. Other tests cover the name checks, which ignore surrounding
 * spaces and case but allow an account its own name on edit. They also check that an edit leaves
 * the created date as stored, and that a balance a hair below zero from double arithmetic shows as
 * zero on the summary, the row and the transaction group.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dranerel.android.moneytracker.add.AddAccount;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The accounts screen as a user runs it: add, edit, revenue from the account's menu, the row and
 * summary totals, View transactions and delete with its confirm dialog and last-account refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Test
	public void accountsAreAddedEditedTotalledAndDeleted() {
		// The controller, not just the activity, is kept so back(screen) can return to this same
		// list.
		ActivityController<AccountsList> screen = Robolectric.buildActivity(AccountsList.class).setup();
		AccountsList list = screen.get();

		click(list, R.id.add_to_list);
		AddAccount add = follow(list, AddAccount.class);
		type(add, R.id.account_name, "Bank");
		click(add, R.id.save);
		assertEquals(add.getString(R.string.account_added), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// Back on the list before its rows are read.
		back(screen);

		// Rows are sorted by name: Bank, Personal. A tap opens the account for editing.
		ListView rows = list.getListView();
		// Two rows: the new Bank plus Personal.
		assertEquals(2, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		AddAccount edit = follow(list, AddAccount.class);
		assertEquals("Bank", text(edit, R.id.account_name));
		type(edit, R.id.account_name, "Savings");
		click(edit, R.id.save);
		assertEquals(edit.getString(R.string.account_updated), ShadowToast.getTextOfLatestToast());
		// Looked up by its new name; the revenue added below must carry this id.
		long savings = dbId(Account.CONTENT_URI, Account.ACCOUNT_NAME, "Savings");
		back(screen);

		// Now Personal, Savings. The account's menu adds revenue with the account already chosen.
		shadowOf(rows).performItemClick(1);
		edit = follow(list, AddAccount.class);
		// Revenue is added from the account's options menu, not from the list.
		shadowOf(edit).clickMenuItem(R.id.menu_addrevenue);
		AddPayment revenue = follow(edit, AddPayment.class);
		// The form arrives with Savings already set as its account.
		assertEquals("Savings", text(revenue, R.id.account_name));
		type(revenue, R.id.contact_name, "Employer");
		type(revenue, R.id.amount, "12.5");
		click(revenue, R.id.save);
		assertEquals(1, dbCount(Payment.CONTENT_URI, Payment.ACCOUNT_ID + " = " + savings));
		back(screen);

		// The Savings row shows its balance, revenue and expenditure.
		View row = row(rows, 1);
		// The row reuses the payment layout's ids: payment_date holds the revenue line and
		// payment_category the expenditure line.
		assertEquals("Savings", text(row, R.id.item_title));
		assertEquals(money("12.5"), text(row, R.id.amount));
		assertEquals(list.getString(R.string.revenue) + " : " + money("12.5"), text(row, R.id.payment_date));
		assertEquals(list.getString(R.string.expenditure) + " : " + money("0"), text(row, R.id.payment_category));
		// The summary is Personal's 0 plus Savings' 12.5.
		assertEquals(money("12.5"), text(list, R.id.summary));

		// View transactions in the row's context menu opens the account's transactions, titled
		// with its name.
		contextMenu(rows, 1, R.id.context_view_trans);
		ViewTransaction trans = follow(list, ViewTransaction.class);
		assertEquals("Savings " + list.getString(R.string.trans), text(trans, R.id.title));
		// The single revenue makes one group.
		assertEquals(1, trans.getExpandableListView().getExpandableListAdapter().getGroupCount());

		// Delete asks first; yes removes the account and its payments.
		contextMenu(rows, 1, R.id.context_delete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// message() reads the confirm dialog's text.
		assertEquals(list.getString(R.string.delete_account_alert), message(confirm));
		confirm.findViewById(R.id.bmessageDialogYes).performClick();
		idle();
		assertEquals(1, dbCount(Account.CONTENT_URI, null));
		// Deleting Savings also took its revenue, so no payment is left and the summary drops to
		// zero.
		assertEquals(0, dbCount(Payment.CONTENT_URI, null));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(money("0"), text(list, R.id.summary));

		// The last account is never deleted.
		contextMenu(rows, 0, R.id.context_delete);
		// With only Personal left, delete is refused with a toast before any dialog.
		assertEquals(list.getString(R.string.delete_error_only_one_account), ShadowToast.getTextOfLatestToast());
		assertEquals(1, dbCount(Account.CONTENT_URI, null));
	}

	@Test
	public void accountsChecksRefuseAnEmptyOrTakenName() {
		AddAccount add = Robolectric.buildActivity(AddAccount.class).setup().get();
		click(add, R.id.save);
		// An empty name is refused first.
		assertEquals(add.getString(R.string.account_name_empty), ShadowToast.getTextOfLatestToast());
		// Spaces and case are ignored, so " personal " clashes with the existing Personal.
		type(add, R.id.account_name, " personal ");
		click(add, R.id.save);
		assertEquals(add.getString(R.string.account_name_exists), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Still only Personal: nothing was saved.
		assertEquals(1, dbCount(Account.CONTENT_URI, null));

		// Editing may keep the account's own name, but not take another's.
		type(add, R.id.account_name, "Bank");
		// Saved as a new account, so the edit below has a second name to clash with.
		click(add, R.id.save);
		// Id "1" opens Personal for editing.
		AddAccount edit = Robolectric.buildActivity(AddAccount.class, new Intent().putExtra("_id", "1")).setup().get();
		// "bank" clashes with Bank even in lower case.
		type(edit, R.id.account_name, "bank");
		click(edit, R.id.save);
		assertEquals(edit.getString(R.string.account_name_exists), ShadowToast.getTextOfLatestToast());
		// Its own name passes, since the clash check leaves out the account being edited.
		type(edit, R.id.account_name, "Personal");
		click(edit, R.id.save);
		assertEquals(edit.getString(R.string.account_updated), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editingAnAccountKeepsItsCreatedDate() {
		// A fixed created date is stored directly, and id() turns the insert's result into the row
		// id.
		long bank = id(dbInsert(Account.CONTENT_URI, Account.ACCOUNT_NAME, "Bank", Account.CREATED_DATE, 1577836800000L));
		AddAccount edit = Robolectric.buildActivity(AddAccount.class, new Intent().putExtra("_id", bank + "")).setup().get();
		type(edit, R.id.account_name, "Savings");
		click(edit, R.id.save);
		assertEquals("Savings", dbString(Account.CONTENT_URI, bank, Account.ACCOUNT_NAME));
		// Saving a rename must leave the stored created date exactly as it was.
		assertEquals("1577836800000", dbString(Account.CONTENT_URI, bank, Account.CREATED_DATE));
	}

	/** Revenue 0.3 against expenses 0.1 and 0.2 leaves a tiny negative double, shown as zero. */
	@Test
	public void aZeroBalanceShowsAsZeroEverywhere() {
		// In doubles, 0.3 - 0.1 - 0.2 comes to about -2.8e-17, not 0.
		addPayment(Utils.CREDIT, "0.3", "Someone");
		addPayment(Utils.DEBIT, "0.1", "Someone");
		addPayment(Utils.DEBIT, "0.2", "Someone");
		AccountsList list = Robolectric.buildActivity(AccountsList.class).setup().get();
		// The summary and the account's row both print zero, as a user who spent exactly what came
		// in would expect.
		assertEquals(money("0"), text(list, R.id.summary));
		assertEquals(money("0"), text(row(list.getListView(), 0), R.id.amount));

		contextMenu(list.getListView(), 0, R.id.context_view_trans);
		ViewTransaction trans = follow(list, ViewTransaction.class);
		ExpandableListView days = trans.getExpandableListView();
		// The three payments make one group, and its total shows as zero too.
		assertEquals(1, days.getExpandableListAdapter().getGroupCount());
		assertEquals(money("0"), text(row(days, 0), R.id.amount));
	}
}
