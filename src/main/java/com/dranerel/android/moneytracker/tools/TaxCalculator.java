/*
 * Turns the shared tip-calculator layout into a tax calculator by hiding the persons input and its
 * label and relabelling the rate field. Pressing calculate runs calculateTax, which checks the
 * amount and percentage, computes the tax and the total with tax, and shows both in a dialog. The
 * dialog's add button opens AddPayment as a debit prefilled with the total, and the home link
 * returns to MainActivity with the task cleared. The results are kept in fields, so the dialog's
 * listener reads the values from the latest calculation.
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

/*
 * This is the Tax calculator 
 */
public class TaxCalculator extends Activity {
    EditText persons, taxPercentage, amount;
	TextView personTextView, taxTextView;
    Button calculate;
    /**
     * Text of the last computed tax and total; they start as "0" and are replaced on each
     * successful calculation.
     */
    String taxAmount = "0";
    String total_cost = "0";
    Resources resources;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tip_calc);
        TextView title = (TextView) findViewById(R.id.title);
    	title.setText( R.string.tax_calc );
        
        resources = getResources();
        persons = (EditText) findViewById(R.id.persons);
        taxPercentage = (EditText) findViewById(R.id.tip_rate);
        amount = (EditText) findViewById(R.id.amount);
        calculate = (Button) findViewById(R.id.calculate);
        personTextView = (TextView) findViewById(R.id.person_textview);
        taxTextView = (TextView) findViewById(R.id.tip_textview);
        taxTextView.setText( R.string.tax_rate );
        // Tax is not split between people, so the persons field and its label from the shared
        // layout are hidden.
        persons.setVisibility( View.GONE);
        personTextView.setVisibility( View.GONE);
        
        calculate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	calculateTax(getBaseContext());
            }
        });
        
        TextView homeIcon = (TextView)findViewById(R.id.home);
        homeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				// Clearing the task and the top leaves MainActivity as the only screen on the back
				// stack, and finish also ends this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});

    }

    /**
     * Runs the checks in a fixed order (empty amount, empty rate, amount parse, amount below 1,
     * rate parse, negative rate) and returns after the first failure with a toast, so no dialog
     * appears and the earlier results stay unchanged.
     */
    void calculateTax(Context context) {
        float fTaxPercentage, taxAuxAmount;
        float totalAux = 0f;
        final Dialog dialog;
        long lAmount;

        String sTaxPercentage = taxPercentage.getText().toString().trim();
        String sAmount = amount.getText().toString().trim();

        // Empty fields are checked before parsing so they get their own message instead of the
        // invalid-value one.
        if (sAmount.equals("")) {
            Toast.makeText(context, R.string.empty_amount, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        else if (sTaxPercentage.equals("")) {
            Toast.makeText(context, R.string.empty_taxPercentage,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // The amount must be a whole number: "12.50" fails the parse and shows the
            // invalid-amount toast.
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
            fTaxPercentage = Float.parseFloat(sTaxPercentage);
        } catch (NumberFormatException e) {
            Toast.makeText(context, R.string.invalid_taxPercentage, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // A rate of 0 passes, which gives a tax of 0 and a total equal to the amount.
        if (fTaxPercentage < 0) {
            Toast.makeText(context, R.string.invalid_taxPercentage, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // The total is computed from the rate before taxAuxAmount is overwritten with the tax. For
        // example, 10 on 250 gives a rate of 0.1, a total of 0.1 * 250 + 250 = 275.0 and a tax of
        // 25.0.
        taxAuxAmount = fTaxPercentage;
        taxAuxAmount = taxAuxAmount / 100;
        totalAux = taxAuxAmount * lAmount + lAmount;
        taxAuxAmount = taxAuxAmount * lAmount;

        // String.valueOf on a float keeps its default form, so the result shows as "25.0" rather
        // than as a currency amount.
        taxAmount = String.valueOf(taxAuxAmount);
        total_cost = String.valueOf(totalAux);

        dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView message = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
        Button yes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        Button no = (Button) dialog.findViewById(R.id.bmessageDialogNo);

        title.setText( R.string.result );
        message.setText( resources.getString(R.string.tax_amount) + " : " + taxAmount + "\n"
        		+ resources.getString(R.string.total_amount) + " : " + total_cost);
        yes.setText( getResources().getString(R.string.add_expenditure ) );
        no.setText( getResources().getString(R.string.close ) );
        
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddPayment.class);
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, ( Utils.DEBIT ) + "");
				// The total with tax is sent as text under the payment amount key, not the tax
				// alone.
				intent.putExtra(Payment.AMOUNT, total_cost);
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

    /***
     * This function converts the result of the operation to a String with format
     * @param p
     * @return float as a string with format
     */
     String fmtPrice(float p) { 
         double slop = .5; 
         double tp = p - Math.floor(p); 
         String ps = "";

         tp = tp*100 + slop; 
         if (tp >= 100) { 
             tp = 0; 
             p += 1; 
         } 

         ps = "$" + (long)Math.floor(p)+"."; 
         ps = ps + (int)Math.floor(tp/10); 
         ps = ps + (int)Math.floor(tp%10); 
         return ps; 
     }
	
	
}
