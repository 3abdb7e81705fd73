/*
 * Shows a grid of eight tool entries and starts the matching activity when one is tapped, while
 * the home label returns to MainActivity and closes this screen. The grid is filled from two
 * parallel lists of string and drawable resource ids, and the click handler's switch relies on the
 * same order, so all three must change together. Separately, loadData reads a CSV asset and
 * inserts one payment per row through the content resolver, looking up each row's category and
 * finding or creating its contact first.
 */
package com.dranerel.android.moneytracker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.adapter.ToolsGridListAdapter;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.tools.CurrencyConverter;
import com.dranerel.android.moneytracker.tools.EMICalculator;
import com.dranerel.android.moneytracker.tools.InterestCalculator;
import com.dranerel.android.moneytracker.tools.LocationFinder;
import com.dranerel.android.moneytracker.tools.TaxCalculator;
import com.dranerel.android.moneytracker.tools.TipCalculator;
import com.dranerel.android.moneytracker.tools.calc.Calculator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Tools extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.tools);
	    
	    TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.tools);
        
        // Names and icons pair by index: entry i of each list forms grid cell i, and cell i is
        // also the position handled by the switch below, so adding a tool means appending to both
        // lists and adding a case.
        ArrayList<Integer> toolsNameList = new ArrayList<Integer>();
        ArrayList<Integer> toolsIconList = new ArrayList<Integer>();
        
        toolsNameList.add(R.string.calc);
        toolsNameList.add(R.string.tip_calc);
        toolsNameList.add(R.string.interest_calc);
        toolsNameList.add(R.string.tax_calc);
        toolsNameList.add(R.string.emi_calc);
        toolsNameList.add(R.string.currency_converter);
        toolsNameList.add(R.string.atm_finder);
        toolsNameList.add(R.string.bank_finder);
        
        toolsIconList.add(R.drawable.calc_icon);
        toolsIconList.add(R.drawable.tip_icon);
        toolsIconList.add(R.drawable.interest_icon);
        toolsIconList.add(R.drawable.tax_icon);
        toolsIconList.add(R.drawable.emi_icon);
        toolsIconList.add(R.drawable.currency_converter);
        toolsIconList.add(R.drawable.atm_icon);
        toolsIconList.add(R.drawable.bank_icon);
            
        GridView categoryGrid = (GridView)findViewById(R.id.gridview);
        categoryGrid.setAdapter(new ToolsGridListAdapter(Tools.this, toolsNameList, toolsIconList));
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				Intent intent; 
				// Position is the cell index from the adapter; for example tapping the seventh
				// cell gives 6, which opens LocationFinder with "atm" as the extra. Positions
				// above 7 fall to default and do nothing.
				switch(position) {
					case 0:
						intent = new Intent(getBaseContext(), Calculator.class);
				        startActivity(intent);
						break;
					case 1:
						intent = new Intent(getBaseContext(), TipCalculator.class);
				        startActivity(intent);
						break;
					case 2:
						intent = new Intent(getBaseContext(), InterestCalculator.class);
				        startActivity(intent);
						break;
					case 3:
						intent = new Intent(getBaseContext(), TaxCalculator.class);
				        startActivity(intent);
						break;
					case 4:
						intent = new Intent(getBaseContext(), EMICalculator.class);
				        startActivity(intent);
						break;
					case 5:
						intent = new Intent(getBaseContext(), CurrencyConverter.class);
				        startActivity(intent);
						break;
					case 6:
						intent = new Intent(getBaseContext(), LocationFinder.class);
						intent.putExtra(Utils.LOCATION_INTENT_PARAMETER, "atm");
						startActivity(intent);
						break;
					case 7:
						intent = new Intent(getBaseContext(), LocationFinder.class);
						intent.putExtra(Utils.LOCATION_INTENT_PARAMETER, "bank");
						startActivity(intent);
						break;
					default:
						break;
				}
			}
		});
        
        TextView homeIcon = (TextView)findViewById(R.id.home);
        homeIcon.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent intent = new Intent(getBaseContext(), MainActivity.class);
        		// These flags start MainActivity as the root of a fresh task, clearing what sits
        		// above it, and finish() then removes this screen as well.
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
        		
        		finish();
        	}
        });
	}//onCreate
	
	protected void onResume(){
		super.onResume();
		// Running onCreate again on each resume re-inflates the layout and rebuilds the grid,
		// adapter and listeners, passing no saved state.
		onCreate(null);
		
	}//onResume
	
	/**
	 * Imports the bundled sample.csv asset. Fields read per row: 1 type, 2 category, 3 contact, 4
	 * amount, 5 date, 6 mode, 7 status, 9 reference, 10 description; fields 0 and 8 are not read.
	 * Rows need at least six fields and a numeric date, since only the later fields have
	 * fallbacks; otherwise the runtime exception leaves this method and the finally block still
	 * closes the reader.
	 */
	void loadData () {
		Resources res = getResources();
		BufferedReader reader = null;
		// TAG is the offset added to every field index; at 0 the indexes are used as written.
		final int TAG = 0;
		try {
			reader =new BufferedReader(new InputStreamReader(getAssets().open("sample.csv"), "UTF-8")); 

			// the first line is the header, skip it and read until end of file
			String mLine = reader.readLine();
			// The loop reads the next line at its top, so the header read above is dropped; a null
			// line hits continue and the loop condition then ends it, and an empty line is
			// skipped.
			while (mLine != null) {
				mLine = reader.readLine();
				if(mLine == null || mLine.length() == 0 )
					continue;
				// A plain comma split, so a field that itself holds a comma shifts every later
				// index.
				String[] data = mLine.split(",");
				// Any type text other than "expense", case ignored, is stored as credit.
				int type = Utils.CREDIT;
				if(data[1].equalsIgnoreCase("expense")){
					type = Utils.DEBIT;
				}
				String dateValue; 
				int day, month, year;
				DateSerializer paymentDate, today = new DateSerializer();
				 // catId is declared per row, so it restarts at 0; it first holds the category id
				 // and is later reused for the contact id, so the category value must be put
				 // before the contact lookup.
				 long catId = 0, created_date;
				String where;
				String contact_name;
				Cursor catCursor = null;
				Cursor contactCursor = null;
				ContentValues values = new ContentValues(); 
				 values.put(Payment.TYPE, type);
				 
				 //Account ID 
				 values.put(Payment.ACCOUNT_ID, "1");
				 
				 //Category ID
				if (true) {
					where = Category.CATERGORY_NAME + " LIKE ?";
					catCursor=managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION,
								where, new String[] { data[TAG+2] }, Category.DEFAULT_SORT_ORDER);
					// The name is bound as a LIKE pattern, so % or _ in it act as wildcards. With
					// no match catId stays 0, the value UncategorizedList lists as uncategorized.
					if( catCursor.getCount() > 0 ) {
						catCursor.moveToFirst();  
						catId = catCursor.getLong(catCursor.getColumnIndex("_id"));
					}
					 values.put(Payment.CATERGORY_ID, catId);
				 }
				
				 
			 /**
				 * Name
				 * Contact id
				 */
				if (true) {
					where = "";
					contact_name = data[TAG+3].trim();
					// A blank contact field is stored under the name "Unknown".
					if( contact_name.length() == 0) 
						contact_name = "Unknown";
					// Single quotes are doubled because the name is written into the SQL text
					// rather than bound; for example it's becomes it''s.
					String tempName = contact_name.replaceAll("'", "''");
					where = Contact.CONTACT_NAME + " LIKE '" + tempName +"'";
					contactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION,
						where, null, Contact.DEFAULT_SORT_ORDER );
					if( contactCursor.getCount() > 0 ) {
						contactCursor.moveToFirst();
						catId = contactCursor.getLong(contactCursor.getColumnIndex("_id"));
						// The stored name replaces the CSV text, so the payment carries the name
						// as the contact row holds it.
						contact_name = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME)); 
					} else {
						// No match: insert a contact, then run the same query again to read the id
						// of the new row.
						ContentValues cv = new ContentValues();
						cv.put(Contact.CONTACT_NAME, contact_name); 
						getContentResolver().insert(Contact.CONTENT_URI, cv);
						contactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION,
								where, null, Contact.DEFAULT_SORT_ORDER);
						contactCursor.moveToFirst(); 
						catId = contactCursor.getLong(contactCursor.getColumnIndex("_id"));
					}
					values.put(Payment.CONTACT_ID, catId);
					values.put(Payment.CONTACT_NAME, contact_name);
				}
				
				 //Amount
				String amountStr = data[TAG+4].trim();
				// A blank amount is saved as "0"; the amount is stored as text, not parsed here.
				if( amountStr.trim().equals(""))
					amountStr = "0";
				try {
				 	values.put(Payment.AMOUNT, amountStr);
				 } catch (Exception e) {
					 
				 }//catch
				 	
				 /**
					 * Payment mode
					 */
				if(true){
					String modeValue = "Cash";
					try {
						// A row that ends before the mode column throws here and keeps "Cash".
						modeValue = data[TAG+6].trim();
					} catch (Exception e) {
						
					}
					if( modeValue.length() == 0 ) modeValue = "Cash";
					// Modes are compared with the app's string resources exactly, case included,
					// so the CSV must use the text of the current locale; anything unmatched is
					// saved as cash.
					if(modeValue.equals(res.getString(R.string.cash))){
						values.put(Payment.PAYMENT_MODE,Utils.PAYMENT_MODE_CASH);
					}else if (modeValue.equals(res.getString(R.string.credit_card))) {
						values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
					} else if (modeValue.equals(res.getString(R.string.debit_card))) {
						values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
					} else if (modeValue.equals(res.getString(R.string.cheque))) {
						values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
					} else if (modeValue.equals(res.getString(R.string.online_transfer))) {
						values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
					} else {
						values.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
					}//else
				}
				/**
				 * Status
				 */
				if(true) {
					String statusStr = "Cleared";
					try {
						// The status is compared untrimmed; text that matches no status resource,
						// spaces included, is stored as cleared.
						statusStr = data[TAG+7];
					} catch (Exception e) {
						
					}
					if(statusStr.equals(res.getString(R.string.cleared_status))) {
						values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
					} else if (statusStr.equals(res.getString(R.string.uncleared_status))) {
						values.put(Payment.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
					} else if (statusStr.equals(res.getString(R.string.reconciled_status))) {
						values.put(Payment.STATUS, Utils.PAYMENT_STATUS_RECONCILED);
					} else if(statusStr.equals(res.getString(R.string.void_status))){
						values.put(Payment.STATUS, Utils.PAYMENT_STATUS_VOID);
					} else {
						values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
					}//else
				}//if(true)
				
				/**
				 * Date
				 */
				if(true) {
					dateValue = data[TAG+5].trim();
					String[] dateVals = dateValue.split("/");
					 // The date is day/month/year; the month is made zero-based, so a month field
					 // of 3 is passed as 2.
					 day	= Integer.parseInt(dateVals[0]);
					 month = Integer.parseInt(dateVals[1]) - 1;
					 year 	= Integer.parseInt(dateVals[2]);
					 
					 paymentDate = new DateSerializer(year, month, day, 0, 0);
					 values.put(Payment.PAYMENT_DATE, paymentDate.getSerializedDate());
				}
				
				/**
				 * Reference Number
				 */
				try {
					// Missing reference or description columns are stored as empty strings.
					values.put(Payment.REFERENCE_NUMBER, data[TAG+9].trim());
				} catch (Exception e) {
					values.put(Payment.REFERENCE_NUMBER, "");
				}
				
				/**
				 * Description
				 */
				try {
					values.put(Payment.DESCRIPTION, data[TAG+10].trim());
				} catch (Exception e) {
					values.put(Payment.DESCRIPTION, "");
				}
				// Uses the DateSerializer built with no arguments at the start of this row.
				created_date = today.getSerializedDate();
				
				values.put(Payment.CREATED_DATE, created_date);
				
				getContentResolver().insert(Payment.CONTENT_URI, values);
				Log.i("TAG", amountStr);
				// Closed by hand here, so the activity must stop managing them: it would requery
				// them when the screen is shown again.
				if (catCursor != null) {
					stopManagingCursor(catCursor);
					catCursor.close(); 
				}
				if( contactCursor != null) {
					stopManagingCursor(contactCursor);
					contactCursor.close();
				}
			} //while
			
		} catch(IOException e) {
			// An unreadable asset shows "Import failed" and returns before the "Done" toast; rows
			// already inserted stay.
			Toast.makeText(getBaseContext(), "Import failed", Toast.LENGTH_LONG).show();
			return;
		} finally {
			if (reader != null) {
					 try {
						 // A failure while closing is ignored so it cannot replace the result of
						 // the import.
						 reader.close();
		             } catch (IOException e) {
		            	 
		             }
		     }
		}
		// "Done" is shown only when the asset was read to its end.
		Toast.makeText(getBaseContext(), "Done", Toast.LENGTH_LONG).show();
	}	
}//Tools
