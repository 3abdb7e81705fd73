/*
 * Robolectric tests that drive the AddReminder activity as a user would, through ScreenSteps
 * helpers that seed accounts, contacts, categories and reminders, work its pickers and spinners,
 * and read rows back through Reminder.CONTENT_URI. A new form saves with a "reminder added" toast,
 * and an edit form is opened by putting the row id in the "_id" extra. Every test seeds its own
 * rows and builds its own activity, so no test depends on another's data. The shared COLUMNS
 * projection is what every row read back from the provider contains.
 */
package com.dranerel.android.moneytracker.add;

import static com.dranerel.android.moneytracker.ScreenSteps.account;
import static com.dranerel.android.moneytracker.ScreenSteps.calculate;
import static com.dranerel.android.moneytracker.ScreenSteps.categoryId;
import static com.dranerel.android.moneytracker.ScreenSteps.choose;
import static com.dranerel.android.moneytracker.ScreenSteps.contact;
import static com.dranerel.android.moneytracker.ScreenSteps.dbCount;
import static com.dranerel.android.moneytracker.ScreenSteps.dbId;
import static com.dranerel.android.moneytracker.ScreenSteps.dbInsert;
import static com.dranerel.android.moneytracker.ScreenSteps.dbRow;
import static com.dranerel.android.moneytracker.ScreenSteps.id;
import static com.dranerel.android.moneytracker.ScreenSteps.pick;
import static com.dranerel.android.moneytracker.ScreenSteps.pickDate;
import static com.dranerel.android.moneytracker.ScreenSteps.popupPick;
import static com.dranerel.android.moneytracker.ScreenSteps.reminder;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static com.dranerel.android.moneytracker.ScreenSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The reminder form: adding one with every picker, and editing, updating and deleting one.
 */
@RunWith(RobolectricTestRunner.class)
public class AddReminderTest {

	/**
	 * Projection handed to dbRow, so the returned ContentValues holds only these keys; an
	 * assertion on any column left out of this list would find no value.
	 */
	private static final String[] COLUMNS = { Reminder.ACCOUNT_ID, Reminder.CATERGORY_ID, Reminder.CONTACT_ID,
			Reminder.CONTACT_NAME, Reminder.AMOUNT, Reminder.PAYMENT_MODE, Reminder.REMIND_TYPE,
			Reminder.REMIND_BEFORE, Reminder.IS_ADD_TO_PAYMENT, Reminder.PAYMENT_DATE, Reminder.REMINDER_DATE,
			Reminder.DESCRIPTION };

	@Test
	public void addsAReminderFilledThroughItsPickers() {
		// The ids returned while seeding are compared later with the foreign keys stored in the
		// saved row, so each picker must resolve a shown name to exactly this row.
		long savingsId = account("Savings");
		long landlordId = contact("Landlord");
		long rentId = categoryId("Rent");

		AddReminder form = Robolectric.buildActivity(AddReminder.class).setup().get();
		form.findViewById(R.id.account_icon).performClick();
		pick("Savings");
		form.findViewById(R.id.contact_icon).performClick();
		pick("Landlord");
		form.findViewById(R.id.category_name).performClick();
		pick("Rent");
		form.findViewById(R.id.amount_icon).performClick();
		// The calculator keys evaluate 120 + 5, which gives the 125 checked in the amount field
		// and the 125.0 stored in the row.
		calculate(form, "1", "2", "0", "+", "5");
		// Months count from zero here, as with DateSerializer below, so 2 is March.
		pickDate(form, R.id.date, 2030, 2, 15);
		choose((Spinner) form.findViewById(R.id.mode), form.getString(R.string.credit_card));
		choose((Spinner) form.findViewById(R.id.remind_type), form.getString(R.string.remind_type_once));
		choose((Spinner) form.findViewById(R.id.remind_before), form.getString(R.string.remind_before_one_day));
		choose((Spinner) form.findViewById(R.id.add_to_payment),
				form.getString(R.string.reminder_add_to_payment_expenditure));
		type(form, R.id.description, "March rent");

		assertEquals("Savings", text(form, R.id.account_name));
		assertEquals("Landlord", text(form, R.id.contact_name));
		assertEquals("Rent", text(form, R.id.category_name));
		assertEquals("125", text(form, R.id.amount));
		form.findViewById(R.id.save).performClick();

		assertTrue(form.isFinishing());
		assertEquals(form.getString(R.string.reminder_added), ShadowToast.getTextOfLatestToast());
		// The form returns no id, so the new row is looked up by its contact name, which is unique
		// among this test's reminders.
		long id = dbId(Reminder.CONTENT_URI, Reminder.CONTACT_NAME, "Landlord");
		ContentValues saved = dbRow(Reminder.CONTENT_URI, id, COLUMNS);
		// The expected payment date is built with hour and minute 0, so the picked day must be
		// stored as its midnight in serialized form.
		long paymentDate = new DateSerializer(2030, 2, 15, 0, 0).getSerializedDate();
		assertEquals(savingsId, (long) saved.getAsLong(Reminder.ACCOUNT_ID));
		assertEquals(rentId, (long) saved.getAsLong(Reminder.CATERGORY_ID));
		assertEquals(landlordId, (long) saved.getAsLong(Reminder.CONTACT_ID));
		assertEquals(125.0, saved.getAsDouble(Reminder.AMOUNT), 0.0);
		assertEquals(Utils.PAYMENT_MODE_CREDIT_CARD, (int) saved.getAsInteger(Reminder.PAYMENT_MODE));
		assertEquals(Utils.REMINDER_TYPE_ONCE, (int) saved.getAsInteger(Reminder.REMIND_TYPE));
		assertEquals(Utils.REMINDER_BEFORE_ONE_DAY, (int) saved.getAsInteger(Reminder.REMIND_BEFORE));
		assertEquals(Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE, (int) saved.getAsInteger(Reminder.IS_ADD_TO_PAYMENT));
		assertEquals(paymentDate, (long) saved.getAsLong(Reminder.PAYMENT_DATE));
		// "One day before" reminds a day ahead of the payment.
		assertEquals(paymentDate - DateUtils.DAY_IN_MILLIS, (long) saved.getAsLong(Reminder.REMINDER_DATE));
		assertEquals("March rent", saved.getAsString(Reminder.DESCRIPTION));
	}

