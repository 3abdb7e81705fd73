/*
 * Lists categories from the category content provider, each row showing name and creation date,
 * and routes user actions to other screens. Tapping a row, or choosing Edit from its long-press
 * menu, opens AddCategory with the row's _ID as a string extra. View transactions opens
 * ViewTransaction for that category, and Delete removes the row through the content resolver
 * unless it is the only category. Every query and item URI is built from the intent's data, which
 * onCreate sets to Category.CONTENT_URI if no data was supplied.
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
import android.widget.Toast;

import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterCategoryList;
import com.dranerel.android.moneytracker.add.AddCategory;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.Payment;

public class CategoryList extends ListActivity  {
	
	/**
	 * Column order of the queried cursor; the index constants below name positions 1 to 3 of this
	 * array, so reordering it shifts their meaning.
	 */
	public static final String[] PROJECTION = new String[] {
         Category._ID, // 0
         Category.CATERGORY_NAME, // 1
         Category.CREATED_DATE,//2
         Category.COLOR,//3
         Category.CATERGORY_DESCRIPTION,//4
         Category.CATERGORY_TYPE//5
 	};
     private static final int COLUMN_INDEX_NAME = 1;
     private static final int COLUMN_INDEX_DATE=2;
     private static final int COLUMN_INDEX_COLOR=3;
     
	private SimpleCursorAdapter adapter;
    private ListView listView;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
	     Intent intent = getIntent();
	     // Set before the query and before the menu handlers run, since all of them build URIs
	     // from getIntent().getData().
	     if (intent.getData() == null) {
	            intent.setData(Category.CONTENT_URI);
	        }
	     TextView title = (TextView) findViewById(R.id.title);
	     title.setText(R.string.category);
	     getListView().setOnCreateContextMenuListener(this);
	     // managedQuery ties the cursor to the activity lifecycle, so the activity deactivates and
	     // requeries it and this code never closes it.
	     Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null,
	            Category.DEFAULT_SORT_ORDER);
	     // Name fills text1 and creation date fills text2 of each row; the two arrays pair up by
	     // position.
	     String[] dataColumns = new String[] { Category.CATERGORY_NAME,Category.CREATED_DATE};
	     int[] viewIDs = new int[] { android.R.id.text1,android.R.id.text2 };
	     adapter = new SimpleCursorAdapterCategoryList(this,
	                R.layout.list, cursor, dataColumns, viewIDs);
	     listView = getListView();
		 listView.setBackgroundColor(Color.rgb(255, 255, 255));
		 ColorDrawable list_divider=new ColorDrawable(getResources().getColor(R.color.list_divider));
		 listView.setDivider(list_divider);
		 listView.setDividerHeight(1);
	        setListAdapter(adapter);
	      Button addNew = (Button)findViewById(R.id.add_to_list);
	      addNew.setText(R.string.add_category);
	      addNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getBaseContext(), AddCategory.class);
				 startActivity(intent);
				
			}
		});
	     TextView homeIcon = (TextView) findViewById(R.id.home);
	        homeIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getBaseContext(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		            startActivity(intent);
		            finish();
				}
			});
		}
		@Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {
        	Intent intent = new Intent(getBaseContext(), AddCategory.class);
        	// id is the row's _ID supplied by the cursor adapter, sent as a string, so row 12
        	// becomes "12".
        	intent.putExtra(Category._ID, (id + ""));
        	startActivity(intent);
        	
    }
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    AdapterView.AdapterContextMenuInfo info;
    // Tries to get the position of the item in the ListView that was long-pressed.
    try {
        info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    } catch (ClassCastException e) {
        // If the menu object can't be cast, no menu is shown.
        return;
    }
    // A null item leaves the menu without entries or a header title.
    Object selectedObject = this.getListAdapter().getItem(info.position);
    if (selectedObject != null) { 
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contact_context_menu, menu);
	       Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
	        menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME)));
        // The item URI appends the id to the list URI, so id 7 gives the list URI followed by
        // "/7". addIntentOptions then adds an entry for each activity that declares the
        // alternative category for that URI.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(),
                Integer.toString((int) info.id)));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
            new ComponentName(this, CategoryList.class), null, intent, 0, null);
    	}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Uri categoryUri; 
       AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {

            return false;
        }
       // Computed for every selected item, though only the delete branch reads it.
       categoryUri = ContentUris.withAppendedId(getIntent().getData(), info.id);

        switch (item.getItemId()) {
            case R.id.context_edit: {
	        	 Intent intent = new Intent(getBaseContext(), AddCategory.class);
	        	 intent.putExtra(Category._ID, (info.id + ""));
	        	 startActivity(intent);
            	 return true;}
            case R.id.context_view_trans:{
            	Intent vIntent =  new Intent(getBaseContext(), ViewTransaction.class);
            	 Cursor vtcursor = (Cursor) getListAdapter().getItem(info.position);
 	            // When the adapter has no cursor for the position, the item still counts as
 	            // handled but nothing opens.
 	            if(vtcursor==null){
 	            	return true;
 	            }else{
 	            	vIntent.putExtra(Category.CATERGORY_NAME, 
 	            			vtcursor.getString(vtcursor.getColumnIndex(Category.CATERGORY_NAME)));
 	            	vIntent.putExtra(Payment.CATERGORY_ID, (info.id + ""));
 	 	            startActivity(vIntent);
 	            }
            	
		            	return true;}
            case R.id.context_delete: {
                // Deletes the category from the provider, unless it is the only one left.
            	 Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null,
            	            Category.DEFAULT_SORT_ORDER);
            	 // Counts all categories by running the full list query again. With exactly one
            	 // row the delete is refused with a toast, so at least one category remains; with
            	 // two rows the count is 2 and the delete goes ahead.
            	 if(cursor.getCount()==1){
            		 Toast.makeText(getBaseContext(), R.string.delete_error_only_one_category , Toast.LENGTH_SHORT).show();
            		 return true;
            	 }
                // The provider gets the item URI alone, with no selection or arguments, to
                // identify the row.
                getContentResolver().delete(
                    categoryUri,
                    null,
                    null
                );
                return true;
            }
        }
        // Items not handled above, including the alternatives added by addIntentOptions, go to the
        // superclass.
        return super.onContextItemSelected(item);
	}
}
