/*
 * An Android activity that shows a form for recording a revenue or expenditure payment, and either
 * inserts a new row or edits an existing one through the Payment content provider. onCreate reads
 * the launching intent: it needs a payment type extra, may get an "_id" extra that loads a stored
 * payment and switches to update mode, and may get prefill extras that are applied afterwards. The
 * account, category, contact and template pickers are dialogs built over cursors, and their click
 * handlers write the chosen row's id and name into shared fields (accountId, categoryId,
 * contactId) and form views. savePayment and updatePayment read those fields and views, resolve
 * the contact by name or create it, validate the amount, write the row and broadcast a widget
 * refresh. Spinner positions are mapped to stored mode and status codes by fixed index order, so
 * the adapter lists and the setSelection branches must stay in the same order.
 */
package com.dranerel.android.moneytracker.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.dranerel.android.moneytracker.NotesList;
import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.WidgetProvider;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterAccountList;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterCategoryList;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterContactList;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterTemplatesList;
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
 * The activity is its own OnItemClickListener because popupWindowMenu registers this on the
 * overflow popup's list, and onItemClick below handles the delete entry chosen there.
 */
public class AddPayment extends Activity implements OnItemClickListener{
	/**
	 * Holds this activity so the anonymous listeners, where this would mean the listener, can
	 * start activities, build dialogs and format dates.
	 */
	Context context; 
	/**
	 * Cached in onCreate; the spinner labels are built from these strings and savePayment and
	 * updatePayment compare the selected label against the same strings to find the stored code.
	 */
	private Resources resources;
	EditText accountName;
	ImageView accountIcon;
	/**
	 * The picker cursors are kept in fields because each dialog's item click listener runs after
	 * its show method has returned and scans the cursor again to find the clicked row.
	 */
	Cursor allAccountsCursor;
	TextView contact_textview;
	AutoCompleteTextView contactName;
	ImageView contactIcon;
	Cursor allContactsCursor;
	EditText categoryName;
	ImageView categoryIcon;
	Cursor allCategoriesCursor;
	Cursor allTemplateCursor;
	EditText amount;
	ImageView amountIcon;
	EditText date;
	ImageView dateIcon;
	EditText referenceNo;
	EditText description;
	Button save;
	Button saveandnew;
	Button cancel;
	Button template;
	Spinner paymentMode;
	Spinner paymentStatus;
	/**
	 * Holds Utils.CREDIT or Utils.DEBIT. It starts from the type extra and is replaced by the
	 * stored TYPE in update mode. It picks the title, the payer or payee label, the category
	 * filter, the toast texts and whether the budget check runs.
	 */
	int paymentRevenueOrExpenditure;
	/**
	 * The selected account, category and contact ids, written by the pickers, the update-mode load
	 * and the prefill extras. They start at 0 and are saved as they stand, so a payment saved
	 * without picking a category keeps categoryId 0 under the no_category label.
	 */
	long accountId = 0;
	long categoryId = 0;
	long contactId = 0;
	/**
	 * The date parts use a zero-based month, as Calendar and DatePickerDialog do. updateDate adds
	 * one only when formatting, so month 11 is shown as December.
	 */
	int year;
	int month;
	int day;
	/**
	 * The locale's decimal separator as a one-character string. Amounts are shown with it and
	 * turned back to '.' before parsing, storing or passing to the calculator. For example, with
	 * ',' the stored 12.5 is shown as "12,5" and "12,5" is saved as "12.5".
	 */
	String decimalSeparator="";
	/**
	 * True only after the "_id" extra matched a stored row. It selects updatePayment over
	 * savePayment, shows the delete entries and changes the button labels. Pressing the duplicate
	 * button clears it again.
	 */
	boolean is_update=false;
	/**
	 * Row id of the loaded payment. It is appended to the intent's data URI for update and delete,
	 * and stays 0 in add mode.
	 */
	long paymentId = 0;
	
	/* Added for managing popup view */
	PopupWindow popupWindowMenu;	
	/**
	 * Entries for the overflow popup, each built as "label::resourceId" so menuAdapter can show
	 * the label and onItemClick can recover the id.
	 */
	String[] popUpContents;	
	