	@Test
	public void editsUpdatesAndDeletesAReminder() {
		contact("Gym");
		long paymentDate = new DateSerializer(2031, 5, 10, 0, 0).getSerializedDate();
		// The seeded reminder date lies two days before the payment, to match
		// REMINDER_BEFORE_TWO_DAYS, so the loaded row is consistent before it is edited.
		long id = reminder(1, categoryId("Sport"), "Gym", 40,
				Utils.REMINDER_TYPE_MONTHLY, Utils.REMINDER_BEFORE_TWO_DAYS, Utils.REMINDER_ADD_TO_PAYMENT_REVENUE,
				paymentDate, paymentDate - 2 * DateUtils.DAY_IN_MILLIS);
		// The row id travels as a string extra; the same Intent is reused later to reopen the form
		// for deletion.
		Intent edit = new Intent().putExtra("_id", String.valueOf(id));

		AddReminder form = Robolectric.buildActivity(AddReminder.class, edit).setup().get();
		assertEquals("Gym", text(form, R.id.contact_name));
		assertEquals("Sport", text(form, R.id.category_name));
		assertEquals("40", text(form, R.id.amount));
		assertEquals(form.getString(R.string.remind_type_monthly),
				((Spinner) form.findViewById(R.id.remind_type)).getSelectedItem());
		assertEquals(form.getString(R.string.remind_before_two_days),
				((Spinner) form.findViewById(R.id.remind_before)).getSelectedItem());
		assertEquals(form.getString(R.string.reminder_add_to_payment_revenue),
				((Spinner) form.findViewById(R.id.add_to_payment)).getSelectedItem());
		// In edit mode the save button is relabelled Update and the save-and-new button is hidden.
		assertEquals(form.getString(R.string.update), text(form, R.id.save));
		assertEquals(View.GONE, form.findViewById(R.id.saveandnew).getVisibility());

		// Only the amount and two spinners change, so the checks below also prove that the payment
		// date and the add-to-payment choice keep their loaded values.
		type(form, R.id.amount, "45");
		choose((Spinner) form.findViewById(R.id.remind_type), form.getString(R.string.remind_type_weekly));
		choose((Spinner) form.findViewById(R.id.remind_before), form.getString(R.string.remind_before_week));
		form.findViewById(R.id.save).performClick();

		assertTrue(form.isFinishing());
		assertEquals(form.getString(R.string.reminder_updated), ShadowToast.getTextOfLatestToast());
		ContentValues updated = dbRow(Reminder.CONTENT_URI, id, COLUMNS);
		assertEquals(45.0, updated.getAsDouble(Reminder.AMOUNT), 0.0);
		assertEquals(Utils.REMINDER_TYPE_WEEKLY, (int) updated.getAsInteger(Reminder.REMIND_TYPE));
		assertEquals(paymentDate, (long) updated.getAsLong(Reminder.PAYMENT_DATE));
		// The reminder date is worked out again from the unchanged payment date and the new "a
		// week before" choice, which replaces the seeded value of two days earlier.
		assertEquals(paymentDate - DateUtils.WEEK_IN_MILLIS, (long) updated.getAsLong(Reminder.REMINDER_DATE));
		assertEquals(Utils.REMINDER_ADD_TO_PAYMENT_REVENUE, (int) updated.getAsInteger(Reminder.IS_ADD_TO_PAYMENT));

		// A fresh form built from the same Intent reloads the updated row. Its overflow view is
		// visible for a stored reminder, and the delete entry in its popup closes the form.
		AddReminder again = Robolectric.buildActivity(AddReminder.class, edit).setup().get();
		View overflow = again.findViewById(R.id.account_transfer);
		assertEquals(View.VISIBLE, overflow.getVisibility());
		overflow.performClick();
		popupPick(again.getString(R.string.menu_delete));
		assertTrue(again.isFinishing());
		// A null selection counts every reminder, so a count of zero shows that the only seeded
		// row is gone.
		assertEquals(0, dbCount(Reminder.CONTENT_URI, null));
	}

