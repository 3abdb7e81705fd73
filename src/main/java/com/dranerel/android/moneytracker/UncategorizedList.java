/*
 * Lists the payments whose category id is 0 in an expandable list, grouped by a field the user
 * picks from a popup. Every query goes through updateListContent, which onCreate, onResume, a
 * grouping change and a delete all call; orderType is the state they share, first read from
 * Preferences. Buttons and list taps open AddPayment to add or edit, and a payment's context menu
 * offers edit and delete, where delete also asks home-screen widgets to redraw.
 */
package com.dranerel.android.moneytracker;

import android.app.ExpandableListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.adapter.SimpleCursorExpandableAdapterPaymentList;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.popupwindow.ActionItem;
import com.dranerel.android.moneytracker.popupwindow.QuickAction;

public class UncategorizedList extends ExpandableListActivity {
	
	private ExpandableListView listView; 
	private BaseExpandableListAdapter adapter;
	/**
	 * Recomputed from orderType in each updateListContent, so this first value is replaced before
	 * any query.
	 */
	String orderBy = Payment.DEFAULT_SORT_ORDER;
	Button groupBy; 
	/**
	 * Current grouping; it starts as date but onCreate overwrites it with the saved preference.
	 */
	int orderType = Utils.GROUPBY_DATE; 
	
