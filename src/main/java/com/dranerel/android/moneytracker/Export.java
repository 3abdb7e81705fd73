/*
 * An activity that lists export formats in a grid and writes the payment rows, optionally narrowed
 * by a "where" extra, to a CSV or HTML file. onCreate runs one payment query into the cursor
 * field, and the grid click handler hands that cursor to exportCSV or exportHTML. Each export
 * builds id-to-name maps for accounts and categories, walks the payments from the first row, turns
 * type, mode and status codes into localized labels, and sums revenue and expenditure. It then
 * passes the whole text to Utils.SaveToFile under fileName plus an extension. When a filter was
 * given, the activity finishes after an export.
 */
package com.dranerel.android.moneytracker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.adapter.GridListAdapter;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;

import java.util.ArrayList;
import java.util.HashMap;

public class Export extends Activity {

	 /**
	  * Base name of the saved file: the app name by default, replaced by the "title" extra when
	  * the screen is opened with a filter.
	  */
	 String fileName = "";
	 Resources resources;
	 /**
	  * True only when the intent carries a "where" extra; the click handler then closes the screen
	  * after exporting.
	  */
	 boolean hasWhereCondition = false;
	 /**
	  * Payment rows read by both export methods; it is queried once in onCreate and reused on
	  * every click.
	  */
	 Cursor cursor;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);

		Intent intent = getIntent();
		resources = getResources();
		fileName = resources.getString(R.string.app_name);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.export);

		// names and images are parallel lists, so entry i of each fills grid cell i: position 0 is
		// CSV and position 1 is HTML.
		ArrayList<Integer> names = new ArrayList<Integer>();
		ArrayList<Integer> images = new ArrayList<Integer>();
		names.add(R.string.export_csv);
		names.add(R.string.export_html);
		images.add(R.drawable.csv_icon);
		images.add(R.drawable.html_icon);

		// Every column the export methods read by name must be listed here, because getColumnIndex
		// returns -1 for a column missing from the projection.
		String[] PAYMENT_PROJ = new String[] {
				"_id",
				Payment.TYPE,
				Payment.ACCOUNT_ID,
				Payment.CATERGORY_ID,
				Payment.CONTACT_ID,
				Payment.CONTACT_NAME,
				Payment.AMOUNT,
				Payment.PAYMENT_MODE,
				Payment.REFERENCE_NUMBER,
				Payment.BILL_IMAGE,
				Payment.DESCRIPTION,
				Payment.STATUS,
				Payment.PAYMENT_DATE,
				Payment.SOURCE_ACCOUNT_ID,
				Payment.DESTINATION_ACCOUNT_ID
		};

		// A null selection makes the query return every payment.
		String where = null;
		if (intent.hasExtra("where")) {
			where = intent.getStringExtra("where");
			// The same "title" extra is used for the heading and, on the next line, for the file
			// name.
			title.setText(resources.getString(R.string.export)+" "+ intent.getStringExtra("title"));
			fileName = intent.getStringExtra("title");
			hasWhereCondition = true;
		}
		// The provider's default sort order decides the row order in the exported file.
		cursor = managedQuery(Payment.CONTENT_URI, PAYMENT_PROJ, where, null,
				Payment.DEFAULT_SORT_ORDER);

		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new GridListAdapter(this, names, images));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// The toast is shown before the export runs, since the export blocks the click
				// until the file is written.
				Toast.makeText(getBaseContext(), R.string.reading_data,Toast.LENGTH_LONG).show();
				// position matches the index in the names list built above.
				switch(position){
				case 0:
					exportCSV(cursor);
					// In filtered mode the activity closes after the export, so control returns to
					// the screen that opened it.
					if(hasWhereCondition)
						finish();
					break;
				case 1:
					exportHTML(cursor);
					if(hasWhereCondition)
						finish();
					break;
				case 2:
					exportPDF(cursor);
					if(hasWhereCondition)
						finish();
					break;
				}

			}
		});

		TextView homeIcon = (TextView) findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				// NEW_TASK together with CLEAR_TASK empties the current task, so MainActivity
				// starts as the only screen and Back does not return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Method to Export data as CSV file
	 */
	void exportCSV(Cursor cursor){
	
		// Lookup tables from id to display name, filled once per export so each payment row needs
		// no extra query.
		HashMap<Long, String> accounts = new HashMap<Long, String>();
		HashMap<Long, String> categories = new HashMap<Long, String>();

		String fileContent = "";
		Cursor allAccountsCursor = managedQuery(Account.CONTENT_URI,
				AccountsList.PROJECTION, null, null, Account.DEFAULT_SORT_ORDER);

		// The loop is bounded by getCount, so an empty cursor is never read after this move.
		allAccountsCursor.moveToFirst();
		for (int i = 0; i < allAccountsCursor.getCount(); i++){
			long accId = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
			String typeName = allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME));
			accounts.put(accId, typeName);
			allAccountsCursor.moveToNext();
		}
		// Managed cursors stay open: the activity requeries them when the screen is shown again
		// and closes them itself.

		Cursor allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);

		allCategoriesCursor.moveToFirst();

		for (int i = 0; i < allCategoriesCursor.getCount(); i++)
		{
			long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
			String typeName = allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME));
			categories.put(catId, typeName);
			allCategoriesCursor.moveToNext();
		}

		// The header has ten columns in the same order as each data row; the payment type column
		// uses the fixed text "PaymentType" rather than a string resource.
		fileContent += resources.getString(R.string.accounts)+','+"PaymentType"+','+resources.getString(R.string.category)+','+resources.getString(R.string.contact)+','+resources.getString(R.string.amount)+','+resources.getString(R.string.date)+','+resources.getString(R.string.mode)+','+resources.getString(R.string.status)+','+resources.getString(R.string.reference_no)+','+resources.getString(R.string.description)+'\n';
		// Totals are kept as raw doubles and formatted as currency only when written at the end.
		double revenue=0, expenditure=0;

		// With no matching payments, no file is written and a short toast is shown instead.
		if(cursor.getCount()>0){
			// The shared cursor may have been left at its end by an earlier export, so it is reset
			// before reading.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {

				//Get Type of payment
				String paymentType = "";
				// A type code other than the three checked leaves the label empty.
				int paymentRevenueOrExpenditure = cursor.getInt(cursor.getColumnIndex(Payment.TYPE));
				if (paymentRevenueOrExpenditure == Utils.CREDIT) {
					paymentType = resources.getString(R.string.revenue);
				} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
					paymentType = resources.getString(R.string.expenditure);
				} else if (paymentRevenueOrExpenditure == Utils.ACCOUNT_TRANSFER) {
					paymentType = resources.getString(R.string.account_transfer);
				}

				//Get Account Name
				long accountId = cursor.getLong(cursor.getColumnIndex(Payment.ACCOUNT_ID));
				String accountName = accounts.get(accountId);

				//Get Category name
				long categoryId = cursor.getLong(cursor.getColumnIndex(Payment.CATERGORY_ID));
				// A category id with no entry in the map is written as an empty field.
				String categoryName = categories.get(categoryId);
				if (categoryName == null) {
					categoryName = "";
				}

				//Get Contact
				String contactName = cursor.getString(cursor.getColumnIndex(Payment.CONTACT_NAME));

				//get the amount
				double amount = cursor.getDouble(cursor.getColumnIndex(Payment.AMOUNT));
				// The double goes to the formatter as text, so an amount of 12.5 is passed as
				// "12.5".
				String amountString =  Preferences.getFormattedCurrency(getBaseContext(), String.valueOf(amount));

				//get the payment mode
				String paymentMode = "";
				int mode = cursor.getInt(cursor.getColumnIndex(Payment.PAYMENT_MODE));
				if (mode == Utils.PAYMENT_MODE_CASH) {
					paymentMode = resources.getString(R.string.cash);
				} else if (mode == Utils.PAYMENT_MODE_CREDIT_CARD) {
					paymentMode = resources.getString(R.string.credit_card);
				} else if (mode == Utils.PAYMENT_MODE_DEBIT_CARD) {
					paymentMode = resources.getString(R.string.debit_card);
				} else if (mode == Utils.PAYMENT_MODE_CHEQUE) {
					paymentMode = resources.getString(R.string.cheque);
				} else if (mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
					paymentMode = resources.getString(R.string.online_transfer);
				}

				// get the payment status
				String paymentStatus = "";
				int status = cursor.getInt(cursor.getColumnIndex(Payment.STATUS));
				if (status == Utils.PAYMENT_STATUS_CLEARED) {
					paymentStatus = resources.getString(R.string.cleared_status);
				} else if (status == Utils.PAYMENT_STATUS_UNCLEARED) {
					paymentStatus = resources.getString(R.string.uncleared_status);
				} else if (status == Utils.PAYMENT_STATUS_RECONCILED) {
					paymentStatus = resources.getString(R.string.reconciled_status);
				} else if (status == Utils.PAYMENT_STATUS_VOID) {
					paymentStatus = resources.getString(R.string.void_status);
				}

				// load reference number
				String refNo = cursor.getString(cursor.getColumnIndex(Payment.REFERENCE_NUMBER));

				// description
				String desc = cursor.getString(cursor.getColumnIndex(Payment.DESCRIPTION));

				// create formatted date
				long time = cursor.getLong(cursor.getColumnIndex(Payment.PAYMENT_DATE));
				DateSerializer dateSerializer = new DateSerializer(time);
				int year = dateSerializer.getYear();
				int month = dateSerializer.getMonth();
				int day = dateSerializer.getDay();
				// The month from DateSerializer is raised by one before formatting, so a getMonth
				// of 0 is passed as 1.
				String dateString = Preferences.getFormattedDate(getBaseContext(), year, (month+1), day);

				// For a transfer, the account column becomes "source to destination", for example
				// "Cash to Bank", and every other descriptive field is blanked.
				if(paymentRevenueOrExpenditure == Utils.ACCOUNT_TRANSFER){
					long sourceAccountId = cursor.getLong(cursor.getColumnIndex(Payment.SOURCE_ACCOUNT_ID));
					long destinationAccountId = cursor.getLong(cursor.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID));
					accountName = accounts.get(sourceAccountId)+" to "+accounts.get(destinationAccountId);

					categoryName = "";
					contactName = "";
					paymentMode = "";
					paymentStatus = "";
					refNo = "";
					desc = "";

				}

				// Fields are joined with commas and rows end with "\n", matching the header
				// layout. A field holding a comma, quote or line break is quoted.
				fileContent +=csvField(accountName)+","+csvField(paymentType)+","+csvField(categoryName)+","+csvField(contactName)+","+csvField(amountString)+","+csvField(dateString)+","+csvField(paymentMode)+","+csvField(paymentStatus)+","+csvField(refNo)+","+csvField(desc)+"\n";
				// Only credit and debit rows feed the totals; transfers are left out of both sums.
				if (paymentRevenueOrExpenditure == Utils.CREDIT){
					revenue += amount;
				}
				else if (paymentRevenueOrExpenditure == Utils.DEBIT){
					expenditure += amount;
				}
				cursor.moveToNext();
			}

			// Each total is written as a label and value separated by " , ", forming two-field
			// rows below the data.
			fileContent += resources.getString(R.string.total_revenue)+" , "+Preferences.getFormattedCurrency(getBaseContext(), String.valueOf(revenue))+"\n";
			fileContent += resources.getString(R.string.total_expenditure)+" , "+Preferences.getFormattedCurrency(getBaseContext(), String.valueOf(expenditure))+"\n";
			// A filter titled "March" gives the file name "March.csv".
			Utils.SaveToFile(getBaseContext(), resources, fileName+".csv", fileContent);
		}
		else
		{
			Toast.makeText(getBaseContext(), R.string.empty_file_content,Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * Quotes a CSV field that holds a comma, quote or line break, doubling its quotes.
	 */
	static String csvField(String field){
		// Null and plain fields are returned unchanged; (?s) lets the dot match line breaks, so a
		// comma anywhere in a multi-line value is still found.
		if (field == null || !field.matches("(?s).*[,\"\r\n].*"))
			return field;
		// Inner quotes are doubled before wrapping, so a,"b" becomes "a,""b""".
		return "\""+field.replace("\"", "\"\"")+"\"";
	}

	/**
	 * Method to Export data as HTML file
	 */
	void exportHTML(Cursor cursor){

		// Same id-to-name lookups as in the CSV export.
		HashMap<Long, String> accounts = new HashMap<Long, String>();
		HashMap<Long, String> categories = new HashMap<Long, String>();

		// The document is opened here but closed only on the non-empty path below.
		String fileContent = "<html><body><center>";
		Cursor allAccountsCursor = managedQuery(Account.CONTENT_URI,
				AccountsList.PROJECTION, null, null, Account.DEFAULT_SORT_ORDER);

		allAccountsCursor.moveToFirst();
		for (int i = 0; i < allAccountsCursor.getCount(); i++){
			long accId = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
			String typeName = allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME));
			accounts.put(accId, typeName);
			allAccountsCursor.moveToNext();
		}

		Cursor allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);

		allCategoriesCursor.moveToFirst();

		for (int i = 0; i < allCategoriesCursor.getCount(); i++)
		{
			long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
			String typeName = allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME));
			categories.put(catId, typeName);
			allCategoriesCursor.moveToNext();
		}

		// The page starts with the app name as a heading, followed by a bordered table whose first
		// row holds the column titles.
		fileContent += "<h1 style='color:#168da5;'>"+resources.getString(R.string.app_name)+"</h1><br/><br/>";
		fileContent += "<table style='border:1px solid #e3e3e3;border-collapse:collapse;' cellpadding='10' cellspacing='0'>";
		fileContent += "<tr  bgcolor='#168da5' style='color: white;'>";
		// Column titles follow the same ten-column order as the CSV header.
		fileContent += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.accounts)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+"PaymentType"+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.category)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.contact)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.amount)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.date)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.mode)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.status)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.reference_no)+"</b></td><td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.description)+"</b></td>";
		fileContent += "</tr>";

		double revenue=0, expenditure=0;

		// As in the CSV export, an empty result writes no file and shows a toast.
		if(cursor.getCount()>0){
			// The cursor is reset because the CSV export may have already moved it to the end.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {

				//Get Type of payment
				String paymentType = "";
				int paymentRevenueOrExpenditure = cursor.getInt(cursor.getColumnIndex(Payment.TYPE));
				if (paymentRevenueOrExpenditure == Utils.CREDIT) {
					paymentType = resources.getString(R.string.revenue);
				} else if (paymentRevenueOrExpenditure == Utils.DEBIT) {
					paymentType = resources.getString(R.string.expenditure);
				} else if (paymentRevenueOrExpenditure == Utils.ACCOUNT_TRANSFER) {
					paymentType = resources.getString(R.string.account_transfer);
				}

				//Get Account Name
				long accountId = cursor.getLong(cursor.getColumnIndex(Payment.ACCOUNT_ID));
				String accountName = accounts.get(accountId);

				//Get Category name
				long categoryId = cursor.getLong(cursor.getColumnIndex(Payment.CATERGORY_ID));
				String categoryName = categories.get(categoryId);
				if (categoryName == null) {
					categoryName = "";
				}

				//Get Contact
				String contactName = cursor.getString(cursor.getColumnIndex(Payment.CONTACT_NAME));

				//get the amount
				double amount = cursor.getDouble(cursor.getColumnIndex(Payment.AMOUNT));
				// The formatted currency is parsed as HTML and serialized again, so it is embedded
				// as HTML markup rather than plain text.
				String amountString =  Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(getBaseContext(), String.valueOf(amount))));

				//get the payment mode
				String paymentMode = "";
				int mode = cursor.getInt(cursor.getColumnIndex(Payment.PAYMENT_MODE));
				if (mode == Utils.PAYMENT_MODE_CASH) {
					paymentMode = resources.getString(R.string.cash);
				} else if (mode == Utils.PAYMENT_MODE_CREDIT_CARD) {
					paymentMode = resources.getString(R.string.credit_card);
				} else if (mode == Utils.PAYMENT_MODE_DEBIT_CARD) {
					paymentMode = resources.getString(R.string.debit_card);
				} else if (mode == Utils.PAYMENT_MODE_CHEQUE) {
					paymentMode = resources.getString(R.string.cheque);
				} else if (mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
					paymentMode = resources.getString(R.string.online_transfer);
				}

				// get the payment status
				String paymentStatus = "";
				int status = cursor.getInt(cursor.getColumnIndex(Payment.STATUS));
				if (status == Utils.PAYMENT_STATUS_CLEARED) {
					paymentStatus = resources.getString(R.string.cleared_status);
				} else if (status == Utils.PAYMENT_STATUS_UNCLEARED) {
					paymentStatus = resources.getString(R.string.uncleared_status);
				} else if (status == Utils.PAYMENT_STATUS_RECONCILED) {
					paymentStatus = resources.getString(R.string.reconciled_status);
				} else if (status == Utils.PAYMENT_STATUS_VOID) {
					paymentStatus = resources.getString(R.string.void_status);
				}

				// load reference number
				String refNo = cursor.getString(cursor.getColumnIndex(Payment.REFERENCE_NUMBER));

				// description
				String desc = cursor.getString(cursor.getColumnIndex(Payment.DESCRIPTION));

				// create formatted date
				long time = cursor.getLong(cursor.getColumnIndex(Payment.PAYMENT_DATE));
				DateSerializer dateSerializer = new DateSerializer(time);
				int year = dateSerializer.getYear();
				int month = dateSerializer.getMonth();
				int day = dateSerializer.getDay();
				String dateString = Preferences.getFormattedDate(getBaseContext(), year, (month+1), day);

				// Transfers get the same "source to destination" account text and blank fields as
				// in the CSV export.
				if(paymentRevenueOrExpenditure == Utils.ACCOUNT_TRANSFER){
					long sourceAccountId = cursor.getLong(cursor.getColumnIndex(Payment.SOURCE_ACCOUNT_ID));
					long destinationAccountId = cursor.getLong(cursor.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID));
					accountName = accounts.get(sourceAccountId)+" to "+accounts.get(destinationAccountId);

					categoryName = "";
					contactName = "";
					paymentMode = "";
					paymentStatus = "";
					refNo = "";
					desc = "";

				}

				// Row colors alternate by index: even rows, starting with the first at i = 0, are
				// white and odd rows are light grey.
				if(i%2 == 0){
					fileContent += "<tr bgcolor='#ffffff'>";
				}else{
					fileContent += "<tr bgcolor='#f6f6f6'>";
				}

				// Text that comes from user data is escaped with htmlEncode, and String.valueOf
				// keeps a null value from reaching it; the type, mode and status labels come from
				// resources and are inserted as they are.
				fileContent += "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(String.valueOf(accountName))+"</td><td style='border:1px solid #e3e3e3;'>"+paymentType+"</td><td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(categoryName)+"</td><td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(String.valueOf(contactName))+"</td><td style='border:1px solid #e3e3e3;'>"+amountString+"</td><td style='border:1px solid #e3e3e3;'>"+dateString+"</td><td style='border:1px solid #e3e3e3;'>"+paymentMode+"</td><td style='border:1px solid #e3e3e3;'>"+paymentStatus+"</td><td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(String.valueOf(refNo))+"</td><td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(String.valueOf(desc))+"</td>";
				fileContent += "</tr>";

				// Totals count only credit and debit rows, as in the CSV export.
				if (paymentRevenueOrExpenditure == Utils.CREDIT)
					revenue += amount;
				else if (paymentRevenueOrExpenditure == Utils.DEBIT)
					expenditure += amount;

				cursor.moveToNext();
			}
			// The table is closed after the last row, followed by the two totals and the closing
			// tags of the page.
			fileContent += "</table>";
			fileContent += "<br/>"+resources.getString(R.string.total_revenue)+" : <b> "+Preferences.getFormattedCurrency(getBaseContext(), String.valueOf(revenue))+"</b><br/>"+resources.getString(R.string.total_expenditure)+" : <b>"+Preferences.getFormattedCurrency(getBaseContext(), String.valueOf(expenditure))+"</b> <br/>";
			fileContent += "</center></body></html>";

			// The file gets fileName with the ".html" extension.
			Utils.SaveToFile(getBaseContext(),resources, fileName+".html", fileContent);
		}
		else
		{
			Toast.makeText(getBaseContext(), R.string.empty_file_content,Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * PDF export; currently does nothing.
	 */
	void exportPDF(Cursor cursor) {

	}

}
