/*
 * Shows the payments that match a selection clause, passed in the launching intent's "where"
 * extra, as an expandable list grouped by one field, with buttons to add a credit or debit
 * payment, export the same selection, or pick another grouping from a popup. The grouping mode in
 * orderType starts from Preferences and is changed by the popup. Each grouping change, each resume
 * and each delete re-runs updateListContent. That method derives the sort order from orderType,
 * queries the intent's data URI and installs a fresh adapter. Tapping a child row or choosing edit
 * from its context menu opens AddPayment with the row id. Choosing delete removes the row and then
 * asks the home-screen widgets to refresh.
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

public class SearchResult extends ExpandableListActivity {
	private ExpandableListView listView;
	private BaseExpandableListAdapter adapter;
	/**
	 * Selection clause from the "where" extra, passed unchanged to every query and forwarded to
	 * Export.
	 */
	String where = null;
	String orderBy = Payment.DEFAULT_SORT_ORDER;
	/**
	 * Current grouping mode, one of the Utils.GROUPBY_* constants; onCreate overwrites it from
	 * Preferences, and it is also handed to the adapter.
	 */
	int orderType = Utils.GROUPBY_DATE;
	int paymentType;
	Context context;
	Button export, groupBy;
	Intent intent;
	TextView noEntries;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_list);
		
		context = getBaseContext();
		intent = getIntent();
		// The data URI is the base for both the query and each row's URI in the context menu, so a
		// default is set when the caller supplied none.
		if (intent.getData() == null) {
			intent.setData(Payment.CONTENT_URI);
		}
		
		// setup title bar
		TextView title = (TextView) findViewById(R.id.title);
		// Without a "where" extra there is no selection to show, so the activity is finished.
		if (intent.hasExtra("where")) {
		    where = intent.getStringExtra("where");
		    title.setText(intent.getStringExtra("title"));
		} else {
		    finish();
		}
		
		// setup result view
		noEntries = (TextView) findViewById(R.id.no_entries);
		// Choices made in the popup below change only this field; the shown code does not write
		// them back to Preferences.
		orderType = Preferences.getGroupBy(context);
		
		// setup functions bar
		Button addRevenue = (Button) findViewById(R.id.add_revenue);
		Button addExpenditure = (Button) findViewById(R.id.add_expenditure);
		export = (Button) findViewById(R.id.export);
		addRevenue.setText(R.string.add_revenue);
		addExpenditure.setText(R.string.add_expenditure);
		export.setText(R.string.export);
		addRevenue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddPayment.class);
				// The type travels as text: String.valueOf turns the int constant into its decimal
				// string.
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, String.valueOf(Utils.CREDIT));
				startActivity(intent);
			}
		});
		addExpenditure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddPayment.class);
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, String.valueOf(Utils.DEBIT));
				startActivity(intent);
			}
		});
		export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), Export.class);
				// Export gets the same selection as this list, but its title is the generic search
				// string rather than the incoming title.
				intent.putExtra("where", String.valueOf(where));
		    	intent.putExtra("title", getResources().getString(R.string.search));
				startActivity(intent);
			}
		});
		
		// Grouping function
		Resources resources = getResources();
		groupBy = (Button) findViewById(R.id.group_by);
		ActionItem categoryItem = new ActionItem(Utils.GROUPBY_CATEGORY, resources.getString(R.string.category));
		ActionItem contactItem = new ActionItem(Utils.GROUPBY_CONTACT, resources.getString(R.string.contact));
		ActionItem dateItem = new ActionItem(Utils.GROUPBY_DATE, resources.getString(R.string.date));
		ActionItem modeItem = new ActionItem(Utils.GROUPBY_PAYMENT_MODE, resources.getString(R.string.mode));
		ActionItem statusItem = new ActionItem(Utils.GROUPBY_PAYMENT_STATUS, resources.getString(R.string.status));
		// Items are added in the order contact, category, date, mode, status, and each carries its
		// GROUPBY constant as action id, which the click listener compares.
		final QuickAction quickAction = new QuickAction(this, 1);
		quickAction.addActionItem(contactItem);
		quickAction.addActionItem(categoryItem);
		quickAction.addActionItem(dateItem);
		quickAction.addActionItem(modeItem);
		quickAction.addActionItem(statusItem);
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				@SuppressWarnings("unused")
				ActionItem actionItem = quickAction.getActionItem(pos);
				// Each branch reloads only when the choice differs from the current grouping, so
				// picking the active grouping costs no query; an unknown id falls back to date
				// grouping.
				if (actionId == Utils.GROUPBY_CATEGORY) {
					if (orderType != Utils.GROUPBY_CATEGORY) {
						orderType = Utils.GROUPBY_CATEGORY;
						updateListContent();
					}
				} else if (actionId == Utils.GROUPBY_CONTACT) {
					if (orderType != Utils.GROUPBY_CONTACT) {
						orderType = Utils.GROUPBY_CONTACT;
						updateListContent();
					}
				} else if (actionId == Utils.GROUPBY_DATE) {
					if (orderType != Utils.GROUPBY_DATE) {
						orderType = Utils.GROUPBY_DATE;
						updateListContent();
					}
				} else if (actionId == Utils.GROUPBY_PAYMENT_MODE) {
					if (orderType != Utils.GROUPBY_PAYMENT_MODE) {
						orderType = Utils.GROUPBY_PAYMENT_MODE;
						updateListContent();
					}
				} else if (actionId == Utils.GROUPBY_PAYMENT_STATUS) {
					if (orderType != Utils.GROUPBY_PAYMENT_STATUS) {
						orderType = Utils.GROUPBY_PAYMENT_STATUS;
						updateListContent();
					}
				} else {
					if (orderType != Utils.GROUPBY_DATE) {
						orderType = Utils.GROUPBY_DATE;
						updateListContent();
					}
				}
				// The popup closes after every choice, whether or not the grouping changed.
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
		
		// Setup list view
		listView = getExpandableListView();
		// Registering this activity makes a long press on a row call onCreateContextMenu below.
		listView.setOnCreateContextMenuListener(this); // Gives contextual menu
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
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
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The id argument is the row id the adapter reports for the child; it is sent as
				// the "_id" string extra, as the context menu's edit action does.
				Intent intent = new Intent(getBaseContext(), AddPayment.class);
				intent.putExtra("_id", Long.toString(id));
				intent.putExtra(Utils.PAYMENT_TYPE_KEY, Integer.toString(paymentType));
				startActivity(intent);
				return true;
			}
		});
		
		TextView homeIcon = (TextView) findViewById(R.id.home);
    	homeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				// With NEW_TASK and CLEAR_TOP, an existing MainActivity instance is brought
				// forward with the activities above it cleared, and this screen then finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
    	});
    	
    	// Finally after everything is setup, set the content
    	updateListContent();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info;
		
		// Menu info that is not the expandable-list kind produces no menu.
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		@SuppressWarnings("unused")
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		@SuppressWarnings("unused")
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// Only payment rows, the child positions, get a menu. Group headers get none.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.list_context_menu, menu);
			menu.setHeaderTitle("");
			// The row URI is the intent's data URI with the row id appended, and the ALTERNATIVE
			// category marks the intent so addIntentOptions can find activities that act on that
			// row.
			Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			// addIntentOptions adds one menu item per matching activity in the alternative group,
			// and the caller component, PaymentsList, is left out of the results.
			menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, PaymentsList.class), null, intent, 0, null);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info;
		
		try {
			info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		@SuppressWarnings("unused")
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		@SuppressWarnings("unused")
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		
		// Stays true for edit and delete, takes the superclass answer for other items, and becomes
		// false for group headers.
		boolean result = true;
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			// ContentUris.withAppendedId adds the id as a last path segment, e.g. id 42 gives the
			// base URI followed by "/42".
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);
			switch (item.getItemId()) {
				case R.id.context_edit:
					
					Intent intent = new Intent(getBaseContext(), AddPayment.class);
					intent.putExtra("_id", Long.toString(info.id));
					intent.putExtra(Utils.PAYMENT_TYPE_KEY, Integer.toString(paymentType));
					startActivity(intent);
					break;
					
				case R.id.context_delete:
					// After the delete, the list is queried again and the widgets are told to
					// refresh, so both stop showing the removed payment.
					getContentResolver().delete(uri, null, null);
					updateListContent();
					updateWidget();
					break;
					
				default:
					result = super.onContextItemSelected(item);
					break;
			}
		} else {
			result = false;
		}
		
		return result;
	}
	
	void updateListContent() {
		// The sort order is recomputed from orderType on every call so the query order matches the
		// grouping the adapter builds.
		orderBy = Utils.getPaymentOrderBy(orderType);
		// The adapter copies the rows, so the cursor is closed once the list is filled.
		Cursor cursor = getContentResolver().query(getIntent().getData(), PaymentsList.PROJECTION, where, null, orderBy);
		// A new adapter replaces the previous one on every call.
		adapter = new SimpleCursorExpandableAdapterPaymentList(getBaseContext(), cursor, orderType);
		setListAdapter(adapter);
		// An empty result shows the "no result" text and hides export and group-by; INVISIBLE
		// keeps their space in the layout, so the bar does not shift.
		if (cursor.getCount() > 0) {
			noEntries.setVisibility(View.GONE);
			export.setVisibility(View.VISIBLE);
			groupBy.setVisibility(View.VISIBLE);
		} else {
			noEntries.setText(R.string.no_result);
			noEntries.setVisibility(View.VISIBLE);
			export.setVisibility(View.INVISIBLE);
			groupBy.setVisibility(View.INVISIBLE);
		}
		cursor.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying on every resume shows changes made in AddPayment when the user returns; on
		// first start this repeats the query run at the end of onCreate.
		updateListContent();
	}
	
	@SuppressWarnings("deprecation")
	void updateWidget() {
		// An explicit broadcast to WidgetProvider with the update action and the ids of all its
		// placed widgets asks each of them to redraw.
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
	}
}
