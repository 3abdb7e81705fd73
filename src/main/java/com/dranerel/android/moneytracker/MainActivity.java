/*
 * Serves as the tracker's home screen, optionally locked behind a password dialog. When no
 * password is stored, or once the typed password matches it, loadContent wires the accounts
 * button, the add quick-action popup, an eight-cell section grid and an overflow popup menu, then
 * updateSummary fills in this month's revenue and expenditure and the overall balance. The flags
 * isPasswordDialogVisible and isIncorrectPassword are shared by onCreate, onResume, onNewIntent
 * and the dialog listeners, and they keep the content from loading while the lock is up. A wrong
 * password re-runs onCreate with a null bundle to rebuild the dialog. Shortcut extras on the
 * launching intent are checked at the start of every loadContent and can forward to another
 * screen.
 */
package com.dranerel.android.moneytracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.adapter.GridListAdapter;
import com.dranerel.android.moneytracker.add.AccountTransfer;
import com.dranerel.android.moneytracker.add.AddCategory;
import com.dranerel.android.moneytracker.add.AddContact;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.DBProvider;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.popupwindow.ActionItem;
import com.dranerel.android.moneytracker.popupwindow.QuickAction;
import com.dranerel.android.moneytracker.reminder.AlarmScheduler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnItemClickListener for the overflow popup list only; the section grid uses its own
 * anonymous listener.
 */
public class MainActivity extends Activity  implements AdapterView.OnItemClickListener {
	
	
	
	/**
	 * Rebuilt by every loadContent call, so each call replaces the popup the more button shows.
	 */
	PopupWindow popupWindowMenu;
 	/**
 	 * Each entry has the form "label::id", where id is the decimal R.string constant of that menu
 	 * item.
 	 */
 	String[] popUpContents;
	
	/**
	 * Set after a wrong attempt so that the rebuilt dialog shows the incorrect-password message
	 * and the hint toast; cleared on success and on the exception path in onResume.
	 */
	boolean isIncorrectPassword=false;
	
	/**
	 * While this is true, onResume and onNewIntent skip loadContent, so nothing behind the lock is
	 * built before the password matches.
	 */
	boolean isPasswordDialogVisible =false;;
	AlertDialog.Builder builder;
	EditText passwordText;
	/**
	 * Assigned in onCreate; setAlarm, updateSummary and shortcutCheck read it, so they depend on
	 * onCreate having run first.
	 */
	Context context;
	Dialog passwordDialog;
	
