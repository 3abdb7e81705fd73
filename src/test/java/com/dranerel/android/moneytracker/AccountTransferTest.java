/*
 * Drives AccountTransfer through Robolectric against the app's own content provider, using the
 * ScreenSteps helpers to click, pick from dialogs and read rows. One test makes a transfer from
 * the home screen and checks both balances and the accounts summary. It then reopens the transfer
 * from the month's expenditure list and updates it in place. Another walks the save checks in the
 * order they fire and finds nothing written. The last deletes an account from its edit screen's
 * overflow: transfers on either side of it and its budget go, while a transfer between the other
 * two accounts stays. Personal is relied on as the account with id 1.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.add.AccountTransfer;
import com.dranerel.android.moneytracker.add.AddAccount;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Budget;
import com.dranerel.android.moneytracker.db.DBProvider;
import com.dranerel.android.moneytracker.db.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Moving money between two accounts: from the home screen's add menu and from the accounts
 * screen, the checks before anything is written, the transfer on both accounts and in the month's
 * list, and editing it from there.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTransferTest {

	@Test
	public void transferIsMadeShownOnBothAccountsAndEdited() {
		long bank = account("Bank");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen's add button opens a popup, and the transfer entry must start
		// AccountTransfer.
		click(main, R.id.add);
		popupPick(main.getString(R.string.account_transfer));
		AccountTransfer transfer = follow(main, AccountTransfer.class);
		click(transfer, R.id.from_account);
		pick("Personal");
		click(transfer, R.id.to_account);
		pick("Bank");
		type(transfer, R.id.amount, "25");
		click(transfer, R.id.save);
		assertEquals(transfer.getString(R.string.amount_transferred), ShadowToast.getTextOfLatestToast());
		assertTrue(transfer.isFinishing());
		// The row is matched on its type and both account ids, so a transfer stored the other way
		// round, Bank to Personal, would not be found.
		long id = dbId(Payment.CONTENT_URI, Payment.TYPE + " = " + Utils.ACCOUNT_TRANSFER + " AND "
				+ Payment.SOURCE_ACCOUNT_ID + " = 1 AND " + Payment.DESTINATION_ACCOUNT_ID + " = " + bank);
		// The amount reads back as the text typed.
		assertEquals("25", dbString(Payment.CONTENT_URI, id, Payment.AMOUNT));

		// Bank gained 25 and Personal lost 25; the overall balance is unchanged.
		AccountsList accounts = Robolectric.buildActivity(AccountsList.class).setup().get();
		ListView rows = accounts.getListView();
		// Rows are in name order, so Bank is row 0 and Personal row 1.
		TextView bankBalance = row(rows, 0).findViewById(R.id.amount);
		TextView personalBalance = row(rows, 1).findViewById(R.id.amount);
		// Both balances read the same unsigned 25; only the colour tells Bank's credit from
		// Personal's debit.
		assertEquals(money("25"), text(bankBalance));
		assertEquals(accounts.getColor(R.color.credit), bankBalance.getCurrentTextColor());
		assertEquals(money("25"), text(personalBalance));
		assertEquals(accounts.getColor(R.color.debit), personalBalance.getCurrentTextColor());
		// The summary adds +25 and -25, which comes to zero.
		assertEquals(money("0"), text(accounts, R.id.summary));
		// The accounts screen's own transfer button must open the same form.
		click(accounts, R.id.account_transfer);
		follow(accounts, AccountTransfer.class);

		// The month's expenditure list shows it under its own header; a tap opens it for editing.
		PaymentsList month = Robolectric.buildActivity(PaymentsList.class,
				new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "")).setup().get();
		ExpandableListView list = month.getExpandableListView();
		assertEquals(month.getString(R.string.account_transfer), text(row(list, 0), R.id.item_title));
		// The first tap is on the group header (child -1), so the transfer's child row exists
		// before it is read.
		tapRow(list, flat(list, 0, -1));
		// The child's title names the source account, then the destination.
		assertEquals("Personal to Bank", text(row(list, flat(list, 0, 0)), R.id.item_title));
		tapRow(list, flat(list, 0, 0));
		// A tap opens AddPayment first, which hands a transfer on to AccountTransfer, so both hops
		// are followed.
		AddPayment opened = follow(month, AddPayment.class);
		AccountTransfer edit = follow(opened, AccountTransfer.class);
		assertEquals("Personal", text(edit, R.id.from_account));
		assertEquals("Bank", text(edit, R.id.to_account));
		assertEquals("25", text(edit, R.id.amount));
		// In edit mode the save button reads Update instead of Save.
		assertEquals(edit.getString(R.string.update), text(edit, R.id.save));
		type(edit, R.id.amount, "30");
		click(edit, R.id.save);
		assertEquals(edit.getString(R.string.amount_transfer_updated), ShadowToast.getTextOfLatestToast());
		assertEquals("30", dbString(Payment.CONTENT_URI, id, Payment.AMOUNT));
		// The same id now holds 30 and there is still one payment, so the update rewrote the row
		// rather than adding one.
		assertEquals(1, dbCount(Payment.CONTENT_URI, null));
	}

	@Test
	public void checksRefuseMissingOrSameAccountsAndAnAmountNotAboveZero() {
		account("Bank");
		AccountTransfer transfer = Robolectric.buildActivity(AccountTransfer.class).setup().get();
		// With nothing chosen, the source account check fires first.
		click(transfer, R.id.save);
		assertEquals(transfer.getString(R.string.from_account_error), ShadowToast.getTextOfLatestToast());
		click(transfer, R.id.from_account);
		pick("Personal");
		click(transfer, R.id.save);
		assertEquals(transfer.getString(R.string.to_account_error), ShadowToast.getTextOfLatestToast());
		click(transfer, R.id.to_account);
		// Choosing Personal for both sides passes the two missing-account checks and trips the
		// same-account check.
		pick("Personal");
		click(transfer, R.id.save);
		assertEquals(transfer.getString(R.string.transfer_same_accounts), ShadowToast.getTextOfLatestToast());
		click(transfer, R.id.to_account);
		pick("Bank");
		// Each pair is a typed amount and the toast it must raise: a lone space counts as empty,
		// while zero, a negative and a non-number are invalid.
		Object[][] amounts = { { " ", R.string.amount_empty }, { "0", R.string.invalid_amount },
				{ "-5", R.string.invalid_amount }, { "5a", R.string.invalid_amount } };
		for (Object[] bad : amounts) {
			type(transfer, R.id.amount, (String) bad[0]);
			click(transfer, R.id.save);
			// The typed text is the failure message, so a failure names the amount that slipped
			// through.
			assertEquals((String) bad[0], transfer.getString((Integer) bad[1]), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(transfer.isFinishing());
		// After every refusal the form is still open and no payment exists.
		assertEquals(0, dbCount(Payment.CONTENT_URI, null));
	}

	/** An account's delete takes every transfer it is either side of, and its budgets. */
	@Test
	public void deletingAnAccountFromItsOverflowTakesItsTransfersAlong() {
		long bank = account("Bank");
		long cash = account("Cash");
		// Each pair is source then destination: Personal to Bank, Bank to Cash and Personal to
		// Cash, 10 each; only the last leaves Bank out.
		long[][] transfers = { { 1, bank }, { bank, cash }, { 1, cash } };
		for (long[] sides : transfers) {
			ContentValues values = new ContentValues();
			values.put(Payment.TYPE, Utils.ACCOUNT_TRANSFER);
			values.put(Payment.SOURCE_ACCOUNT_ID, sides[0]);
			values.put(Payment.DESTINATION_ACCOUNT_ID, sides[1]);
			values.put(Payment.AMOUNT, "10");
			dbInsert(Payment.CONTENT_URI, values);
		}
		ContentValues budget = new ContentValues();
		// The budget's TYPE_ID is Bank, so the delete must remove it too.
		budget.put(Budget.TYPE, 1);
		budget.put(Budget.TYPE_ID, bank);
		budget.put(Budget.AMOUNT, 100);
		dbInsert(Budget.CONTENT_URI, budget);

		// The account id goes in as a string extra.
		AddAccount edit = Robolectric.buildActivity(AddAccount.class, new Intent().putExtra("_id", bank + ""))
				.setup().get();
		// On the edit screen this id opens the overflow popup, whose Delete entry asks for
		// confirmation first.
		click(edit, R.id.account_transfer);
		popupPick(edit.getString(R.string.menu_delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		// The checks wait for idle(), so any work posted by the Yes click has run.
		idle();
		assertTrue(edit.isFinishing());
		assertEquals(0, dbCount(Account.CONTENT_URI, "_id = " + bank));
		// Of the three transfers, only Personal to Cash is left.
		assertEquals(1, dbCount(Payment.CONTENT_URI, null));
		assertEquals(0, dbCount(Budget.CONTENT_URI, null));
		// Personal has 10 spent and Cash has 10 received, both from that one transfer; the last
		// argument is assertEquals' delta.
		assertEquals(10, DBProvider.getAccountTotalExpense(edit, 1), 0);
		assertEquals(10, DBProvider.getAccountTotalRevenue(edit, cash), 0);
	}
}
