/*
 * Lists every account from the content provider and drives the account screens. The add button,
 * list taps and the context menu open the add/edit, transaction and transfer screens, and the home
 * icon returns to the main screen. The delete path asks for confirmation in a dialog and refuses
 * to remove the last account. A header summary shows total revenue minus total expense across the
 * app. The summary is refreshed in onCreate, on every resume and after a delete, and a delete also
 * asks the home-screen widgets to redraw.
 */
package com.dranerel.android.moneytracker;

import android.app.Dialog;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterAccountList;
import com.dranerel.android.moneytracker.add.AccountTransfer;
import com.dranerel.android.moneytracker.add.AddAccount;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.DBProvider;
import com.dranerel.android.moneytracker.db.Payment;

import java.text.DecimalFormat;

public class AccountsList extends ListActivity {

	private ListView listView;
	/**
	 * Public so other screens can reuse it; BudgetList queries accounts with this projection to
	 * read an account name.
	 */
	public static final String[] PROJECTION = { "_id",
			Account.ACCOUNT_NAME, Account.ACCOUNT_DESCRIPTION };

	private SimpleCursorAdapter adapter;
	/**
	 * Set in onContextItemSelected before the menu action runs, and read only when the delete
	 * dialog's yes button is clicked, so it holds the row the last context action targeted.
	 */
	Uri uri;
	TextView summary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts_list);

		// If no data was given in the intent (because we were started
		// as a MAIN activity), then use our default content provider.
		Intent intent = getIntent();
		// The context-menu handlers build row URIs by appending an id to this data, so it must
		// never be left null.
		if (intent.getData() == null) {
			intent.setData(Account.CONTENT_URI);
		}

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.accounts);

		listView = getListView();

		listView.setOnCreateContextMenuListener(this);

		// Get a cursor that contains all of the accounts
		Cursor data = managedQuery(getIntent().getData(), PROJECTION, null,
				null, Account.DEFAULT_SORT_ORDER);

		// This defines the adapter for the ListView
		String[] dataColumns = { Account.ACCOUNT_NAME };

		// The list rows use the payment row layout; only the account name column is mapped from
		// the cursor.
		adapter = new SimpleCursorAdapterAccountList(this, R.layout.payment_list_item,
				data, dataColumns, new int[] { android.R.id.text1,
						android.R.id.text2 });

		setListAdapter(adapter);

		listView.setBackgroundColor(Color.rgb(255, 255, 255));

		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(
				R.color.list_divider));

		listView.setDivider(list_divider);
		listView.setDividerHeight(1);

		Button addNew = (Button) findViewById(R.id.add_to_list);

		addNew.setText(R.string.add_account);

		addNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Start the add account activity
				Intent intent = new Intent(getBaseContext(), AddAccount.class);
				startActivity(intent);
			}
		});


		TextView homeIcon = (TextView) findViewById(R.id.home);
		
		// Go back to the main screen
		homeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),MainActivity.class);
				// CLEAR_TOP reuses an existing main screen and drops the screens above it;
				// finish() also closes this list so back does not return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});


		TextView accountTransferIcon = (TextView) findViewById(R.id.account_transfer);
		accountTransferIcon.setVisibility(TextView.VISIBLE);
		// Open the account transfer screen
		accountTransferIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),AccountTransfer.class);
				startActivity(intent);

			}
		});

		summary = (TextView) findViewById(R.id.summary);
		updateSummary();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Open the selected account for editing
		Intent i = new Intent(getBaseContext(), AddAccount.class);
		// The id travels as a String extra; the add button sends no "_id", and that absence is
		// what separates adding from editing.
		i.putExtra("_id", id + "");

		startActivity(i);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info;
		// Long presses on views that are not adapter rows carry other menu info, so the cast fails
		// and no menu is shown.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		// The adapter returns its cursor moved to the pressed row, so the name below is read from
		// that row.
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor == null) {
			return;
		}

		// inflate main context menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contact_context_menu, menu);

		menu.setHeaderTitle(cursor.getString(cursor
				.getColumnIndex(Account.ACCOUNT_NAME)));

		// Add alternative actions offered for this account
		Intent intent = new Intent(null, Uri.withAppendedPath(
				getIntent().getData(), Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Appends an item for each installed activity that declares an alternative action for this
		// account's URI, e.g. ".../accounts" plus "/7" for id 7.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, AccountsList.class), null, intent, 0,
				null);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;

		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		// Built for every action but only used by the delete dialog.
		uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		case R.id.context_edit:
			Intent intent = new Intent(getBaseContext(), AddAccount.class);
			intent.putExtra("_id", info.id + "");
			startActivity(intent);
			return true;
		case R.id.context_view_trans:
			Intent vIntent = new Intent(getBaseContext(), ViewTransaction.class);

			// The name is read from the pressed row so the transactions screen can show it beside
			// the id.
			Cursor vtcursor = (Cursor) getListAdapter().getItem(info.position);
			if (vtcursor == null) {
				return true;
			}

			vIntent.putExtra(Account.ACCOUNT_NAME, 
					vtcursor.getString(vtcursor.getColumnIndex(Account.ACCOUNT_NAME)));
			vIntent.putExtra(Payment.ACCOUNT_ID, info.id + "");

			startActivity(vIntent);
			return true;
		case R.id.context_delete:
			// The last remaining account cannot be deleted
			Cursor allAccounts = managedQuery(getIntent().getData(), PROJECTION, null,
					null, Account.DEFAULT_SORT_ORDER);
			// A fresh query over all accounts; a count of exactly one blocks the delete before any
			// dialog appears.
			if(allAccounts.getCount()==1)
			{
				Toast.makeText(getBaseContext(), R.string.delete_error_only_one_account, 
				Toast.LENGTH_SHORT).show();
				return true;
			}

			// Ask for confirmation before deleting
			final Dialog dialog = new Dialog(this,R.style.FullHeightDialog);

			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);

			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView message = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);

			title.setText(R.string.confirm);
			message.setText(R.string.delete_account_alert);


			Button yes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
			Button no = (Button) dialog.findViewById(R.id.bmessageDialogNo);
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The summary and widget are refreshed only after the delete succeeds, because
					// the totals they show can change with it.
					getContentResolver().delete(uri, null, null);
					updateSummary();
					updateWidget();
					dialog.dismiss();
				}
			});

			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});


			dialog.show();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the add, edit or transfer screens may have changed the totals, so they
		// are recomputed here.
		updateSummary();
	}

	/**
	 * Computes revenue minus expense for the summary. Example: revenue 150 and expense 200 give
	 * -50, which gets the debit color and the text "50"; revenue 80.125 and expense 0 give credit
	 * color and "80.125".
	 */
	void updateSummary()
	{
		double totalRevenue = DBProvider.getTotalRevenue(getBaseContext());
		double totalExpenditure = DBProvider.getTotalExpense(getBaseContext());
		double total = totalRevenue - totalExpenditure;

		if (total < 0) {
			summary.setTextColor(getBaseContext().getResources().getColor(
					R.color.debit));
		}else
		{
			summary.setTextColor(getBaseContext().getResources().getColor(
					R.color.credit));
		}
		// Show the absolute value; the sign is conveyed by the text color
		total = Math.abs(total);
		// Prints at most three fraction digits and no grouping separators, so 1234.5678 becomes
		// "1234.568" and 20.0 becomes "20".
		DecimalFormat df = new DecimalFormat("###.###");
		summary.setText(Preferences.getFormattedCurrency(getBaseContext(),df.format(total)));
	}
	
	void updateWidget()
	{
		// Broadcasts the standard widget update action with every widget id of WidgetProvider, so
		// each placed widget is redrawn; an empty id array is still sent when none are placed.
		Intent intent = new Intent(this, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		int[] ids = AppWidgetManager.getInstance(getApplication())
				.getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
		sendBroadcast(intent);
	}
	
}
