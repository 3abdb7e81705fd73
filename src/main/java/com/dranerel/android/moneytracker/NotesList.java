package com.dranerel.android.moneytracker;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.add.AddNotes;
import com.dranerel.android.moneytracker.db.Notes;

/**
 * Lists every note by title. A tap or the Edit action opens AddNotes for that row, and Delete
 * removes the row through the content resolver.
 */
public class NotesList extends ListActivity {

	private ListView listView;
	private SimpleCursorAdapter adapter;
	private Cursor cursor;
	/**
	 * Columns read from the notes provider. "_id" is required by the cursor adapter and supplies
	 * the row id passed to clicks and context menus.
	 */
	public static final String[] PROJECTION = new String[] {
		"_id", // 0
		Notes.NOTES_TITLE, // 1
		Notes.NOTES // 2
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		Intent intent = getIntent();
		// The provider only answers queries on the whole-table URI.
		if (intent.getData() == null) {
			intent.setData(Notes.CONTENT_URI);
		}

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.notes);

		listView = getListView();
		listView.setOnCreateContextMenuListener(this);

		// managedQuery leaves the cursor's lifecycle to the activity.
		cursor = managedQuery(getIntent().getData(), PROJECTION, null, null, Notes.DEFAULT_SORT_ORDER);
		String[] dataColumns = { Notes.NOTES_TITLE };
		int[] viewIDs = { android.R.id.text1 };
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor, dataColumns, viewIDs);

		setListAdapter(adapter);

		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable list_divider = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(list_divider);
		listView.setDividerHeight(1);

		Button addNew = (Button) findViewById(R.id.add_to_list);
		addNew.setText(R.string.caption_class_add_notes);
		addNew.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddNotes.class);
				startActivity(intent);
			}
		});

		TextView homeIcon = (TextView) findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		Intent intent = new Intent(getBaseContext(), AddNotes.class);
		// AddNotes reads the row id as a String extra under "_id".
		intent.putExtra("_id", String.valueOf(id));
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		// Context menus from views other than the list do not carry row info.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		Cursor rowCursor = (Cursor) getListAdapter().getItem(info.position);
		if (rowCursor == null) {
			return;
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		// The header shows the title of the note that was long-pressed.
		menu.setHeaderTitle(rowCursor.getString(rowCursor.getColumnIndex(Notes.NOTES_TITLE)));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}

		switch (item.getItemId()) {

			case R.id.context_edit: {
				Intent intent = new Intent(getBaseContext(), AddNotes.class);
				intent.putExtra("_id", String.valueOf(info.id));
				startActivity(intent);
				return true;
			}

			case R.id.context_delete: {
				// The provider deletes by the table URI plus "/<row id>".
				Uri uri = ContentUris.withAppendedId(Notes.CONTENT_URI, info.id);
				getContentResolver().delete(uri, null, null);
				// Refreshes the list at once rather than waiting for the change notification.
				cursor.requery();
				return true;
			}

			default: {
				return super.onContextItemSelected(item);
			}
		}
	}
}
