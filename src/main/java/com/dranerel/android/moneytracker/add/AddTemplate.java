/*
 * Form screen that creates, edits, duplicates and deletes payment templates through the content
 * provider at Template.CONTENT_URI. onCreate builds the widgets and picks the first account and
 * today's date as defaults. It then loads the row named by a String "_id" extra when one exists,
 * and lets single-field extras override those values. The account, contact and category pickers
 * and the date dialog write the chosen ids and date parts into fields that saveTemplate and
 * updateTemplate read later. is_update selects insert or update, and both updates and the overflow
 * delete address the intent's data URI with templateId appended.
 */
package com.dranerel.android.moneytracker.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.AccountsList;
import com.dranerel.android.moneytracker.CategoryList;
import com.dranerel.android.moneytracker.ContactsList;
import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterAccountList;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterCategoryList;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterContactList;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.db.Template;
import com.dranerel.android.moneytracker.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself as the item listener of the overflow popup list, so onItemClick here serves
 * that menu; the three picker dialogs attach their own anonymous listeners instead.
 */
public class AddTemplate extends Activity implements AdapterView.OnItemClickListener {

	TextView accountName;
    ImageView accountIcon;
    TextView contact_textview;
    AutoCompleteTextView contactName;
    ImageView contactIcon;
    TextView categoryName;
    ImageView categoryIcon;
    EditText amount;
    ImageView amountIcon;
    TextView date;
    ImageView dateIcon;
    EditText description;
    EditText referenceNo;
    Spinner paymentMode;
    Spinner paymentStatus;
    Button save;
    Button cancel;
    Button saveandnew;
    Button template;
    
    /**
     * Id of the chosen account. It comes from the first account, then a loaded template, then an
     * ACCOUNT_ID extra, then the picker, each replacing the last; saveTemplate and updateTemplate
     * copy it into the stored values.
     */
    long accountId;
    /**
     * Replaced inside saveTemplate and updateTemplate by the id of whichever contact matches the
     * typed name, so a picked id counts only if the name still matches that contact.
     */
    long contactId = 0;
    /**
     * Stays at the Java default of 0 until a template, a CATERGORY_ID extra or the picker sets it,
     * while the screen shows the no-category label.
     */
    long categoryId;
    /**
     * Cursors behind the picker dialogs. Each show call replaces the field with a fresh query, and
     * the click handlers read the field, so a click scans the cursor from the most recent query.
     */
    Cursor allAccountsCursor;
    Cursor allContactsCursor;
    Cursor allCategoriesCursor;
    
    /**
     * True once a template row has been loaded from the "_id" extra. The save button then updates
     * instead of inserting, and the duplicate button clears it so that the next save inserts a
     * copy.
     */
    boolean is_update = false;
    /**
     * _id of the loaded template, appended to the intent data URI for update and delete; stays 0
     * when no row was loaded.
     */
    long templateId = 0;
    
    //Serialized date picked in the date dialog
    long time;
    
    //The date components
    int year;
    /**
     * Zero-based, as both Calendar.MONTH and the DatePicker report it; updateDate adds 1 before
     * formatting.
     */
    int month;
    int day;
    
    /**
     * The activity itself, kept so inner listeners can build dialogs and intents without naming
     * the outer class.
     */
    Context context;
    //Resources used to look up strings
    private Resources resources;
    
