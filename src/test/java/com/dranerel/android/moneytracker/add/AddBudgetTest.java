/*
 * Drives the AddBudget form and reads the results back from the Budget provider with dbRow, dbId
 * and dbCount. The first test adds a category budget whose duration comes from the opening extra.
 * The second checks the refusal toasts in the order the form raises them. The third loads an
 * existing contact budget, checks its menu intents, updates it, then deletes it through a popup in
 * a fresh form. COLUMNS lists the fields dbRow returns for the assertions.
 */
package com.dranerel.android.moneytracker.add;

import static com.dranerel.android.moneytracker.ScreenSteps.budget;
import static com.dranerel.android.moneytracker.ScreenSteps.calculate;
import static com.dranerel.android.moneytracker.ScreenSteps.categoryId;
import static com.dranerel.android.moneytracker.ScreenSteps.choose;
import static com.dranerel.android.moneytracker.ScreenSteps.contact;
import static com.dranerel.android.moneytracker.ScreenSteps.dbCount;
import static com.dranerel.android.moneytracker.ScreenSteps.dbId;
import static com.dranerel.android.moneytracker.ScreenSteps.dbRow;
import static com.dranerel.android.moneytracker.ScreenSteps.pick;
import static com.dranerel.android.moneytracker.ScreenSteps.popupPick;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.db.Budget;
import com.dranerel.android.moneytracker.db.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The budget form: type and target, amount through the calculator, duration, notify and
 * description; save, update and delete; and the menu that adds revenue or expenditure.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBudgetTest {

	/**
	 * The fields compared after save or update. dbRow returns only these.
	 */
	private static final String[] COLUMNS = { Budget.TYPE, Budget.TYPE_ID, Budget.AMOUNT, Budget.DURATION,
			Budget.NOTIFY, Budget.BUDGET_DESCRIPTION };

	@Test
	public void addsACategoryBudgetWithTheDurationOfTheTabItWasOpenedFrom() {
		long food = categoryId("Food");
		// The Duration extra "2" must preselect Weekly, and Weekly is then stored.
		AddBudget form = Robolectric.buildActivity(AddBudget.class,
				new Intent().putExtra(Budget.DURATION, "2")).setup().get();
		assertEquals(form.getString(R.string.budget_duration_weekly),
				((Spinner) form.findViewById(R.id.budget_duration)).getSelectedItem());
		// A new form starts on the account type, so the target label reads account_name.
		assertEquals(form.getString(R.string.account_name), text(form, R.id.type_id_textview));

		// Changing the type relabels the target field to match.
		choose((Spinner) form.findViewById(R.id.type), form.getString(R.string.category));
		assertEquals(form.getString(R.string.category), text(form, R.id.type_id_textview));
		form.findViewById(R.id.type_id).performClick();
		pick("Food");
		assertEquals("Food", text(form, R.id.type_id));
		form.findViewById(R.id.amount_icon).performClick();
		// The keys 2, 5, 0 on the calculator must leave 250 in the amount.
		calculate(form, "2", "5", "0");
		// Tapping the label toggles the checkbox.
		form.findViewById(R.id.notify_textview).performClick();
		assertTrue(((CheckBox) form.findViewById(R.id.notify)).isChecked());
		((EditText) form.findViewById(R.id.budget_description)).setText("Weekly food");
		form.findViewById(R.id.save).performClick();

		assertTrue(form.isFinishing());
		assertEquals(form.getString(R.string.budget_added), ShadowToast.getTextOfLatestToast());
		// The new row is found by its target id, the Food category.
		ContentValues saved = dbRow(Budget.CONTENT_URI, dbId(Budget.CONTENT_URI, Budget.TYPE_ID, String.valueOf(food)), COLUMNS);
		assertEquals(Utils.BUDGET_TYPE_CATEGORY, (int) saved.getAsInteger(Budget.TYPE));
		assertEquals(250.0, saved.getAsDouble(Budget.AMOUNT), 0.0);
		assertEquals(Utils.BUDGET_DURATION_WEEKLY, (int) saved.getAsInteger(Budget.DURATION));
		assertEquals(Utils.BUDGET_NOTIFY_TRUE, (int) saved.getAsInteger(Budget.NOTIFY));
		assertEquals("Weekly food", saved.getAsString(Budget.BUDGET_DESCRIPTION));
	}

	@Test
	public void saveRefusesAMissingTargetOrAnAmountBelowOne() {
		AddBudget form = Robolectric.buildActivity(AddBudget.class).setup().get();
		EditText amount = form.findViewById(R.id.amount);
		amount.setText("10");
		form.findViewById(R.id.save).performClick();
		// With an amount but no target, the target check fires first with invalid_account.
		assertEquals(form.getString(R.string.invalid_account), ShadowToast.getTextOfLatestToast());
		// A target picked for one type is dropped when the type changes.
		form.findViewById(R.id.type_list_icon).performClick();
		pick("Personal");
		choose((Spinner) form.findViewById(R.id.type), form.getString(R.string.contact));
		// A target picked under one type is cleared when the type changes, so it cannot be saved
		// against the wrong table.
		assertEquals("", text(form, R.id.type_id));
		form.findViewById(R.id.save).performClick();
		assertEquals(form.getString(R.string.invalid_contact), ShadowToast.getTextOfLatestToast());

		// A contact must exist before it can be picked as the target.
		contact("Grocer");
		form.findViewById(R.id.type_list_icon).performClick();
		pick("Grocer");
		// Empty gives amount_empty. Both 0.5, below one, and the unparseable "x" give
		// invalid_amount.
		for (String[] attempt : new String[][] { { "", form.getString(R.string.amount_empty) },
				{ "0.5", form.getString(R.string.invalid_amount) }, { "x", form.getString(R.string.invalid_amount) } }) {
			amount.setText(attempt[0]);
			form.findViewById(R.id.save).performClick();
			assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(form.isFinishing());
		// Every attempt was refused, so the form stays open and no row exists.
		assertEquals(0, dbCount(Budget.CONTENT_URI, null));
	}

	@Test
	public void editsUpdatesAndDeletesABudgetAndAddsPaymentsFromItsMenu() {
		long grocer = contact("Grocer");
		// Seeded as a contact budget of 80, weekly, with notify on.
		long id = budget(Utils.BUDGET_TYPE_CONTACT, grocer, 80, Utils.BUDGET_DURATION_WEEKLY, true);
		Intent edit = new Intent().putExtra("_id", String.valueOf(id));
		AddBudget form = Robolectric.buildActivity(AddBudget.class, edit).setup().get();
		assertEquals(form.getString(R.string.contact), ((Spinner) form.findViewById(R.id.type)).getSelectedItem());
		assertEquals("Grocer", text(form, R.id.type_id));
		// The stored 80 shows without a decimal part.
		assertEquals("80", text(form, R.id.amount));
		assertEquals(form.getString(R.string.budget_duration_weekly),
				((Spinner) form.findViewById(R.id.budget_duration)).getSelectedItem());
		assertTrue(((CheckBox) form.findViewById(R.id.notify)).isChecked());
		assertEquals(form.getString(R.string.update), text(form, R.id.save));

		Menu menu = new RoboMenu(form);
		// Titles are set in onPrepareOptionsMenu, so it runs on a RoboMenu before the items are
		// read.
		form.onPrepareOptionsMenu(menu);
		assertEquals(form.getString(R.string.add_revenue), menu.findItem(R.id.menu_addrevenue).getTitle().toString());
		assertEquals(form.getString(R.string.add_expenditure), menu.findItem(R.id.menu_addexpenditure).getTitle().toString());
		shadowOf(form).clickMenuItem(R.id.menu_addrevenue);
		Intent revenue = shadowOf(form).getNextStartedActivity();
		assertEquals(AddPayment.class.getName(), revenue.getComponent().getClassName());
		// The budget's contact travels as a String id, with the payment type as a String too.
		assertEquals(String.valueOf(grocer), revenue.getStringExtra(Payment.CONTACT_ID));
		assertEquals(String.valueOf(Utils.CREDIT), revenue.getStringExtra(Utils.PAYMENT_TYPE_KEY));
		shadowOf(form).clickMenuItem(R.id.menu_addexpenditure);
		Intent expenditure = shadowOf(form).getNextStartedActivity();
		assertEquals(String.valueOf(grocer), expenditure.getStringExtra(Payment.CONTACT_ID));
		assertEquals(String.valueOf(Utils.DEBIT), expenditure.getStringExtra(Utils.PAYMENT_TYPE_KEY));

		((EditText) form.findViewById(R.id.amount)).setText("90");
		choose((Spinner) form.findViewById(R.id.budget_duration), form.getString(R.string.budget_duration_monthly));
		// A click toggles notify from on to off, stored as BUDGET_NOTIFY_FALSE.
		form.findViewById(R.id.notify).performClick();
		form.findViewById(R.id.save).performClick();
		assertTrue(form.isFinishing());
		assertEquals(form.getString(R.string.budget_updated), ShadowToast.getTextOfLatestToast());
		ContentValues updated = dbRow(Budget.CONTENT_URI, id, COLUMNS);
		assertEquals(Utils.BUDGET_TYPE_CONTACT, (int) updated.getAsInteger(Budget.TYPE));
		// An update keeps the type and target and changes only amount, duration and notify.
		assertEquals(grocer, (long) updated.getAsLong(Budget.TYPE_ID));
		assertEquals(90.0, updated.getAsDouble(Budget.AMOUNT), 0.0);
		assertEquals(Utils.BUDGET_DURATION_MONTHLY, (int) updated.getAsInteger(Budget.DURATION));
		assertEquals(Utils.BUDGET_NOTIFY_FALSE, (int) updated.getAsInteger(Budget.NOTIFY));

		// A fresh form on the same intent. The delete option sits in the popup shown by the
		// account_transfer view.
		AddBudget again = Robolectric.buildActivity(AddBudget.class, edit).setup().get();
		again.findViewById(R.id.account_transfer).performClick();
		popupPick(again.getString(R.string.menu_delete));
		assertTrue(again.isFinishing());
		// Delete removes the only budget, leaving the table empty.
		assertEquals(0, dbCount(Budget.CONTENT_URI, null));
	}
}
