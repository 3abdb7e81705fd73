/*
 * Lists saved reminders from a content provider and sends the user on to edit, add or delete them.
 * onCreate makes sure the launch intent carries a data URI, queries that URI with PROJECTION, and
 * binds the cursor to the list through SimpleCursorAdapterReminderList. Tapping a row or choosing
 * Edit from the context menu opens AddReminder with the row id, while the add button opens it with
 * no id. Delete removes the row through the content resolver, using the intent URI plus the row
 * id.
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

public class ReminderList extends ListActivity {
	
	private ListView listView;
	private SimpleCursorAdapter adapter;
	/**
	 * Columns read for each reminder; _id is included because cursor adapters and the id argument
	 * of the list callbacks depend on it.
	 */
	public static final String[] PROJECTION = new String[] {

		"_id",
		Reminder.ACCOUNT_ID,
		Reminder.CONTACT_ID,
		Reminder.CATERGORY_ID,
		Reminder.CONTACT_NAME,
		Reminder.AMOUNT,
		Reminder.PAYMENT_MODE,
		Reminder.REMIND_BEFORE,
		Reminder.ADD_PAYMENT_BEFORE,
		Reminder.REMIND_TYPE,
		Reminder.PAYMENT_DATE,
		Reminder.DESCRIPTION,
		Reminder.IS_ADD_TO_PAYMENT,
		Reminder.REMINDER_DATE

	};
	
	int paymentType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
				
		
		Intent intent = getIntent();
		// A launch without a URI falls back to the reminder table, since the query, the context
		// menu URIs and deletes all build on getIntent().getData().
		if (intent.getData() == null) {
			intent.setData(Reminder.CONTENT_URI);
		}
			
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.reminder);
				
		listView = getListView();
		listView.setOnCreateContextMenuListener(this);
		
		// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here;
		// rows arrive in Reminder.DEFAULT_SORT_ORDER.
		Cursor cursor = managedQuery(getIntent().getData(),PROJECTION,null,null,Reminder.DEFAULT_SORT_ORDER);
		String[] dataColumns = {Reminder.CONTACT_NAME};
		adapter = new SimpleCursorAdapterReminderList(this,R.layout.list_item,cursor,dataColumns, new int[]{android.R.id.text1,android.R.id.text2});
		
		setListAdapter(adapter);
		
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		
		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);
				
		
		Button addNew = (Button) findViewById(R.id.add_to_list);
		addNew.setText(R.string.add_reminder);
		
		addNew.setOnClickListener(new View.OnClickListener() { 
			
			public void onClick(View v) { 
				
				Intent intent = new Intent(getBaseContext(),AddReminder.class);
				startActivity(intent);
				
			}  
			
		});
		
		TextView homeIcon = (TextView) findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
			}
		});
	}
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		
		Intent intent = new Intent(getBaseContext(),AddReminder.class);
		// The row id travels as a String extra named _id; the Edit context item sends the same
		// extra, so both paths open AddReminder the same way.
		intent.putExtra("_id",String.valueOf(id));
		startActivity(intent);

	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info;
		// A menu raised for anything other than an adapter row has no position to read, so no menu
		// is built.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		// The adapter item is the cursor moved to that row, which lets the header read the contact
		// name straight from it.
		Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
		if (cursor == null) {

			return;
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		
		menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex(Reminder.CONTACT_NAME)));
		
		// Adding CATEGORY_ALTERNATIVE entries for this row's URI lets other activities that
		// declare that category offer their actions on this reminder beside Edit and Delete.
		Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(),
				Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, TemplateList.class), null, intent, 0, null);

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		// The row URI is the list's data URI with the row's _id appended; only Delete uses it.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), info.id);

		switch (item.getItemId()) {
			
			case R.id.context_edit: { 
					Intent intent = new Intent(getBaseContext(),AddReminder.class);
					intent.putExtra("_id",String.valueOf(info.id));
					startActivity(intent);
				return true;
			}

			case R.id.context_delete: {
			
				// Deletes by URI with no extra selection; this method does not touch the list or
				// the adapter.
				getContentResolver().delete(uri,null, null);
				
				return true;
			}

			default: {
				// Items this menu does not define go to the default handling.
				return super.onContextItemSelected(item);
			}	
		}
	}
}