    /**
     * The order of steps matters: defaults first, then the "_id" template load, then the
     * single-field extras. A caller that passes both a template id and, say, an AMOUNT extra
     * therefore sees the extra's amount. The overflow menu is built last because it depends on
     * is_update.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	
    	super.onCreate(savedInstanceState);

    	// Reuses the payment form layout; its title is replaced and its template button is hidden
    	// further down.
    	setContentView(R.layout.add_payment);
    	
    	//get the intent...
		Intent intent = getIntent();
		
		// Updates and deletes append templateId to this URI. It must point at the templates table
		// before any of those run, so launches that carry no data fall back to
		// Template.CONTENT_URI.
		if (intent.getData() == null) {
			intent.setData(Template.CONTENT_URI);
		}
		
		//Get the decimal Separator based on the locale
		final DecimalFormatSymbols sym = new DecimalFormatSymbols();
		// Stores the locale's separator as a one-character string. Amounts are shown with it and
		// converted to "." before they are parsed or stored, so with a comma locale "12,5" on
		// screen becomes "12.5" in the row.
		decimalSeparator = sym.getDecimalSeparator() + "";
		
		//Set the title text
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.templates);
        
        //All the contexts
        //Incase we need to use the in other inner public methods...
    	context = this;
    	
    	resources = getResources();
		
    	
    	//Fetch all the view objects so that we can access them...
    	
    	accountName = (TextView)findViewById(R.id.account_name);
    	accountIcon = (ImageView)findViewById(R.id.account_icon);
    	
    	contact_textview = (TextView)findViewById(R.id.contact_name_textview);
    	contactName = (AutoCompleteTextView) findViewById(R.id.contact_name);
    	contactIcon = (ImageView)findViewById(R.id.contact_icon);
    	
    	categoryName = (TextView)findViewById(R.id.category_name);
    	categoryIcon =  (ImageView)findViewById(R.id.category_icon);
    	
    	amount = (EditText)findViewById(R.id.amount);
    	amountIcon = (ImageView)findViewById(R.id.amount_icon);
    	
    	//Add on click even to this
    	amountIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showCalculator();		
			}
    		
    	});
    	
    	date = (TextView)findViewById(R.id.date);
    	dateIcon = (ImageView)findViewById(R.id.date_icon);

    	referenceNo = (EditText)findViewById(R.id.reference_no);
    	description = (EditText)findViewById(R.id.description);
    	
    	//Set the text to name for this view
    	contact_textview.setText(R.string.name);
    	
    	//Mode spinner
    	paymentMode = (Spinner)findViewById(R.id.mode);    	
    	// Item order fixes the positions that setSelection uses when a template or extra is
    	// loaded: cash 0, credit card 1, debit card 2, cheque 3, online transfer 4. Saving maps
    	// back by comparing the selected label text, so the labels and this order must stay in
    	// step with both mappings.
    	ArrayList<String> modeArray = new ArrayList<String>();
    	modeArray.add(resources.getString(R.string.cash));
    	modeArray.add(resources.getString(R.string.credit_card));
    	modeArray.add(resources.getString(R.string.debit_card));
    	modeArray.add(resources.getString(R.string.cheque));
    	modeArray.add(resources.getString(R.string.online_transfer));
    	ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, modeArray);
    	modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	paymentMode.setAdapter(modeAdapter);
    	
    	//Status spinner
    	paymentStatus = (Spinner)findViewById(R.id.status);    	
    	// Positions used by the status loaders: cleared 0, uncleared 1, reconciled 2, void 3;
    	// saving maps back by label text.
    	ArrayList<String> statusArray = new ArrayList<String>();
    	statusArray.add(resources.getString(R.string.cleared_status));
    	statusArray.add(resources.getString(R.string.uncleared_status));
    	statusArray.add(resources.getString(R.string.reconciled_status));
    	statusArray.add(resources.getString(R.string.void_status));
    	
    	ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, statusArray);
    	statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	paymentStatus.setAdapter(statusAdapter);
    	
    	
		String where = null;
			
		// Default account: " LIMIT 1 " is appended to the sort order, so the cursor holds at most
		// the first account in Account.DEFAULT_SORT_ORDER. The template load and the ACCOUNT_ID
		// extra may replace it later.
		Cursor accountCursor = managedQuery(Account.CONTENT_URI, 
				AccountsList.PROJECTION,
                where, 
                null,
                Account.DEFAULT_SORT_ORDER+ " LIMIT 1 ");
		
		accountCursor.moveToFirst();
		this.accountId = accountCursor.getLong(accountCursor.getColumnIndex("_id"));
		this.accountName.setText(accountCursor.getString(accountCursor.getColumnIndex(Account.ACCOUNT_NAME)));
		
		accountName.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {			
				showAccountsList();	 
			}		
		});
		
		accountIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {			
				showAccountsList();	 
			}		
		});
    	
		//Get the contacts...
		
		Cursor allContactCursor = managedQuery(Contact.CONTENT_URI, 
				ContactsList.PROJECTION,
				null, 
				null,
                Contact.DEFAULT_SORT_ORDER);
		
		// Fills the autocomplete with every contact name in sort order; with no contacts the field
		// gets no adapter and offers no suggestions.
		if(allContactCursor.getCount() > 0)
        {
        	ArrayList<String> contactsList = new ArrayList<String>();
        	allContactCursor.moveToFirst();
        	// Walks by count rather than by moveToNext's result; the cursor was moved to the first
        	// row just above, so step i reads row i.
        	for(int i = 0; i < allContactCursor.getCount(); i++)
        	{
        		contactsList.add(allContactCursor.getString(allContactCursor.getColumnIndex(Contact.CONTACT_NAME)));	
        		allContactCursor.moveToNext();
        	}
		
        	ArrayAdapter<String> contactsAdapter = new ArrayAdapter<String>(this,
        			android.R.layout.simple_list_item_1, contactsList);
        	contactName.setAdapter(contactsAdapter);
        }
		
		//so by default set as No Category 
		categoryName.setText(R.string.no_category);
		
		categoryName.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				
				showCategoriesList();						
			}			
		});
		
		categoryIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				
				showCategoriesList();						
			}			
		});
		
		contactIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {	
				
				showContactsList();						
			}			
		});
			
		//Get the current date...
		Calendar calendar = Calendar.getInstance();
		// Today's date as the default; the month is zero-based, so March gives 2.
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		updateDate();
		
		
		//Date Set click listeners
    	date.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
		 		// The dialog opens at the current year, month and day fields, so it shows the last
		 		// date picked or loaded rather than today.
		 		DatePickerDialog dpd = new DatePickerDialog(context, dateSetListener, year, month, day);
		 		dpd.show();
			}    		
    	});
    	
    	dateIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
		 		DatePickerDialog dpd = new DatePickerDialog(context, dateSetListener, year, month, day);
		 		dpd.show();
			}   		
    	});
		
   				
		//Get the save and cancel buttons 
		save = (Button)findViewById(R.id.save);
		cancel = (Button)findViewById(R.id.cancel);
		saveandnew = (Button)findViewById(R.id.saveandnew);
		template = (Button)findViewById(R.id.template);
		
		//hide this button
		template.setVisibility(View.GONE);
		
		/*
		 * If a template id is passed in the extras, load that template for update;
		 * a delete option is then added to the menu in the top right corner.
		 * */
		
