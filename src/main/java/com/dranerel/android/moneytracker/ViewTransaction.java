/*
 * Lists payments in expandable groups, filtered by the launching intent, with a signed total
 * underneath. onCreate turns the intent's extras into the SQL selection `where`: an account,
 * contact or category id, or a budget id whose stored row gives the payment types, date window and
 * target. The group-by popup and onResume both call updateListContent. That method re-queries the
 * intent's data URI with `where` and an order taken from `orderType`, rebuilds the adapter,
 * rewires the add and export buttons and recomputes the summary. Child clicks and the context menu
 * open a payment for editing or delete it, and a delete also sends an update broadcast to the
 * home-screen widget.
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
import android.widget.Toast;

import com.dranerel.android.moneytracker.adapter.SimpleCursorExpandableAdapterPaymentList;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Budget;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.popupwindow.ActionItem;
import com.dranerel.android.moneytracker.popupwindow.QuickAction;

import java.util.Calendar;

public class ViewTransaction extends ExpandableListActivity{
	private ExpandableListView listView;
	private BaseExpandableListAdapter adapter;
	TextView title;
	int paymentType;
	/**
	 * A null `where` means no filter, so the query returns every row of the data URI.
	 */
	String where=null,orderBy=Payment.DEFAULT_SORT_ORDER;
	Context context;
	/**
	 * Only a starting value; onCreate replaces it with the saved preference before the first
	 * query.
	 */
	int orderType=Utils.GROUPBY_DATE;
	// the account of an account view; -1 otherwise
	long accountId=-1;
	Button groupBy,export;
	/**
	 * The launching intent; onCreate may add or remove extras, and the add buttons later reuse
	 * this same object.
	 */
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_trans_list);
		context=getBaseContext();
		intent=getIntent();

		// The default URI is the base for the list query and for the per-payment URIs built in the
		// context menu.
		if (intent.getData() == null) {
			intent.setData(Payment.CONTENT_URI);
		}
		
		title=(TextView) findViewById(R.id.title);

		
		//check for specific items ID
		if(intent.hasExtra(Payment.ACCOUNT_ID) ) {
			// An account view matches payments where the account is the main, source or
			// destination account, so transfers in both directions appear; accountId is kept for
			// the sign rule in the summary.
			try {
				accountId=Long.parseLong(intent.getStringExtra(Payment.ACCOUNT_ID));
				where=" ( " + Payment.ACCOUNT_ID + " = " + accountId+" OR " 
								+ Payment.SOURCE_ACCOUNT_ID + " = " + accountId+" OR " 
								+ Payment.DESTINATION_ACCOUNT_ID + " = " + accountId+" ) "; 
			} catch (NumberFormatException e) {
				Toast.makeText(getBaseContext(), R.string.invalid_account, Toast.LENGTH_SHORT).show();
				finish();
			}	
			//modify title display
			title.setText(intent.getStringExtra(Account.ACCOUNT_NAME)+" "+getResources().getString(R.string.trans));
		}
		// This filter replaces, rather than combines with, any `where` set above, so when several
		// extras are present the last one checked wins.
		if(intent.hasExtra(Payment.CONTACT_ID) ) {
			try {
				long id=Long.parseLong(intent.getStringExtra(Payment.CONTACT_ID));
				where=Payment.CONTACT_ID+" = "+id;
			} catch (NumberFormatException e) {
				Toast.makeText(getBaseContext(), R.string.invalid_contact, Toast.LENGTH_SHORT).show();
				finish();
			}	
			//modify title display
			title.setText(intent.getStringExtra(Payment.CONTACT_NAME)+" "+getResources().getString(R.string.trans));
		}
		// This also overwrites any earlier `where`, the same way as the contact filter.
		if(intent.hasExtra(Payment.CATERGORY_ID) ) {
			try {
				long id=Long.parseLong(intent.getStringExtra(Payment.CATERGORY_ID));
				where=Payment.CATERGORY_ID+" = "+id;
			} catch (NumberFormatException e) {
				Toast.makeText(getBaseContext(), R.string.invalid_category, Toast.LENGTH_SHORT).show();
				finish();
			}	
			//modify title display
			title.setText(intent.getStringExtra(Category.CATERGORY_NAME)+" "+getResources().getString(R.string.trans));
		}
		// Here the Budget.TYPE extra carries the budget row's id; the budget's own type is read
		// from the row below.
		if(intent.hasExtra(Budget.TYPE) ) {
			String budgetCondition=null;
			long typeId=-1;
			try {
				long budgetId=Long.parseLong(intent.getStringExtra(Budget.TYPE));
				budgetCondition="_id = "+budgetId;
			} catch (NumberFormatException e) {
				Toast.makeText(getBaseContext(), R.string.invalid_budget, Toast.LENGTH_SHORT).show();
				finish();
			}
			Cursor cursor=managedQuery(Budget.CONTENT_URI, BudgetList.PROJECTION, budgetCondition, null,
				Budget.DEFAULT_SORT_ORDER);

			int year,month,day;
			// A missing CUSTOM_DATE makes parseLong throw, so a missing or malformed value falls
			// back to today as the reference day.
			try {
				long time=Long.parseLong(intent.getStringExtra(Budget.CUSTOM_DATE));
				DateSerializer date=new DateSerializer(time);
				year=date.getYear();
				month=date.getMonth();
				day=date.getDay();
			} catch (Exception e) {
				DateSerializer date=new DateSerializer();
				year=date.getYear();month=date.getMonth();day=date.getDay();
			}
			
			// With no matching budget row, `where` and the title keep whatever the earlier checks
			// set.
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				typeId=cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
				int duration=cursor.getInt(cursor.getColumnIndex(Budget.DURATION));
				int type=cursor.getInt(cursor.getColumnIndex(Budget.TYPE));

				where=Payment.TYPE+" = "+Utils.DEBIT;
				// account budgets also count transfers
				if(type==Utils.BUDGET_TYPE_ACCOUNT){
					where=" ( "+Payment.TYPE+" = "+Utils.DEBIT+" OR "
					+Payment.TYPE+" = "+Utils.ACCOUNT_TRANSFER+" ) ";
				}
				// Both bounds are compared inclusively with PAYMENT_DATE as serialized longs, so
				// each window ends at 23:59 of its last day.
				long startDate=0;
				long endDate=0;
				// 1: day, 2: week, 3: month, 4: year
				if(duration==Utils.BUDGET_DURATION_DAILY){
					DateSerializer startDateSerializer=new DateSerializer(year,month,day,0,0);
					DateSerializer endDateSerializer=new DateSerializer(year,month,day,23,59);
					startDate=startDateSerializer.getSerializedDate();
					endDate=endDateSerializer.getSerializedDate();
					where+="  AND  "+Payment.PAYMENT_DATE+" >= "+startDate+"  AND  "+Payment.PAYMENT_DATE+" <= "+endDate;
				}
				else if(duration==Utils.BUDGET_DURATION_WEEKLY){
					// The window starts at the first day of the reference week; 518400000 ms is 6
					// × 86400000, and the end is then reset to 23:59 of that sixth day after the
					// start.
					DateSerializer startDateSerializer=new DateSerializer(Utils.getFirstDateOfWeek(year, month, day));
					// six days after the first day of the week
					DateSerializer weekEndDateSerializer=new DateSerializer(startDateSerializer.getSerializedDate()+518400000L);
					int year7=weekEndDateSerializer.getYear();
					int month7=weekEndDateSerializer.getMonth();
					int day7=weekEndDateSerializer.getDay();
					DateSerializer endDateSerializer=new DateSerializer(year7,month7,day7,23,59);
					startDate=startDateSerializer.getSerializedDate();
					endDate=endDateSerializer.getSerializedDate();
					where+="  AND  "+Payment.PAYMENT_DATE+" >= "+startDate+"  AND  "+Payment.PAYMENT_DATE+" <= "+endDate;
				}
				else if(duration==Utils.BUDGET_DURATION_MONTHLY){
					//find the starting date of month
					Calendar cal=Calendar.getInstance();
					// Months are zero-based here, as in the week case. getActualMaximum then gives the
					// real month length, e.g. 29 for month 1 of a leap year.
					cal.set(year, month, 1);
					int lastDate = cal.getActualMaximum(Calendar.DATE);
					DateSerializer startDateSerializer=new DateSerializer(year,month,1,0,0);
					DateSerializer endDateSerializer=new DateSerializer(year,month,lastDate,23,59);
					startDate=startDateSerializer.getSerializedDate();
					endDate=endDateSerializer.getSerializedDate();
					where+="  AND  "+Payment.PAYMENT_DATE+" >= "+startDate+"  AND  "+Payment.PAYMENT_DATE+" <= "+endDate;
				}
				else if(duration==Utils.BUDGET_DURATION_YEARLY){
					//find the starting date of year
					DateSerializer startDateSerializer=new DateSerializer(year,0,1,0,0);
					// Month 11 is December under the zero-based months, so the year window runs
					// from January 1 at 00:00 to December 31 at 23:59.
					DateSerializer endDateSerializer=new DateSerializer(year,11,31,23,59);
					startDate=startDateSerializer.getSerializedDate();
					endDate=endDateSerializer.getSerializedDate();
					where+="  AND  "+Payment.PAYMENT_DATE+" >= "+startDate+"  AND  "+Payment.PAYMENT_DATE+" <= "+endDate;
				}

				// 1: account, 2: category, 3: contact
				if(type==Utils.BUDGET_TYPE_ACCOUNT){
					where+=" AND ( " +Payment.ACCOUNT_ID+" = "+typeId+" OR "+Payment.SOURCE_ACCOUNT_ID+" = "+typeId+" ) ";
					// Writing the target id back into the intent lets the add buttons pass it on
					// to AddPayment. It also lets the popup setup below drop the matching group-by
					// choice.
					intent.putExtra(Payment.ACCOUNT_ID, typeId+"");
				}
				else if(type==Utils.BUDGET_TYPE_CATEGORY){
					where+=" AND "+Payment.CATERGORY_ID+" = "+typeId;
					intent.putExtra(Payment.CATERGORY_ID, typeId+"");
				}
				else if(type==Utils.BUDGET_TYPE_CONTACT){
					where+=" AND "+Payment.CONTACT_ID+" = "+typeId;
					intent.putExtra(Payment.CONTACT_ID, typeId+"");
				}
				title.setText(getResources().getString(R.string.budget)+" "+getResources().getString(R.string.trans));
			}
			// This same intent is later handed to AddPayment, which reads "_id" as the payment to
			// edit (see the add buttons in updateListContent), so any "_id" is dropped.
			intent.removeExtra("_id");
		}
		
		// The grouping is read from preferences each time the screen is created, so a choice made
		// in the popup lasts only for this activity.
		orderType=Preferences.getGroupBy(context);

		Resources res=getResources();
		groupBy=(Button) findViewById(R.id.group_by);
		// 1: contact, 2: category, 3: date, 4: mode, 5: status
		ActionItem categoryGroup 	= new ActionItem(Utils.GROUPBY_CATEGORY, res.getString(R.string.category));
		ActionItem contactGroup		= new ActionItem(Utils.GROUPBY_CONTACT, res.getString(R.string.contact));
		ActionItem dateGroup 		= new ActionItem(Utils.GROUPBY_DATE, res.getString(R.string.date));
		ActionItem modeGroup 		= new ActionItem(Utils.GROUPBY_PAYMENT_MODE, res.getString(R.string.mode));
		ActionItem statusGroup 		= new ActionItem(Utils.GROUPBY_PAYMENT_STATUS, res.getString(R.string.status));


		// Contact and category grouping are left out when the view is already filtered by that
		// field, since every row would then fall into one group.
		final QuickAction quickAction = new QuickAction(this,1);
		if(!intent.hasExtra(Payment.CONTACT_ID) )
			quickAction.addActionItem(contactGroup);
		if(!intent.hasExtra(Payment.CATERGORY_ID) )
			quickAction.addActionItem(categoryGroup);
		quickAction.addActionItem(dateGroup);
		quickAction.addActionItem(modeGroup);
		quickAction.addActionItem(statusGroup);
				
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				quickAction.getActionItem(pos);
				// Each choice re-queries only when the grouping actually changes; an unknown
				// action id falls back to date grouping.
				if(actionId==Utils.GROUPBY_CATEGORY){
					if(orderType!=Utils.GROUPBY_CATEGORY){
						orderType=Utils.GROUPBY_CATEGORY;
						updateListContent();
					}
				}
				else if (actionId==Utils.GROUPBY_CONTACT){
					if(orderType!=Utils.GROUPBY_CONTACT){
						orderType=Utils.GROUPBY_CONTACT;
						updateListContent();
					}
				}
				else if (actionId==Utils.GROUPBY_DATE){
					if(orderType!=Utils.GROUPBY_DATE){
						orderType=Utils.GROUPBY_DATE;
						updateListContent();
					}
				}
				else if (actionId==Utils.GROUPBY_PAYMENT_MODE){
					if(orderType!=Utils.GROUPBY_PAYMENT_MODE){
						orderType=Utils.GROUPBY_PAYMENT_MODE;
						updateListContent();
					}
				}
				else if (actionId==Utils.GROUPBY_PAYMENT_STATUS){
					if(orderType!=Utils.GROUPBY_PAYMENT_STATUS){
						orderType=Utils.GROUPBY_PAYMENT_STATUS;
						updateListContent();
					}
				}
				else{//Default will be date
					if(orderType!=Utils.GROUPBY_DATE){
						orderType=Utils.GROUPBY_DATE;
						updateListContent();
					}
				}
				// The popup is closed after every pick, including picks that leave the grouping
				// unchanged.
				quickAction.dismiss();				
			}
		});

		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() {
			}
		});

		groupBy.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				quickAction.show(v);				
			}
		});

		listView=getExpandableListView();
		// Registering the activity routes long presses to onCreateContextMenu below.
		listView.setOnCreateContextMenuListener(this);

		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);

		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				
			}
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});

		// The child row id is the payment id; it is passed as a string because AddPayment reads
		// extras as strings.
		listView.setOnChildClickListener( new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(getBaseContext(), AddPayment.class);
				intent.putExtra("_id", id + "");
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, paymentType+"");
				startActivity(intent);
				return true;
			}
		});

		TextView homeIcon=(TextView) findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent vIntent=new Intent(context,MainActivity.class);
				// CLEAR_TOP with NEW_TASK brings back an existing MainActivity and drops the
				// screens above it, and this screen also finishes itself.
				vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(vIntent);
				finish();				
			}
		});
		updateListContent();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		// Only payment rows (children) get a menu; long presses on group headers show nothing.
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.list_context_menu, menu);
			menu.setHeaderTitle("");
			
			// Appending the payment id to the data URI gives an item URI, and addIntentOptions
			// adds entries for other activities that declare ALTERNATIVE actions on it.
			Intent intent =	new Intent(null, Uri.withAppendedPath(getIntent().getData(),Integer.toString((int) info.id) ));
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
					new ComponentName(this, PaymentsList.class), null, intent, 0,
					null);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		ExpandableListView.ExpandableListContextMenuInfo info;
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
			handled = true;
			// The item URI is built before the switch, but only the delete branch uses it.
			Uri paymentUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
			switch (item.getItemId()) {
			case R.id.context_edit:
				Intent intent =new Intent(getBaseContext(), AddPayment.class);
				intent.putExtra("_id", info.id+"");
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, paymentType+"");
				startActivity(intent);
				handled = true;
				break;

			case R.id.context_delete:
				// After the row is removed, the list is re-queried so the total updates, and the
				// widget is told to refresh its totals.
				getContentResolver().delete(paymentUri, null, null);
				updateListContent();
				updateWidget();
				handled = true;
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		return handled;
	}

	/**
	 * Rebuilds everything that depends on the query, so it is run for each grouping change, each
	 * delete and each resume.
	 */
	void updateListContent(){
		TextView summary=(TextView) findViewById(R.id.summary);
		// The sort order and the adapter's grouping both come from `orderType`, which keeps rows
		// of one group next to each other in the cursor.
		orderBy=Utils.getPaymentOrderBy(orderType);
		Cursor cursor = getContentResolver().query(getIntent().getData(),
				PaymentsList.PROJECTION, where, null, orderBy);

		adapter = new SimpleCursorExpandableAdapterPaymentList(
				getBaseContext(), 
				cursor, 
				orderType);
		setListAdapter(adapter);

		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);

		Button add_revenue=(Button) findViewById(R.id.add_revenue);
		Button add_expenditure=(Button) findViewById(R.id.add_expenditure);
		export=(Button) findViewById(R.id.export);
		
		
		add_revenue.setText(R.string.add_revenue);
		add_expenditure.setText(R.string.add_expenditure);
		export.setText(R.string.export);
		

		add_revenue.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Reusing the launching intent carries its filter extras, such as an account or
				// category id, into AddPayment along with the payment type.
				intent.setClass(getBaseContext(), AddPayment.class);
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT+"");
				startActivity(intent);				
			}
		});
		
		add_expenditure.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				intent.setClass(getBaseContext(), AddPayment.class);
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT+"");
				startActivity(intent);
			}
		});

		export.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent vIntent=new Intent(getBaseContext(),Export.class);
				// String concatenation turns a null `where` into the text "null", so an unfiltered
				// view passes that string to Export.
				vIntent.putExtra("where", where+"");
				vIntent.putExtra("title", title.getText().toString());
				startActivity(vIntent);
			}
		});
		// Credits and, in an account view, transfers into the account add; every other type
		// subtracts. For example, a credit of 100 and a debit of 30 give 70.
		cursor.moveToFirst();
		double sum=0.0;
		// Visits each row once from the first; on an empty cursor the loop body never runs and the
		// sum stays 0.0.
		for(int i=0;i<cursor.getCount();i++){
			int type=cursor.getInt(cursor.getColumnIndex(Payment.TYPE));
			// accountId is -1 outside a plain account view, so there every transfer subtracts, as
			// spending does in an account budget.
			if(type==Utils.CREDIT || (type==Utils.ACCOUNT_TRANSFER
					&& cursor.getLong(cursor.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID))==accountId))
				sum=sum+cursor.getDouble(cursor.getColumnIndex(Payment.AMOUNT));
			else
				sum=sum-cursor.getDouble(cursor.getColumnIndex(Payment.AMOUNT));
			cursor.moveToNext();
		}
		// When the sum is exactly zero neither colour is set, so the summary keeps its previous
		// colour.
		if(sum<0.0){
			summary.setTextColor(context.getResources().getColor(R.color.debit));
		}
		else if(sum>0.0){
			summary.setTextColor(context.getResources().getColor(R.color.credit));
		}
		String total="";
		// A zero sum shows the no-transaction text even when rows exist but cancel out, for
		// example a credit and a debit of 50 each.
		if(sum==0.0)
			total=getResources().getString(R.string.no_transaction);
		else{
			// The magnitude is shown because the colour already shows the direction, e.g. -70.0
			// becomes "70.0".
			total=(Math.abs(sum)+"");
			total=Preferences.getFormattedCurrency(getBaseContext(),total);
		}
		summary.setText(total);
		// Grouping and export are hidden when the filter matches nothing.
		if(cursor.getCount()>0){
			export.setVisibility(View.VISIBLE);
			groupBy.setVisibility(View.VISIBLE);
		}
		else{
			export.setVisibility(View.INVISIBLE);
			groupBy.setVisibility(View.INVISIBLE);
		}
		cursor.close();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Any exception from the refresh is swallowed, so the screen keeps its previous content.
		try{
			updateListContent();
		}
		catch(Exception e){
			
		}
	}

	/*
	 * Here we update the widget if any
	 */
	void updateWidget(){
		// The explicit broadcast carries every current widget id, so WidgetProvider receives it
		// and redraws all its instances.
		Intent updateIntent = new Intent(this, WidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(getApplication());
		int[] ids = widgetManager.getAppWidgetIds(new ComponentName(getApplication() , WidgetProvider.class));
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
		sendBroadcast(updateIntent);
	}
}
