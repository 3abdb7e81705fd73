package com.dranerel.android.moneytracker.tools.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.tools.CurrencyConverter;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Calculator with a display above a keypad. Started with the CALC_FROM_PAYMENT extra set to 1,
 * it starts from the optional "amount" extra and its "Use" button hands the value back with
 * result code 1889. Values in and out use '.' as the decimal separator and no grouping.
 */
public class Calculator extends Activity {

	TextView display;
	/**
	 * The number shown: the one being typed or the last result.
	 */
	String input = "0";
	/**
	 * Left side of the pending operation; only meaningful while pendingOperator is not null.
	 */
	BigDecimal operand = BigDecimal.ZERO;
	KeypadButton pendingOperator = null;
	/**
	 * True when the next digit starts a new number instead of extending the shown one.
	 */
	boolean startNewInput = true;
	boolean is_calc_call = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
		display = (TextView) findViewById(R.id.calc_display);

		Intent intent = getIntent();
		is_calc_call = intent.getIntExtra(Utils.CALC_FROM_PAYMENT, 0) == 1;
		if (intent.hasExtra(Payment.AMOUNT)) {
			setEntry(intent.getStringExtra(Payment.AMOUNT));
		}
		updateDisplay();

		GridView keypad = (GridView) findViewById(R.id.calc_keypad);
		KeypadAdapter adapter = new KeypadAdapter(this);
		// The listener must be set before the grid binds its buttons.
		adapter.setOnButtonClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processKey((KeypadButton) v.getTag());
			}
		});
		keypad.setAdapter(adapter);

		Button currency = (Button) findViewById(R.id.calc_currency);
		currency.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent converter = new Intent(Calculator.this, CurrencyConverter.class);
				converter.putExtra(Utils.CURRENCY_CONVERTER_FROM_CALC, 1);
				startActivityForResult(converter, Utils.CURRENCY_CONVERTER_REQUEST);
			}
		});

		Button use = (Button) findViewById(R.id.calc_use);
		if (is_calc_call) {
			use.setVisibility(View.VISIBLE);
			use.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					returnValue();
				}
			});
		}

		/*home icon returns to the main screen*/
		TextView homeIcon = (TextView) findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The converted amount becomes the current entry, so a pending operation uses it.
		if (requestCode == Utils.CURRENCY_CONVERTER_REQUEST
				&& resultCode == Utils.CURRENCY_CONVERTER_RESPONSE && data != null) {
			String value = data.getStringExtra(Utils.CURRENCY_CONVERTER_VALUE);
			if (value != null && value.length() > 0) {
				setEntry(value);
				updateDisplay();
			}
		}
	}

	void processKey(KeypadButton key) {
		switch (key) {
			case ZERO:
			case ONE:
			case TWO:
			case THREE:
			case FOUR:
			case FIVE:
			case SIX:
			case SEVEN:
			case EIGHT:
			case NINE:
				appendDigit(key.getText().toString());
				break;
			case DECIMAL_SEP:
				if (startNewInput) {
					input = "0.";
					startNewInput = false;
				} else if (input.indexOf('.') < 0) {
					input = input + ".";
				}
				break;
			case SIGN:
				toggleSign();
				break;
			case BACKSPACE:
				// Only a number being typed can be shortened; a result stays as it is.
				if (!startNewInput) {
					input = input.substring(0, input.length() - 1);
					if (input.length() == 0 || input.equals("-"))
						input = "0";
				}
				break;
			case CE:
				input = "0";
				startNewInput = true;
				break;
			case C:
				clear();
				break;
			case PLUS:
			case MINUS:
			case MULTIPLY:
			case DIV:
				setOperator(key);
				break;
			case CALCULATE:
				calculate();
				break;
			default:
				break;
		}
		updateDisplay();
	}

	void appendDigit(String digit) {
		if (startNewInput) {
			input = digit;
			startNewInput = false;
		} else if (input.equals("0")) {
			input = digit;
		} else if (input.equals("-0")) {
			input = "-" + digit;
		} else {
			input = input + digit;
		}
	}

	void toggleSign() {
		if (startNewInput) {
			// A result is negated as a whole and stays a result.
			input = format(toNumber(input).negate());
		} else if (input.startsWith("-")) {
			input = input.substring(1);
		} else {
			input = "-" + input;
		}
	}

	/**
	 * A second operator pressed right after the first only replaces it; otherwise the pending
	 * operation is worked out first, so 2 + 3 × shows 5.
	 */
	void setOperator(KeypadButton operator) {
		if (pendingOperator != null && !startNewInput) {
			BigDecimal result = evaluate();
			if (result == null)
				return;
			input = format(result);
		}
		operand = toNumber(input);
		pendingOperator = operator;
		startNewInput = true;
	}

	/**
	 * Works out the pending operation, if any, and shows the result.
	 * @return false when it failed (division by zero), after which the calculator is cleared
	 */
	boolean calculate() {
		if (pendingOperator == null) {
			input = format(toNumber(input));
		} else {
			BigDecimal result = evaluate();
			if (result == null)
				return false;
			input = format(result);
			pendingOperator = null;
		}
		startNewInput = true;
		return true;
	}

	/**
	 * @return operand (pending operator) shown number, or null after a division by zero, which
	 *         shows a message and clears the calculator
	 */
	BigDecimal evaluate() {
		BigDecimal value = toNumber(input);
		switch (pendingOperator) {
			case PLUS:
				return operand.add(value);
			case MINUS:
				return operand.subtract(value);
			case MULTIPLY:
				return operand.multiply(value);
			case DIV:
				if (value.signum() == 0) {
					Toast.makeText(getBaseContext(), R.string.caption_calc_divide_by_zero, Toast.LENGTH_SHORT).show();
					clear();
					return null;
				}
				return operand.divide(value, MathContext.DECIMAL64);
			default:
				return value;
		}
	}

	void clear() {
		input = "0";
		operand = BigDecimal.ZERO;
		pendingOperator = null;
		startNewInput = true;
	}

	/**
	 * Shows a value given from outside ('.' decimal) as the number being typed. Text that is not
	 * a number is ignored.
	 */
	void setEntry(String value) {
		try {
			input = format(new BigDecimal(value.trim()));
			startNewInput = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Works out any pending operation and returns the value to the caller with result code 1889.
	 * The caller's from_amount or to_amount extra goes back too, so it knows which field to fill.
	 */
	void returnValue() {
		if (!calculate()) {
			updateDisplay();
			return;
		}
		Intent result = new Intent();
		result.putExtra(Utils.CALC_VALUE, format(toNumber(input)));
		Intent intent = getIntent();
		if (intent.hasExtra(Utils.CALC_FROM_AMOUNT))
			result.putExtra(Utils.CALC_FROM_AMOUNT, intent.getIntExtra(Utils.CALC_FROM_AMOUNT, 1));
		if (intent.hasExtra(Utils.CALC_TO_AMOUNT))
			result.putExtra(Utils.CALC_TO_AMOUNT, intent.getIntExtra(Utils.CALC_TO_AMOUNT, 1));
		setResult(Utils.CALC_RESPONSE, result);
		finish();
	}

	void updateDisplay() {
		display.setText(input);
	}

	static BigDecimal toNumber(String text) {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Plain text with '.' and no trailing zeros; for example 12.50 gives "12.5".
	 */
	static String format(BigDecimal value) {
		if (value.signum() == 0)
			return "0";
		return value.stripTrailingZeros().toPlainString();
	}
}