		if(intent.hasExtra("_id"))
		{
			// The id must arrive as a String extra; getStringExtra gives null when the value under
			// "_id" has another type.
			String ID = getIntent().getStringExtra("_id");
			// The index notes in this projection are positional only. Every read below goes
			// through getColumnIndex, so reordering the array does not change the results.
			String[] TEMPLATE_PROJ = { "_id", /* 0 */
					Template.ACCOUNT_ID, /* 1 */
					Template.CATERGORY_ID,  /* 2 */
					Template.CONTACT_ID,  /* 3 */
					Template.CONTACT_NAME,  /* 4 */
					Template.AMOUNT,  /* 5 */
					Template.PAYMENT_MODE, /* 6 */
					Template.REFERENCE_NUMBER,  /* 7 */
					Template.IS_REMINDER,  /* 8 */
					Template.BILL_IMAGE,  /* 9 */
					Template.DESCRIPTION,  /* 10 */
					Template.STATUS,
					Template.PAYMENT_DATE /* 12 */};
			
			String condition = "_id = ?";

			// Queries the intent data URI, which onCreate set to Template.CONTENT_URI when the
			// launch carried none, with the id bound as a selection argument.
			Cursor templateCursor = managedQuery(getIntent().getData(), TEMPLATE_PROJ,
					condition, new String[] { String.valueOf(ID) }, Template.DEFAULT_SORT_ORDER);

			// A missing row leaves is_update false, so the screen acts as a new template with the
			// defaults already in place.
			if(templateCursor.getCount() > 0)
			{
				templateCursor.moveToFirst();
				
				this.is_update = true;
				
				this.templateId = templateCursor.getLong(templateCursor.getColumnIndex("_id"));
				this.accountId = templateCursor.getLong(templateCursor.getColumnIndex(Template.ACCOUNT_ID));
				
				where = "_id=" + this.accountId ;
				accountCursor = managedQuery(Account.CONTENT_URI, 
						AccountsList.PROJECTION,
	                    where, 
	                    null,
	                    Account.DEFAULT_SORT_ORDER);
				if(accountCursor.getCount() > 0)
				{
					accountCursor.moveToFirst();
					this.accountName.setText(accountCursor.getString(accountCursor.getColumnIndex(Account.ACCOUNT_NAME)));
				}
				
				
				this.categoryId = templateCursor.getLong(templateCursor.getColumnIndex(Template.CATERGORY_ID));
				
				where = "_id=" + this.categoryId ;
				Cursor categoryCursor = managedQuery(Category.CONTENT_URI, 
						CategoryList.PROJECTION,
						where, 
			            null,
			            Category.DEFAULT_SORT_ORDER);
				if(categoryCursor.getCount() > 0)
				{
					categoryCursor.moveToFirst();
					this.categoryName.setText(categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
				}
				
				this.contactId = templateCursor.getLong(templateCursor.getColumnIndex(Template.CONTACT_ID));
				// The name comes from the template row, not from the contacts table, so it shows
				// the spelling stored when the template was saved.
				this.contactName.setText(templateCursor.getString(templateCursor.getColumnIndex(Template.CONTACT_NAME)));
								
								
				// Reads the column named Payment.AMOUNT from the template cursor. The double goes
				// through Preferences.getRoundOffAmount as text, and then "." is swapped for the
				// locale separator; if that call returns "12.50", a comma locale shows "12,50".
				double amountValue = templateCursor.getDouble(templateCursor.getColumnIndex(Payment.AMOUNT));
				String amountString = Preferences.getRoundOffAmount(amountValue+"");
				//Replace Dot with decimal separator
				amountString = amountString.replace(".", decimalSeparator);
				this.amount.setText(amountString);
				
				int mode = templateCursor.getInt(templateCursor.getColumnIndex(Template.PAYMENT_MODE));
				// A code outside the five known modes leaves the spinner on its current selection,
				// which is the first item once the adapter has been set.
				if(mode == Utils.PAYMENT_MODE_CASH)
				{
					paymentMode.setSelection(0);
				}
				else if(mode == Utils.PAYMENT_MODE_CREDIT_CARD)
				{
					paymentMode.setSelection(1);
				}
				else if(mode == Utils.PAYMENT_MODE_DEBIT_CARD)
				{
					paymentMode.setSelection(2);
				}
				else if(mode == Utils.PAYMENT_MODE_CHEQUE)
				{
					paymentMode.setSelection(3);
				}
				else if(mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER)
				{
					paymentMode.setSelection(4);
				}

				int status = templateCursor.getInt(templateCursor.getColumnIndex(Template.STATUS));
				// A code outside the four known statuses leaves the spinner on its current
				// selection.
				if(status == Utils.PAYMENT_STATUS_CLEARED)
				{
					paymentStatus.setSelection(0);
				}
				else if(status == Utils.PAYMENT_STATUS_UNCLEARED)
				{
					paymentStatus.setSelection(1);
				}
				else if(status == Utils.PAYMENT_STATUS_RECONCILED)
				{
					paymentStatus.setSelection(2);
				}
				else if(status == Utils.PAYMENT_STATUS_VOID)
				{
					paymentStatus.setSelection(3);
				}
				
				
				String refNo = templateCursor.getString(templateCursor.getColumnIndex(Template.REFERENCE_NUMBER));
				this.referenceNo.setText(refNo);
				
				String desc = templateCursor.getString(templateCursor.getColumnIndex(Template.DESCRIPTION));
				this.description.setText(desc);
				
				
				// This local time is separate from the time field, which only the date dialog
				// sets. DateSerializer splits the stored value into the parts that updateDate
				// formats.
				long time = templateCursor.getLong(templateCursor.getColumnIndex(Template.PAYMENT_DATE));
				DateSerializer dateSerializer = new DateSerializer(time);
				this.year = dateSerializer.getYear();
				this.month = dateSerializer.getMonth();
				this.day = dateSerializer.getDay();		
				this.updateDate();			
				
				//Change the text of the buttons...
				save.setText(resources.getString(R.string.update));
				// Relabels save as update and save-and-new as duplicate; the saveandnew handler
				// below restores both labels when duplicating.
				saveandnew.setText(resources.getString(R.string.duplicate));
				}	
		}
        // These single-field extras run after the template load and override it field by field,
        // and every value is read as a String. A lookup that finds no row leaves both the label
        // and the id as they were.
        if (intent.hasExtra(Template.ACCOUNT_ID)) {
            String ID = getIntent().getStringExtra(Template.ACCOUNT_ID);
            where = "_id=?";
            accountCursor = managedQuery(Account.CONTENT_URI,
                    AccountsList.PROJECTION,
                    where,
                    new String[] { String.valueOf(ID) },
                    Account.DEFAULT_SORT_ORDER);
            if (accountCursor.getCount() > 0) {
                accountCursor.moveToFirst();
                this.accountName.setText(accountCursor.getString(accountCursor.getColumnIndex(Account.ACCOUNT_NAME)));
                this.accountId = accountCursor.getLong(accountCursor.getColumnIndex("_id"));
            }
        }
        if (intent.hasExtra(Template.CONTACT_ID)) {
            String ID = getIntent().getStringExtra(Template.CONTACT_ID);
            where = "_id=?";
            Cursor contactCursor = managedQuery(Contact.CONTENT_URI,
                    ContactsList.PROJECTION,
                    where,
                    new String[] { String.valueOf(ID) },
                    Contact.DEFAULT_SORT_ORDER);
            if (contactCursor.getCount() > 0) {
                contactCursor.moveToFirst();
                this.contactName.setText(contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME)));
                this.contactId = contactCursor.getLong(contactCursor.getColumnIndex("_id"));
            }
        }
        if (intent.hasExtra(Template.CATERGORY_ID)) {
            String ID = getIntent().getStringExtra(Template.CATERGORY_ID);
            where = "_id=?";
            Cursor categoryCursor = managedQuery(Category.CONTENT_URI,
                    CategoryList.PROJECTION,
                    where,
                    new String[] { String.valueOf(ID) },
                    Category.DEFAULT_SORT_ORDER);
            if (categoryCursor.getCount() > 0) {
                categoryCursor.moveToFirst();
                this.categoryName.setText(categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
                this.categoryId = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
            }
        }
        if (intent.hasExtra(Template.AMOUNT)) {
            String val = intent.getStringExtra(Template.AMOUNT);
            // Shown exactly as passed, with no separator conversion, unlike the template load and
            // the calculator result.
            this.amount.setText(val);
        }
        if (intent.hasExtra(Template.PAYMENT_MODE)) {
            try {
                // Integer.parseInt throws NumberFormatException for non-numeric text and for null,
                // which getStringExtra returns when the extra is not a String. The catch swallows
                // it, so the spinner keeps its selection.
                int mode = Integer.parseInt(intent.getStringExtra(Template.PAYMENT_MODE));
                if (mode == Utils.PAYMENT_MODE_CASH) {
                    this.paymentMode.setSelection(0);
                } else if (mode == Utils.PAYMENT_MODE_CREDIT_CARD) {
                    this.paymentMode.setSelection(1);
                } else if (mode == Utils.PAYMENT_MODE_DEBIT_CARD) {
                    this.paymentMode.setSelection(2);
                } else if (mode == Utils.PAYMENT_MODE_CHEQUE) {
                    this.paymentMode.setSelection(3);
                } else if (mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
                    this.paymentMode.setSelection(4);
                }
            } catch (NumberFormatException e) {}
        }
        if (intent.hasExtra(Template.STATUS)) {
            try {
                // Same parsing as the mode extra; a bad or non-String value leaves the status
                // spinner unchanged.
                int status = Integer.parseInt(intent.getStringExtra(Template.STATUS));
                if (status == Utils.PAYMENT_STATUS_CLEARED) {
                    this.paymentStatus.setSelection(0);
                } else if (status == Utils.PAYMENT_STATUS_UNCLEARED) {
                    this.paymentStatus.setSelection(1);
                } else if (status == Utils.PAYMENT_STATUS_RECONCILED) {
                    this.paymentStatus.setSelection(2);
                } else if (status == Utils.PAYMENT_STATUS_VOID) {
                    this.paymentStatus.setSelection(3);
                }
            } catch (NumberFormatException e) {}
        }
				
		
		if (intent.hasExtra(Template.PAYMENT_DATE))
		{
			try {
				// Long.parseLong throws NumberFormatException on bad text or null, so the date
				// keeps its previous value in that case.
				long time = Long.parseLong(intent.getStringExtra(Template.PAYMENT_DATE));
				DateSerializer dateSerializer = new DateSerializer(time);
				
				this.year = dateSerializer.getYear();
				this.month = dateSerializer.getMonth();
				this.day = dateSerializer.getDay();
				this.updateDate();
			} catch (NumberFormatException e) {}
		}
		
		if(intent.hasExtra(Template.REFERENCE_NUMBER))
		{
			this.referenceNo.setText(intent.getStringExtra(Template.REFERENCE_NUMBER));
		}
		
		if(intent.hasExtra(Template.DESCRIPTION))
		{
			this.description.setText(intent.getStringExtra(Template.DESCRIPTION));
		}
		
		
		//Save 
		save.setOnClickListener(new OnClickListener(){	
					@Override
					public void onClick(View v) {
						
						// is_update is read at click time, so after the duplicate button clears it
						// this button inserts. The screen closes only when the write method
						// returns true; on a validation failure a toast appears and the form stays
						// open.
						if(is_update)
						{
							if(updateTemplate())
							{
								finish();
							}						
						}
						else
						{
							if(saveTemplate())
							{
								finish();
							}	
						}
						
					}			
				});
				
				//cancel
				cancel.setOnClickListener(new OnClickListener(){
			
					@Override
					public void onClick(View v) {
						
						finish();
					}			
				});	
				
				//saveandnew
				saveandnew.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						
						if(is_update)
						{
							// In update mode this press saves nothing. It turns the loaded form
							// into a new one, so the next save inserts a copy with the current
							// field values and leaves the original row as it was.
							is_update = false;
							
							save.setText(R.string.save);
							// Restores the new-template labels so the two buttons read save and
							// save-and-new again.
							saveandnew.setText(R.string.saveandnew);
							// The overflow holds only delete, which acts on the stored row; a copy
							// has none.
							findViewById(R.id.account_transfer).setVisibility(View.GONE);
						}
						else
						{
							// In insert mode: save, close, and open a fresh AddTemplate with no
							// extras, so the next form starts from the defaults.
							if(saveTemplate())
							{
								finish();
								
								Intent intent = new Intent(getBaseContext(), AddTemplate.class);
								startActivity(intent);
							}
						}						
					}			
				});		
				
				//Set home
				TextView homeIcon = (TextView)findViewById(R.id.home);
				homeIcon.setOnClickListener(new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	
			        	Intent intent = new Intent(getBaseContext(), MainActivity.class);
			        	
			        	// NEW_TASK together with CLEAR_TASK clears the current task before
			        	// MainActivity starts, so back does not return to this form; finish() then
			        	// ends this activity.
			        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			            Intent.FLAG_ACTIVITY_CLEAR_TOP |
			            Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        	
			            startActivity(intent);
			            
			            finish();
			            
			        }
			    });
				
				/*
				 * This part is just for the popwindow when we can delete this record 
				 * we have to delete it only when it is made for update...
				 * 
				 * */
				if(is_update)
				{

					// The overflow menu is built only for a loaded template, because its single
					// entry deletes the row at templateId.
					List<String> menuList = new ArrayList<String>();
					// The entry reads label::resource id. onItemClick compares the numeric id, not
					// the label, so the label text can be translated freely.
					menuList.add(getString(R.string.menu_delete) + "::" + R.string.menu_delete);
					popUpContents = new String[menuList.size()];
					menuList.toArray(popUpContents);
				
					/*
					 * Call Pop up window
					 */				
					popupWindowMenu = popupWindowMenu();
					
					// The layout's account_transfer view is reused as the overflow button: this
					// block gives it the overflow icon and makes it visible.
					TextView moreButton = (TextView)findViewById(R.id.account_transfer);
					moreButton.setBackgroundResource(R.drawable.ic_action_overflow);
					moreButton.setVisibility(View.VISIBLE);
					
					// Opens the popup under the button, shifted one pixel to the left.
					moreButton.setOnClickListener(new OnClickListener() {
		
						@Override
						public void onClick(View v) {
							
							//show the popup window below the clicked view
							popupWindowMenu.showAsDropDown(v, -1, 0); 
		
						}
		
					});
				}

    }
   
  //The callback received when the user "sets" the Date in the DatePickerDialog
  private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
  		
      // Stores the picked parts for updateDate and for the payment date written on save; the month
      // stays zero-based as the picker reports it.
      public void onDateSet(DatePicker view, int yr, int mon, int d) {
          
    	  year = yr;
          month = mon;
          day = d;
          
          //Update the time based on the date
          time = new DateSerializer(view).getSerializedDate();          
          updateDate();
      }
  };
  
  /**
   * Formats the stored parts through Preferences.getFormattedDate with a one-based month, so a
   * month field of 11 is passed as 12.
   */
  private void updateDate()
  {	  
  	//Update the date
	  String dateString = Preferences.getFormattedDate(context, this.year, this.month+1, this.day);
  	  date.setText(dateString);
  }
  
  /**
   * Launches the calculator for a result. The CALC_FROM_PAYMENT extra is set to 1, and a non-empty
   * amount is sent with "." as separator, so "3,25" goes out as "3.25"; onActivityResult takes the
   * answer.
   */
  private void showCalculator()
  {
	  Intent intent = new Intent(context, Calculator.class);
	  
	  intent.putExtra(Utils.CALC_FROM_PAYMENT, 1);
	  //Send the message to it
	  if(this.amount.getText().toString().length() > 0)
	  {
		  intent.putExtra(Payment.AMOUNT, this.amount.getText().toString().replace(decimalSeparator, "."));
	  }
	  
	  startActivityForResult(intent, Utils.CALC_REQUEST);	  
  }
  
  /**
   * Set once in onCreate from the default locale; every amount conversion, in both directions,
   * goes through it.
   */
  String  decimalSeparator = "";
  @Override
  protected void onActivityResult(int requestCode,  int resultCode,   Intent data)
  {  
      // Any other request or result code leaves the amount untouched. The value comes back with
      // "." and is shown with the locale separator, so "7.5" becomes "7,5".
      if (requestCode == Utils.CALC_REQUEST && resultCode == Utils.CALC_RESPONSE)
      {  
          //Get values and replace dot with the decimal seperator...
    	  String value=  (String)data.getExtras().get(Utils.CALC_VALUE);
    	  
    	  this.amount.setText(value.replace(".", decimalSeparator));
      }
  }
  
  /**
   * Shows every contact in a dialog. A pick fills the name and contactId and moves focus to the
   * amount field, and the add button opens AddContact without closing the dialog.
   */
  protected void showContactsList() {

	    Context mContext = context;
	    LayoutInflater inflater = (LayoutInflater) mContext
	            .getSystemService(LAYOUT_INFLATER_SERVICE);

	    View layout = inflater.inflate(R.layout.list_without_header_button,
	            (ViewGroup) findViewById(R.id.list_layout));

	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setView(layout);
	    final Dialog dialog = builder.create();

	    final ListView listView = (ListView) layout.findViewById(R.id.list);

	    String[] dataColumns = {Contact.CONTACT_NAME};

        //Query all the contacts...
        String where = null;
        allContactsCursor = managedQuery(Contact.CONTENT_URI,
                                             ContactsList.PROJECTION,
                                                     where,
                                                      null,
                                      Contact.DEFAULT_SORT_ORDER);

        // Positioned on the first row before the adapter takes the cursor; the click handler moves
        // it back to the first row before each scan anyway.
        allContactsCursor.moveToFirst();

	    SimpleCursorAdapter adapter = new SimpleCursorAdapterContactList(this,
	            R.layout.list_item,
	            allContactsCursor, 
	            dataColumns,
	            new int[] {android.R.id.text1, android.R.id.text2 });

	    listView.setAdapter(adapter);
	    // White list background with a one-pixel divider in the list_divider color; the other two
	    // pickers repeat the same styling.
	    listView.setBackgroundColor(Color.rgb(255, 255, 255));
	    ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
	    listView.setDivider(list_divider);
	    listView.setDividerHeight(1);

	    listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, android.view.View v, int position, long id) {

                //find the selected contact
                allContactsCursor.moveToFirst();
                // The id argument is the row's _id as reported by the cursor adapter, so the loop
                // scans from the first row until it finds that id. A miss changes nothing, and the
                // dialog still closes.
                for (int i = 0; i < allContactsCursor.getCount(); i++) {

                    long conId = allContactsCursor.getLong(allContactsCursor.getColumnIndex("_id"));

                    if (id == conId) {

                        AddTemplate.this.contactName.setText(allContactsCursor.getString(allContactsCursor.getColumnIndex(Contact.CONTACT_NAME)));
                        AddTemplate.this.contactId = conId;
                        AddTemplate.this.amount.requestFocus();
                        break;
                    }

                    allContactsCursor.moveToNext();
                }

                dialog.dismiss();
            }
        });

	    //set the title
	    TextView title = (TextView)layout.findViewById(R.id.title);
	    title.setText(R.string.contact);

	    //Set the listener on the add new button
	    Button addNew = (Button) layout.findViewById(R.id.add_to_list);
	    addNew.setText(R.string.add_contact);
	    addNew.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {

	                //Open Add new contact view
	                Intent intent = new Intent(context, AddContact.class);
	                startActivity(intent);
	            }
	    });

	    adapter.notifyDataSetChanged();
	    dialog.show();
	}
    
    /**
     * Same dialog pattern as showContactsList, applied to categories: a pick sets categoryName and
     * categoryId, and the add button opens AddCategory.
     */
    protected void showCategoriesList() {

        Context mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(LAYOUT_INFLATER_SERVICE);
            
            View layout = inflater.inflate(R.layout.list_without_header_button,
                    (ViewGroup) findViewById(R.id.list_layout));
            
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(layout);
            final Dialog dialog = builder.create();
            
            final ListView listView = (ListView) layout.findViewById(R.id.list);
    	
            String[] dataColumns = {Category.CATERGORY_NAME};
            
            int[] viewIDs = new int[] {android.R.id.text1, android.R.id.text2};

            //Query all the categories...
            String where = null;
            allCategoriesCursor = managedQuery(Category.CONTENT_URI, 
                                                 CategoryList.PROJECTION,
                                                         where, 
                                                          null,
                                          Category.DEFAULT_SORT_ORDER);
            
            allCategoriesCursor.moveToFirst();
            
			SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList(this, 
							R.layout.list_item,
							allCategoriesCursor, 
							dataColumns,
							viewIDs);
					
			
            listView.setAdapter(adapter);
            listView.setBackgroundColor(Color.rgb(255, 255, 255));
			ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
			listView.setDivider(list_divider);
			listView.setDividerHeight(1);

            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView parent, android.view.View v, int position, long id) {

                    //find the selected category
                    allCategoriesCursor.moveToFirst();
                    // Linear scan for the row whose _id equals the clicked item's id; the break
                    // leaves the cursor on that row.
                    for (int i = 0; i < allCategoriesCursor.getCount(); i++) {

                        long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));

                        if (id == catId) {

                            AddTemplate.this.categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
                            AddTemplate.this.categoryId = catId;
                            break;
                        }

                        allCategoriesCursor.moveToNext();
                    }

                    dialog.dismiss();
                }
            });

            //set the title
            TextView title = (TextView)layout.findViewById(R.id.title);
            title.setText(R.string.category);

            //Set the listener on the add new button
            Button addNew = (Button) layout.findViewById(R.id.add_to_list);
            addNew.setText(R.string.add_category);
            addNew.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        //Open Add new category view
                        Intent intent = new Intent(context, AddCategory.class);
                        startActivity(intent);
                    }
            });

            
        adapter.notifyDataSetChanged();
	
        dialog.show();
	
	}
    
    /**
     * Same dialog pattern applied to accounts: a pick sets accountName and accountId, and the add
     * button opens AddAccount.
     */
    protected void showAccountsList() {

        Context mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(LAYOUT_INFLATER_SERVICE);
            
            View layout = inflater.inflate(R.layout.list_without_header_button,
                    (ViewGroup) findViewById(R.id.list_layout));
            
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(layout);
            final Dialog dialog = builder.create();
            
            final ListView listView = (ListView) layout.findViewById(R.id.list);
    	
            String[] dataColumns = {Account.ACCOUNT_NAME};
            
            int[] viewIDs = new int[] {android.R.id.text1, android.R.id.text2};

            //Query all the accounts...
            String where = null;
            allAccountsCursor = managedQuery(Account.CONTENT_URI, 
                                                 AccountsList.PROJECTION,
                                                         where, 
                                                          null,
                                          Account.DEFAULT_SORT_ORDER);
            
            allAccountsCursor.moveToFirst();
            
			SimpleCursorAdapter adapter = new SimpleCursorAdapterAccountList(this, 
							R.layout.list_item,
							allAccountsCursor, 
							dataColumns,
							viewIDs);
						
			listView.setAdapter(adapter);
			listView.setBackgroundColor(Color.rgb(255, 255, 255));
			
			ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
			listView.setDivider(list_divider);
			listView.setDividerHeight(1);

            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView parent, android.view.View v, int position, long id) {

                    //get the details of this account
                    allAccountsCursor.moveToFirst();
                    // Finds the clicked account by comparing each row's _id with the id the
                    // adapter reported.
                    for (int i = 0; i < allAccountsCursor.getCount(); i++) {

                        long accId = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));

                        if (id == accId) {

                            AddTemplate.this.accountName.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
                            AddTemplate.this.accountId = accId;
                            break;
                        }

                        allAccountsCursor.moveToNext();
                    }

                    dialog.dismiss();
                }
            });

            //set the title
            TextView title = (TextView)layout.findViewById(R.id.title);
            title.setText(R.string.accounts);

            //Set the listener on the add to account button
            Button addNew = (Button) layout.findViewById(R.id.add_to_list);
            addNew.setText(R.string.add_account);
            addNew.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        //Open Add new account view
                        Intent intent = new Intent(context, AddAccount.class);
                        startActivity(intent);
                    }
            });

        adapter.notifyDataSetChanged();
	
        dialog.show();
	
	}
    
    
    /**
     * Validates the form and inserts one template row, returning true after the insert. It shows a
     * toast and returns false for an empty name, an empty amount, or an amount that fails to parse
     * or is not above zero. The name is checked first, then the contact is resolved, then the
     * amount; the spinners and date are read with no further checks.
     */
    boolean  saveTemplate()
	{
		//Make sure the contact is not empty
    	String name = this.contactName.getText().toString().trim();
    	
    	if(name.length() == 0){
    		Toast.makeText(getBaseContext(), R.string.name_empty, Toast.LENGTH_SHORT).show();
    		return false;
    	}
    	else
    	{
    		// Captured here and written as CREATED_DATE; updateTemplate never writes that column.
    		DateSerializer today = new DateSerializer();	
			ContentValues values = new ContentValues();
			
			values.put(Template.ACCOUNT_ID, accountId);
			values.put(Template.CATERGORY_ID, categoryId);			

			//Check if the contact has been inserted already...
        
            String contact_name = contactName.getText().toString().trim();
            //The name is passed as an argument and compared ignoring case
            String[] nameArg = new String[] { contact_name };
            // Matches the name case-insensitively, so typing "LANDLORD" finds a stored "Landlord",
            // and the template keeps the stored spelling.
            String where = Contact.CONTACT_NAME + " = ? COLLATE NOCASE";  
            
            Cursor contactCursor = managedQuery(Contact.CONTENT_URI,
            			ContactsList.PROJECTION,
                           where,
                           nameArg,
       			Contact.DEFAULT_SORT_ORDER);

            // On a match, the contact's own id and spelling replace any id set earlier by the
            // picker.
            if(contactCursor.getCount() > 0){
       			 	
                contactCursor.moveToFirst();
                contactId = contactCursor.getLong(contactCursor.getColumnIndex("_id"));   
                contact_name = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME));  
           	}
            else{
       			
           		//Insert a new contact
           		ContentValues contactValues = new ContentValues();
				// Inserts the trimmed typed name, then runs the same query again to read the new
				// _id rather than using the URI returned by insert.
				contactValues.put(Contact.CONTACT_NAME, name);							
				getContentResolver().insert(Contact.CONTENT_URI, contactValues);
       			
				//Get the inserted data...
				contactCursor = managedQuery(Contact.CONTENT_URI,
	                     ContactsList.PROJECTION,
	                     where,
	                     nameArg,
			             Contact.DEFAULT_SORT_ORDER);
				
				contactCursor.moveToFirst();
                contactId = contactCursor.getLong(contactCursor.getColumnIndex("_id")); 
				
       		}			
			
			values.put(Template.CONTACT_ID, contactId);
			values.put(Template.CONTACT_NAME, contact_name);
			
			String amountString =  this.amount.getText().toString();
			
			//The amount string is empty don't proceed
			if(amountString.trim().equals("")){
				
				Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
				
				return false;
			}
			else{
			//replace decimal separator with . before storing it ...
			amountString = amountString.replace(decimalSeparator, ".");
			
			//Check if the is a valid double
			try {
				// The separator swap comes first, so "12,5" in a comma locale parses as 12.5.
				// Zero, negatives and anything Double.parseDouble rejects all lead to the
				// invalid-amount toast, and the converted string, not the double, is stored.
				double amountDouble = Double.parseDouble(amountString);
				
				if(amountDouble <= 0)
				{
					Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return false;
				}
			
				values.put(Template.AMOUNT, amountString);
				
			} catch (Exception e) {
				
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
				return false;
			}
			

			// Maps the selected label back to a mode code by comparing text; an unmatched label
			// falls back to cash.
			String mode =  this.paymentMode.getSelectedItem().toString();			
			
			if(mode.equals(resources.getString(R.string.cash)))
			{
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
			}
			else if(mode.equals(resources.getString(R.string.credit_card)))
			{
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
			}
			else if(mode.equals(resources.getString(R.string.debit_card)))
			{
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
			}
			else if(mode.equals(resources.getString(R.string.cheque)))
			{
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
			}
			else if(mode.equals(resources.getString(R.string.online_transfer)))
			{
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
			}
			else
			{
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
			}
			
			// Same text mapping for status, with cleared as the fallback.
			String status = this.paymentStatus.getSelectedItem().toString();

			if(status.equals(resources.getString(R.string.cleared_status)))
			{
				values.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);
			}
			else if(status.equals(resources.getString(R.string.uncleared_status)))
			{
				values.put(Template.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
			}
			else if(status.equals(resources.getString(R.string.reconciled_status)))
			{
				values.put(Template.STATUS, Utils.PAYMENT_STATUS_RECONCILED);
			}
			else if(status.equals(resources.getString(R.string.void_status)))
			{
				values.put(Template.STATUS, Utils.PAYMENT_STATUS_VOID);
			}
			else 
			{
				values.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);
			}		

			// Rebuilds the payment date from the year, month and day fields, with two trailing
			// zero arguments.
			DateSerializer paymentDate = new DateSerializer(year, month, day, 0, 0);
			values.put(Template.PAYMENT_DATE, paymentDate.getSerializedDate());		

			values.put(Template.REFERENCE_NUMBER, referenceNo.getText().toString());		
			values.put(Template.DESCRIPTION, description.getText().toString());			
			values.put(Template.CREATED_DATE, today.getSerializedDate());
			
			
			// Inserts into Template.CONTENT_URI directly, not into the intent data URI that update
			// and delete use.
			getContentResolver().insert(Template.CONTENT_URI, values);
			
			Toast.makeText(getBaseContext(), resources.getString(R.string.template_added), Toast.LENGTH_SHORT).show();

			return true;		
    	}
    	}
	}
    
 
  
 
  /**
   * Runs the same validation and contact resolution as saveTemplate, then writes over the row at
   * the data URI plus templateId. It returns false, and writes nothing, on the same failures.
   */
  boolean  updateTemplate()
	{
		//Make sure the contact is not empty
  		String name = this.contactName.getText().toString().trim();
  	
  		if(name.length() == 0){
  			Toast.makeText(getBaseContext(), R.string.name_empty, Toast.LENGTH_SHORT).show();
  			return false;
  		}
  		else 
  		{
  			ContentValues values = new ContentValues();
			
			// No CREATED_DATE is put here, so the row keeps the value written when it was
			// inserted.
			values.put(Template.ACCOUNT_ID, accountId);
			values.put(Template.CATERGORY_ID, categoryId);			
			 
  			
  			//Check if the contact has been inserted already...
          
  		    String contact_name = contactName.getText().toString().trim();
  		    //The name is passed as an argument and compared ignoring case
  	        String[] nameArg = new String[] { contact_name };
  	        String where = Contact.CONTACT_NAME + " = ? COLLATE NOCASE";      	     
  	          
  	        Cursor contactCursor = managedQuery(Contact.CONTENT_URI,
  	        			ContactsList.PROJECTION,
  	                           where,
  	                           nameArg,
  	       			Contact.DEFAULT_SORT_ORDER);	           
  	          
  	        if(contactCursor.getCount() > 0){
  	       			 	
  	        	contactCursor.moveToFirst();
  	        	contactId = contactCursor.getLong(contactCursor.getColumnIndex("_id"));   
  	        	contact_name = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME));  
  	           	}
  	        else{
  	       			
  	           	//Insert a new contact
  	        	ContentValues contactValues = new ContentValues();
  				contactValues.put(Contact.CONTACT_NAME, name);							
  				getContentResolver().insert(Contact.CONTENT_URI, contactValues);
  	       			
  				//Get the inserted data...
  				contactCursor = managedQuery(Contact.CONTENT_URI,
  	                     ContactsList.PROJECTION,
  	                     where,
  	                     nameArg,
  			             Contact.DEFAULT_SORT_ORDER);
  				
  				contactCursor.moveToFirst();
  	        	contactId = contactCursor.getLong(contactCursor.getColumnIndex("_id")); 
  				
  	       		}		
  			
			values.put(Template.CONTACT_ID, contactId);
			values.put(Template.CONTACT_NAME, contact_name);			
			
			String amountString =  this.amount.getText().toString();
			
			//The amount string is empty don't proceed
			if(amountString.trim().equals(""))
			{				
				Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();				
				return false;
			}
			else
			{
			//replace decimal separator with . before storing it ...
			amountString = amountString.replace(decimalSeparator, ".");
			
			//Check if the is a valid double
			try {
				double amountDouble = Double.parseDouble(amountString);
				
				// Same rule as saveTemplate: an amount of 0 or less is rejected after the
				// separator swap.
				if(amountDouble <= 0)
				{
					Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return false;
				}
			
				values.put(Template.AMOUNT, amountString);
				
			} catch (Exception e) {
				
				Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
				return false;
			}
			

			// Same label-to-code mapping as saveTemplate, with cash and cleared as the fallbacks.
			String mode =  this.paymentMode.getSelectedItem().toString();			
			
			if(mode.equals(resources.getString(R.string.cash)))
			{
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
			}
			else if(mode.equals(resources.getString(R.string.credit_card)))
			{
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
			}
			else if(mode.equals(resources.getString(R.string.debit_card)))
			{
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
			}
			else if(mode.equals(resources.getString(R.string.cheque)))
			{
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
			}
			else if(mode.equals(resources.getString(R.string.online_transfer)))
			{
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
			}
			else
			{
				values.put(Template.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
			}
			
			String status = this.paymentStatus.getSelectedItem().toString();

			if(status.equals(resources.getString(R.string.cleared_status)))
			{
				values.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);
			}
			else if(status.equals(resources.getString(R.string.uncleared_status)))
			{
				values.put(Template.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
			}
			else if(status.equals(resources.getString(R.string.reconciled_status)))
			{
				values.put(Template.STATUS, Utils.PAYMENT_STATUS_RECONCILED);
			}
			else if(status.equals(resources.getString(R.string.void_status)))
			{
				values.put(Template.STATUS, Utils.PAYMENT_STATUS_VOID);
			}
			else 
			{
				values.put(Template.STATUS, Utils.PAYMENT_STATUS_CLEARED);
			}		

			DateSerializer paymentDate = new DateSerializer(year, month, day, 0, 0);
			values.put(Template.PAYMENT_DATE, paymentDate.getSerializedDate());		

			values.put(Template.REFERENCE_NUMBER, referenceNo.getText().toString());		
			values.put(Template.DESCRIPTION, description.getText().toString());			
			
			// The success toast is shown before the update call, and the row count that update
			// returns is not read.
			Toast.makeText(getBaseContext(), resources.getString(R.string.template_updated), Toast.LENGTH_SHORT).show();
			
			//Now update
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), templateId);
			getContentResolver().update(uri, values, null, null);		

			return true;		
  			}
  		}
		
	}
  
  /***********************************************************************************
   * 							POP UP WINDOW								   
   * 	Popup menu with the delete option for the template being edited
   * 
   */
  
  PopupWindow popupWindowMenu;
  /**
   * Each entry is "label::resourceId". menuAdapter splits on "::" and stores the id as the row's
   * tag, and onItemClick parses that tag back to an int to decide the action. A label that itself
   * contains "::" would shift the split.
   */
  String[] popUpContents;

  /**
   * Builds the overflow menu from popUpContents, so popUpContents must be filled before this is
   * called. The width comes from Utils.GetPixelsFromDips(160), and the height wraps the list.
   */
  public PopupWindow popupWindowMenu() {

	    // initialize a pop up window type
	    PopupWindow popupWindow = new PopupWindow(this);

	    // the drop down list is a list view
	    ListView listViewMenu = new ListView(this);

	    // set our adapter and pass our pop up window contents
	    listViewMenu.setAdapter(menuAdapter(popUpContents));

	    // set the item click listener
	    listViewMenu.setScrollingCacheEnabled(false);
	    // The activity itself receives row clicks, through onItemClick below.
	    listViewMenu.setOnItemClickListener(this);

	    // some other visual settings
	    popupWindow.setFocusable(true);
	    popupWindow.setWidth(Utils.GetPixelsFromDips(160, getResources()));
	    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

	    // set the list view as pop up window content
	    popupWindow.setContentView(listViewMenu);

	    return popupWindow;
	}

  private ArrayAdapter<String> menuAdapter(String menuArray[]) {

	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray) {
	    	
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // setting the ID and text for every items in the list
	            String[] itemArr = getItem(position).split("::");
	            String text = itemArr[0];
	            String id = itemArr[1];
	            
	            TextView listItem = new TextView(AddTemplate.this);
	            listItem.setText(text);
	            // The tag keeps the id as text; onItemClick parses it back with Integer.parseInt.
	            listItem.setTag(id);  		    
	  		  	        
	            // visual settings for our list item
	            listItem.setTextSize(20);
	            listItem.setPadding(10, 10, 10, 10);
	            listItem.setTextColor(Color.WHITE);
	            
	            return listItem;
	        }
	    };

	    return adapter;
	}

/**
 * Handles the overflow menu. The clicked row's tag holds the resource id from popUpContents, and a
 * tag equal to R.string.menu_delete deletes the loaded template; any other tag only closes the
 * popup.
 */
@Override
public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


    Context mContext = v.getContext(); 
    // The row views are created with AddTemplate.this as their context, so this cast resolves to
    // the current activity.
    AddTemplate activity = ((AddTemplate)mContext);
    
    //Apply the fade in animation
    Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
    // A 10 ms fade-in runs on the tapped row before the popup is dismissed.
    fadeInAnimation.setDuration(10);
    v.startAnimation(fadeInAnimation);
    
    //Dismiss the popup window
    activity.popupWindowMenu.dismiss();
    
    //Logic is based on the tag of the string
	String selectedItemTag = ((TextView)v).getTag().toString();
	
	//Delete the template and close this screen
	if(Integer.parseInt(selectedItemTag) == R.string.menu_delete)
	{
		// Removes the row at the data URI plus templateId and closes the screen. No confirmation
		// step runs first.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), templateId);
		getContentResolver().delete(uri, null, null);
		finish();
		return;
	}
	
  }
  
}
