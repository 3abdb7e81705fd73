/*
 * Tests the calculator through its keypad, whose buttons are found by their KeypadButton tag and
 * clicked in sequence, with the display text checked after each sequence. The same activity is
 * tested opened from Tools, where the Use button is hidden, and opened for a result from
 * AddPayment and Search, where Use works out any pending operation and hands back the value as a
 * string. It also opens the currency converter and takes that screen's value back as the current
 * entry.
 */
package com.dranerel.android.moneytracker.tools.calc;

import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.gridItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Search;
import com.dranerel.android.moneytracker.Tools;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.tools.CurrencyConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The calculator on its own from Tools, and as the amount picker of AddPayment and Search.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	@Test
	public void calculatorFromToolsAdds() {
		Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
		gridItem(tools, 0);
		Calculator calc = follow(tools, Calculator.class);
		// Opened from Tools with no request, the calculator has nothing to return a value to, so
		// Use is hidden.
		assertEquals(View.GONE, calc.findViewById(R.id.calc_use).getVisibility());
		assertEquals("12", press(calc, KeypadButton.ONE, KeypadButton.TWO));
		// The entry 12 carries on: 12 + 3 = 15.
		assertEquals("15", press(calc, KeypadButton.PLUS, KeypadButton.THREE, KeypadButton.CALCULATE));
	}

	@Test
	public void editingKeys() {
		Calculator calc = Robolectric.buildActivity(Calculator.class).setup().get();
		// Decimal point, a second one ignored, backspace, sign.
		assertEquals("0.5", press(calc, KeypadButton.DECIMAL_SEP, KeypadButton.FIVE, KeypadButton.DECIMAL_SEP));
		assertEquals("0.", press(calc, KeypadButton.BACKSPACE));
		assertEquals("-0.7", press(calc, KeypadButton.SEVEN, KeypadButton.SIGN));
		// Three backspaces take "-0.7" back to "0".
		assertEquals("0", press(calc, KeypadButton.BACKSPACE, KeypadButton.BACKSPACE, KeypadButton.BACKSPACE));
		// CE drops only the number being typed; C also drops the pending operation.
		assertEquals("9", press(calc, KeypadButton.NINE, KeypadButton.MULTIPLY, KeypadButton.FOUR,
				KeypadButton.CE, KeypadButton.ONE, KeypadButton.CALCULATE));
		// C discards both the 9 and the ×, so the equals key just shows the 4.
		assertEquals("4", press(calc, KeypadButton.NINE, KeypadButton.MULTIPLY, KeypadButton.C,
				KeypadButton.FOUR, KeypadButton.CALCULATE));
		// A result is negated whole and backspace leaves it alone.
		assertEquals("-4", press(calc, KeypadButton.SIGN, KeypadButton.BACKSPACE));
	}

	@Test
	public void operatorsChainAndDivisionByZeroClears() {
		Calculator calc = Robolectric.buildActivity(Calculator.class).setup().get();
		// The pending operation is worked out when the next operator comes: 2 + 3 x 4 = 20.
		assertEquals("5", press(calc, KeypadButton.TWO, KeypadButton.PLUS, KeypadButton.THREE, KeypadButton.MULTIPLY));
		assertEquals("20", press(calc, KeypadButton.FOUR, KeypadButton.CALCULATE));
		// A second operator right after the first replaces it: 8 + - 3 = 5.
		assertEquals("5", press(calc, KeypadButton.C, KeypadButton.EIGHT, KeypadButton.PLUS, KeypadButton.MINUS,
				KeypadButton.THREE, KeypadButton.CALCULATE));
		// A result carries into the next operation, and division keeps the fraction.
		assertEquals("2.5", press(calc, KeypadButton.DIV, KeypadButton.TWO, KeypadButton.CALCULATE));
		// Dividing by zero says so and clears, leaving no pending operation.
		assertEquals("0", press(calc, KeypadButton.DIV, KeypadButton.ZERO, KeypadButton.CALCULATE));
		assertEquals(calc.getString(R.string.caption_calc_divide_by_zero), ShadowToast.getTextOfLatestToast());
		// After the clear, nothing is pending, so 6 followed by equals just shows 6.
		assertEquals("6", press(calc, KeypadButton.SIX, KeypadButton.CALCULATE));
	}

	@Test
	public void addPaymentAmountIconPicksAValue() {
		// The payment type is passed as a string holding the DEBIT value.
		Intent intent = new Intent().putExtra(Utils.PAYMENT_TYPE_KEY, String.valueOf(Utils.DEBIT));
		AddPayment payment = Robolectric.buildActivity(AddPayment.class, intent).setup().get();
		EditText amount = payment.findViewById(R.id.amount);
		amount.setText("12.5");
		payment.findViewById(R.id.amount_icon).performClick();
		IntentForResult asked = shadowOf(payment).getNextStartedActivityForResult();
		assertEquals(Calculator.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(Utils.CALC_REQUEST, asked.requestCode);

		Calculator calc = Robolectric.buildActivity(Calculator.class, asked.intent).setup().get();
		// The amount already in the field is passed to the calculator and shown as its starting
		// entry.
		assertEquals("12.5", display(calc));
		// "Use" works out the pending operation before handing the value back.
		press(calc, KeypadButton.MULTIPLY, KeypadButton.ONE, KeypadButton.ZERO, KeypadButton.ZERO,
				KeypadButton.ZERO);
		calc.findViewById(R.id.calc_use).performClick();
		assertTrue(calc.isFinishing());
		assertEquals(Utils.CALC_RESPONSE, shadowOf(calc).getResultCode());
		Intent result = shadowOf(calc).getResultIntent();
		// The value comes back without a decimal part, and AddPayment writes it into the amount
		// field as it is.
		assertEquals("12500", result.getStringExtra(Utils.CALC_VALUE));

		shadowOf(payment).receiveResult(asked.intent, Utils.CALC_RESPONSE, result);
		assertEquals("12500", amount.getText().toString());
	}

	@Test
	public void searchToAmountIconGetsTheValueBackInItsField() {
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		search.findViewById(R.id.to_amount_icon).performClick();
		IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(Calculator.class.getName(), asked.intent.getComponent().getClassName());

		Calculator calc = Robolectric.buildActivity(Calculator.class, asked.intent).setup().get();
		press(calc, KeypadButton.SEVEN, KeypadButton.DECIMAL_SEP, KeypadButton.FIVE);
		calc.findViewById(R.id.calc_use).performClick();
		Intent result = shadowOf(calc).getResultIntent();
		// The CALC_TO_AMOUNT extra makes Search put the value in the "to" field and leave the
		// "from" field empty.
		assertTrue(result.hasExtra(Utils.CALC_TO_AMOUNT));

		// Passing the calculator's own result code keeps this test from depending on which code
		// Search expects.
		shadowOf(search).receiveResult(asked.intent, shadowOf(calc).getResultCode(), result);
		assertEquals("7.5", ((EditText) search.findViewById(R.id.to_amount)).getText().toString());
		assertEquals("", ((EditText) search.findViewById(R.id.from_amount)).getText().toString());
	}

	@Test
	public void currencyConverterResultBecomesTheEntry() {
		Calculator calc = Robolectric.buildActivity(Calculator.class).setup().get();
		press(calc, KeypadButton.TWO, KeypadButton.PLUS);
		calc.findViewById(R.id.calc_currency).performClick();
		IntentForResult asked = shadowOf(calc).getNextStartedActivityForResult();
		assertEquals(CurrencyConverter.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(Utils.CURRENCY_CONVERTER_REQUEST, asked.requestCode);
		// This extra is how the converter knows to return its value instead of only showing it.
		assertTrue(asked.intent.hasExtra(Utils.CURRENCY_CONVERTER_FROM_CALC));

		shadowOf(calc).receiveResult(asked.intent, Utils.CURRENCY_CONVERTER_RESPONSE,
				new Intent().putExtra(Utils.CURRENCY_CONVERTER_VALUE, "7.25"));
		// The received value replaces the entry while the pending "2 +" is kept, so equals gives 2
		// + 7.25 = 9.25.
		assertEquals("7.25", display(calc));
		assertEquals("9.25", press(calc, KeypadButton.CALCULATE));
	}

	/** Presses the keypad's buttons in turn and returns what the display shows. */
	static String press(Activity calc, KeypadButton... keys) {
		GridView keypad = calc.findViewById(R.id.calc_keypad);
		for (KeypadButton key : keys) {
			View button = null;
			for (int i = 0; i < keypad.getChildCount(); i++) {
				if (keypad.getChildAt(i).getTag() == key) {
					button = keypad.getChildAt(i);
				}
			}
			if (button == null) {
				throw new AssertionError("no " + key + " button on the keypad");
			}
			assertTrue(button.performClick());
		}
		return display(calc);
	}

	static String display(Activity calc) {
		return ((TextView) calc.findViewById(R.id.calc_display)).getText().toString();
	}
}