	/**
	 * Stores the picked date in the shared fields and rewrites the date text. Both the date field
	 * and its icon open a picker seeded from those same fields.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener =
        new DatePickerDialog.OnDateSetListener() {
	    public void onDateSet(DatePicker view, int yr, int mon, int d) {
	    	year = yr;
	    	month = mon;
	    	day = d;
	        updateDate();
	    }
	};
	
	/**
	 * Builds the whole form in a fixed order: type check, views and spinners, default account,
	 * pickers, today's date, optional update-mode load, prefill extras, buttons, and finally the
	 * overflow popup. That popup depends on is_update, so it must come after the load.
	 */
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.add_payment);
	    Intent intent = getIntent();
	    // Gives the intent a base URI when the caller supplied none. The update-mode query,
	    // updatePayment and both delete paths all build on getIntent().getData().
	    if (intent.getData() == null) {
            intent.setData(Payment.CONTENT_URI);
        }    
	    
	    context = this;
	    resources = getResources();
	    
	    // A missing type extra ends the activity before any view is touched. The return is needed
	    // because finish() only schedules the close and onCreate would otherwise keep running.
	    if(!intent.hasExtra(Utils.PAYMENT_TYPE_KEY))
        {
            Toast.makeText(getBaseContext(), R.string.invalid_payment_mode, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
	    try{
	    	// The type arrives as a string extra and is parsed here. A value that is not a numeric
	    	// string shows the same toast and ends the activity.
	    	paymentRevenueOrExpenditure = Integer.parseInt(intent.getStringExtra(Utils.PAYMENT_TYPE_KEY));
        	}
        catch(NumberFormatException e){
        		Toast.makeText(getBaseContext(), R.string.invalid_payment_mode, Toast.LENGTH_SHORT).show();
        		finish();
        		return;
        	}
	    
	    DecimalFormatSymbols symbol = new DecimalFormatSymbols();
	    decimalSeparator=""+symbol.getDecimalSeparator();
	    
	    TextView title = (TextView)findViewById(R.id.title);
	    // Only CREDIT and DEBIT set a title here. Any other value leaves the layout's default text
	    // until update mode replaces the type.
	    if(paymentRevenueOrExpenditure==Utils.CREDIT){
	    	title.setText(R.string.revenue);
	    }else if(paymentRevenueOrExpenditure==Utils.DEBIT){
	    	title.setText(R.string.expenditure);
	    }
	    
	    accountName = (EditText)findViewById(R.id.account_name);
	    accountIcon = (ImageView)findViewById(R.id.account_icon);
		
	    contact_textview = (TextView)findViewById(R.id.contact_name_textview);
	    contactName = (AutoCompleteTextView)findViewById(R.id.contact_name);
	    contactIcon = (ImageView)findViewById(R.id.contact_icon);
	    
	    categoryName = (EditText)findViewById(R.id.category_name);
	    categoryIcon = (ImageView)findViewById(R.id.category_icon);
	    
	    amount = (EditText)findViewById(R.id.amount);
	    amountIcon = (ImageView)findViewById(R.id.amount_icon);
	    amountIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCalculator();
			}
		});
	    date = (EditText)findViewById(R.id.date);
	    dateIcon = (ImageView)findViewById(R.id.date_icon);
	    
	    referenceNo = (EditText)findViewById(R.id.reference_no);
	    description = (EditText)findViewById(R.id.description);
	    
	    
	    // The contact label reads payer for revenue and payee for expenditure. The same choice is
	    // made again after update mode loads the stored type.
	    if(paymentRevenueOrExpenditure==Utils.CREDIT){
	    	contact_textview.setText(R.string.payer);
	    }else if(paymentRevenueOrExpenditure==Utils.DEBIT){
	    	contact_textview.setText(R.string.payee);
	    }
	    
	    //Spinner for selecting payment mode.
	    paymentMode = (Spinner)findViewById(R.id.mode);
	    // List order fixes the spinner positions 0 to 4: cash, credit card, debit card, cheque,
	    // online transfer. The setSelection branches in the update load, in the prefill extras and
	    // in the template picker depend on this order.
	    ArrayList<String> modeArray = new ArrayList<String>();
	    modeArray.add(resources.getString(R.string.cash));
	    modeArray.add(resources.getString(R.string.credit_card));
	    modeArray.add(resources.getString(R.string.debit_card));
	    modeArray.add(resources.getString(R.string.cheque));
	    modeArray.add(resources.getString(R.string.online_transfer));
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeArray);
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paymentMode.setAdapter(modeAdapter);
	    
        //Spinner for selecting payment status
        paymentStatus = (Spinner)findViewById(R.id.status);
	    // Status positions 0 to 3 are cleared, uncleared, reconciled and void. The three
	    // setSelection blocks that map stored status codes rely on this order.
	    ArrayList<String> statusArray = new ArrayList<String>();
	    statusArray.add(resources.getString(R.string.cleared_status));
	    statusArray.add(resources.getString(R.string.uncleared_status));
	    statusArray.add(resources.getString(R.string.reconciled_status));
	    statusArray.add(resources.getString(R.string.void_status));
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, statusArray);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paymentStatus.setAdapter(statusAdapter);
	    
		//Setting the default account to add payment
		String where=null;
		// The default account is the first row in the accounts' default sort order, with the limit
		// appended to the sort clause. The update-mode load or an account extra can replace it
		// later.
		Cursor accountCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, where, null, 
				Account.DEFAULT_SORT_ORDER+" LIMIT 1 ");     
		
		accountCursor.moveToFirst();
		// The id and name are taken from that first row, so accountId and the shown name agree
		// from the start.
		accountId = accountCursor.getLong(accountCursor.getColumnIndex("_id"));
		accountName.setText(accountCursor.getString(accountCursor.getColumnIndex(Account.ACCOUNT_NAME)));
		
		
		//If the accountName edit text or accountIcon is clicked then show accounts list
		accountName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAccountsList();
				
			}
		});
		
		accountIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAccountsList();
				
			}
		});
		
		//Query to read contacts from database
                 
                 Cursor allContactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, 
                 		null, null, Contact.DEFAULT_SORT_ORDER);     
                 
                 // The autocomplete list is filled only when at least one contact exists. With
                 // none, the field works as plain text and savePayment creates the contact on
                 // save.
                 if(allContactCursor.getCount()>0){
	                 //To display contact names from database in Auto complete text box
	                 ArrayList<String> contactsList = new ArrayList<String>();
	                 //Move pointer to beginning
	                 allContactCursor.moveToFirst();
	                 // Walks each row once, from first to last, collecting the names in the
	                 // cursor's sort order.
	                 for(int i=0; i<allContactCursor.getCount(); i++){
	                 	contactsList.add(allContactCursor.getString(allContactCursor.getColumnIndex(Contact.CONTACT_NAME)));
	                 	allContactCursor.moveToNext();
	                 }
	                                       
	                 ArrayAdapter<String> contactsAdapter = new ArrayAdapter<String>(this,
	                     android.R.layout.simple_list_item_1, contactsList);
	                 contactName.setAdapter(contactsAdapter);	
                 }
                 
                 	// The category starts as the no_category label while categoryId stays 0. A
                 	// pick, the update load, a template or an extra can change it.
                 	categoryName.setText(R.string.no_category);
                 
					categoryName.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showCategoriesList();
						}
					});
					
					categoryIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showCategoriesList();
						}
					});
					
			//If the contactIcon is clicked then show contacts list
				contactIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showContactsList();
							
						}
					});
					                 
	        //Displaying Current Date
	        final Calendar calendar = Calendar.getInstance();
	        // With no stored or prefilled date, the form shows today's date.
	        year = calendar.get(Calendar.YEAR);
	        month = calendar.get(Calendar.MONTH);
	        day = calendar.get(Calendar.DAY_OF_MONTH);
	    	
	    	updateDate();
	    	
	    	//Show date picker
	    	date.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The picker opens on the date currently held in year, month and day, not
					// always on today.
					DatePickerDialog datePicker = new DatePickerDialog(context, dateSetListener, year, month, day);
					datePicker.show();
				}
			});
	    	dateIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DatePickerDialog datePicker = new DatePickerDialog(context, dateSetListener, year, month, day);
					datePicker.show();
				}
			});
			
	    	//Buttons
	    	save = (Button)findViewById(R.id.save);
	    	saveandnew = (Button)findViewById(R.id.saveandnew);
	    	cancel = (Button)findViewById(R.id.cancel);
	    	template = (Button)findViewById(R.id.template);
	    	
	    	//Load the existing payment in update mode
	        if(intent.hasExtra("_id")){
	            	String ID = getIntent().getStringExtra("_id");
	            	final String[] PAYMENT_PROJ = new String[] {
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
	            	};
	            	
	    			String condition = "_id = ?";

	            	final Cursor paymentCursor = managedQuery(getIntent().getData(), PAYMENT_PROJ, condition, new String[]{ ID }, 
	                		Payment.DEFAULT_SORT_ORDER);     
	            	// When no row matches, is_update stays false and the form stays a blank add
	            	// form, though the prefill extras below still apply.
	            	if(paymentCursor.getCount()>0){
	            		
	            		paymentCursor.moveToFirst();
	            		
	            		//Setting Mode to update
	            		is_update=true;
	            		
	            		// The stored type overrides the type extra, so an edited payment keeps its
	            		// own revenue or expenditure kind.
	            		paymentRevenueOrExpenditure = paymentCursor.getInt(paymentCursor.getColumnIndex(Payment.TYPE));
	            		
	            		if(paymentRevenueOrExpenditure==Utils.CREDIT){
	        	    	    title.setText(R.string.revenue);
	            		}else if(paymentRevenueOrExpenditure==Utils.DEBIT){
	        	    	    title.setText(R.string.expenditure);
	            		}else if(paymentRevenueOrExpenditure==Utils.ACCOUNT_TRANSFER){
	            			Intent transfer_intent = new Intent(getBaseContext(), AccountTransfer.class);
	            			transfer_intent.putExtra("_id", ID);
	            			startActivity(transfer_intent);
	            			finish();
	            			return;
	            			
	            		}
	            		if(paymentRevenueOrExpenditure==Utils.CREDIT){
	            	    	contact_textview.setText(R.string.payer);
	            	    }else if(paymentRevenueOrExpenditure==Utils.DEBIT){
	            	    	contact_textview.setText(R.string.payee);
	            	    }
	            		paymentId = paymentCursor.getLong(paymentCursor.getColumnIndex("_id"));
	            		
	            		//Account Details
	            		accountId = paymentCursor.getLong(paymentCursor.getColumnIndex(Payment.ACCOUNT_ID));
						where="_id="+accountId;
						accountCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, where, null, 
								Account.DEFAULT_SORT_ORDER);     
						if(accountCursor.getCount()>0){
							accountCursor.moveToFirst();
							accountName.setText(accountCursor.getString(accountCursor.getColumnIndex(Account.ACCOUNT_NAME)));
						}
						
						//Category Details
						categoryId = paymentCursor.getLong(paymentCursor.getColumnIndex(Payment.CATERGORY_ID));
						where="_id="+categoryId;
						final Cursor categoryCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, where, null, 
	            		Category.DEFAULT_SORT_ORDER);     
						if(categoryCursor.getCount()>0){
							categoryCursor.moveToFirst();
							categoryName.setText(categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
						}
						
						//Contact Details
						contactId = paymentCursor.getLong(paymentCursor.getColumnIndex(Payment.CONTACT_ID));
						// The name shown is the copy stored on the payment, not a fresh read from
						// the contacts table. Saving resolves contactId from this name again.
						contactName.setText(paymentCursor.getString(paymentCursor.getColumnIndex(Payment.CONTACT_NAME)));
						//Make the contact auto complete list as non filterable
						contactName.setSelected(false);
						
						// The stored double goes through Preferences.getRoundOffAmount and then
						// has '.' replaced by the local separator. For example, with ',' a rounded
						// "12.50" is shown as "12,50".
						double amount_db = paymentCursor.getDouble(paymentCursor.getColumnIndex(Payment.AMOUNT));
						String amount_str = Preferences.getRoundOffAmount(amount_db+"");
						amount_str = amount_str.replace(".", decimalSeparator);
						amount.setText(amount_str);
						
						// A stored mode maps to the spinner position of its label. A code that
						// matches no branch leaves the spinner on its first entry, cash.
						int mode = paymentCursor.getInt(paymentCursor.getColumnIndex(Payment.PAYMENT_MODE));
						if(mode == Utils.PAYMENT_MODE_CASH){
							paymentMode.setSelection(0);
						}else if(mode == Utils.PAYMENT_MODE_CREDIT_CARD){
							paymentMode.setSelection(1);
						}else if(mode == Utils.PAYMENT_MODE_DEBIT_CARD){
							paymentMode.setSelection(2);
						}else if(mode == Utils.PAYMENT_MODE_CHEQUE){
							paymentMode.setSelection(3);
						}else if(mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER){
							paymentMode.setSelection(4);
						}
						
						
						// The status code maps the same way to positions 0 to 3. An unknown code
						// leaves the first entry, cleared.
						int status = paymentCursor.getInt(paymentCursor.getColumnIndex(Payment.STATUS));
						if(status == Utils.PAYMENT_STATUS_CLEARED){
							paymentStatus.setSelection(0);
						}else if(status == Utils.PAYMENT_STATUS_UNCLEARED){
							paymentStatus.setSelection(1);
						}else if(status == Utils.PAYMENT_STATUS_RECONCILED){
							paymentStatus.setSelection(2);
						}else if(status == Utils.PAYMENT_STATUS_VOID){
							paymentStatus.setSelection(3);
						}
						
						String refNo = paymentCursor.getString(paymentCursor.getColumnIndex(Payment.REFERENCE_NUMBER));
						referenceNo.setText(refNo);
						
						String desc = paymentCursor.getString(paymentCursor.getColumnIndex(Payment.DESCRIPTION));
						description.setText(desc);
						
						// The stored date is decoded by DateSerializer into the shared date
						// fields, and updateDate then rewrites the text field from them.
						long time = paymentCursor.getLong(paymentCursor.getColumnIndex(Payment.PAYMENT_DATE));
						DateSerializer ds = new DateSerializer(time);
						year = ds.getYear();
						month = ds.getMonth();
						day = ds.getDay();
			        	updateDate();
			        	
			        	
			        	// In update mode the save button becomes update, and the save-and-new
			        	// button becomes duplicate, which its listener handles specially.
			        	save.setText(resources.getString(R.string.update));
			        	saveandnew.setText(resources.getString(R.string.duplicate));
	            	}
	            	
	            }
	        
		//get the accountId info
        if(intent.hasExtra(Payment.ACCOUNT_ID)){
        	String ID = getIntent().getStringExtra(Payment.ACCOUNT_ID);
        	
        	where="_id=?";
    		accountCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, where, new String[]{ ID }, 
    				Account.DEFAULT_SORT_ORDER);     
    		
    		// An account id that matches no row leaves the current account and accountId as they
    		// were.
    		if(accountCursor.getCount()>0){
    			accountCursor.moveToFirst();
    			accountName.setText(accountCursor.getString(accountCursor.getColumnIndex(Account.ACCOUNT_NAME)));
    			accountId = accountCursor.getLong(accountCursor.getColumnIndex("_id"));
    		}
        	
        }
        
        //Get the contactId info
        if(intent.hasExtra(Payment.CONTACT_ID)){
        	String ID = getIntent().getStringExtra(Payment.CONTACT_ID);
        	
        	where="_id=?";
            Cursor contactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, where, new String[]{ ID }, 
            		Contact.DEFAULT_SORT_ORDER);     
        	// A contact id that matches no row leaves the name field unchanged.
        	if(contactCursor.getCount()>0){
        		contactCursor.moveToFirst();
        		contactName.setText(contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME)));
        		contactId = contactCursor.getLong(contactCursor.getColumnIndex("_id"));
        		//Make the contact auto complete list as non filterable
        		contactName.setSelected(false);
        	}
        }
        
        //Get the categoryId  info
        if(intent.hasExtra(Payment.CATERGORY_ID)){
        	String ID = getIntent().getStringExtra(Payment.CATERGORY_ID);
        	
        	where="_id=?";
    		Cursor categoryCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, where, new String[]{ ID }, 
            		Category.DEFAULT_SORT_ORDER);     
    		if(categoryCursor.getCount()>0){
    			categoryCursor.moveToFirst();
    			categoryName.setText(categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
    			categoryId = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
    		}
        }
        
      //get the amount info
        if(intent.hasExtra(Payment.AMOUNT)){
        	// The amount extra is shown exactly as given; it does not go through the rounding or
        	// separator replacement used for stored amounts.
        	String value = intent.getStringExtra(Payment.AMOUNT);
        	amount.setText(value);
        }
        
        
      //get the payment mode info
        if(intent.hasExtra(Payment.PAYMENT_MODE)){
        	// A non-numeric mode extra is ignored and the spinner keeps its current position.
        	try{
        		int mode = Integer.parseInt(intent.getStringExtra(Payment.PAYMENT_MODE));
        		if(mode == Utils.PAYMENT_MODE_CASH){
					paymentMode.setSelection(0);
				}else if(mode == Utils.PAYMENT_MODE_CREDIT_CARD){
					paymentMode.setSelection(1);
				}else if(mode == Utils.PAYMENT_MODE_DEBIT_CARD){
					paymentMode.setSelection(2);
				}else if(mode == Utils.PAYMENT_MODE_CHEQUE){
					paymentMode.setSelection(3);
				}else if(mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER){
					paymentMode.setSelection(4);
				}
        	}catch(NumberFormatException e){
        		
        	}
        }
        
        
      //get the payment status info
        if(intent.hasExtra(Payment.STATUS)){
        	try{
        		int status = Integer.parseInt(intent.getStringExtra(Payment.STATUS));
				if(status == Utils.PAYMENT_STATUS_CLEARED){
					paymentStatus.setSelection(0);
				}else if(status == Utils.PAYMENT_STATUS_UNCLEARED){
					paymentStatus.setSelection(1);
				}else if(status == Utils.PAYMENT_STATUS_RECONCILED){
					paymentStatus.setSelection(2);
				}else if(status == Utils.PAYMENT_STATUS_VOID){
					paymentStatus.setSelection(3);
				}
        	}catch(NumberFormatException e){
        		
        	}
        }
        
      //get the payment date info
        if(intent.hasExtra(Payment.PAYMENT_DATE)){
        	try{
        		// The date extra is a serialized long in the same form DateSerializer reads from
        		// the database. A value that does not parse is ignored.
        		long time = Long.parseLong(intent.getStringExtra(Payment.PAYMENT_DATE));
    			DateSerializer ds = new DateSerializer(time);
    			year = ds.getYear();
    			month = ds.getMonth();
    			day = ds.getDay();
    			updateDate();
        	}catch(NumberFormatException e){
        		
        	}
        	
        }
        
      //get the reference number info
        if(intent.hasExtra(Payment.REFERENCE_NUMBER)){
        	referenceNo.setText(intent.getStringExtra(Payment.REFERENCE_NUMBER));
        }
        
      //get the description info
        if(intent.hasExtra(Payment.DESCRIPTION)){
        	description.setText(intent.getStringExtra(Payment.DESCRIPTION));
        }
        
        
        
    	 
    	 // finish() runs only when the write returns true, so a validation failure leaves the form
    	 // open with its toast shown.
    	 save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//If update mode is true
				if(is_update){
					if(updatePayment()){
						finish();
					}
				}else{
					if(savePayment()){
						finish();
					}
				}
			}
			
		});
    	 
    	 
    	 // In update mode this button means duplicate. It saves nothing; it clears is_update and
    	 // resets the labels, so the next save inserts a new row with the values now on screen.
    	 saveandnew.setOnClickListener(new OnClickListener() {			
    	 	@Override
			public void onClick(View v) {	
    	 		//If update mode is true
				if(is_update){
					is_update=false;
					save.setText(R.string.save);
			        saveandnew.setText(R.string.saveandnew);
			        // The overflow holds only delete, which acts on the stored row; a copy has none.
			        findViewById(R.id.account_transfer).setVisibility(View.GONE);
				}else{
					// In add mode it saves, then starts a fresh form of the same type. The type is
					// passed as a string because onCreate reads it with getStringExtra.
					if(savePayment()){
						finish();
						Intent intent = new Intent(getBaseContext(), AddPayment.class);
						intent.putExtra(Utils.PAYMENT_TYPE_KEY, paymentRevenueOrExpenditure+"");
		    	 		startActivity(intent);
					}	
				}    	 		
			}
			
		});
    	 
    	 cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaves without writing anything.
				finish();
				
			}
		});
    	 
    	 // Opens the template picker, which fills the form from a stored template.
    	 template.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTemplatesList();
				
			}
		});
    	 
    	 TextView homeIcon = (TextView)findViewById(R.id.home);
    	 homeIcon.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				// The flags clear the task, so going home leaves no earlier screens behind
 				// MainActivity.
 				Intent intent = new Intent(context, MainActivity.class);
 				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
 						Intent.FLAG_ACTIVITY_CLEAR_TOP |
 						Intent.FLAG_ACTIVITY_CLEAR_TASK);
                 startActivity(intent);
                 finish();
 			}
 		});	 
    	 
    	 
    	//Initialize the popup menu
         if(is_update){
 
	         // The overflow popup is built only in update mode. In add mode the account_transfer
	         // view keeps whatever visibility the layout gives it.
	         List<String> menuList = new ArrayList<String>();			
	 		 // Each popup entry is encoded as "label::resourceId". menuAdapter splits on "::" and
	 		 // onItemClick parses the id back. A label containing "::" would shift the pieces.
	 		 menuList.add(getString(R.string.menu_delete)+"::"+R.string.menu_delete);
	         // The list is copied into the popUpContents field because popupWindowMenu reads it
	         // from there when building the adapter.
	         popUpContents = new String[menuList.size()];
	         menuList.toArray(popUpContents);
	         // initialize pop up window				
	         popupWindowMenu = popupWindowMenu();
	         
	         // The account_transfer view is reused as the overflow button; it gets the overflow
	         // icon and is made visible.
	         TextView moreButton = (TextView)findViewById(R.id.account_transfer);
	         moreButton.setBackgroundResource(R.drawable.ic_action_overflow);
	         moreButton.setVisibility(View.VISIBLE);
	         moreButton.setOnClickListener(new OnClickListener()
	           {
	           @Override
	           public void onClick(View v)
	           {		
	              // The popup opens just below the button, shifted one pixel left.
	              popupWindowMenu.showAsDropDown(v, -1, 0);
	           }
	         });
         }
    	 
	}
	
	 /**
	  * The menu is cleared and re-inflated on every prepare, so the delete entry follows the
	  * current is_update, including after duplicate has switched the form to add mode.
	  */
	 @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
	        // Inflate menu from XML resource
	        menu.clear();
	        getMenuInflater().inflate(R.menu.payment_options_menu, menu);

	        // Append to the
	        // menu items for any other activities that can do stuff with it
	        // as well.  This does a query on the system for any activities that
	        // implement the ALTERNATIVE_ACTION for our data, adding a menu item
	        // for each one that is found.
	        Intent intent = new Intent(null, getIntent().getData());
	        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
	                new ComponentName(this, NotesList.class), null, intent, 0, null);
	        
	        // With no stored row there is nothing to delete, so the entry is both disabled and
	        // hidden.
	        if(!is_update){
	        	MenuItem deleteMenu = menu.findItem(R.id.menu_delete);
	        	deleteMenu.setEnabled(false);
	        	deleteMenu.setVisible(false);
	        }

	        return super.onPrepareOptionsMenu(menu);
	    }
	 
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Save and cancel behave like the on-screen buttons. Handled items return true, and
	        // unknown ones go to the superclass.
	        switch (item.getItemId()) {
	        case R.id.menu_save:
	        	
	        	//If update mode is true
				if(is_update){
					if(updatePayment()){
						finish();
					}
				}else{
					if(savePayment()){
						finish();
					}
				}
	        	
	        	break;
	        case R.id.menu_cancel:
	        	finish();
	        	break;
			case R.id.menu_delete:
				// The delete URI is the intent's data URI with paymentId appended. The row is
				// removed without a confirmation and the activity closes.
				Uri uri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
				getContentResolver().delete(uri, null, null);
				finish();
				break;
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	        
	        return true;
	    }
	 
	 
	 /**
	  * Formats the shared date fields into the date text. The +1 turns the zero-based month into
	  * the form getFormattedDate is given, so 0 becomes 1.
	  */
	 private void updateDate(){
			
	    	String dateString = Preferences.getFormattedDate(context, year, month+1, day);
	    		        
	        date.setText(dateString);
	    }
	 
	 /**
	  * Opens the calculator seeded with the current amount. The local separator is turned into
	  * '.', so "12,5" is sent as "12.5". An empty field sends no amount.
	  */
	 private void showCalculator(){
			Intent intent = new Intent(context, Calculator.class);
            intent.putExtra(Utils.CALC_FROM_PAYMENT,1);	
            if(amount.getText().toString().length()>0){
	            intent.putExtra(Payment.AMOUNT, amount.getText().toString().replace(decimalSeparator, "."));
            }
	    	// The result comes back through onActivityResult under Utils.CALC_REQUEST.
	    	startActivityForResult(intent, Utils.CALC_REQUEST);
	    }
	 
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	         // Only a CALC_REQUEST that ends with CALC_RESPONSE changes the amount. The returned
	         // value uses '.', which is replaced by the local separator before display.
	         if (requestCode == Utils.CALC_REQUEST) {
	             // make sure the request was successful
	             if (resultCode == Utils.CALC_RESPONSE) //Added for calc result.
	             {
	            	 String value = (String) data.getExtras().get(Utils.CALC_VALUE);
	            	 amount.setText(value.replace(".", decimalSeparator));
	             }
	         }
	    }
	 
	 /**
	  * Shows every contact in a dialog. Picking one sets the name field and contactId and moves
	  * focus to the amount.
	  */
	 protected void showContactsList(){
			Context mContext = context;
			LayoutInflater inflater = (LayoutInflater) mContext
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.list_without_header_button,
					(ViewGroup) findViewById(R.id.list_layout));
			
					
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(mContext);
					builder.setView(layout);
					final Dialog dialog;
					dialog=builder.create();
					ListView listView = (ListView) layout.findViewById(R.id.list);
					String[] dataColumns = { Contact.CONTACT_NAME } ;

					String where=null; 
			         // The contacts are queried afresh on every open, so contacts added since the
			         // last open appear in the list.
			         allContactsCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, 
			        		 where, null, Contact.DEFAULT_SORT_ORDER);     
			         allContactsCursor.moveToFirst();
			         
						// Need three steps:
						// 1) Create a cursor
						// 2) Define the views that should display column in the cursor
						// 3) create an adapter that binds the cursor to the view			
						
						SimpleCursorAdapter adapter = new SimpleCursorAdapterContactList(this, 
				                R.layout.list_item, allContactsCursor, dataColumns, new int[]{android.R.id.text1, android.R.id.text2});

						listView.setAdapter(adapter);
			             listView.setBackgroundColor(Color.rgb(255, 255, 255));
			             ColorDrawable  list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
			             listView.setDivider(list_divider);
			             listView.setDividerHeight(1);

			             //Select the clicked contact
			             listView.setOnItemClickListener(new OnItemClickListener(){

			    			@Override
			    			public void onItemClick(
			    					AdapterView<?> parent,
			    					View v,
			    					int position,
			    					long id) {                  
			    				                                            
			    				//Find the row whose _id matches the clicked id
			    				allContactsCursor.moveToFirst();
			    				                        
			    				// The clicked id is the adapter's row id. It is matched against
			    				// each row's _id by a linear scan; if nothing matches, no field
			    				// changes and the dialog still closes.
			    				for(int i=0; i<allContactsCursor.getCount(); i++){
			    					long conId =  allContactsCursor.getLong(allContactsCursor.getColumnIndex("_id"));
			    					if(id==conId){                                                                      
			    						contactName.setText(allContactsCursor.getString(allContactsCursor.getColumnIndex(Contact.CONTACT_NAME)));
			    						contactId=conId;
			    						amount.requestFocus();
			    						break;
			    					}
			    					allContactsCursor.moveToNext();
			    				}

								dialog.dismiss();
			    			}
			    		});

						     TextView title_text = (TextView)layout.findViewById(R.id.title);
						     title_text.setText(R.string.contact);
						     Button addNew = (Button)layout.findViewById(R.id.add_to_list);
						     addNew.setText(R.string.add_contact);
						     addNew.setOnClickListener(new OnClickListener(){

						    		@Override
						    		public void onClick(View v) {
						    			// Starts the add-contact screen while this dialog stays
						    			// open.
						    			Intent intent = new Intent(context, AddContact.class);
						    			 startActivity(intent);					
						    			
						    		}
						    		
						    	});
						     //Call notifyDataSetChanged     
						     adapter.notifyDataSetChanged();	
			             dialog.show();
	 }
	 
	 /**
	  * Lists stored templates. Picking one copies its account, contact name, category, amount,
	  * mode, status, date, reference and description into the form.
	  */
	 protected void showTemplatesList(){
			Context mContext = context;
			LayoutInflater inflater = (LayoutInflater) mContext
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.list_without_header_button,
					(ViewGroup) findViewById(R.id.list_layout));
			
					
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(mContext);
					builder.setView(layout);
					final Dialog dialog;
					dialog=builder.create();
					ListView listView = (ListView) layout.findViewById(R.id.list);
					// The list shows each template by its contact name.
					String[] dataColumns = { Template.CONTACT_NAME } ;
					
					// The projection lists every column the click handler reads back from the
					// template row.
					final String[] TEMPLATE_PROJ = new String[] {
	         			"_id",	
	         			Template.ACCOUNT_ID,	
	         			Template.CATERGORY_ID,
	         			Template.CONTACT_ID,
	         			Template.CONTACT_NAME,	
	         			Template.AMOUNT,
	         			Template.PAYMENT_MODE,
	         			Template.REFERENCE_NUMBER,
	         			Template.IS_REMINDER,
	         			Template.BILL_IMAGE,
	         			Template.DESCRIPTION,
	         			Template.STATUS,
	         			Template.PAYMENT_DATE,
	         	};
					allTemplateCursor = managedQuery(Template.CONTENT_URI, TEMPLATE_PROJ, 
			        		 null, null, Template.DEFAULT_SORT_ORDER );     
			         allTemplateCursor.moveToFirst();
			         
						// Need three steps:
						// 1) Create a cursor
						// 2) Define the views that should display column in the cursor
						// 3) create an adapter that binds the cursor to the view			
						
						SimpleCursorAdapter adapter = new SimpleCursorAdapterTemplatesList(this, 
				                R.layout.list_item, allTemplateCursor, dataColumns, new int[]{android.R.id.text1, android.R.id.text2});

						listView.setAdapter(adapter);
			             listView.setBackgroundColor(Color.rgb(255, 255, 255));
			             ColorDrawable  list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
			             listView.setDivider(list_divider);
			             listView.setDividerHeight(1);

			             //Fill the form from the clicked template
			             listView.setOnItemClickListener(new OnItemClickListener(){

			    			@Override
			    			public void onItemClick(
			    					AdapterView<?> parent,
			    					View v,
			    					int position,
			    					long id) {                  
			    				                                            
			    				//Find the row whose _id matches the clicked id
			    				allTemplateCursor.moveToFirst();
			    				String where;      
			    				// The clicked template is found by matching its _id, as in the
			    				// other pickers, and break stops the scan after the form is
			    				// filled.
			    				for(int i=0; i<allTemplateCursor.getCount(); i++){
			    					long templateId =  allTemplateCursor.getLong(allTemplateCursor.getColumnIndex("_id"));
			    					if(id==templateId){                                                                      
			    						//Account
			    						// accountId changes only when the template's account still exists.
			    						long templateAccountId = allTemplateCursor.getLong(allTemplateCursor.getColumnIndex(Template.ACCOUNT_ID));
			    						where="_id="+templateAccountId;
			    						// The template's account is looked up again, so a deleted
			    						// account leaves the current selection in place.
			    						Cursor accountCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, where, null, 
			    								Account.DEFAULT_SORT_ORDER);     
			    						if(accountCursor.getCount()>0){
			    							accountCursor.moveToFirst();
			    							accountName.setText(accountCursor.getString(accountCursor.getColumnIndex(Account.ACCOUNT_NAME)));
			    							accountId = accountCursor.getLong(accountCursor.getColumnIndex("_id"));
			    						}
			    						
			    						// Only the name is copied; contactId is not set here.
			    						// savePayment and updatePayment resolve the id from this
			    						// name when saving.
			    						contactName.setText(allTemplateCursor.getString(allTemplateCursor.getColumnIndex(Template.CONTACT_NAME)));
			    						contactName.setSelected(false);
			    						
			    										    						
			    						//Category
			    						// categoryId changes only when the template's category fits.
			    						long templateCategoryId = allTemplateCursor.getLong(allTemplateCursor.getColumnIndex(Template.CATERGORY_ID));
			    						where="_id="+templateCategoryId;
			    						// A category is accepted if it is global or if its type
			    						// matches the payment. For example, an expenditure
			    						// category on a revenue form shows a toast and keeps the
			    						// current category.
			    						Cursor categoryCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, where, null, 
			    			            		Category.DEFAULT_SORT_ORDER);     
			    						if(categoryCursor.getCount()>0){
			    							categoryCursor.moveToFirst();
			    							int catType = categoryCursor.getInt(categoryCursor.getColumnIndex(Category.CATERGORY_TYPE));
			    							if(catType==Utils.CATEGORY_TYPE_GLOBAL){			    								
			    								categoryName.setText(categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
			    								categoryId = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
			    							}else if(paymentRevenueOrExpenditure==Utils.CREDIT && catType == Utils.CATEGORY_TYPE_REVENUE){			    								
			    								categoryName.setText(categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
			    								categoryId = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
			    							}else if(paymentRevenueOrExpenditure==Utils.DEBIT && catType == Utils.CATEGORY_TYPE_EXPENDITURE){			    								
			    								categoryName.setText(categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
			    								categoryId = categoryCursor.getLong(categoryCursor.getColumnIndex("_id"));
			    							}else{
			    								Toast.makeText(context, R.string.add_template_to_payment_category_error, Toast.LENGTH_LONG).show();										
			    							}
			    							
			    						}
			    						
			    						
			    						// The template amount is formatted the same way as a
			    						// stored payment's amount: rounded, then shown with the
			    						// local separator.
			    						double amount_db = allTemplateCursor.getDouble(allTemplateCursor.getColumnIndex(Template.AMOUNT));
			    						String amount_str = Preferences.getRoundOffAmount(amount_db+"");
			    						amount.setText(amount_str.replace(".", decimalSeparator));
			    						
			    						// The template's mode and status codes map to spinner
			    						// positions with the same index order as the update load.
			    						int mode = allTemplateCursor.getInt(allTemplateCursor.getColumnIndex(Template.PAYMENT_MODE));
			    						if(mode == Utils.PAYMENT_MODE_CASH){
			    							paymentMode.setSelection(0);
			    						}else if(mode == Utils.PAYMENT_MODE_CREDIT_CARD){
			    							paymentMode.setSelection(1);
			    						}else if(mode == Utils.PAYMENT_MODE_DEBIT_CARD){
			    							paymentMode.setSelection(2);
			    						}else if(mode == Utils.PAYMENT_MODE_CHEQUE){
			    							paymentMode.setSelection(3);
			    						}else if(mode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER){
			    							paymentMode.setSelection(4);
			    						}
			    						
			    						int status = allTemplateCursor.getInt(allTemplateCursor.getColumnIndex(Template.STATUS));
			    						if(status == Utils.PAYMENT_STATUS_CLEARED){
			    							paymentStatus.setSelection(0);
			    						}else if(status == Utils.PAYMENT_STATUS_UNCLEARED){
			    							paymentStatus.setSelection(1);
			    						}else if(status == Utils.PAYMENT_STATUS_RECONCILED){
			    							paymentStatus.setSelection(2);
			    						}else if(status == Utils.PAYMENT_STATUS_VOID){
			    							paymentStatus.setSelection(3);
			    						}
			    						
			    						// The template's stored date replaces the form date
			    						// through DateSerializer and updateDate.
			    						long time = allTemplateCursor.getLong(allTemplateCursor.getColumnIndex(Template.PAYMENT_DATE));
										DateSerializer ds = new DateSerializer(time);
										year = ds.getYear();
										month = ds.getMonth();
										day = ds.getDay();
			    			        	updateDate();
			    			        	
			    			        	referenceNo.setText(allTemplateCursor.getString(allTemplateCursor.getColumnIndex(Template.REFERENCE_NUMBER)));
			    			        	description.setText(allTemplateCursor.getString(allTemplateCursor.getColumnIndex(Template.DESCRIPTION)));
			    			        	
			    						break;
			    					}
			    					allTemplateCursor.moveToNext();
			    				}

								// The dialog closes after every click, whether or not a template
								// matched.
								dialog.dismiss();
			    			}
			    		});

						     TextView title_text = (TextView)layout.findViewById(R.id.title);
						     title_text.setText(R.string.templates);
						     Button addNew = (Button)layout.findViewById(R.id.add_to_list);
						     addNew.setText(R.string.add_template);
						     addNew.setOnClickListener(new OnClickListener(){

						    		@Override
						    		public void onClick(View v) {
						    			Intent intent = new Intent(context, AddTemplate.class);
						    			 startActivity(intent);					
						    			
						    		}
						    		
						    	});
						     //Call notifyDataSetChanged     
						     adapter.notifyDataSetChanged();	
			             dialog.show();
	 }
	 
	 /**
	  * Lists only categories that fit the payment type and sets the category name and categoryId
	  * from the clicked row.
	  */
	 protected void showCategoriesList(){
			Context mContext = context;
			LayoutInflater inflater = (LayoutInflater) mContext
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.list_without_header_button,
					(ViewGroup) findViewById(R.id.list_layout));
			
					
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(mContext);
					builder.setView(layout);
					final Dialog dialog;
					dialog=builder.create();
					ListView listView = (ListView) layout.findViewById(R.id.list);
					String[] dataColumns = { Category.CATERGORY_NAME } ;
					int[] viewIDs = { android.R.id.text1, android.R.id.text2 };

					String where;
					// Revenue forms show global and revenue categories. Every other type, debit
					// included, shows global and expenditure categories. The filter is built from
					// constants only.
					if(paymentRevenueOrExpenditure==Utils.CREDIT){
						where=Category.CATERGORY_TYPE+" = "+Utils.CATEGORY_TYPE_GLOBAL+"  OR "+
								Category.CATERGORY_TYPE+" = "+Utils.CATEGORY_TYPE_REVENUE;
					}else{
						where=Category.CATERGORY_TYPE+" = "+Utils.CATEGORY_TYPE_GLOBAL+"  OR  "+
								Category.CATERGORY_TYPE+" = "+Utils.CATEGORY_TYPE_EXPENDITURE;
					}
			         allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, 
			        		 where, null, Category.DEFAULT_SORT_ORDER);     
			         allCategoriesCursor.moveToFirst();
			
						// Need three steps:
						// 1) Create a cursor
						// 2) Define the views that should display column in the cursor
						// 3) create an adapter that binds the cursor to the view			
						
						SimpleCursorAdapter adapter = new SimpleCursorAdapterCategoryList(this, 
				                R.layout.list_item, allCategoriesCursor, dataColumns, viewIDs );

						listView.setAdapter(adapter);
			             listView.setBackgroundColor(Color.rgb(255, 255, 255));
			             ColorDrawable  list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
			             listView.setDivider(list_divider);
			             listView.setDividerHeight(1);

			             //Select the clicked category
			             listView.setOnItemClickListener(new OnItemClickListener(){

			    			@Override
			    			public void onItemClick(
			    					AdapterView<?> parent,
			    					View v,
			    					int position,
			    					long id) {                  
			    				                                            
			    				//Find the row whose _id matches the clicked id
			    				allCategoriesCursor.moveToFirst();
			    				                        
			    				// The clicked id is matched against each row's _id; a match fills
			    				// the label and categoryId, then the loop stops.
			    				for(int i=0; i<allCategoriesCursor.getCount(); i++){
			    					long catId =  allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
			    					if(id==catId){                                                                      
			    						categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
			    						categoryId=catId;
			    						break;
			    					}
			    					allCategoriesCursor.moveToNext();
			    				}

								dialog.dismiss();
			    			}
			    		});

						     TextView title_text = (TextView)layout.findViewById(R.id.title);
						     title_text.setText(R.string.category);
						     Button addNew = (Button)layout.findViewById(R.id.add_to_list);
						     addNew.setText(R.string.add_category);
						     addNew.setOnClickListener(new OnClickListener(){

						    		@Override
						    		public void onClick(View v) {
						    			Intent intent = new Intent(context, AddCategory.class);
						    			 startActivity(intent);					
						    			
						    		}
						    		
						    	});
						     //Call notifyDataSetChanged     
						     adapter.notifyDataSetChanged();	
			             dialog.show();
	 }
	
	 /**
	  * Lists every account, with no filter, and sets the account name and accountId from the
	  * clicked row.
	  */
	 protected void showAccountsList(){
			Context mContext = context;
			LayoutInflater inflater = (LayoutInflater) mContext
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.list_without_header_button,
					(ViewGroup) findViewById(R.id.list_layout));
			
					
					AlertDialog.Builder builder;
					builder = new AlertDialog.Builder(mContext);
					builder.setView(layout);
					final Dialog dialog;
					dialog=builder.create();
					ListView listView = (ListView) layout.findViewById(R.id.list);
					String[] dataColumns = { Account.ACCOUNT_NAME } ;
					int[] viewIDs = { android.R.id.text1, android.R.id.text2 };

					         allAccountsCursor = managedQuery(Account.CONTENT_URI, AccountsList.PROJECTION, 
			        		 null, null, Account.DEFAULT_SORT_ORDER);     
			         allAccountsCursor.moveToFirst();
			
						// Need three steps:
						// 1) Create a cursor
						// 2) Define the views that should display column in the cursor
						// 3) create an adapter that binds the cursor to the view			
						
						SimpleCursorAdapter adapter = new SimpleCursorAdapterAccountList(this, 
				                R.layout.list_item, allAccountsCursor, dataColumns, viewIDs );

						listView.setAdapter(adapter);
			             listView.setBackgroundColor(Color.rgb(255, 255, 255));
			             ColorDrawable  list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
			             listView.setDivider(list_divider);
			             listView.setDividerHeight(1);

			             //Select the clicked account
			             listView.setOnItemClickListener(new OnItemClickListener(){

			    			@Override
			    			public void onItemClick(
			    					AdapterView<?> parent,
			    					View v,
			    					int position,
			    					long id) {                  
			    				                                            
			    				//Find the row whose _id matches the clicked id
			    				allAccountsCursor.moveToFirst();
			    				                        
			    				// Same id scan as the other pickers; accountId changes only on a
			    				// match.
			    				for(int i=0; i<allAccountsCursor.getCount(); i++){
			    					long accId =  allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));
			    					if(id==accId){                                                                      
			    						accountName.setText(allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME)));
			    						accountId=accId;
			    						break;
			    					}
			    					allAccountsCursor.moveToNext();
			    				}

								dialog.dismiss();
			    			}
			    		});

						     TextView title_text = (TextView)layout.findViewById(R.id.title);
						     title_text.setText(R.string.accounts);
						     Button addNew = (Button)layout.findViewById(R.id.add_to_list);
						     addNew.setText(R.string.add_account);
						     addNew.setOnClickListener(new OnClickListener(){

						    		@Override
						    		public void onClick(View v) {
						    			Intent intent = new Intent(context, AddAccount.class);
						    			 startActivity(intent);					
						    			
						    		}
						    		
						    	});
						     //Call notifyDataSetChanged     
						     adapter.notifyDataSetChanged();	
			             dialog.show();
	 }


	
	 /**
	  * Inserts a new payment from the form and returns true on success. It returns false after a
	  * toast when the contact name is empty or the amount is empty, not numeric, or not above
	  * zero; callers close the form only on true.
	  */
	 boolean savePayment(){
			String name = contactName.getText().toString().trim();
	    	
	    	// The toast text depends on the type, but false is returned for any type.
	    	if(name.length()==0){
	    		if(paymentRevenueOrExpenditure==Utils.CREDIT){
					Toast.makeText(getBaseContext(), R.string.payer_name_empty, Toast.LENGTH_SHORT).show();
		    	}else if(paymentRevenueOrExpenditure==Utils.DEBIT){
		    		Toast.makeText(getBaseContext(), R.string.payee_name_empty, Toast.LENGTH_SHORT).show();
		    	}
	    		
	    		return false;
	    	}
	    	else{
	    		// Captures the current time for CREATED_DATE before the form values are gathered.
	    		DateSerializer currentDate = new DateSerializer();
	    		ContentValues paymentValues = new ContentValues();
	    		paymentValues.put(Payment.TYPE, paymentRevenueOrExpenditure);
	    		
	    		paymentValues.put(Payment.ACCOUNT_ID, accountId);
				paymentValues.put(Payment.CATERGORY_ID, categoryId);
				
				// The name is matched case-insensitively through a bound argument. If the user
				// typed "acme" and "Acme" is stored, that row's id and its stored spelling are
				// used.
				String contact_name = contactName.getText().toString().trim();
				//The name is passed as an argument and compared ignoring case
				String[] nameArg = new String[] { contact_name };
				//Add new contact if it does not exist in DB.
				String where=Contact.CONTACT_NAME+" = ? COLLATE NOCASE";
				Cursor contactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, 
						where, nameArg, Contact.DEFAULT_SORT_ORDER);     
				if(contactCursor.getCount()>0){
					contactCursor.moveToFirst();
					contactId =  contactCursor.getLong(contactCursor.getColumnIndex("_id"));
					//Store the contact name from db, the one entered by user might be slightly changed by user.
					contact_name = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME));
				}else{
					// With no match, the contact is inserted under the typed name and then queried
					// again by name to read its new id.
					ContentValues values = new ContentValues();
					values.put(Contact.CONTACT_NAME, name);
					getContentResolver().insert(Contact.CONTENT_URI, values);
					
					//Read the contact id for newly added contact
					where=Contact.CONTACT_NAME+" = ? COLLATE NOCASE";
					contactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, 
							where, nameArg, Contact.DEFAULT_SORT_ORDER);     
					
					contactCursor.moveToFirst();
					contactId =  contactCursor.getLong(contactCursor.getColumnIndex("_id"));
					
				}
				paymentValues.put(Payment.CONTACT_ID, contactId );
	    		paymentValues.put(Payment.CONTACT_NAME, contact_name);
	    		
	    		// Amount checks run in this order: blank text is rejected, the local separator
	    		// becomes '.', then the value must parse and be above zero. For example, "0,00"
	    		// becomes "0.00", parses as 0.0 and is rejected. The normalized string is what
	    		// gets stored.
	    		String amountString = amount.getText().toString();
	    		//Validations for Amount
				if(amountString.trim().equals("")){
					Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
					return false;						
				}
				
				amountString = amountString.replace(decimalSeparator, ".");
				try{
					if(Double.parseDouble(amountString)<=0.0){
						Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
						return false;
					}
					paymentValues.put(Payment.AMOUNT, amountString);
				}catch(Exception e){
					Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return false;
				}
	    		
	    		// The mode is found by comparing the selected label with the resource strings; if
	    		// none matches, cash is stored.
	    		String mode = paymentMode.getSelectedItem().toString();
				if(mode.equals(resources.getString(R.string.cash))){
					paymentValues.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
				}else if(mode.equals(resources.getString(R.string.credit_card))){
					paymentValues.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
				}else if(mode.equals(resources.getString(R.string.debit_card))){
					paymentValues.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
				}else if(mode.equals(resources.getString(R.string.cheque))){
					paymentValues.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
				}else if(mode.equals(resources.getString(R.string.online_transfer))){
					paymentValues.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
				}else{
					//Default Payment Mode
					paymentValues.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
				}
				
				// Status is chosen the same way, with cleared as the fallback.
				String status = paymentStatus.getSelectedItem().toString();
				if(status.equals(resources.getString(R.string.cleared_status))){
					paymentValues.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
				}else if(status.equals(resources.getString(R.string.uncleared_status))){
					paymentValues.put(Payment.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
				}else if(status.equals(resources.getString(R.string.reconciled_status))){
					paymentValues.put(Payment.STATUS, Utils.PAYMENT_STATUS_RECONCILED);
				}else if(status.equals(resources.getString(R.string.void_status))){
					paymentValues.put(Payment.STATUS, Utils.PAYMENT_STATUS_VOID);
				}else{
					//Default Payment Status
					paymentValues.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
				}
				
				
				
				// The payment date is serialized from the shared date fields with hour and minute
				// set to zero.
				DateSerializer ds = new DateSerializer(year, month, day, 0, 0);
				paymentValues.put(Payment.PAYMENT_DATE, ds.getSerializedDate());
				
				paymentValues.put(Payment.REFERENCE_NUMBER, referenceNo.getText().toString());
				paymentValues.put(Payment.DESCRIPTION, description.getText().toString());
	    		
				paymentValues.put(Payment.CREATED_DATE, currentDate.getSerializedDate());
	    		
	    		// After the insert the widget is refreshed. Only expenditures trigger the budget
	    		// check on the account, category and contact ids just saved.
	    		getContentResolver().insert(Payment.CONTENT_URI, paymentValues);
	    		updateWidget();
	    		if(paymentRevenueOrExpenditure==Utils.CREDIT){
					Toast.makeText(getBaseContext(), resources.getString(R.string.revenue_added), Toast.LENGTH_SHORT).show();
				}else if(paymentRevenueOrExpenditure==Utils.DEBIT){
					Toast.makeText(getBaseContext(), resources.getString(R.string.expenditure_added), Toast.LENGTH_SHORT).show();
					
					//Check whether account, category and contact budget is exceeded or not 
					Utils.checkIsBudgetExceeded(getBaseContext(), accountId, categoryId, contactId);
				}
				return true;
	    	}
	 }
	 
	 /**
	  * Rewrites the loaded payment with the same validation and contact resolution as savePayment.
	  * It writes to the row at paymentId and leaves the created date out of the values.
	  */
	 boolean updatePayment(){
		 	String name = contactName.getText().toString().trim();
	    	
	    	// An empty name stops the update with the type-specific toast and returns false, so
	    	// the form stays open.
	    	if(name.length()==0){
	    		if(paymentRevenueOrExpenditure==Utils.CREDIT){
					Toast.makeText(getBaseContext(), R.string.payer_name_empty, Toast.LENGTH_SHORT).show();
		    	}else if(paymentRevenueOrExpenditure==Utils.DEBIT){
		    		Toast.makeText(getBaseContext(), R.string.payee_name_empty, Toast.LENGTH_SHORT).show();
		    	}
	    		
	    		return false;
	    	}
	    	else{
	    		ContentValues paymentValues = new ContentValues();
	    		paymentValues.put(Payment.TYPE, paymentRevenueOrExpenditure);
	    		
	    		paymentValues.put(Payment.ACCOUNT_ID, accountId);
				paymentValues.put(Payment.CATERGORY_ID, categoryId);
				
				String contact_name = contactName.getText().toString().trim();
				//The name is passed as an argument and compared ignoring case
				String[] nameArg = new String[] { contact_name };
				//Add new contact if it does not exist in DB.
				String where=Contact.CONTACT_NAME+" = ? COLLATE NOCASE";
				Cursor contactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, 
						where, nameArg, Contact.DEFAULT_SORT_ORDER);     
				// A case-insensitive name match reuses that contact's id and stored spelling;
				// otherwise a new contact is inserted and re-read by name.
				if(contactCursor.getCount()>0){
					contactCursor.moveToFirst();
					contactId =  contactCursor.getLong(contactCursor.getColumnIndex("_id"));
					//Store the contact name from db, the one entered by user might be slightly changed by user.
					contact_name = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME));
				}else{
					ContentValues values = new ContentValues();
					values.put(Contact.CONTACT_NAME, name);
					getContentResolver().insert(Contact.CONTENT_URI, values);
					
					//Read the contact id for newly added contact
					where=Contact.CONTACT_NAME+" = ? COLLATE NOCASE";
					contactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, 
							where, nameArg, Contact.DEFAULT_SORT_ORDER);     
					
					contactCursor.moveToFirst();
					contactId =  contactCursor.getLong(contactCursor.getColumnIndex("_id"));
					
				}
				paymentValues.put(Payment.CONTACT_ID, contactId );
	    		paymentValues.put(Payment.CONTACT_NAME, contact_name);
	    		
	    		String amountString = amount.getText().toString();
	    		
	    		//Validations for Amount
				if(amountString.trim().equals("")){
					Toast.makeText(context, R.string.amount_empty, Toast.LENGTH_SHORT).show();
					return false;						
				}
				
				// The same amount rules as savePayment apply: not blank, separator normalized,
				// numeric and above zero.
				amountString = amountString.replace(decimalSeparator, ".");
				try{
					if(Double.parseDouble(amountString)<=0.0){
						Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
						return false;
					}
					paymentValues.put(Payment.AMOUNT, amountString);
				}catch(Exception e){
					Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
					return false;
				}
				
				
	    		String mode = paymentMode.getSelectedItem().toString();
				if(mode.equals(resources.getString(R.string.cash))){
					paymentValues.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
				}else if(mode.equals(resources.getString(R.string.credit_card))){
					paymentValues.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CREDIT_CARD);
				}else if(mode.equals(resources.getString(R.string.debit_card))){
					paymentValues.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_DEBIT_CARD);
				}else if(mode.equals(resources.getString(R.string.cheque))){
					paymentValues.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CHEQUE);
				}else if(mode.equals(resources.getString(R.string.online_transfer))){
					paymentValues.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER);
				}else{
					paymentValues.put(Payment.PAYMENT_MODE, Utils.PAYMENT_MODE_CASH);
				}
				
				String status = paymentStatus.getSelectedItem().toString();
				if(status.equals(resources.getString(R.string.cleared_status))){
					paymentValues.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
				}else if(status.equals(resources.getString(R.string.uncleared_status))){
					paymentValues.put(Payment.STATUS, Utils.PAYMENT_STATUS_UNCLEARED);
				}else if(status.equals(resources.getString(R.string.reconciled_status))){
					paymentValues.put(Payment.STATUS, Utils.PAYMENT_STATUS_RECONCILED);
				}else if(status.equals(resources.getString(R.string.void_status))){
					paymentValues.put(Payment.STATUS, Utils.PAYMENT_STATUS_VOID);
				}else{
					//Default Payment Status
					paymentValues.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
				}
				
				
				
				// The date is re-serialized from the form fields at midnight.
				DateSerializer ds = new DateSerializer(year, month, day, 0, 0);
				paymentValues.put(Payment.PAYMENT_DATE, ds.getSerializedDate());
				
				paymentValues.put(Payment.REFERENCE_NUMBER, referenceNo.getText().toString());
				paymentValues.put(Payment.DESCRIPTION, description.getText().toString());
	    		
				// CREATED_DATE is left out, so the payment keeps the time of its original insert.
	    		
				Uri uri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
				getContentResolver().update(uri, paymentValues, null, null);
	    		updateWidget();
	    		if(paymentRevenueOrExpenditure==Utils.CREDIT){
					Toast.makeText(getBaseContext(), resources.getString(R.string.revenue_updated), Toast.LENGTH_SHORT).show();
				}else if(paymentRevenueOrExpenditure==Utils.DEBIT){
					Toast.makeText(getBaseContext(), resources.getString(R.string.expenditure_updated), Toast.LENGTH_SHORT).show();
					
					//Check whether account, category and contact budget is exceeded or not 
					Utils.checkIsBudgetExceeded(getBaseContext(), accountId, categoryId, contactId);
				}
				return true;
	    	}
	 }
	 
	 /**
	  * Sends an update broadcast to WidgetProvider carrying the ids of all of this app's widget
	  * instances, so each one redraws after a payment changes.
	  */
	 void updateWidget(){
			Intent intent = new Intent(this, WidgetProvider.class);
			// put widget provider action
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
			ComponentName thisAppWidget = new ComponentName(getApplication(), WidgetProvider.class);
			// The ids are looked up by the provider component; if no widgets exist, the array is
			// empty.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			// then only update widget
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			sendBroadcast(intent);
		}
	 

		  /**
		  * Builds the pop up window holding the overflow menu entries.
		  * @return the pop up window
		  **/
		  
		 public PopupWindow popupWindowMenu()
		 {				
		 	 // initialize a pop up window type  
		     PopupWindow popupWindow = new PopupWindow(this);
		        
		     // the drop down list is a list view  
		     ListView listViewMenu = new ListView(this);
		       
		     // set our adapter and pass our pop up window contents  
		     listViewMenu.setAdapter(menuAdapter(popUpContents));
		
		          // Scrolling cache is turned off for the popup's list.
		          listViewMenu.setScrollingCacheEnabled(false);
		   // set the item click listener  
		     listViewMenu.setOnItemClickListener(this);
		       
		     // some other visual settings for popup window  
		     popupWindow.setFocusable(true);
		     // Popup width is 160 passed through Utils.GetPixelsFromDips, and its height wraps the
		     // list.
		     popupWindow.setWidth(Utils.GetPixelsFromDips(160,getResources()));
		     popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		   
		     // set the list view as pop up window content  
		     popupWindow.setContentView(listViewMenu);
		 
		     return popupWindow;
		 }
		 
		 /**
		  * @Function is to show menu array as listview
		  * @param menuArray - It has set of menu
		  * @return ArrayAdapter<String>
		  **/
		 
		 private ArrayAdapter<String> menuAdapter(String menuArray[])
		 {
		    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		                       android.R.layout.simple_list_item_1, menuArray ) {
		           
		             @Override
		             public View getView(int position, View convertView, ViewGroup parent)
		              {
		                  //setting the ID and text for every items in the list
		                 String[] itemArr = getItem(position).split("::");
		                 String text = itemArr[0];
		                 String id = itemArr[1];

		                  //visual settings for the list item
		                 TextView listItem = new TextView(AddPayment.this);
		            
		                 listItem.setText(text);
		                 listItem.setTag(id);
		                 listItem.setTextSize(20);
		                 listItem.setPadding(10, 10, 10, 10);
		                 listItem.setTextColor(Color.WHITE);
		                
		                 return listItem;
		             }
		     };

		     return adapter; 	    
		 }

		 /**
		  * Handles taps in the overflow popup. The view's context is this activity because the
		  * list was built with this, which makes the cast hold.
		  */
		 @Override
		 public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
		 	//Get the context from the view argument.	
		 	Context mContext = v.getContext();
		 	//Get the activity
		 	AddPayment activity = (AddPayment)mContext;
		 	
		 	//Set animation
			Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
		    // A 10 ms fade gives brief feedback on the tapped row before the popup closes.
		    fadeInAnimation.setDuration(10);
		    v.startAnimation(fadeInAnimation);
		    
		    //Dismiss the pop up
		   activity.popupWindowMenu.dismiss();
		   // The tag holds the resource id as a string. It is parsed back and compared with
		   // R.string.menu_delete, the only entry the popup is built with.
		   String selectedItemTag = ((TextView)v).getTag().toString();
		   
		   //****** Menu List
		   int menuId = Integer.parseInt(selectedItemTag);
		   
		   if(menuId==R.string.menu_delete){
		   		// Deletes the loaded row through the same URI as the options menu delete, then
		   		// closes the form.
		   		Uri uri = ContentUris.withAppendedId(getIntent().getData(), paymentId);
				getContentResolver().delete(uri, null, null);
				finish();
		   }
		 	 

		 }
		 
		 

}
