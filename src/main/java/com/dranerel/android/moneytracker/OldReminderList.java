/*
 * Lists reminders from a content provider, opens an edit screen when a row is tapped, and offers
 * edit and delete in a long-press menu. onCreate picks the data URI, queries it with PROJECTION
 * and binds the cursor to the list. The context-menu handlers later build per-row URIs from that
 * same intent data, so they depend on onCreate having set it. A tap and the edit menu item both
 * start AddReminder with the row id as a String extra named "_id".
 */
package com.dranerel.android.moneytracker;

import android.app.ListActivity;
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

import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterReminderList;
import com.dranerel.android.moneytracker.add.AddReminder;
import com.dranerel.android.moneytracker.db.Reminder;

public class OldReminderList extends ListActivity {
	private SimpleCursorAdapter adapter;
	int paymentType;
	private ListView listView;
	/**
	 * The numbered comments give each column's position in the query result; the context menu
	 * reads the contact name by column name through getColumnIndex, not by position.
	 */
	public static final String[] PROJECTION = new String[] { "_id", // 0
			Reminder.ACCOUNT_ID, // 1
			Reminder.CONTACT_ID, // 2
			Reminder.CATERGORY_ID, // 3
			Reminder.CONTACT_NAME, // 4
			Reminder.AMOUNT, // 5
			Reminder.PAYMENT_MODE,//6
			Reminder.REMIND_BEFORE,//7
			Reminder.ADD_PAYMENT_BEFORE,//8
			Reminder.REMIND_TYPE, // 9
			Reminder.PAYMENT_DATE, // 10
			Reminder.DESCRIPTION,//11
			Reminder.IS_ADD_TO_PAYMENT,//12
			Reminder.REMINDER_DATE//13
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		Intent intent = getIntent();
		// With no URI supplied, the whole reminder table is used; the query and the per-row URIs
		// built in the context-menu handlers all depend on this data.
		if (intent.getData() == null) {
			intent.setData(Reminder.CONTENT_URI);
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.reminder);
		listView = getListView();
		listView.setOnCreateContextMenuListener(this);
		// Perform a managed query. The Activity will handle closing and
		// requerying the cursor when needed.
		Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null, Reminder.DEFAULT_SORT_ORDER);

		// Used to map reminder entries from the database to views
		String[] dataColumns = { Reminder.CONTACT_NAME };
		adapter = new SimpleCursorAdapterReminderList(this, R.layout.list_item, cursor, dataColumns, new int[] { android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));

		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);
		Button addNew = (Button) findViewById(R.id.add_to_list);
		addNew.setText(R.string.add_reminder);
		addNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddReminder.class);
				startActivity(intent);

			}

		});

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = new Intent(getBaseContext(), AddReminder.class);
		// The id is sent as a String rather than a long, the same way the edit context item sends
		// it, so AddReminder receives the same extra type from both paths.
		intent.putExtra("_id", String.valueOf(id));
		startActivity(intent);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// If the menu info is not adapter row info, the method returns before inflating, so no
			// context menu is built.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		// For a cursor-backed adapter, getItem returns the cursor moved to that row, which is why
		// the header can read CONTACT_NAME straight from it.
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor == null) {
			return;
		}

		// Setup the menu header
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);

		menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex(Reminder.CONTACT_NAME)));

		// Append to the
		// menu items for any other activities that can do stuff with it
		// as well. This does a query on the system for any activities that
		// implement the ALTERNATIVE_ACTION for our data, adding a menu item
		// for each one that is found.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(), Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Adds one menu item for each activity that handles this row's URI under
		// CATEGORY_ALTERNATIVE, with TemplateList given as the calling component.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, TemplateList.class), null, intent, 0, null);
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Casting the incoming menuInfo as an AdapterView.AdapterContextMenuInfo will work for
			// all menu items covered here.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		// Appends the row id to the list URI, so id 7 gives the table URI followed by "/7"; only
		// the delete branch uses it.
		Uri reminderUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
		case R.id.context_edit: {
			Intent intent = new Intent(getBaseContext(), AddReminder.class);
			intent.putExtra("_id", String.valueOf(info.id));
			startActivity(intent);
			return true;
		}
		case R.id.context_delete: {
			// The row is deleted at once, with no confirmation, and returning true marks the event
			// as handled.
			getContentResolver().delete(reminderUri, null, null);
			return true;
		}
		}
		// Any other item id, including the alternative-action items, goes to the default handling.
		return super.onContextItemSelected(item);
	}

}
