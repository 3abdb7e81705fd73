/*
 * Robolectric tests for the calculator activities, run through a small set of helpers.
 * fillAndCalculate clears the dialog and toast history, types (id, text) pairs and taps Calculate.
 * calculate then expects a shown Result dialog, and refused expects exactly one toast and no
 * dialog. addExpenditure follows the dialog's button into AddPayment and returns the amount shown
 * there. Round results are compared as exact strings, and other results are parsed by value and
 * checked to within 0.005.
 */
package com.dranerel.android.moneytracker.tools;

import static com.dranerel.android.moneytracker.ScreenSteps.choose;
import static com.dranerel.android.moneytracker.ScreenSteps.message;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static com.dranerel.android.moneytracker.ScreenSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.Payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tip, interest, tax and EMI calculators: the result dialog for known inputs, its
 * add-expenditure button, and the input checks.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

	@Test
	public void tipIsSplitAndOneShareAddedAsExpenditure() {
		Activity tip = Robolectric.buildActivity(TipCalculator.class).setup().get();
		// 80 at 25 % gives a tip of 20 and a total of 100. Split 4 ways, each person pays 25, and
		// that share is carried to the expenditure screen.
		Dialog result = calculate(tip, R.id.amount, "80", R.id.tip_rate, "25", R.id.persons, "4");
		assertEquals("Tip Amount : 20.0\nTotal Amount : 100.0\nAmount per Person : 25.0", message(result));
		assertEquals("25.0", addExpenditure(tip, result));
	}

	@Test
	public void interestFlatAndCompoundAddTheTotalAsExpenditure() {
		Activity interest = Robolectric.buildActivity(InterestCalculator.class).setup().get();
		pick(interest, R.string.flat_interest);
		// 1200 at 10 % a year for 12 months: 120 interest on the whole sum
		Dialog flat = calculate(interest, R.id.amount, "1200", R.id.interest, "10", R.id.months, "12");
		// Flat: 1200 × 10 % = 120 interest, so the total is 1320 and the monthly payment is 1320 /
		// 12 = 110. Both print without decimals, and the total is what gets carried over.
		assertEquals("Monthly Payment : 110\nTotal Amount : 1320", message(flat));
		assertEquals("1320.0", addExpenditure(interest, flat));

		pick(interest, R.string.compound_interest);
		// 1200 at 1 % a month, paid off in 12 equal instalments
		Dialog compound = calculate(interest, R.id.amount, "1200", R.id.interest, "12", R.id.months, "12");
		String[] lines = message(compound).split("\n");
		// The tolerance allows for output printed with more digits than two decimals.
		assertEquals(106.62, value(lines[0], "Monthly Payment"), 0.005);
		assertEquals(1279.42, value(lines[1], "Total Amount"), 0.005);
		assertEquals(1279.42, Double.parseDouble(addExpenditure(interest, compound)), 0.005);
	}

	@Test
	public void taxIsAddedToTheAmountAsExpenditure() {
		Activity tax = Robolectric.buildActivity(TaxCalculator.class).setup().get();
		// The tax rate is typed into the field with id tip_rate; 200 at 5 % gives 10 tax and a
		// total of 210.
		Dialog result = calculate(tax, R.id.amount, "200", R.id.tip_rate, "5");
		assertEquals("Tax Amount : 10.0\nTotal Amount : 210.0", message(result));
		assertEquals("210.0", addExpenditure(tax, result));
	}

	@Test
	public void emiGivesTheInstalmentAndAddsTheTotalAsExpenditure() {
		Activity emi = Robolectric.buildActivity(EMICalculator.class).setup().get();
		// The same inputs give the same instalment as compound interest, and the total interest is
		// 1279.42 − 1200 = 79.42.
		Dialog result = calculate(emi, R.id.amount, "1200", R.id.interest, "12", R.id.months, "12");
		String[] lines = message(result).split("\n");
		assertEquals(106.62, value(lines[0], "Monthly Payment"), 0.005);
		assertEquals(79.42, value(lines[1], "Total Interest"), 0.005);
		assertEquals(1279.42, value(lines[2], "Total Amount"), 0.005);
		assertEquals(1279.42, Double.parseDouble(addExpenditure(emi, result)), 0.005);
	}

	@Test
	public void atNoInterestThePrincipalIsSplitEvenly() {
		Activity emi = Robolectric.buildActivity(EMICalculator.class).setup().get();
		// At a rate of zero the instalment formula becomes 0/0, so an even split is expected
		// instead: 1200 / 12 = 100. EMI prints this with ".0" and the interest calculator without.
		assertEquals("Monthly Payment : 100.0\nTotal Interest : 0.0\nTotal Amount : 1200.0",
				message(calculate(emi, R.id.amount, "1200", R.id.interest, "0", R.id.months, "12")));
		Activity interest = Robolectric.buildActivity(InterestCalculator.class).setup().get();
		pick(interest, R.string.compound_interest);
		assertEquals("Monthly Payment : 100\nTotal Amount : 1200",
				message(calculate(interest, R.id.amount, "1200", R.id.interest, "0", R.id.months, "12")));
	}

	@Test
	public void tipAndTaxCheckTheirInputsInOrder() {
		Activity tip = Robolectric.buildActivity(TipCalculator.class).setup().get();
		// Checks run in order: empty amount, empty rate, invalid amount, invalid rate, invalid
		// persons. The amount must be a positive whole number, so both "12.5" and "0" are refused.
		refused(tip, R.string.empty_amount, R.id.amount, "", R.id.tip_rate, "10");
		refused(tip, R.string.empty_tipPercentage, R.id.amount, "90", R.id.tip_rate, "");
		refused(tip, R.string.invalid_amount, R.id.amount, "12.5", R.id.tip_rate, "10");
		refused(tip, R.string.invalid_amount, R.id.amount, "0", R.id.tip_rate, "10");
		refused(tip, R.string.invalid_tipPercentage, R.id.amount, "90", R.id.tip_rate, "-1");
		refused(tip, R.string.invalid_persons, R.id.amount, "90", R.id.tip_rate, "10", R.id.persons, "two");
		// no persons to share with counts as one
		Dialog alone = calculate(tip, R.id.amount, "100", R.id.tip_rate, "0", R.id.persons, "0");
		assertEquals("Tip Amount : 0.0\nTotal Amount : 100.0\nAmount per Person : 100.0", message(alone));

		Activity tax = Robolectric.buildActivity(TaxCalculator.class).setup().get();
		// An amount made of a single space counts as empty, not as invalid.
		refused(tax, R.string.empty_amount, R.id.amount, " ", R.id.tip_rate, "5");
		refused(tax, R.string.empty_taxPercentage, R.id.amount, "200", R.id.tip_rate, "");
		refused(tax, R.string.invalid_amount, R.id.amount, "-3", R.id.tip_rate, "5");
		refused(tax, R.string.invalid_taxPercentage, R.id.amount, "200", R.id.tip_rate, "five");
		refused(tax, R.string.invalid_taxPercentage, R.id.amount, "200", R.id.tip_rate, "-5");
	}

	@Test
	public void interestAndEmiCheckTheirInputsInOrder() {
		// Both calculators share the same order of checks and the same messages.
		for (Class<? extends Activity> type : java.util.Arrays.asList(InterestCalculator.class, EMICalculator.class)) {
			Activity calc = Robolectric.buildActivity(type).setup().get();
			// With all three fields empty, only the amount error is shown.
			refused(calc, R.string.empty_amount, R.id.amount, "", R.id.interest, "", R.id.months, "");
			refused(calc, R.string.empty_interest, R.id.amount, "1200", R.id.interest, "", R.id.months, "12");
			refused(calc, R.string.empty_month, R.id.amount, "1200", R.id.interest, "10", R.id.months, "");
			refused(calc, R.string.invalid_amount, R.id.amount, "1200.50", R.id.interest, "10", R.id.months, "12");
			refused(calc, R.string.invalid_amount, R.id.amount, "0", R.id.interest, "10", R.id.months, "12");
			refused(calc, R.string.invalid_interest, R.id.amount, "1200", R.id.interest, "ten", R.id.months, "12");
			refused(calc, R.string.invalid_interest, R.id.amount, "1200", R.id.interest, "-1", R.id.months, "12");
			// Months must be a positive whole number, so both "1.5" and "0" are refused.
			refused(calc, R.string.invalid_months, R.id.amount, "1200", R.id.interest, "10", R.id.months, "1.5");
			refused(calc, R.string.invalid_months, R.id.amount, "1200", R.id.interest, "10", R.id.months, "0");
		}
	}

	/** Fills the fields (id, text pairs) and taps Calculate, with no dialog or toast shown before. */
	private static void fillAndCalculate(Activity calc, Object... fields) {
		// Clearing the history makes getLatestDialog and the toast count reflect only this tap;
		// otherwise a dialog from an earlier calculation could satisfy calculate.
		ShadowDialog.reset();
		ShadowToast.reset();
		for (int i = 0; i < fields.length; i += 2) {
			// The fields alternate an Integer id and a String text; passing them in another order
			// throws ClassCastException.
			type(calc, (Integer) fields[i], (String) fields[i + 1]);
		}
		calc.findViewById(R.id.calculate).performClick();
	}

	/** Fills the fields (id, text pairs), taps Calculate and returns the result dialog. */
	private static Dialog calculate(Activity calc, Object... fields) {
		fillAndCalculate(calc, fields);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The failure message carries the latest toast, so an input that was refused shows why.
		assertTrue("no result shown: " + ShadowToast.getTextOfLatestToast(), dialog != null && dialog.isShowing());
		assertEquals(calc.getString(R.string.result), text(dialog.findViewById(R.id.title)));
		return dialog;
	}

	private static void refused(Activity calc, int message, Object... fields) {
		fillAndCalculate(calc, fields);
		assertEquals(calc.getString(message), ShadowToast.getTextOfLatestToast());
		// Exactly one toast and no dialog, so a refused input never shows a result as well.
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	private static double value(String line, String label) {
		assertTrue(line, line.startsWith(label + " : "));
		// Skips the label and the three characters " : ", so "Monthly Payment : 106.62" gives
		// 106.62.
		return Double.parseDouble(line.substring(label.length() + 3));
	}

	private static void pick(Activity calc, int label) {
		Spinner type = calc.findViewById(R.id.interest_type);
		choose(type, calc.getString(label));
		// Checking the selection shows that the chosen label is one of the spinner's entries.
		assertEquals(calc.getString(label), type.getSelectedItem());
	}

	/**
	 * Taps the dialog's add-expenditure button, opens the expenditure screen it starts and returns
	 * the amount that screen shows.
	 */
	private static String addExpenditure(Activity calc, Dialog dialog) {
		TextView add = dialog.findViewById(R.id.bmessageDialogYes);
		assertEquals(calc.getString(R.string.add_expenditure), add.getText().toString());
		add.performClick();
		// Tapping the button closes the result dialog.
		assertFalse(dialog.isShowing());
		Intent opened = shadowOf(calc).getNextStartedActivity();
		assertEquals(AddPayment.class.getName(), opened.getComponent().getClassName());
		// The payment type travels as a string form of Utils.DEBIT, and the screen it opens is
		// titled Expenditure.
		assertEquals(String.valueOf(Utils.DEBIT), opened.getStringExtra(Utils.PAYMENT_TYPE_KEY));
		Activity addPayment = Robolectric.buildActivity(AddPayment.class, opened).setup().get();
		assertEquals(addPayment.getString(R.string.expenditure), text(addPayment, R.id.title));
		return text(addPayment, R.id.amount);
	}
}