	/**
	 * Passed to AddPayment as text with each edit request.
	 */
	int paymentType; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.entries_list);
	   Context context = getBaseContext();
	   Intent intent = getIntent();
	   // Queries, context-menu URIs and deletes all build on the intent's data, so it is set to
	   // the payments URI before anything reads it.
	   if (intent.getData() == null) {
            intent.setData(Payment.CONTENT_URI);
        }
	   
	    
	    TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.uncategory);
        
        Button addRevenue = (Button)findViewById(R.id.add_revenue);
        Button addExpenditure = (Button)findViewById(R.id.add_expenditure);
        addRevenue.setText(R.string.add_revenue);
        addExpenditure.setText(R.string.add_expenditure);
        addRevenue.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddPayment.class);
				// The type travels as a string: the credit constant appended to an empty string.
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+Utils.CREDIT);
	        	startActivity(intent);
				
			}

		});
        
        addExpenditure.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddPayment.class);
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+Utils.DEBIT);
	        	startActivity(intent);
				
			}

		});
		
        orderType = Preferences.getGroupBy(context);
        Resources res = getResources();
        groupBy = (Button)findViewById(R.id.group_by);
        
        ActionItem categoryItem = new ActionItem(Utils.GROUPBY_CATEGORY, res.getString(R.string.category));
        ActionItem contactItem = new ActionItem(Utils.GROUPBY_CONTACT, res.getString(R.string.contact));
        ActionItem dateItem = new ActionItem(Utils.GROUPBY_DATE, res.getString(R.string.date));
        ActionItem modeItem = new ActionItem(Utils.GROUPBY_PAYMENT_MODE, res.getString(R.string.mode));
        ActionItem statusItem = new ActionItem(Utils.GROUPBY_PAYMENT_STATUS, res.getString(R.string.status));
        
        
        
    	 
        // The popup holds four groupings, in this order: contact, date, mode and status.
        final QuickAction quickAction = new QuickAction(this, 1);
        quickAction.addActionItem(contactItem);
        quickAction.addActionItem(dateItem);
        quickAction.addActionItem(modeItem);
        quickAction.addActionItem(statusItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
        	// Each branch re-queries only when the pick differs from the current grouping; an
        	// unknown action id falls back to date grouping.
        	public void onItemClick(QuickAction source, int pos, int actionId) {
        		ActionItem actionItem = quickAction.getActionItem(pos);
        		
        		//here we can filter which action item was clicked with pos or actionId parameter
        		
        		if(actionId == Utils.GROUPBY_CATEGORY ) {
        			if(orderType != Utils.GROUPBY_CATEGORY ){
        				 orderType = Utils.GROUPBY_CATEGORY ;
        				updateListContent();
        			}
        		} else if(actionId == Utils.GROUPBY_CONTACT) {
        			if(orderType != Utils.GROUPBY_CONTACT ) {
        				orderType = Utils.GROUPBY_CONTACT ;
        				updateListContent();
        			}
        		}else if(actionId == Utils.GROUPBY_DATE) {
        			if(orderType != Utils.GROUPBY_DATE) {
        				orderType = Utils.GROUPBY_DATE;
        				updateListContent();
        			}
        		}else if(actionId == Utils.GROUPBY_PAYMENT_MODE) {
        			if(orderType != Utils.GROUPBY_PAYMENT_MODE) {
        				orderType = Utils.GROUPBY_PAYMENT_MODE;
        				updateListContent();
        			}
        		}else if(actionId == Utils.GROUPBY_PAYMENT_STATUS) {
        			if(orderType != Utils.GROUPBY_PAYMENT_STATUS) {
        				orderType = Utils.GROUPBY_PAYMENT_STATUS;
        				updateListContent();
        			}
        		} else {
        			if(orderType != Utils.GROUPBY_DATE) {
        				orderType = Utils.GROUPBY_DATE;
        				updateListContent();
        			}
        		}
        		quickAction.dismiss();
        	}//onItemClick
        });
        
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {		
			public void onDismiss(){
				
			}
		});
        
       
        
        groupBy.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The popup opens anchored to the tapped button.
				quickAction.show(v);
			}
		});

	
        

        listView = getExpandableListView();
        
        // Registering the activity here makes onCreateContextMenu run on a long press in the list.
        listView.setOnCreateContextMenuListener(this);
        
        listView.setBackgroundColor(Color.rgb(255, 255, 255));
        
        ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
        listView.setDivider(list_divider);
        listView.setDividerHeight(1);
        
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
		
			
				public void onGroupExpand(int groupPosition) {
					
				}
			});
		
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			
			public void onGroupCollapse(int groupPosition) {
				
			}
		});
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener () {
			// id is the child's row id from the adapter, sent as text under "_id" so AddPayment
			// opens that payment; returning true marks the click handled.
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				Intent intent = new Intent(getBaseContext(), AddPayment.class);
				intent.putExtra("_id", ""+id);
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+paymentType);
	        	startActivity(intent);
	        	
				return true;
			}
		});
		
		TextView homeIcon = (TextView)findViewById(R.id.home);
        homeIcon.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent intent = new Intent(getBaseContext(), MainActivity.class);
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
        		
        		finish();
        	}
        });
        
        // Needs groupBy and the intent data set above, since it fills the list and shows or hides
        // groupBy.
        updateListContent();
	}//onCreate
	
		
	/**
	 * Builds a menu only for payment rows, not group headers; menu info of another type returns
	 * with no menu. Besides the inflated items it adds entries for activities that declare the
	 * alternative category for this payment's URI, the base data URI with the row id appended.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	    ExpandableListView.ExpandableListContextMenuInfo info;

	    try {
	        info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
	    } catch (ClassCastException e) {
	        return;
	    }
	    int type = ExpandableListView.getPackedPositionType(info.packedPosition);
	    long group 	= ExpandableListView.getPackedPositionGroup(info.packedPosition);
	    long child = ExpandableListView.getPackedPositionChild(info.packedPosition);
	    // only inflate the menu if the user has clicked a child menu
	    if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.list_context_menu, menu);
	        menu.setHeaderTitle("");

	        // Append to the
	        // menu items for any other activities that can do stuff with it
	        // as well.  This does a query on the system for any activities that
	        // implement the ALTERNATIVE_ACTION for our data, adding a menu item
	        // for each one that is found.
	        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(),
	                                        Integer.toString((int) info.id)));
	        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
	        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, PaymentsList.class), 
	                null, intent, 0, null);
	    }
	    
	}//onCreateContextMenu
	
	/**
	 * Only child rows act: edit opens AddPayment with the row id as text, and delete removes the
	 * row at the data URI plus id. Other item ids go to the superclass; group rows or menu info of
	 * another type return false.
	 */
	public boolean onContextItemSelected(MenuItem item) {
	    ExpandableListView.ExpandableListContextMenuInfo info;
	    boolean result = true;
	    
	    // Get the extra information that was added when the context menu
	    // was built. Notice that from here on out we are dealing with a
	    // flat list, and thus must only use the id member of info.
	    
	    try {
	         info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
	    } catch (ClassCastException e) {
	        return false;
	    }
	    
	    int type = ExpandableListView.getPackedPositionType(info.packedPosition);
	    if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
	    	long group 	= ExpandableListView.getPackedPositionGroup(info.packedPosition);
		    long child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		    Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);
	        switch (item.getItemId()) {
		        case R.id.context_edit: {
		        	Intent intent = new Intent(getBaseContext(), AddPayment.class);
		        	intent.putExtra("_id", ""+info.id);
		        	intent.putExtra(Utils.PAYMENT_TYPE_KEY, ""+paymentType);
		        	startActivity(intent);
		            break;
		        }//case  
		        case R.id.context_delete: {
		        	// The delete runs first so the re-query below no longer includes the row, and
		        	// the widget broadcast follows so widgets redraw from the same data.
		        	getContentResolver().delete(uri, null, null);
		        	updateListContent();
		        	updateWidget();
		        	break;
		        }//case
		        default: {
		        	result = super.onContextItemSelected(item);
		        	break;
		        }//default
	        }//switch
	    } else {
	    	result = false;
	    }//if
	    return result;
	}//onContextItemSelected
		
	void updateListContent() {
		// The sort clause comes from orderType, which the adapter also receives, so both follow
		// the same grouping.
		orderBy = Utils.getPaymentOrderBy(orderType);
		// Only rows with category id 0 are listed; the CSV import in Tools stores 0 when a
		// category name has no match.
		String where = Payment.CATERGORY_ID + " = 0 ";
		// Each call creates a new cursor; the adapter copies its rows, so it is closed below.
		Cursor mCur = getContentResolver().query(getIntent().getData(), PaymentsList.PROJECTION, where, null, orderBy );
        adapter = new SimpleCursorExpandableAdapterPaymentList(getBaseContext(), 
				mCur, 
				orderType);
        
        setListAdapter(adapter);
        
		// The grouping button is hidden when there are no rows, since there is nothing to group.
		if(mCur.getCount() > 0)
			groupBy.setVisibility(View.VISIBLE);
		else
			groupBy.setVisibility(View.GONE);
		mCur.close();
	}//updateListContent()
	
	protected void onResume(){
		super.onResume();
		// Re-querying on each resume shows adds and edits made in AddPayment; on first start this
		// runs right after onCreate's own call, so the list is queried twice.
		updateListContent();
	}//onResume
	
	void updateWidget() {
		// The broadcast is addressed to WidgetProvider and carries the ids of all its placed
		// widgets, so each is asked to refresh; with none placed the id array is empty.
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication())
		.getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids); 
		sendBroadcast(intent);
	}
}//UncategorizedList
