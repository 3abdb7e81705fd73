/*
 * Computes a tip, the total with the tip and the share for each person from an amount, a tip
 * percentage and a person count, then shows them in a dialog. The calculate button runs
 * calculateTip, which checks the inputs, stores the three results in fields and builds the dialog.
 * The dialog's add button opens AddPayment as a debit prefilled with the per-person share, and the
 * home link returns to MainActivity with the task cleared.
 */
package com.dranerel.android.moneytracker.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.Payment;

/**
 * This is the tip calculator;
 */
public class TipCalculator extends Activity {
	EditText persons, tipPercentage, amount;
	Button calculate;
	/**
	 * Results of the last calculation; the dialog text and the add-expenditure listener read them
	 * from here.
	 */
	float tipResult = 0f;
	float totalResult = 0f;
	float totalEachResult = 0f;
	Resources resources;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tip_calc);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.tip_calc);

		resources = getResources();

		persons = (EditText) findViewById(R.id.persons);
		tipPercentage = (EditText) findViewById(R.id.tip_rate);
		amount = (EditText) findViewById(R.id.amount);
		calculate = (Button) findViewById(R.id.calculate);
		// Starts with one person, so the per-person share equals the total unless the user changes
		// it.
		persons.setText("1");
		calculate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calculateTip(getBaseContext());
			}
		});

		TextView homeIcon = (TextView) findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the task and the top leaves MainActivity as the only screen on the back
				// stack, and finish also ends this one.
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Checks the amount, then the tip rate, then the person count. It stops at the first failure
	 * with a toast, so the fields keep their previous results and no dialog opens.
	 */
	void calculateTip(Context context) {
		float fTipPercentage, fAmount;
		int iPersonCount;
		long lAmount;

		String sTipPercentage = tipPercentage.getText().toString().trim();
		String sAmount = amount.getText().toString().trim();
		String sPersons = persons.getText().toString().trim();

		if (sAmount.equals("")) {
			Toast.makeText(context, R.string.empty_amount, Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (sTipPercentage.equals("")) {
			Toast.makeText(context, R.string.empty_tipPercentage,
					Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			// Only whole amounts parse: a decimal entry such as "9.99" is reported as an invalid
			// amount.
			lAmount = Long.parseLong(sAmount);
		} catch (NumberFormatException e) {
			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (lAmount < 1) {
			Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		try {
			fTipPercentage = Float.parseFloat(sTipPercentage);
		} catch (NumberFormatException e) {
			Toast.makeText(context, R.string.invalid_tipPercentage,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (fTipPercentage < 0) {
			Toast.makeText(context, R.string.invalid_tipPercentage,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// A count of zero or below is raised to 1, so the division below never divides by zero. An
		// empty or non-numeric count fails the parse and shows the invalid-persons toast.
		try {
			iPersonCount = Integer.parseInt(sPersons);
			if (iPersonCount == 0)
				iPersonCount = 1;
			if (iPersonCount < 1)
				iPersonCount = 1;
		} catch (NumberFormatException e) {
			Toast.makeText(context, R.string.invalid_persons,
					Toast.LENGTH_SHORT).show();
			return;
		}
		fAmount = lAmount;
		// For example, a 15 percent tip on 200 gives 0.15 * 200 = 30.0, a total of 230.0, and
		// 115.0 each for 2 persons.
		tipResult = fTipPercentage / 100 * fAmount;
		totalResult = tipResult + fAmount;
		totalEachResult = totalResult / iPersonCount;
		
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView message = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
        Button yes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        Button no = (Button) dialog.findViewById(R.id.bmessageDialogNo);
        
        title.setText( R.string.result );
        message.setText( resources.getString(R.string.tip_amount) + " : " + tipResult + "\n"
        		+ resources.getString(R.string.total_amount) + " : " + totalResult + "\n"
        		+ resources.getString(R.string.amount_per_person) + " : " + totalEachResult);
        yes.setText( getResources().getString(R.string.add_expenditure ) );
        no.setText( getResources().getString(R.string.close ) );
        
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddPayment.class);
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, ( Utils.DEBIT ) + "");
				// The per-person share, not the whole total, is sent as text under the payment
				// amount key.
				intent.putExtra(Payment.AMOUNT, totalEachResult + "");
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		dialog.dismiss();
            }
        });
		dialog.show();
	}
}