	@Override
	protected void onCreate(Bundle icicle) {
	    		
		super.onCreate(icicle);
		
		setContentView(R.layout.main);
		context=this;
		// A null stored password means no lock is set, so the content and alarms are set up
		// straight away.
		String password = Preferences.getPassword(getBaseContext());
		if (password == null ) {
			loadContent();
			
			setAlarm();
		} else {
			// Keeps a second dialog from being stacked on one already showing; the wrong-password
			// path clears the flag before calling onCreate so that a new dialog is built.
			if(!isPasswordDialogVisible){
				// Create custom dialog object
				passwordDialog = new Dialog(context,R.style.FullHeightDialog);
				passwordDialog.setContentView(R.layout.password_dialog);
				// Not cancelable, so the dialog cannot be dismissed while the content stays
				// hidden; the back key is handled by the key listener below instead.
				passwordDialog.setCancelable(false);  
				// Set dialog title
			 
				((TextView)passwordDialog.findViewById(R.id.title)).setText(R.string.security);
				TextView message = (TextView)passwordDialog.findViewById(R.id.tvmessagedialogtext);
				passwordText=(EditText) passwordDialog.findViewById(R.id.passwordtext);
				Button ok = (Button)passwordDialog.findViewById(R.id.bmessageDialogYes);
				
				
				if (isIncorrectPassword) {
					message.setText(R.string.incorrect_password);
				} else {
					message.setText(R.string.enter_password);
				}
				
				passwordText.setInputType(InputType.TYPE_CLASS_TEXT | 
						                      InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
				// Back closes the dialog and finishes the activity, so the only way past the lock
				// is a matching password. Returning false leaves the key event marked as
				// unhandled.
				passwordDialog.setOnKeyListener(new Dialog.OnKeyListener() {

	    	           @Override
	    	           public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	    	           {
	    	                if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	                	if (isPasswordDialogVisible){
	    	                		passwordDialog.dismiss();
	    	                		
	    	                	}
	    	    				
	    	                	MainActivity.this.finish();
	    	                }
	    	                return false;
	    	           }
	    	     });
				
				ok.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// String.equals makes the comparison exact and case-sensitive against the
						// stored password.
						String value = passwordText.getText().toString();
						String password = Preferences.getPassword(getBaseContext());
						
						if (value.equals(password)) {
							
							// Dismissing before loadContent and clearing the flags afterwards
							// leaves isPasswordDialogVisible false, which lets later onResume and
							// onNewIntent calls load content.
							passwordDialog.dismiss();
							loadContent();
							isIncorrectPassword=false;
							isPasswordDialogVisible=false;
							setAlarm();
						} else {
							passwordDialog.dismiss();
							// Both flags must be set before onCreate(null): the visible flag must
							// be false or the guard would skip building the new dialog, and the
							// incorrect flag selects its message and the hint toast.
							isIncorrectPassword = true;
							isPasswordDialogVisible = false;
							onCreate(null);
						}
						
					}
				});
				
				
				
				
				passwordDialog.show();
				// The flag is raised only after show, and it stays true until one of the button
				// outcomes clears it.
				isPasswordDialogVisible=true;
				// The hint toast appears only after a wrong attempt, and only when a non-empty
				// hint is stored.
				if (isIncorrectPassword) {
					String hint = Preferences.getPasswordHint(context);
					if ((hint != null) && (hint.length() > 0)) {
						Toast.makeText(context, getResources().getString(R.string.hint) + " : "+hint, Toast.LENGTH_LONG).show();
						
					}
				}	
											
			}	
		}
	}
	
	/**
	 * Reads the stored alarm hour and minute and passes the same time to AlarmScheduler.SetAlarm
	 * twice, first with false and then with true.
	 */
	protected void setAlarm() {
		int AlarmHour = Preferences.getAlarmHours(context);
		int AlarmMin = Preferences.getAlarmMinutes(context);
		
		AlarmScheduler.SetAlarm(context, false, AlarmHour,AlarmMin);
		
		AlarmScheduler.SetAlarm(context, true, AlarmHour,AlarmMin);
		
	}

	/**
	 * Can run many times, from onCreate, onResume, onNewIntent and the password button. Each run
	 * sets fresh listeners and builds a new QuickAction and popup, replacing the earlier ones,
	 * then refreshes the summary.
	 */
	void loadContent() {
		// Called first so that a shortcut launch forwards before anything else is built. The rest
		// of this method still runs afterwards, because finish does not return early.
		shortcutCheck();
		final TextView accountsButton = (TextView) findViewById(R.id.accounts);
		final TextView addButton = (TextView) findViewById(R.id.add);
		TextView moreButton = (TextView) findViewById(R.id.more);
		
		accountsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				Intent i= new Intent(getBaseContext(), AccountsList.class);
				startActivity(i);
			}
		});
		
		
		Resources resources = getResources();
		ActionItem transferItem = new ActionItem(Utils.ID_ACCOUNT_TRANSFER, resources.getString(R.string.account_transfer));
		ActionItem revenueItem = new ActionItem(Utils.ID_REVENUE, resources.getString(R.string.add_revenue));
		ActionItem expenditureItem = new ActionItem(Utils.ID_EXPENDITURE, resources.getString(R.string.add_expenditure));
		ActionItem contactItem = new ActionItem(Utils.ID_CONTACT, resources.getString(R.string.add_contact));
		ActionItem categoryItem = new ActionItem(Utils.ID_CATEGORY, resources.getString(R.string.add_category));
		final QuickAction quickAction = new QuickAction(this, 1);
		
		quickAction.addActionItem(transferItem);
		quickAction.addActionItem(revenueItem);
		quickAction.addActionItem(expenditureItem);
		quickAction.addActionItem(contactItem);
		quickAction.addActionItem(categoryItem);
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
			
				quickAction.getActionItem(pos);
				// Revenue and expenditure both open AddPayment and differ only in the payment-type
				// extra, CREDIT or DEBIT passed as a string.
				if (actionId == Utils.ID_ACCOUNT_TRANSFER) { 
						
						Intent i= new Intent(getBaseContext(), AccountTransfer.class);
						startActivity(i);
					} else if (actionId  == Utils.ID_REVENUE) {
						Intent i= new Intent(getBaseContext(), AddPayment.class);
						i.putExtra(Utils.PAYMENT_TYPE_KEY, String.valueOf(Utils.CREDIT));
						startActivity(i);
	      			} else if (actionId  == Utils.ID_EXPENDITURE) {
	      				Intent i= new Intent(getBaseContext(), AddPayment.class);
	      				i.putExtra(Utils.PAYMENT_TYPE_KEY, String.valueOf(Utils.DEBIT));
	    				startActivity(i);
	      			} else if (actionId  == Utils.ID_CONTACT) {
	      				Intent i= new Intent(getBaseContext(), AddContact.class);
	      				startActivity(i);
	        		} else if (actionId  == Utils.ID_CATEGORY) {
	      				Intent i= new Intent(getBaseContext(), AddCategory.class);
	      				startActivity(i);
	      			}
			}
		});
		
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			public void onDismiss() {
				
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quickAction.show(v);
			}
		});
		
		// names and images are parallel lists: index i of each forms the same grid cell, and the
		// click switch below depends on this order (0 revenue through 7 statistics). Adding a cell
		// means changing both lists and the switch together.
		ArrayList<Integer> names = new ArrayList<Integer>();
		ArrayList<Integer> images = new ArrayList<Integer>();
		names.add(Integer.valueOf(R.string.revenue));
		names.add(Integer.valueOf(R.string.expenditure));
		names.add(Integer.valueOf(R.string.contact));
		names.add(Integer.valueOf(R.string.templates));
		names.add(Integer.valueOf(R.string.category));
		names.add(Integer.valueOf(R.string.reminder));
		names.add(Integer.valueOf(R.string.budget));
		names.add(Integer.valueOf(R.string.statistics));	
		images.add(Integer.valueOf(R.drawable.revenue_icon));
		images.add(Integer.valueOf(R.drawable.expense_icon));
		images.add(Integer.valueOf(R.drawable.contact_icon));
		images.add(Integer.valueOf(R.drawable.template_icon));
		images.add(Integer.valueOf(R.drawable.category_icon));
		images.add(Integer.valueOf(R.drawable.reminder_icon));
		images.add(Integer.valueOf(R.drawable.budget_icon));
		images.add(Integer.valueOf(R.drawable.stats_icon));	
		GridView gridview = (GridView) findViewById(R.id.gridview);
	    gridview.setAdapter(new GridListAdapter(this, names, images));
	   
	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView parent, View v, int position, long id) {
	        	// Positions follow the order of the names list; any position outside 0 to 7 does
	        	// nothing.
	        	switch(position){
	        	case 0:
	        		Intent revenueIntent= new Intent(getBaseContext(), PaymentsList.class);
	        		revenueIntent.putExtra(Utils.PAYMENT_TYPE_KEY, String.valueOf(Utils.CREDIT));
	        		startActivity(revenueIntent);
	        		break;
	        	case 1:
	        		Intent expenditureIntent= new Intent(getBaseContext(), PaymentsList.class);
	        		expenditureIntent.putExtra(Utils.PAYMENT_TYPE_KEY, String.valueOf(Utils.DEBIT));
	        		startActivity(expenditureIntent);	
	        		 break;
	        	case 2:
	        		Intent contactsIntent= new Intent(getBaseContext(), ContactsList.class);
    				startActivity(contactsIntent);
    				break;
	        	case 3:
	        		Intent templatesIntent= new Intent(getBaseContext(), TemplateList.class);
    				startActivity(templatesIntent);
    				break;
	        	case 4:
	        		Intent categoriesIntent= new Intent(getBaseContext(), CategoryList.class);
    				startActivity(categoriesIntent);
    				break;
	        	case 5:
	        		Intent remindersIntent= new Intent(getBaseContext(), ReminderList.class);
    				startActivity(remindersIntent);
    				break;	        		
	        	case 6:
	        		Intent budgetsIntent= new Intent(getBaseContext(), BudgetListTab.class);
    				startActivity(budgetsIntent);
    				break;	        		
	        	case 7:
	        		Intent statisticsIntent= new Intent(getBaseContext(), Statistics.class);
    				startActivity(statisticsIntent);
    				break;	        	}
	        }
	    });
	    
	    // Each entry joins the visible label and its resource id with "::". menuAdapter shows the
	    // part before the separator and tags the row with the part after it, and onItemClick
	    // parses that tag back into the id. If a label itself contains "::", the split takes part
	    // of the label as the id, and parsing it fails.
	    List<String> menuList = new ArrayList<String>();
    	menuList.add(getString(R.string.tools)+"::"+R.string.tools  );
 	    menuList.add(getString(R.string.notes)+"::"+R.string.notes  );
 	    menuList.add(getString(R.string.search)+"::"+R.string.search  );
	    menuList.add(getString(R.string.export)+"::"+R.string.export  );
	    menuList.add(getString(R.string.menu_preferences)+"::"+R.string.menu_preferences  );
	    menuList.add(getString(R.string.uncategory)+"::"+R.string.uncategory  );
 	    // popUpContents must be filled before popupWindowMenu() runs, because the adapter is built
 	    // from it there.
 	    popUpContents = new String[menuList.size()];
	    menuList.toArray(popUpContents);
	    popupWindowMenu = popupWindowMenu();
	   
	    
	    moreButton.setVisibility(View.VISIBLE);
		
		
		moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Drops the menu below the more button, shifted one pixel to the left.
				popupWindowMenu.showAsDropDown(v, -1, 0);
			}
		});
		// Last step, so the figures are recomputed every time the content loads, for example when
		// returning to this screen through onResume.
		updateSummary();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Runs before each display of the menu; clearing first stops the items of an earlier
		// inflate from being duplicated.
		menu.clear();
	    getMenuInflater().inflate(R.menu.main_options_menu, menu);
        // Generate any additional actions that can be performed on the
        // overall list.
        Intent intent = new Intent(null, getIntent().getData());
        // addIntentOptions appends an item for each activity that handles this ALTERNATIVE intent
        // on the launching intent's data, with NotesList named as the calling component.
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(
                        Menu.CATEGORY_ALTERNATIVE, 0, 0,
                        new ComponentName(this, NotesList.class), null, intent, 0, null);
        // If password is not set disable lock
        String password = Preferences.getPassword(getBaseContext());
		// The lock item is shown only when a password exists, since locking without one would not
		// bring back a dialog.
		if (password == null ) {
			MenuItem lockItem = menu.findItem(R.id.menu_lock);
			lockItem.setEnabled(false);
			lockItem.setVisible(false);
		}
		else {
			MenuItem lockItem = menu.findItem(R.id.menu_lock);
			lockItem.setEnabled(true);
			lockItem.setVisible(true);
		}	
		return super.onPrepareOptionsMenu(menu);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// true reports the item as handled; ids not listed fall through to the superclass result.
		boolean rv = true;
    	
    	switch (item.getItemId()) {
    	
    	case R.id.menu_tools:
    		Intent toolsIntent= new Intent(getBaseContext(), Tools.class);
			startActivity(toolsIntent);
    		break;

    	case R.id.menu_notes:
    		Intent notesIntent= new Intent(getBaseContext(), NotesList.class);
			startActivity(notesIntent);
    		break;

        case R.id.menu_search:
        	startActivity(new Intent(this, Search.class));
            break;            
      
        case R.id.menu_export:
        	startActivity(new Intent(this, Export.class));
            break;

        case R.id.menu_preferences:
        	startActivity(new Intent(this, Preferences.class));
            break;

        case R.id.menu_lock:
        	// Locking just finishes the activity; a fresh launch goes through onCreate again,
        	// which shows the password dialog because a password is set.
        	finish();
            break;

        case R.id.menu_help:
        	startActivity(new Intent(this, Help.class));
            break;
        case R.id.menu_about:
        	new AlertDialog.Builder(this).setTitle(R.string.pref_about_title)
        			.setMessage(R.string.pref_about_summary).show();
            break;
            
    	default:
    		rv = super.onOptionsItemSelected(item);
    		break;
    	}
    	
    	return rv;
	}

    @Override
	protected void onResume() {
    	super.onResume();
    	// onResume also follows onCreate on first start, so without a password loadContent runs
    	// twice at launch: once in onCreate and once here.
    	try {
    		if (!isPasswordDialogVisible) {
    			loadContent();
    		}	
    	} 
    	catch (Exception e){
    		
    		// On any exception from loading, the wrong-password state is reset and onCreate(null)
    		// rebuilds the layout and, if a password is set, the dialog.
    		isIncorrectPassword=false;
			onCreate(null);
    	}
    
	}

    
    /**
     * The shown revenue and expenditure are limited to the current month, while the balance uses
     * all-time totals.
     */
    void updateSummary() {

    	double totalRevenue = DBProvider.getTotalRevenue(getBaseContext());
		double totalExpenditure= DBProvider.getTotalExpense(getBaseContext());
		
		//Create new date serializer
		DateSerializer dateBegin = new DateSerializer();
		
		// The year and month come from a default-constructed DateSerializer, and the month is
		// handed unchanged to Calendar.set, which counts months from zero.
		int y = dateBegin.getYear();
		int m = dateBegin.getMonth();
		Calendar aCalendar = Calendar.getInstance();
		aCalendar.set(y,m,1); 
		// Gives the number of days in that month: month index 1 (February) yields 29 in a leap
		// year and 28 otherwise.
		int max = aCalendar.getActualMaximum(Calendar.DATE);
 
		// The range runs from day 1 at 00:00 to the last day at 23:59, and both ends are passed in
		// serialized form to the DBProvider sums.
		DateSerializer fromDate = new DateSerializer(y, m, 1, 0,0);
 		DateSerializer toDate = new DateSerializer(y, m, max, 23,59);
 		
		double monthlyRevenue = DBProvider.getTotalRevenueFromDateToDate(getBaseContext(), fromDate.getSerializedDate(), toDate.getSerializedDate() );
		double monthlyExpenditure = DBProvider.getTotalExpenditureFromDateToDate(getBaseContext(), fromDate.getSerializedDate(), toDate.getSerializedDate() );
		
		TextView revenueAmount = (TextView)findViewById(R.id.revenue_amount);
		TextView expenditureAmount = (TextView)findViewById(R.id.expenditure_amount);
		TextView balanceAmount = (TextView)findViewById(R.id.balance_amount);
		
		// Built from the all-time totals, so it can differ from this month's revenue minus
		// expenditure.
		double totalBalance= totalRevenue-totalExpenditure;
		// The pattern has no grouping and keeps up to three fraction digits, dropping trailing
		// zeros: 1234.5 becomes "1234.5", 10.0 becomes "10", 0.1234 becomes "0.123", and -50.25
		// becomes "-50.25".
		DecimalFormat df = new DecimalFormat("###.###");
		
		revenueAmount.setText(Preferences.getFormattedCurrency(getBaseContext(),df.format(monthlyRevenue)));
		// The colour is changed only for a positive amount, so zero gets the layout's default
		// colour back (a new TextView's), also on a view an earlier refresh coloured.
		if (monthlyRevenue > 0) {
			revenueAmount.setTextColor(context.getResources().getColor(R.color.credit));
		} else {
			revenueAmount.setTextColor(new TextView(context).getTextColors());
		}
		expenditureAmount.setText(Preferences.getFormattedCurrency(getBaseContext(),df.format(monthlyExpenditure)));
		if (monthlyExpenditure > 0) {
			expenditureAmount.setTextColor(context.getResources().getColor(R.color.debit));
		} else {
			expenditureAmount.setTextColor(new TextView(context).getTextColors());
		}
		
		balanceAmount.setText(Preferences.getFormattedCurrency(getBaseContext(),df.format(totalBalance)));
		
		// A balance of exactly zero gets the default colour.
		if (totalBalance > 0) {
			balanceAmount.setTextColor(context.getResources().getColor(R.color.credit));
		}
		else if (totalBalance < 0) {
			balanceAmount.setTextColor(context.getResources().getColor(R.color.debit));
    	}
		else {
			balanceAmount.setTextColor(new TextView(context).getTextColors());
		}
		
		
		TextView summaryTitle=(TextView) findViewById(R.id.summary_icon);
		// The listener is set again on every refresh, and each new one replaces the previous.
		summaryTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				startActivity(new Intent(getBaseContext(), QuickSummary.class));
			}
		});
		
		
    }
    
	/**
	 * Acts only when both the source and item extras are present and non-null. The item name is
	 * matched against localized string resources, and on a match it forwards to the matching
	 * screen with the source marker set, then finishes.
	 */
	void shortcutCheck() {
		Intent intent = this.getIntent();	
		Resources resources = getResources();
		
		if ((intent.hasExtra(Utils.SHORTCUT_SOURCE_NAME)) && (intent.getStringExtra(Utils.SHORTCUT_SOURCE_NAME) != null)) {
	
			if ((intent.hasExtra(Utils.SHORTCUT_ITEM_NAME)) && (intent.getStringExtra(Utils.SHORTCUT_ITEM_NAME) != null) ) {
				
				
				
				String shortcutName = intent.getStringExtra(Utils.SHORTCUT_ITEM_NAME);
				
				if (shortcutName.equals(resources.getString(R.string.revenue))) {
					Intent i = new Intent(context, PaymentsList.class);
    				i.putExtra(Utils.PAYMENT_TYPE_KEY, String.valueOf(Utils.CREDIT));
    				i.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
    				startActivity(i);
    				// finish only marks the activity for closing; loadContent carries on building
    				// the screen after this returns.
    				finish();
				}	
				else if (shortcutName.equals(resources.getString(R.string.expenditure))) {
					Intent i = new Intent(context, PaymentsList.class);
    				i.putExtra(Utils.PAYMENT_TYPE_KEY, String.valueOf(Utils.DEBIT));
    				i.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
    				startActivity(i);
    				finish();
				}
				else if (shortcutName.equals(resources.getString(R.string.tools))) {
					Intent i = new Intent(context, Tools.class);
    				i.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
    				startActivity(i);
    				finish();
				}	
				else if (shortcutName.equals(resources.getString(R.string.notes))) {
					Intent i = new Intent(context, NotesList.class);
    				i.putExtra(Utils.SHORTCUT_SOURCE_NAME, Utils.SHORTCUT_SOURCE_VALUE);
    				startActivity(i);
    				finish();
				}	
				
			}
			// The extras are removed whenever a source is present, even if no item matched. This
			// keeps later loadContent calls, such as the one in onResume, from forwarding again.
			intent.removeExtra(Utils.SHORTCUT_SOURCE_NAME);
			intent.removeExtra(Utils.SHORTCUT_ITEM_NAME);
		}
	}
	
	@Override
  protected void onNewIntent(Intent intent) {
     super.onNewIntent(intent);
   
     // Replace the stored intent so shortcutCheck inside loadContent sees the new shortcut extras.
     // While the password dialog is up, they wait until the correct password loads the content.
     setIntent(intent);
     if (!isPasswordDialogVisible) {
    	 loadContent();
     }
   }
	

	/**
	 * Creates a new popup each call, listing popUpContents, so that array must be filled first.
	 * Row clicks go to this activity's onItemClick. The width of 160 dips is converted to pixels
	 * by Utils, and the height wraps the list.
	 */
	public PopupWindow popupWindowMenu(){
			
	        // initialize a popup window type
	        PopupWindow popupWindow = new PopupWindow(this);
	        
	        
			
	        // the drop down list is a list view
	        ListView listViewMenu = new ListView(this);
	        
	        // set our adapter and pass our pop up window contents
	        listViewMenu.setAdapter(menuAdapter(popUpContents));
	        
	        // set the item click listener
	        listViewMenu.setScrollingCacheEnabled(false);
	        listViewMenu.setOnItemClickListener(this);
	        
	        // some other visual settings
	        popupWindow.setFocusable(true);
	        // The dip-to-pixel conversion keeps the menu the same physical width on screens of
	        // different density.
	        popupWindow.setWidth(Utils.GetPixelsFromDips(160, getResources()));
	        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			
	        // set the list view as pop up window content
	        popupWindow.setContentView(listViewMenu);
	        
	        return popupWindow;
	    }
		 	   
	 /**
	  * getView ignores convertView and builds a new TextView for every row, setting white text,
	  * size 20 and padding 10. An entry without "::" leaves itemArr with one element, and reading
	  * index 1 then throws.
	  */
	 private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray){
		        	
		        	public View getView(int position, View convertView, ViewGroup parent) {
					
		        		String[] itemArr = getItem(position).split("::");
						String text = itemArr[0];
						String id = itemArr[1];
						
						
						TextView listItem = new TextView(MainActivity.this);
						
						listItem.setText(text);
						// The tag holds the id text that onItemClick later parses, so the
						// displayed label never has to be matched.
						listItem.setTag(id);
						listItem.setTextSize(20);
						listItem.setPadding(10, 10, 10, 10);
						
						listItem.setTextColor(Color.WHITE);
						
						
						return listItem;
					}
		        };
		        
	        return adapter;
		}
	 
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
			Context mContext = v.getContext();
			// The cast works because every row view is created with MainActivity.this as its
			// context.
			MainActivity mainActivity = (MainActivity)mContext;
			Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
    		// The fade-in runs for only 10 ms, so the tap feedback is brief before the popup
    		// closes.
    		fadeInAnimation.setDuration(10);	
			v.startAnimation(fadeInAnimation);
			
					mainActivity.popupWindowMenu.dismiss();
			
			// Reads back the decimal id string that menuAdapter stored as the tag.
			String selectedItemTag = ((TextView)v).getTag().toString();
			// The tag is the decimal R.string id stored by menuAdapter, so it compares directly
			// with the R.string constants below. A tag that is not a number throws
			// NumberFormatException.
			int i = Integer.parseInt(selectedItemTag);
			
			// A parsed id that matches none of these branches opens nothing, although the popup
			// has already been dismissed.
			if (i == R.string.tools) {
				startActivity(new Intent(mContext, Tools.class));
			} else if (i == R.string.notes) {
				startActivity(new Intent(mContext, NotesList.class));
			} else if (i == R.string.search) {
				startActivity(new Intent(mContext, Search.class));
			} else if (i == R.string.export) {
				startActivity(new Intent(mContext, Export.class));
			} else if (i == R.string.menu_preferences) {
				startActivity(new Intent(mContext, Preferences.class));
			} else if (i == R.string.uncategory) {
				startActivity(new Intent(mContext, UncategorizedList.class));
			}
			
			
		}
		
}