	/**
	 * Inserts a category with a chosen type, because the add-to-payment entries depend on that
	 * type. The result is used as the category's row id.
	 */
	private static long category(String name, int type) {
		ContentValues v = new ContentValues();
		v.put(Category.CATERGORY_NAME, name);
		v.put(Category.CATERGORY_TYPE, type);
		return id(dbInsert(Category.CONTENT_URI, v));
	}

	/**
	 * Joins each item's string form, each followed by '|'. Items A and B give "A|B|", and an empty
	 * spinner gives "", so a comparison checks both the entries and their order.
	 */
	private static String entries(Spinner spinner) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++) {
			out.append(spinner.getItemAtPosition(i)).append('|');
		}
		return out.toString();
	}

	@Test
	public void addToPaymentOffersWhatTheCategoryTypeAllows() {
		category("Wages", Utils.CATEGORY_TYPE_REVENUE);
		long fuel = category("Fuel bills", Utils.CATEGORY_TYPE_EXPENDITURE);
		AddReminder form = Robolectric.buildActivity(AddReminder.class).setup().get();
		Spinner addToPayment = form.findViewById(R.id.add_to_payment);
		String no = form.getString(R.string.reminder_add_to_payment_no) + "|";
		String revenue = form.getString(R.string.reminder_add_to_payment_revenue) + "|";
		String expenditure = form.getString(R.string.reminder_add_to_payment_expenditure) + "|";
		// Before any category is picked, all three add-to-payment entries are offered.
		assertEquals(no + revenue + expenditure, entries(addToPayment));
		form.findViewById(R.id.category_icon).performClick();
		pick("Wages");
		// A revenue category leaves only "no" and "revenue", and an expenditure category leaves
		// only "no" and "expenditure".
		assertEquals(no + revenue, entries(addToPayment));
		form.findViewById(R.id.category_icon).performClick();
		pick("Fuel bills");
		assertEquals(no + expenditure, entries(addToPayment));

		// A stored expenditure choice is shown whether or not the revenue entry precedes it.
		contact("Garage");
		long onlyExpenditure = reminder(1, fuel, "Garage", 30, Utils.REMINDER_TYPE_ONCE, Utils.REMINDER_BEFORE_SAME_DAY,
				Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE, 0, 0);
		// With category 0, all three entries are shown and expenditure is the third entry, while
		// under the expenditure category it is the second. The stored value must therefore be
		// matched to its entry, not used as a fixed position.
		long global = reminder(1, 0, "Garage", 30, Utils.REMINDER_TYPE_ONCE, Utils.REMINDER_BEFORE_SAME_DAY,
				Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE, 0, 0);
		for (long id : new long[] { onlyExpenditure, global }) {
			AddReminder edit = Robolectric.buildActivity(AddReminder.class,
					new Intent().putExtra("_id", String.valueOf(id))).setup().get();
			assertEquals(form.getString(R.string.reminder_add_to_payment_expenditure),
					((Spinner) edit.findViewById(R.id.add_to_payment)).getSelectedItem());
		}
	}

	@Test
	public void saveRefusesAMissingNameOrAMissingOrInvalidAmount() {
		AddReminder form = Robolectric.buildActivity(AddReminder.class).setup().get();
		EditText amount = form.findViewById(R.id.amount);
		// The amount is valid but no contact name is typed, so the name error must be reported
		// first.
		amount.setText("20");
		form.findViewById(R.id.save).performClick();
		assertEquals(form.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());

		// Once a name is present, each attempt fails on the amount: an empty field gives
		// amount_empty, while "0" and a non-number both give invalid_amount.
		type(form, R.id.contact_name, "Club");
		for (String[] attempt : new String[][] { { "", form.getString(R.string.amount_empty) },
				{ "0", form.getString(R.string.invalid_amount) }, { "abc", form.getString(R.string.invalid_amount) } }) {
			amount.setText(attempt[0]);
			form.findViewById(R.id.save).performClick();
			assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused saves closed the form or wrote a reminder row.
		assertEquals(false, form.isFinishing());
		assertEquals(0, dbCount(Reminder.CONTENT_URI, null));
	}
}
