/*
 * Computes a fixed monthly loan instalment from a whole-number principal, a yearly percentage rate
 * and a month count, then offers to record the total as an expense. onCreate reuses the interest
 * calculator layout with its interest-type row hidden, and it wires the calculate button to
 * calculateEMI and the home icon back to the main screen. calculateEMI checks the three fields in
 * order and stores the monthly payment, total payment and total interest in fields. It then shows
 * these in a dialog whose add button passes TotalPayment to AddPayment as a debit.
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
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.Payment;

public class EMICalculator extends Activity {
	
	EditText amountEditText;
	EditText interestEditText;
	EditText monthsEditText;
	Spinner interestTypeSpinner;
	Button calculate;
	private Resources resources;
	
	/**
	 * These hold the last results. calculateEMI sets them before the dialog opens, and the
	 * dialog's add button reads TotalPayment when it is pressed.
	 */
	double MonthlyPayment=0;
	double TotalPayment=0;
	double TotalInterest=0;
	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_calc);
		((TextView)findViewById(R.id.title)).setText(R.string.emi_calc);
		resources=getResources();
		amountEditText=(EditText)findViewById(R.id.amount);
		interestEditText=(EditText)findViewById(R.id.interest);
		monthsEditText=(EditText)findViewById(R.id.months);
		((TableRow)findViewById(R.id.interest_type_row)).setVisibility(View.GONE);
		calculate=(Button)findViewById(R.id.calculate);
		calculate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calculateEMI(getBaseContext());
			}
		});
		/*home icon returns to the main screen*/
		TextView homeIcon=(TextView)findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i=new Intent(getBaseContext(), MainActivity.class);
				// Clearing the task leaves MainActivity as the only screen, and finish() ends this
				// one.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
		});
	}
	
	/**
	 * Called when calculate button is clicked. Calculates emi,total interest
	 * and amount to be paid. Then shows a pop up with the result and shows result
	 * to user on Is the user wants to add the result as expense.
	 * @param context current context of the class
	 */
	void calculateEMI(final Context context){
		String amount,interest,months;
		amount=amountEditText.getText().toString().trim();
		interest=interestEditText.getText().toString().trim();
		months=monthsEditText.getText().toString().trim();
		long amountV;
		int monthV;
		float interestV;
		// Empty checks run before any parsing, so only the first blank field found gets its
		// message.
		if(amount.equals("")){
			Toast.makeText(context, R.string.empty_amount, Toast.LENGTH_SHORT).show();
		}else if(interest.equals("")){
			Toast.makeText(context, R.string.empty_interest, Toast.LENGTH_SHORT).show();
		}else if(months.equals("")){
			Toast.makeText(context, R.string.empty_month, Toast.LENGTH_SHORT).show();
		}else{
			try{
				// Long.parseLong accepts only whole numbers, so an amount such as "1000.50" is
				// reported as invalid. Zero and negative amounts are rejected below.
				amountV=Long.parseLong(amount);
			}catch(NumberFormatException e){
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
				return;
			}
			if(amountV<1){
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				interestV=Float.parseFloat(interest);
			}catch(NumberFormatException e){
				Toast.makeText(context, R.string.invalid_interest, Toast.LENGTH_SHORT).show();
				return;
			}
			// Zero interest is allowed and is handled by the even-split branch of the formula.
			if(interestV<0){
				Toast.makeText(context, R.string.invalid_interest, Toast.LENGTH_SHORT).show();
				return;
			}
			try{
				monthV=Integer.parseInt(months);
			}catch(NumberFormatException e){
				Toast.makeText(context, R.string.invalid_months, Toast.LENGTH_SHORT).show();
				return;
			}
			// Requiring at least one month keeps n from being zero in the divisions below.
			if(monthV<=0){
				Toast.makeText(context, R.string.invalid_months, Toast.LENGTH_SHORT).show();
				return;
			}
			
			float p=amountV;
			float r=interestV;
			int n=monthV;
			// monthly rate is the yearly percentage divided by 1200; at 0 % the principal is split evenly
			double value=r==0 ? (double)p/n : p*r/1200f*((1/(1-1/(Math.pow(1+r/1200f,n)))));
			MonthlyPayment=value;
			TotalPayment=monthV*value;
			// For the example above, the total payment is about 1279.42 and the total interest
			// about 79.42.
			TotalInterest=(value*monthV)-amountV;
			/*pop up Initialize and Settings */
			final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);					
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);
			TextView title = (TextView) dialog
					.findViewById(R.id.title);
			TextView message = (TextView) dialog
					.findViewById(R.id.tvmessagedialogtext);						
			Button yes = (Button) dialog
					.findViewById(R.id.bmessageDialogYes);
			Button no = (Button) dialog
					.findViewById(R.id.bmessageDialogNo);
			title.setText(R.string.result);
			message.setText(resources.getString(R.string.monthly_payment)+" : "+MonthlyPayment
					+"\n"+resources.getString(R.string.total_interest)+" : "+TotalInterest
					+"\n"+resources.getString(R.string.total_amount)+" : "+TotalPayment);
			yes.setText(getResources().getString(R.string.add_expenditure));
			no.setText(getResources().getString(R.string.close));
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getBaseContext(), AddPayment.class);
					i.putExtra(Utils.PAYMENT_TYPE_KEY, String.valueOf(Utils.DEBIT));
					// The total is sent as a string extra under the payment amount key, with the
					// payment type set to debit.
					i.putExtra(Payment.AMOUNT, String.valueOf(TotalPayment));
					startActivity(i);
					dialog.dismiss();
				}
			});
			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
}
