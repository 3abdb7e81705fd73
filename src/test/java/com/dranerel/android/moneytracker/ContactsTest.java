/*
 * Drives the contact screens end to end under Robolectric and checks each step against both the
 * latest toast and the contact and payment rows read back through the content provider. The first
 * test adds a contact from the list, edits it by tapping its row, reaches the payment and
 * transaction screens from the edit form's popup, and views and deletes it from the list's
 * long-press menu. The second test covers the form's validation, the duplicate-name check, and how
 * renaming or deleting a contact reaches its payments. The steps depend on their order, because
 * later rows are found by the names saved earlier.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dranerel.android.moneytracker.add.AddContact;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Test
	public void contactsAreListedAddedEditedAndDeleted() {
		ContactsList list = start(ContactsList.class, new Intent());
		click(list, R.id.add_to_list);
		AddContact add = follow(list, AddContact.class);
		type(add, R.id.contact_name, "Alice");
		type(add, R.id.phone_number, "555-1234");
		type(add, R.id.email, "alice@example.com");
		click(add, R.id.save);
		assertEquals(list.getString(R.string.contact_added), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// The phone number is read back from the provider, which shows the form wrote the row and
		// did more than show the toast.
		assertEquals("555-1234", dbString(Contact.CONTENT_URI, Contact.CONTACT_NAME + " = 'Alice'", Contact.PHONE_NUMBER));

		ListView rows = list.getListView();
		// The row is found by its text, so the test does not depend on where the list places it.
		int alice = rowWithText(rows, "Alice");
		tapRow(rows, alice);
		AddContact edit = follow(list, AddContact.class);
		assertEquals("Alice", text(edit, R.id.contact_name));
		type(edit, R.id.contact_name, "Alice B");
		click(edit, R.id.save);
		assertEquals(list.getString(R.string.contact_updated), ShadowToast.getTextOfLatestToast());
		// Exactly one row carries the new name, so saving the form updated Alice's row in place.
		assertEquals(1, dbCount(Contact.CONTENT_URI, Contact.CONTACT_NAME + " = 'Alice B'"));

		// The edit screen's overflow popup: add revenue for her, then view her transactions.
		tapRow(rows, rowWithText(rows, "Alice B"));
		// A new edit form is opened from the renamed row, because the earlier form has already
		// been saved.
		edit = follow(list, AddContact.class);
		click(edit, R.id.account_transfer);
		popupPick(edit.getString(R.string.add_revenue));
		AddPayment pay = follow(edit, AddPayment.class);
		assertEquals("Alice B", text(pay, R.id.contact_name));
		// The popup is opened a second time on the same edit screen; the revenue form opened
		// before does not take its place.
		click(edit, R.id.account_transfer);
		popupPick(edit.getString(R.string.menu_view_trans));
		ViewTransaction trans = follow(edit, ViewTransaction.class);
		// The transaction screen's title is the contact's name followed by the "trans" string.
		assertEquals("Alice B " + edit.getString(R.string.trans), text(trans, R.id.title));

		// Long-press in the list: view transactions, then delete.
		contextMenu(rows, rowWithText(rows, "Alice B"), R.id.context_view_trans);
		trans = follow(list, ViewTransaction.class);
		assertEquals("Alice B " + edit.getString(R.string.trans), text(trans, R.id.title));
		// Deleting from the long-press menu leaves both the provider and the list's adapter empty,
		// so the list shows the change without being reopened.
		contextMenu(rows, rowWithText(rows, "Alice B"), R.id.context_delete);
		assertEquals(0, dbCount(Contact.CONTENT_URI, null));
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void theContactFormRefusesBadInputAndARenameOrDeleteReachesThePayments() {
		// Ann and a debit of 9 that is linked to her id and name are inserted directly; paid keeps
		// that payment's id for the checks at the end.
		long ann = contact("Ann");
		long paid = payment(personalAccount(), Utils.DEBIT, "9", 0, ann, "Ann",
				ViewTransactionTest.MARCH_1, "");

		AddContact add = start(AddContact.class, new Intent());
		// With no e-mail address stored, the e-mail icon is hidden.
		assertEquals(View.INVISIBLE, add.findViewById(R.id.email_icon).getVisibility());
		click(add, R.id.save);
		assertEquals(add.getString(R.string.contact_name_empty), ShadowToast.getTextOfLatestToast());
		// The apostrophe in the name must get through validation and storage; the refusal of
		// "o'brien" further down shows the duplicate check ignores case.
		type(add, R.id.contact_name, "O'Brien");
		type(add, R.id.email, "obrien@home");
		click(add, R.id.save);
		assertEquals(add.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
		// Clearing the field lets the save go through, so an empty e-mail is accepted while
		// "obrien@home" is refused.
		type(add, R.id.email, "");
		click(add, R.id.save);
		assertEquals(add.getString(R.string.contact_added), ShadowToast.getTextOfLatestToast());

		add = start(AddContact.class, new Intent());
		type(add, R.id.contact_name, "o'brien");
		click(add, R.id.save);
		assertEquals(add.getString(R.string.contact_name_exists), ShadowToast.getTextOfLatestToast());
		// A refused duplicate keeps the form open, and the count stays at 2 (Ann and O'Brien).
		assertFalse(add.isFinishing());
		assertEquals(2, dbCount(Contact.CONTENT_URI, null));

		// Editing: keeping one's own name is fine, taking another's is not; a rename reaches the
		// contact's payments, and the e-mail icon writes to the saved address.
		AddContact edit = start(AddContact.class, new Intent().putExtra("_id", ann + ""));
		// The "_id" extra, passed as a string, opens Ann's row for editing, and taking O'Brien's
		// name is refused there too.
		type(edit, R.id.contact_name, "O'Brien");
		click(edit, R.id.save);
		assertEquals(add.getString(R.string.contact_name_exists), ShadowToast.getTextOfLatestToast());
		// Ann's own name passes the duplicate check, since the only row that matches it is hers.
		type(edit, R.id.contact_name, "Ann");
		type(edit, R.id.email, "ann@example.org");
		click(edit, R.id.save);
		assertEquals(add.getString(R.string.contact_updated), ShadowToast.getTextOfLatestToast());
		edit = start(AddContact.class, new Intent().putExtra("_id", ann + ""));
		click(edit, R.id.email_icon);
		// The started intent carries, under EXTRA_INTENT, the send intent, and its first address
		// is the e-mail saved just before.
		Intent mail = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("ann@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		type(edit, R.id.contact_name, "Annie");
		click(edit, R.id.save);
		// The payment's stored contact name follows the rename.
		assertEquals("Annie", dbString(Payment.CONTENT_URI, paid, Payment.CONTACT_NAME));

		// Deleting from the options menu keeps the payment, with no contact.
		edit = start(AddContact.class, new Intent().putExtra("_id", ann + ""));
		shadowOf(edit).clickMenuItem(R.id.menu_delete);
		assertTrue(edit.isFinishing());
		assertEquals(0, dbCount(Contact.CONTENT_URI, "_id = " + ann));
		// The payment survives the delete with its contact id read back as "0", so it is no longer
		// linked to any contact.
		assertEquals("0", dbString(Payment.CONTENT_URI, paid, Payment.CONTACT_ID));
	}
}
