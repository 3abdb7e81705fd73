/*
 * Lets the user create a note or edit and delete an existing one, stored through the Notes content
 * provider. onCreate picks the mode: when the launching intent carries an "_id" extra that matches
 * a row, the fields are filled from that row, is_update and Id are set, and an overflow menu with
 * a delete entry is built. The save button then routes to updateNotes or saveNotes, which share
 * the same validation and duplicate-title check before writing, and onItemClick handles the
 * popup's delete choice. Every query, update and delete uses the intent's data URI, which onCreate
 * defaults to Notes.CONTENT_URI.
 */
package com.dranerel.android.moneytracker.add;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Notes;

import java.util.ArrayList;
import java.util.List;

public class AddNotes extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * Set only when onCreate found the row named by the "_id" extra; it chooses update over insert
	 * on save and decides whether the delete menu exists.
	 */
	boolean is_update = false;
	/**
	 * Row id of the note being edited, read back from the cursor; it stays 0 in insert mode and is
	 * appended to the data URI for update and delete.
	 */
	long Id = 0;
	
	Button save, cancel;
	EditText notesTitle, notes;
	
	private Resources resources;
	
	/**
	 * Menu entries encoded as "label::resourceId", split apart again by the adapter's getView.
	 */
	String[] popUpContents;
	PopupWindow popupWindowMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_notes);
		
		Intent intent = getIntent();
		// Later queries, updates and deletes all go through getIntent().getData(), so it must be
		// non-null before any of them run.
		if (intent.getData() == null) {
			intent.setData(Notes.CONTENT_URI);
		}
		
		((TextView) findViewById(R.id.title)).setText(R.string.notes);
		
		resources = getResources();
		
		notesTitle = (EditText)findViewById(R.id.notes_title);
		notes = (EditText)findViewById(R.id.notes);
		
		save = (Button)findViewById(R.id.save);
		cancel = (Button)findViewById(R.id.cancel);
		
		// The extra is read as a String and used as the selection argument; if no row matches, the
		// screen stays in insert mode without any message.
		if (intent.hasExtra("_id")) {
			String ID = getIntent().getStringExtra("_id");
			
			String[] PROJ = new String[] {"_id",
					Notes.NOTES_TITLE,
					Notes.NOTES};
			
			String where = "_id = ?";
			Cursor cursor = managedQuery(getIntent().getData(), PROJ, where, new String[] {ID}, Notes.DEFAULT_SORT_ORDER);

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				is_update = true;
				notesTitle.setText(cursor.getString(cursor.getColumnIndex(Notes.NOTES_TITLE)));
				notes.setText(cursor.getString(cursor.getColumnIndex(Notes.NOTES)));
				
				Id = cursor.getLong(cursor.getColumnIndex("_id"));
				save.setText(resources.getString(R.string.update));
			}
		}
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_update) {
					updateNotes();
				}
				else {
					saveNotes();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView homeIcon = (TextView)findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		// The menu is offered only for an existing note, since deletion needs a stored Id.
		if (is_update) {
			List<String> menuList = new ArrayList<String>();
	        
	        // The string resource id travels with the label so onItemClick can recognise the
	        // choice from the view's tag rather than from the displayed text.
	        menuList.add(getString(R.string.menu_delete) + "::" + R.string.menu_delete);
	        
	        popUpContents = new String[menuList.size()];
	        menuList.toArray(popUpContents);
	        
	        // initialize pop up window
	        popupWindowMenu = popupWindowMenu();
		
	        TextView moreButton = (TextView)findViewById(R.id.account_transfer);
			moreButton.setBackgroundResource(R.drawable.ic_action_overflow);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Offset -1 shifts the drop-down one pixel left of the anchor.
					popupWindowMenu.showAsDropDown(v, -1, 0);
				}
			});
		}
	}

	public void saveNotes() {
		String name = notesTitle.getText().toString().trim();
		String note = notes.getText().toString().trim();

		// A note is rejected only when both title and body are blank after trimming; either one
		// alone is enough.
		if ((name.length() == 0) && (note.length() == 0))  {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.notes_title_empty),
					Toast.LENGTH_SHORT).show();
		}
		else {
			// A missing title is taken from the body: a 35-character body gives its first 20
			// characters, while "Buy milk" becomes the title as is; the derived title is written
			// back into the field.
			if (name.length() == 0) {
				if (note.length() > 20) {
					name = note.substring(0, 20);
				}
				else {
					name = note;
				}
				notesTitle.setText(name);
			}
			// COLLATE NOCASE makes "Rent" and "rent" count as the same title, so a new note cannot
			// reuse an existing title in any letter case.
			String where = Notes.NOTES_TITLE + " = ? COLLATE NOCASE";
			Cursor cursor = managedQuery(getIntent().getData(), new String[]{"_id"}, where, new String[]{name}, Notes.DEFAULT_SORT_ORDER);

			if (cursor.getCount() > 0) {
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.notes_title_exists),
						Toast.LENGTH_SHORT).show();
			}
			else {
				// Only inserts record a creation date; updateNotes does not put CREATED_DATE into
				// its values.
				DateSerializer today = new DateSerializer();
				ContentValues values = new ContentValues();
				values.put(Notes.NOTES_TITLE, name);
				values.put(Notes.NOTES, note);
				values.put(Notes.CREATED_DATE, today.getSerializedDate());

				getContentResolver().insert(Notes.CONTENT_URI, values);
				
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.notes_added),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	public void updateNotes() {
		String name = notesTitle.getText().toString().trim();
		String note = notes.getText().toString().trim();

		// Same validation and title derivation as saveNotes, so both paths store the same kind of
		// title.
		if ((name.length() == 0) && (note.length() == 0))  {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.notes_title_empty),
					Toast.LENGTH_SHORT).show();
		}
		else {
			if (name.length() == 0) {
				if (note.length() > 20) {
					name = note.substring(0, 20);
				}
				else {
					name = note;
				}
				notesTitle.setText(name);
			}
			// The current row is excluded by its Id so keeping the note's own title is not
			// reported as a duplicate.
			String where = Notes.NOTES_TITLE + " = ? COLLATE NOCASE AND " + "_id" + " != " + Id;
			Cursor cursor = managedQuery(getIntent().getData(), new String[]{"_id"}, where, new String[]{name}, Notes.DEFAULT_SORT_ORDER);

			if (cursor.getCount() > 0) {
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.notes_title_exists),
						Toast.LENGTH_SHORT).show();
			}
			else {
				ContentValues values = new ContentValues();
				values.put(Notes.NOTES_TITLE, name);
				values.put(Notes.NOTES, notes.getText().toString());
				
				// The row URI is built from the data URI plus Id, so the update touches only this
				// note.
				Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);
				getContentResolver().update(uri, values, null, null);
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.notes_updated),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public PopupWindow popupWindowMenu() {
		 
        // initialize a pop up window type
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
        // The width is 160 passed with the resources to Utils.GetPixelsFromDips; the height wraps
        // the list.
        popupWindow.setWidth(Utils.GetPixelsFromDips(160, this.getResources()));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
 
        // set the list view as pop up window content
        popupWindow.setContentView(listViewMenu);
 
        return popupWindow;
		
	}
	
	/**
	 * Each item is rendered as a new TextView showing the label and tagged with the resource id,
	 * ignoring convertView.
	 */
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray) {
	         @Override
	         public View getView(int position, View convertView, ViewGroup parent) {
	 
	        	 // An entry without "::" would make itemArr[1] throw, so every entry must keep the
	        	 // "label::id" form.
	        	 String itemArr[] = getItem(position).split("::");
		         String text  = itemArr[0];
		         String id  = itemArr[1];
	    
	            // setting the ID and text for every items in the list
	            TextView listItem = new TextView(AddNotes.this);
	            listItem.setText(text);
	            listItem.setTag(id);
	            
	            // visual settings for the list item
	            listItem.setTextSize(20);
	            listItem.setPadding(10, 10, 10, 10);
	            listItem.setTextColor(Color.WHITE);
	    
	            return listItem;
	         }
	     };
	     return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
		Context mContext = v.getContext();
	    // The item view was created with AddNotes.this, so its context is this activity and the
	    // cast holds.
	    AddNotes activity = (AddNotes) mContext;
	    
		Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in);
		fadeInAnimation.setDuration(10);
		v.startAnimation(fadeInAnimation);
		
		activity.popupWindowMenu.dismiss();
        
		// The tag holds the resource id as text; parsing it back lets it be compared with
		// R.string.menu_delete.
		String selectedItemTag = ((TextView)v).getTag().toString();

		// Deletion removes the row and closes the screen without a confirmation or toast.
		if (Integer.parseInt(selectedItemTag) == R.string.menu_delete) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);
			getContentResolver().delete(uri, null, null);
			finish();
		}
	}
}
