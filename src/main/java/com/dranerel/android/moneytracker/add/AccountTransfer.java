/*
 * Screen for creating, editing or deleting a transfer between two accounts, stored as a Payment
 * row through the content resolver. onCreate wires the views and builds one accounts dialog shared
 * by the source and destination fields; two flags tell the dialog's click handler which side to
 * fill. When the intent carries a Payment id that matches a row, the screen switches to update
 * mode and prefills every field; an account id extra preselects the source. The year, month and
 * day fields hold the chosen date with a zero-based month, and transferAmount reads them when it
 * validates, writes the row and checks both accounts' budgets. Delete is offered only in update
 * mode, through the options menu and a popup whose entries encode "label::resource id".
 */
package com.dranerel.android.moneytracker.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.AccountsList;
import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.NotesList;
import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterAccountList;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.tools.calc.Calculator;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccountTransfer extends Activity implements AdapterView.OnItemClickListener{
	Context context;
	EditText fromAccount, toAccount, amount, date;
	ImageView amountIcon, dateIcon;
	Button save, cancel, transfer;
	int year, month, day;
	Dialog dialog;
	Cursor allAccountsCursor;
	/**
	 * Zero means no account has been picked yet; transferAmount rejects either id while it is
	 * still 0.
	 */
	long fromId = 0, toId = 0;
	/**
	 * Set by the from/to field listeners just before the shared dialog opens, so the list click
	 * knows which field and id to fill.
	 */
	boolean isFromAccountClick = false, isToAccountClick = false;
	/**
	 * Locale decimal separator as a string: the amount field shows it, while the stored value and
	 * the calculator always use ".".
	 */
	String decimalSeparator = "";
	/**
	 * True only after the requested payment row was found; it switches save to update and enables
	 * delete.
	 */
	boolean is_update = false;
	/**
	 * The _ID of the loaded payment, used for both the update URI and the delete URI.
	 */
	long paymentId = 0;
	/**
	 * Each entry has the form "label::resource id" and is split again in the adapter's getView.
	 */
	String popUpContents[];
	PopupWindow popupWindowMenu;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.account_transfer );

		
		Intent intent = getIntent( );
		// Defaulting the data URI makes the later getIntent().getData() calls for the payment
		// query and for delete use Payment.CONTENT_URI when the caller gave no URI.
		if ( intent.getData( ) == null )
			intent.setData( Payment.CONTENT_URI );
		
		context = this;
		TextView title = (TextView)findViewById( R.id.title );
		title.setText( R.string.transfer_amount );
		save = (Button)findViewById( R.id.save );
		save.setText( R.string.transfer_amount );
		cancel = (Button)findViewById( R.id.cancel );
		
		// Separator of the default locale, e.g. "," under a German locale, so an amount would be
		// typed as "12,50".
		DecimalFormatSymbols df = new DecimalFormatSymbols( );
		decimalSeparator = df.getDecimalSeparator( ) +"";
		
		fromAccount = (EditText)findViewById( R.id.from_account );
		toAccount = (EditText)findViewById( R.id.to_account );
		amount = (EditText)findViewById( R.id.amount );
		amountIcon = (ImageView)findViewById( R.id.amount_icon );
		date = (EditText)findViewById( R.id.date );
		dateIcon = (ImageView)findViewById( R.id.date_icon );
		
		fromAccount.setOnClickListener( new View.OnClickListener( ) {
			public void onClick( View v ) {
				isFromAccountClick = true;
				isToAccountClick = false;
				showAccountsList( );
			}
		} );
		
		toAccount.setOnClickListener( new View.OnClickListener( ) {
			public void onClick( View v ) {
				isToAccountClick = true;
				isFromAccountClick = false;
				showAccountsList( );
			}
		} );
		
		amountIcon.setOnClickListener( new View.OnClickListener( ) {
			public void onClick( View v ) {
				showCalculator( );
			}
		} );
		
		// A new transfer defaults to today's date; month is Calendar's zero-based value.
		final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        updateDate();
        
        date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
		            // The picker starts at the current year/month/day fields, and dateSetListener
		            // receives the result.
		            DatePickerDialog dateDialog = new DatePickerDialog( context, dateSetListener,
		                    year, month, day);
		            dateDialog.show();
			}
		} );
        
        dateIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		DatePickerDialog dateDialog = new DatePickerDialog( context, dateSetListener,
                    year, month, day);
        		dateDialog.show();
        	}
        } );
        
        save.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		transferAmount( );
    		}
    	 } );

        cancel.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		finish( );
    		}
    	} );
        
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// The accounts dialog is inflated once here and reused for both the source and destination
		// fields.
		View layout = inflater.inflate(R.layout.list_without_header_button, (ViewGroup)findViewById(R.id.list_layout));
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setView( layout );
		dialog = builder.create( );
		
		ListView list = (ListView)layout.findViewById( R.id.list );
		String[ ] dataColumns = { Account.ACCOUNT_NAME };
	    int[ ] viewIDs = { android.R.id.text1, android.R.id.text2 };
	    // A managed, sorted cursor over all accounts; the prefill loops and the list click handler
	    // all walk this same cursor.
	    allAccountsCursor = managedQuery( Account.CONTENT_URI, AccountsList.PROJECTION, null, null, Account.DEFAULT_SORT_ORDER );
	    allAccountsCursor.moveToFirst( );
	    
	    SimpleCursorAdapter adapter = new SimpleCursorAdapterAccountList( context, 
				R.layout.list_item, allAccountsCursor, dataColumns, viewIDs );
	    
	    list.setAdapter( adapter );
	    
	    // Edit mode: load the payment whose _ID came in the extra.
	    if ( intent.hasExtra( Payment._ID ) ) {
            String ID = getIntent( ).getStringExtra( Payment._ID );
            final String[ ] PAYMENT_PROJ = 
			{
				Payment._ID,
				Payment.TYPE,
				Payment.AMOUNT,
				Payment.SOURCE_ACCOUNT_ID,
				Payment.DESTINATION_ACCOUNT_ID,
				Payment.PAYMENT_DATE,
			};
			
			String condition = Payment._ID + " = ?";
			// The id is passed as a selection argument instead of being concatenated into the
			// condition.
			Cursor paymentCursor = managedQuery( getIntent( ).getData( ), PAYMENT_PROJ, condition, new String[ ] { String.valueOf( ID ) }, Payment.DEFAULT_SORT_ORDER );
			// If no row matches, the screen stays in insert mode with default fields even though
			// an id was given.
			if ( paymentCursor.getCount( ) > 0 ) {
				paymentCursor.moveToFirst( );
				is_update = true;
				save.setText( R.string.update );
				paymentId = paymentCursor.getLong( paymentCursor.getColumnIndex( Payment._ID ) );
				fromId = paymentCursor.getLong( paymentCursor.getColumnIndex( Payment.SOURCE_ACCOUNT_ID ) );
				toId = paymentCursor.getLong( paymentCursor.getColumnIndex( Payment.DESTINATION_ACCOUNT_ID ) );
				double amt = paymentCursor.getDouble( paymentCursor.getColumnIndex( Payment.AMOUNT ) );
				// The rounded string uses "." and is converted for display, e.g. a rounded "12.50"
				// becomes "12,50" when the separator is ",".
				String amtStr = Preferences.getRoundOffAmount(amt+"");
                amtStr = amtStr.replace( ".", decimalSeparator );
                amount.setText( amtStr );
				long paymentDate = paymentCursor.getLong( paymentCursor.getColumnIndex( Payment.PAYMENT_DATE ) );
				DateSerializer dateSerializer = new DateSerializer( paymentDate );
                year = dateSerializer.getYear( );
                month = dateSerializer.getMonth( );
                day = dateSerializer.getDay( );
                updateDate();
				// Linear scan that fills account names by id; because of the else-if, equal source
				// and destination ids fill only the source field.
				allAccountsCursor.moveToFirst( );
                for ( int i=0; i<allAccountsCursor.getCount( ); i++ ) {
                	final long accId = allAccountsCursor.getLong( allAccountsCursor.getColumnIndex( Account._ID ) );
                	if ( fromId == accId ) {
                		fromAccount.setText( allAccountsCursor.getString( 
                				allAccountsCursor.getColumnIndex( Account.ACCOUNT_NAME ) ) );
            		}
                	else if ( toId == accId ) {
                		toAccount.setText( allAccountsCursor.getString( 
                				allAccountsCursor.getColumnIndex( Account.ACCOUNT_NAME ) ) );
                	}
                	allAccountsCursor.moveToNext( );
                }
			}
        }
        
	    // Preselects the source account; a missing or unparsable value leaves id at 0, so nothing
	    // is selected. This runs after the edit block, so it also replaces a loaded fromId.
	    if ( intent.hasExtra( Payment.ACCOUNT_ID ) ) {
	    	long id = 0;
        	try {
        		id = Long.parseLong( getIntent( ).getStringExtra( Payment.ACCOUNT_ID ) );
        	} catch ( Exception e ) {}
        	if ( id > 0 ) {
				allAccountsCursor.moveToFirst( );
	            for ( int i=0; i<allAccountsCursor.getCount( ); i++ ) {
	            	final long accId = allAccountsCursor.getLong( allAccountsCursor.getColumnIndex( Account._ID ) );
	            	if ( id == accId ) {
	            		fromAccount.setText( allAccountsCursor.getString( 
	            				allAccountsCursor.getColumnIndex( Account.ACCOUNT_NAME ) ) );
	            		fromId = accId;
	            		break;
	            	}
	            	allAccountsCursor.moveToNext( );
	            }
        	}
        }
		
        ColorDrawable divider = new ColorDrawable( getResources().getColor(R.color.list_divider) );
        list.setDivider( divider );
        list.setDividerHeight( 1 );
        
        list.setOnItemClickListener( new AdapterView.OnItemClickListener( ) {
        	// id is the adapter row id; the loop moves the cursor to the matching _ID to read the
        	// name there. The dialog closes even when no row matches.
        	public void onItemClick( AdapterView parent, View v, int position, long id ) {
        		allAccountsCursor.moveToFirst( );
        		for ( int i=0; i<allAccountsCursor.getCount( ); i++ ) {
    				final long accId = allAccountsCursor.getLong( allAccountsCursor.getColumnIndex( Account._ID ) );
    				if ( id == accId ) {
    					if ( isFromAccountClick ) {
		    				fromAccount.setText( allAccountsCursor.getString( 
		            				allAccountsCursor.getColumnIndex( Account.ACCOUNT_NAME ) ) );
		    				fromId = accId;
		    			}
		    			else if ( isToAccountClick ) {
		    				toAccount.setText( allAccountsCursor.getString( 
		            				allAccountsCursor.getColumnIndex( Account.ACCOUNT_NAME ) ) );
		    				toId = accId;
		    			}
    					break;
    				}
    				else {
    					allAccountsCursor.moveToNext( );
    				}
    			}
    			dialog.dismiss( );
            }
		} );
        
        TextView dialogTitle = (TextView)layout.findViewById( R.id.title );
        dialogTitle.setText( R.string.accounts );
        
        Button addNew = (Button)layout.findViewById( R.id.add_to_list );
        addNew.setText( R.string.add_account );
        addNew.setOnClickListener( new View.OnClickListener( ) {
			
			public void onClick( View v ) {
				Intent intent = new Intent( context, AddAccount.class );
				startActivity( intent );
			}
		} );
        
        adapter.notifyDataSetChanged( );

		TextView image_home = (TextView)findViewById( R.id.home );	
		image_home.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( context, MainActivity.class );
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instance, and
				// finish removes this screen.
				intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				startActivity( intent );
				finish();
			}
		} );
		
		// The overflow popup exists only in update mode, since delete is its only entry and needs
		// a stored payment.
		if(is_update){
			List<String> menuList = new ArrayList<String>();
			menuList.add(getString(R.string.menu_delete)+ "::" + R.string.menu_delete );
			popUpContents  = new String[menuList.size()];
			menuList.toArray(popUpContents);
	
			popupWindowMenu = popupWindowMenu();
			
			TextView image_more_menu = (TextView)AccountTransfer.this.findViewById( R.id.account_transfer );	
			image_more_menu.setBackgroundResource( R.drawable.ic_action_overflow );
			image_more_menu.setVisibility(View.VISIBLE);
			image_more_menu.setOnClickListener( new View.OnClickListener() {
				@Override
				 public void onClick(View v) {
				    // The popup opens under the overflow view, shifted one pixel to the left.
				    popupWindowMenu.showAsDropDown(v, -1, 0);
				}

			} );
		}
	}
	
    private void updateDate() {
    	// month is zero-based internally, so it is shifted by one before formatting, e.g. January
    	// is passed as 1.
    	String formattedDate = Preferences.getFormattedDate( context, year, month+1, day );
    	date.setText( formattedDate );
	}
    
    private DatePickerDialog.OnDateSetListener dateSetListener = 
            new DatePickerDialog.OnDateSetListener() {
            	// The picker's month is zero-based like Calendar's, so it is stored unchanged.
            	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay ) {
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;
                updateDate();
            }
    };
	
    /**
     * The current amount goes to the calculator with "." as separator, e.g. "12,5" is sent as
     * "12.5".
     */
    private void showCalculator() {
		Intent intent = new Intent( context, Calculator.class );
		intent.putExtra( Utils.CALC_FROM_PAYMENT, 1 );
		if ( amount.getText( ).toString().length( ) > 0 )
			intent.putExtra( Payment.AMOUNT, amount.getText( ).toString().replace( decimalSeparator, "." ) );
		startActivityForResult( intent, Utils.CALC_REQUEST );
	}
	
	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if ( requestCode == Utils.CALC_REQUEST ) {
	        if ( resultCode == Utils.CALC_RESPONSE ) {
	        	// The calculator result uses "." and is converted to the locale separator before
	        	// it is shown.
	        	String value = (String)data.getExtras( ).get( Utils.CALC_VALUE );
	        	amount.setText( value.replace( ".", decimalSeparator ) );
	        }
		}
    }
	
	protected void showAccountsList() {
		dialog.show( );
	}
	
	/**
	 * Checks run in this order: source set, destination set, accounts differ, amount present,
	 * amount parses and is positive; the first failure shows a toast and returns without writing.
	 */
	void transferAmount()
	{
		if ( fromId == 0 )
		{
			Toast.makeText( context, R.string.from_account_error, Toast.LENGTH_LONG).show( );
			return;
		}
		
		if ( toId == 0 )
		{
			Toast.makeText( context, R.string.to_account_error, Toast.LENGTH_LONG).show( );
			return;
		}
		
		if ( fromId == toId )
		{
			Toast.makeText( context, R.string.transfer_same_accounts, Toast.LENGTH_LONG).show( );
			return;
		}
		
		DateSerializer now = new DateSerializer( );
		ContentValues values = new ContentValues( );
		values.put( Payment.TYPE, Utils.ACCOUNT_TRANSFER );
		values.put( Payment.SOURCE_ACCOUNT_ID, fromId );
		values.put( Payment.DESTINATION_ACCOUNT_ID, toId );
		
		String amt = amount.getText( ).toString( );
		if ( amt.trim( ).equals( "" ) )
		{
			Toast.makeText( context, R.string.amount_empty, Toast.LENGTH_SHORT ).show( );
			return;
		}
		
		// Normalize before parsing, e.g. "12,5" becomes "12.5" and parses to 12.5. "0" and "-3"
		// fail the positive check, and text such as "abc" throws and is caught below.
		amt = amt.replace( decimalSeparator, "." );
		try {
			double amtf = Double.parseDouble( amt );
			if ( amtf <= 0 ) {
				Toast.makeText( context, R.string.invalid_amount, Toast.LENGTH_SHORT ).show( );
				return;
			}
			// The normalized string is stored, not the parsed double.
			values.put( Payment.AMOUNT, amt );
		} catch ( Exception e ) {
			Toast.makeText( context, R.string.invalid_amount, Toast.LENGTH_SHORT ).show( );
			return;
		}
		
		// The payment date is taken at midnight of the chosen day, with hour and minute set to
		// zero.
		DateSerializer paymentDate = new DateSerializer( year, month, day,0,0 );
		values.put( Payment.PAYMENT_DATE, paymentDate.getSerializedDate( ) );
		// CREATED_DATE is set to the current time on insert; an update keeps the stored one.
		if ( !is_update )
			values.put( Payment.CREATED_DATE, now.getSerializedDate( ) );
		
		if ( is_update )
		{
			// An update targets the loaded row by appending paymentId to the payments URI.
			Uri uri = ContentUris.withAppendedId( Payment.CONTENT_URI, paymentId );
			getContentResolver( ).update( uri, values, null, null );
			
			Toast.makeText( getBaseContext( ), R.string.amount_transfer_updated, Toast.LENGTH_SHORT ).show( );
		}
		else
		{
			getContentResolver( ).insert( Payment.CONTENT_URI, values );
			Toast.makeText( getBaseContext( ), R.string.amount_transferred, Toast.LENGTH_SHORT ).show( );
		}
		// Budgets are checked for both accounts after the write, since a transfer changes both
		// balances.
		Utils.checkIsBudgetExceeded( getBaseContext( ), fromId, 0, 0 );
		Utils.checkIsBudgetExceeded( getBaseContext( ), toId, 0, 0 );
		finish( );
	}
	
	@Override
    public boolean onPrepareOptionsMenu( Menu menu ) 
	{
		// Inflate our menu from a resource file
        menu.clear( );
        // The menu is rebuilt each time it is shown, so the delete item's visibility follows the
        // current is_update value.
        getMenuInflater( ).inflate( R.menu.payment_options_menu, menu );
        
        // Generate any additional actions that can be performed on the
        // overall list. 
        Intent intent = new Intent( null, getIntent( ).getData( ) );
        intent.addCategory( Intent.CATEGORY_ALTERNATIVE );
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, NotesList.class), null, intent, 0, null);
        
        // Delete is hidden and disabled for a new transfer because no stored row exists yet.
        if ( !is_update )
        {
        	MenuItem deleteMenu = menu.findItem( R.id.menu_delete );
        	deleteMenu.setEnabled( false );
        	deleteMenu.setVisible( false );
        }
        
        return super.onPrepareOptionsMenu( menu );
    }
	
	public boolean onOptionsItemSelected( MenuItem item ) 
	{
		
		boolean handled;

		switch ( item.getItemId( ) )
		{
			case R.id.menu_save:
				// Save from the menu takes the same validated path as the save button.
				transferAmount();
				handled = true;
				break;
				
			case R.id.menu_cancel:
				finish( );
				handled = true;
				break;
				
			case R.id.menu_delete:
				// Deletes by the intent's data URI, defaulted to the payments URI in onCreate,
				// plus paymentId, then closes the screen.
				Uri uri = ContentUris.withAppendedId( getIntent( ).getData( ), paymentId );
				getContentResolver( ).delete( uri, null, null );
				finish( );
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected( item );

				break;
	    }
		 
		return handled;
	}
	
	//Popup Menu======================
	
	 
	  public PopupWindow popupWindowMenu() {
	 
	    // initialize a pop up window type
	    PopupWindow popupWindow = new PopupWindow( this );
	 
	    // the drop down list is a list view
	    ListView listViewMenu = new ListView( this );
	 
	    // set our adapter and pass our pop up window contents
	    listViewMenu.setAdapter(menuAdapter(popUpContents));
	 
	    // set the item click listener
	    listViewMenu.setScrollingCacheEnabled(false);
	    // The activity itself is the listener, so popup clicks reach onItemClick below; the
	    // accounts list uses its own anonymous listener instead.
	    listViewMenu.setOnItemClickListener( this );
	 
	    // some other visual settings
	    popupWindow.setFocusable(true);
	    // Width is 160 dips converted to pixels, so it scales with screen density.
	    popupWindow.setWidth(Utils.GetPixelsFromDips(160,getResources()));
	    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	 
	    // set the list view as pop up window content
	    popupWindow.setContentView(listViewMenu);
	 
	    return popupWindow;
	  }
	 
	  /*
	   * adapter where the list values need to be populated
	   */
	  private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		  
	    // getView ignores convertView and builds a new white TextView for each row, with the label
	    // as text and the resource id as tag.
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>( AccountTransfer.this,
	      android.R.layout.simple_list_item_1, menuArray ) {
	 
	      public View getView(int position, View convertView, ViewGroup parent) {
	    	 
	    	// Each entry must contain "::"; without it itemArr[1] would throw.
	    	String[] itemArr = getItem( position ).split( "::" );
			String text = itemArr[ 0 ];
			String id = itemArr[ 1 ];
	 
	        // visual settings for the list item
	        TextView listItem = new TextView(AccountTransfer.this);
	 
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

			
	  @Override
	  public void onItemClick(AdapterView<?> parent, View v, int position,
	    long id) {
		Context mContext = v.getContext(); 
		// The cast holds because the popup's rows are created with this activity as their context.
		AccountTransfer activity = ((AccountTransfer)mContext);
		Animation fadeInAnimation = AnimationUtils.loadAnimation( v.getContext( ), android.R.anim.fade_in);
		// A 10 ms fade-in gives brief visual feedback on the tapped row before the popup is
		// dismissed.
		fadeInAnimation.setDuration( 10 );
		v.startAnimation( fadeInAnimation );
		activity.popupWindowMenu.dismiss();
		String selectedItemTag =  ((TextView)v).getTag().toString();
		// The tag holds the string resource id set in getView, so it is parsed back and matched
		// against the resource constant.
		int menuId = Integer.parseInt( selectedItemTag );
		switch( menuId )
		{
			// Same delete as the options-menu item: the payment URI plus paymentId, then finish.
			case R.string.menu_delete:
						Uri uri = ContentUris.withAppendedId( getIntent( ).getData( ), paymentId );
						getContentResolver( ).delete( uri, null, null );
						finish( );
						break;
			
	  	}
   }
}
