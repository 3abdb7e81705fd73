/*
 * Drives AddPayment, the shared revenue and expenditure form, through Robolectric against the
 * app's provider. The type comes in as a string extra under Utils.PAYMENT_TYPE_KEY, and an
 * existing entry as a string "_id" extra; open() builds both. The tests save an expenditure with
 * every picker and check each stored column, then follow Save and New into a blank form. They also
 * edit, duplicate and delete a revenue, and apply templates, one of them with a category of the
 * other type. The last walks the checks in the order they fire and finds the database still empty.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.db.Template;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The revenue and expenditure form: adding an entry with its pickers, the calculator and the date
 * picker; Save and New; editing, duplicating and deleting an entry; the template picker; and the
 * checks that keep a bad entry out.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPaymentTest {

	/**
	 * Both extras go in as strings, the id and the type alike, matching every other launch in
	 * these tests.
	 */
	private static AddPayment open(long id, int type) {
		Intent intent = new Intent().putExtra("_id", id + "").putExtra(Utils.PAYMENT_TYPE_KEY, type + "");
		return Robolectric.buildActivity(AddPayment.class, intent).setup().get();
	}

	@Test
	public void expenditureIsAddedWithEveryPickerThenSaveAndNew() {
		long bank = account("Bank");
		long grocer = contact("Grocer");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.add);
		// Add expenditure in the home screen's popup opens the form as an expenditure, so the
		// contact label reads Payee.
		popupPick(main.getString(R.string.add_expenditure));
		AddPayment form = follow(main, AddPayment.class);
		assertEquals(form.getString(R.string.payee), text(form, R.id.contact_name_textview));

		// Each picker opens a list dialog, and pick() chooses an entry by its text; Food is a
		// category that already exists.
		click(form, R.id.account_name);
		pick("Bank");
		click(form, R.id.contact_icon);
		pick("Grocer");
		click(form, R.id.category_name);
		pick("Food");

		// The calculator works out 5 x 2.5 and hands it back.
		click(form, R.id.amount_icon);
		calculate(form, "5", "\u00D7", "2", ".", "5", "=");
		// 5 × 2.5 = 12.5 comes back into the amount field as text.
		assertEquals("12.5", text(form, R.id.amount));

		Calendar now = Calendar.getInstance();
		// Calendar months are zero-based, so the picker gets MONTH as it is while getFormattedDate
		// is given MONTH + 1; the day is the 1st.
		pickDate(form, R.id.date, now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
		assertEquals(Preferences.getFormattedDate(form, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1),
				text(form, R.id.date));

		((Spinner) form.findViewById(R.id.mode)).setSelection(3);
		((Spinner) form.findViewById(R.id.status)).setSelection(1);
		// Spinner positions 3 and 1 are read back below as the cheque mode and the uncleared
		// status.
		type(form, R.id.reference_no, "CHQ-7");
		type(form, R.id.description, "Weekly shop");
		// Save and New reports the save, finishes this form and starts another.
		click(form, R.id.saveandnew);
		assertEquals(form.getString(R.string.expenditure_added), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());

		// The payment is found by its contact id, which pick("Grocer") set.
		long id = dbId(Payment.CONTENT_URI, Payment.CONTACT_ID + " = " + grocer);
		long food = categoryId("Food");
		// Each pair is a column and the text it must hold; the date is DateSerializer's value for
		// the picked day, with its last two arguments zero.
		String[][] stored = {
				{ Payment.TYPE, Utils.DEBIT + "" }, { Payment.ACCOUNT_ID, bank + "" },
				{ Payment.CATERGORY_ID, food + "" }, { Payment.CONTACT_NAME, "Grocer" },
				{ Payment.AMOUNT, "12.5" }, { Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE + "" },
				{ Payment.STATUS, Utils.PAYMENT_STATUS_UNCLEARED + "" },
				{ Payment.REFERENCE_NUMBER, "CHQ-7" }, { Payment.DESCRIPTION, "Weekly shop" },
				{ Payment.PAYMENT_DATE, new DateSerializer(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1, 0, 0)
						.getSerializedDate() + "" } };
		for (String[] column : stored) {
			// The column name is the failure message, so a mismatch names its column.
			assertEquals(column[0], column[1], dbString(Payment.CONTENT_URI, id, column[0]));
		}

		// Save and New opened an empty expenditure form; a new payee name becomes a contact.
		AddPayment next = follow(form, AddPayment.class);
		// The new form starts with no amount and no category.
		assertEquals("", text(next, R.id.amount));
		assertEquals(next.getString(R.string.no_category), text(next, R.id.category_name));
		// Newcomer is not yet a contact; saving creates one, and the payment points to it.
		type(next, R.id.contact_name, "Newcomer");
		type(next, R.id.amount, "3");
		click(next, R.id.save);
		long newcomer = dbId(Contact.CONTENT_URI, Contact.CONTACT_NAME, "Newcomer");
		assertEquals(1, dbCount(Payment.CONTENT_URI, Payment.CONTACT_ID + " = " + newcomer
				+ " AND " + Payment.TYPE + " = " + Utils.DEBIT));
	}

	@Test
	public void entryIsUpdatedDuplicatedAndDeleted() {
		// Salary is a category that already exists.
		long salary = categoryId("Salary");
		long employer = contact("Employer");
		// The entry goes straight into the provider as a revenue on account 1.
		long id = id(dbInsert(Payment.CONTENT_URI, Payment.TYPE, Utils.CREDIT, Payment.ACCOUNT_ID, 1,
				Payment.CONTACT_ID, employer, Payment.CONTACT_NAME, "Employer", Payment.CATERGORY_ID, salary,
				Payment.AMOUNT, "100"));

		// Opening by id fills the form from the stored row and turns Save into Update.
		AddPayment edit = open(id, Utils.CREDIT);
		assertEquals("Employer", text(edit, R.id.contact_name));
		assertEquals("Salary", text(edit, R.id.category_name));
		assertEquals("100", text(edit, R.id.amount));
		assertEquals(edit.getString(R.string.update), text(edit, R.id.save));
		type(edit, R.id.amount, "120");
		click(edit, R.id.save);
		assertEquals(edit.getString(R.string.revenue_updated), ShadowToast.getTextOfLatestToast());
		// Update rewrote the same row, so its amount reads 120.
		assertEquals("120", dbString(Payment.CONTENT_URI, id, Payment.AMOUNT));

		// Duplicate turns the form into a new entry that Save adds next to the first.
		AddPayment duplicate = open(id, Utils.CREDIT);
		// When editing, the Save and New button is labelled Duplicate.
		assertEquals(duplicate.getString(R.string.duplicate), text(duplicate, R.id.saveandnew));
		click(duplicate, R.id.saveandnew);
		// After Duplicate the form counts as new, so the save button reads Save again.
		assertEquals(duplicate.getString(R.string.save), text(duplicate, R.id.save));
		click(duplicate, R.id.save);
		// The amount is compared as quoted text; two rows of 120 in Salary mean the first was kept
		// and a copy was added.
		assertEquals(2, dbCount(Payment.CONTENT_URI, Payment.AMOUNT + " = '120' AND "
				+ Payment.CATERGORY_ID + " = " + salary));

		// Delete from the menu, then the copy from the overflow popup.
		AddPayment first = open(id, Utils.CREDIT);
		// Delete in the options menu removes the entry and closes the form without a confirm step.
		assertTrue(shadowOf(first).clickMenuItem(R.id.menu_delete));
		assertTrue(first.isFinishing());
		assertEquals(0, dbCount(Payment.CONTENT_URI, "_id = " + id));
		// Only the copy is left, so a query with no selection finds it.
		long copy = dbId(Payment.CONTENT_URI, null);
		AddPayment second = open(copy, Utils.CREDIT);
		// Here the account_transfer id is the overflow button, whose popup also offers Delete.
		click(second, R.id.account_transfer);
		popupPick(second.getString(R.string.menu_delete));
		assertTrue(second.isFinishing());
		assertEquals(0, dbCount(Payment.CONTENT_URI, null));
	}

	@Test
	public void templateFillsTheFormButKeepsACategoryOfTheWrongType() {
		long bank = account("Bank");
		long rent = categoryId("Rent");
		// Bonus is a revenue category, the wrong type for an expenditure form.
		long bonus = id(dbInsert(Category.CONTENT_URI, Category.CATERGORY_NAME, "Bonus",
				Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_REVENUE));
		// Landlord fills every field; Plumber has only a name, the Bonus category and an amount.
		dbInsert(Template.CONTENT_URI, Template.CONTACT_NAME, "Landlord", Template.ACCOUNT_ID, bank,
				Template.CATERGORY_ID, rent, Template.AMOUNT, 700, Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE,
				Template.DESCRIPTION, "Flat");
		dbInsert(Template.CONTENT_URI, Template.CONTACT_NAME, "Plumber", Template.CATERGORY_ID, bonus,
				Template.AMOUNT, 80);
		// The form opens empty as an expenditure, so a template's category must be an expenditure
		// one.
		AddPayment form = Robolectric.buildActivity(AddPayment.class,
				new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "")).setup().get();

		// The template button lists the templates by contact name.
		click(form, R.id.template);
		pick("Landlord");
		assertEquals("Landlord", text(form, R.id.contact_name));
		assertEquals("Bank", text(form, R.id.account_name));
		assertEquals("Rent", text(form, R.id.category_name));
		// The integer 700 shows as "700", with no decimal part.
		assertEquals("700", text(form, R.id.amount));
		assertEquals("Flat", text(form, R.id.description));
		// The mode is checked through the spinner's selected item, which is the cheque label.
		assertEquals(form.getString(R.string.cheque), ((Spinner) form.findViewById(R.id.mode)).getSelectedItem());

		// A revenue category does not fit an expenditure: the user is told and Rent stays.
		click(form, R.id.template);
		pick("Plumber");
		// The wrong-type category is refused with a toast and Rent stays, yet the amount 80 is
		// still taken from the template.
		assertEquals(form.getString(R.string.add_template_to_payment_category_error), ShadowToast.getTextOfLatestToast());
		assertEquals("Rent", text(form, R.id.category_name));
		assertEquals("80", text(form, R.id.amount));
		click(form, R.id.save);
		long id = dbId(Payment.CONTENT_URI, Payment.CONTACT_NAME + " = 'Plumber'");
		// The saved entry keeps Rent, not Bonus.
		assertEquals(rent + "", dbString(Payment.CONTENT_URI, id, Payment.CATERGORY_ID));
	}

	@Test
	public void checksKeepABadEntryOut() {
		// With no type extra, the form refuses at once and finishes during setup.
		AddPayment noType = Robolectric.buildActivity(AddPayment.class).setup().get();
		assertEquals(noType.getString(R.string.invalid_payment_mode), ShadowToast.getTextOfLatestToast());
		assertTrue(noType.isFinishing());

		AddPayment revenue = Robolectric.buildActivity(AddPayment.class,
				new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT + "")).setup().get();
		assertEquals(revenue.getString(R.string.payer), text(revenue, R.id.contact_name_textview));
		// A blank payer with a valid amount, so only the name check can fail.
		type(revenue, R.id.contact_name, "  ");
		type(revenue, R.id.amount, "5");
		click(revenue, R.id.save);
		assertEquals(revenue.getString(R.string.payer_name_empty), ShadowToast.getTextOfLatestToast());
		type(revenue, R.id.contact_name, "Employer");
		// An empty amount, zero, a negative and a number with two points each raise their own
		// toast; the typed text is the failure message.
		Object[][] amounts = { { "", R.string.amount_empty }, { "0", R.string.invalid_amount },
				{ "-3", R.string.invalid_amount }, { "1.2.3", R.string.invalid_amount } };
		for (Object[] bad : amounts) {
			type(revenue, R.id.amount, (String) bad[0]);
			click(revenue, R.id.save);
			assertEquals((String) bad[0], revenue.getString((Integer) bad[1]), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(revenue.isFinishing());
		// After all these refusals, no payment was saved.
		assertEquals(0, dbCount(Payment.CONTENT_URI, null));

		AddPayment expenditure = Robolectric.buildActivity(AddPayment.class,
				new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "")).setup().get();
		// With the name and the amount both empty, the payee check speaks first, in an
		// expenditure's wording.
		click(expenditure, R.id.save);
		assertEquals(expenditure.getString(R.string.payee_name_empty), ShadowToast.getTextOfLatestToast());
	}
}
