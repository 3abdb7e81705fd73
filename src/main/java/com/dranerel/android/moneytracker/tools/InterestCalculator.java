package com.dranerel.android.moneytracker.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.Payment;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Computes the monthly payment and the total amount under flat or compound interest, as chosen in
 * the spinner.
 */
public class InterestCalculator extends Activity {
	
	EditText amountEditText;
	EditText interestEditText;
	EditText monthsEditText;
	Spinner interestTypeSpinner;
	Button calculate;
	private Resources resources;
	
	double MonthlyPayment=0;
	double TotalPayment=0;
	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.interest_calc);
		((TextView)findViewById(R.id.title)).setText(R.string.interest_calc);
		resources=getResources();
		amountEditText=(EditText)findViewById(R.id.amount);
		interestEditText=(EditText)findViewById(R.id.interest);
		monthsEditText=(EditText)findViewById(R.id.months);
		calculate=(Button)findViewById(R.id.calculate);
		interestTypeSpinner=(Spinner)findViewById(R.id.interest_type);
		// The spinner items are these localized strings; calculateInterest matches the selection
		// against the same resources, so they must stay identical.
		ArrayList<String> interestTypeArray=new ArrayList<String>();  
	    interestTypeArray.add(resources.getString(R.string.flat_interest));  
	    interestTypeArray.add(resources.getString(R.string.compound_interest));  
	    ArrayAdapter<String> interestTypeAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,interestTypeArray);  
	    interestTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    interestTypeSpinner.setAdapter(interestTypeAdapter);
		calculate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calculateInterest(getBaseContext());
			}
		});
		
		/*home icon returns to the main screen*/
		TextView homeIcon=(TextView)findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i=new Intent(getBaseContext(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
		});
	}
	
	/**
	 * Called when calculate button is clicked. Calculates compound interest or flat rate of interest,total interest
	 * and amount to be paid. Then shows a pop up with the result and shows result
	 * to user on Is the user wants to add the result as expense.
	 * @param context current context of the class
	 */
	void calculateInterest(final Context context){
		String interestType,amount,interest,months;
		interestType=interestTypeSpinner.getSelectedItem().toString();
		amount=amountEditText.getText().toString().trim();
		interest=interestEditText.getText().toString().trim();
		months=monthsEditText.getText().toString().trim();
		long amountV;
		int monthV;
		float interestV;
		if(amount.equals("")){
			Toast.makeText(context, R.string.empty_amount, Toast.LENGTH_SHORT).show();
		}else if(interest.equals("")){
			Toast.makeText(context, R.string.empty_interest, Toast.LENGTH_SHORT).show();
		}else if(months.equals("")){
			Toast.makeText(context, R.string.empty_month, Toast.LENGTH_SHORT).show();
		}else{
			try{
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
			if(monthV<=0){
				Toast.makeText(context, R.string.invalid_months, Toast.LENGTH_SHORT).show();
				return;
			}
			
			float p=amountV;
			float r=interestV;
			int n=monthV;
			// If neither label matches, MonthlyPayment and TotalPayment keep the values from the
			// previous calculation, which start at 0.
			if(interestType.equals(resources.getString(R.string.compound_interest))){
				double value=doCompoundCalculation(p,r,n);
				// The total is the monthly payment times the number of months.
				TotalPayment=monthV*value;
				MonthlyPayment=value;	
			}else if(interestType.equals(resources.getString(R.string.flat_interest))){
				double value=doFlatRateCalculation(p,r,n);
				TotalPayment=monthV*value;
				MonthlyPayment=value;
			}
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
			// Shows at most three decimals and drops trailing zeros; for example 88.3333 shows as
			// "88.333" and 1000.5 as "1000.5".
			DecimalFormat df=new DecimalFormat("###.###");
			title.setText(R.string.result);
			message.setText(resources.getString(R.string.monthly_payment)+" : "+df.format(MonthlyPayment)
					+"\n"+resources.getString(R.string.total_amount)+" : "+df.format(TotalPayment));
			yes.setText(getResources().getString(R.string.add_expenditure));
			no.setText(getResources().getString(R.string.close));
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getBaseContext(), AddPayment.class);
					i.putExtra(Utils.PAYMENT_TYPE_KEY, String.valueOf(Utils.DEBIT));
					// AddPayment receives the unrounded total, not the formatted value shown in
					// the dialog.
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
	
	/**
	 * Do compound interest calculation.
	 * @param p principal amount
	 * @param r yearly interest rate in percent
	 * @param n number of months
	 * @return monthly payment
	 */
	double doCompoundCalculation(float p,float r,int n){
		// Annuity payment P·i·(1+i)^n / ((1+i)^n − 1) with i = r/1200. For example, 1200 at 12%
		// over 12 months gives about 106.62. At 0 % the principal is split evenly.
		return r==0 ? (double)p/n : p*r*Math.pow(1+(r)/(1200),n)/(1200*(Math.pow(1+(r)/(1200),n)-1));
	}
	/**
	 * Do flat rate interest calculation
	 * @param p principal amount
	 * @param r yearly interest rate in percent
	 * @param n number of months
	 * @return monthly payment
	 */
	float doFlatRateCalculation(float p,float r, int n){
		// Interest is charged on the full principal for the whole term, then split evenly. For
		// example, 1200 at 10% over 12 months gives 1320 in total, or 110 a month.
		float ti=p*(1+(n*r)/1200);
		return ti/n;
	}
}
