/*
 * Lists contacts by name from the contact content provider and sends user actions on them to other
 * screens. A tap or the Edit context item opens AddContact with the row's _ID as a string. View
 * transactions opens ViewTransaction with the contact's name and id under the Payment contact
 * keys. Delete removes the row through the content resolver, with no minimum-count check. The list
 * URI comes from the intent data, which onCreate sets to Contact.CONTENT_URI when none was
 * supplied, before the query and the menu handlers use it.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.adapter.SimpleCursorAdapterContactList;
import com.dranerel.android.moneytracker.add.AddContact;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.Payment;

public class ContactsList extends ListActivity {
	 private SimpleCursorAdapter adapter;
     private ListView listView;
     private EditText searchEditText;
     private ImageView clearSearchBox;
     /**
      * Columns of the queried cursor. The adapter and the menu code find columns by name rather
      * than position, but removing CONTACT_NAME would break the header title and View transactions
      * lookups.
      */
     public static final String[] PROJECTION = new String[] {
         Contact._ID, // 0
         Contact.CONTACT_NAME, // 1
         Contact.PHONE_NUMBER, // 2
         Contact.EMAIL//3
 	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		Button addNew;
        Intent intent = getIntent();
        if (intent.getData() == null) {
            intent.setData(Contact.CONTENT_URI);
        }
        TextView title=(TextView) findViewById(R.id.title);
        title.setText(R.string.contact);
        
        getListView().setOnCreateContextMenuListener(this);
     
        // No selection is passed, so every contact is listed, in the provider's default sort
        // order.
        Cursor cursor = managedQuery(getIntent().getData(), PROJECTION, null, null, Contact.DEFAULT_SORT_ORDER);
        // Only the name is bound to a row view, in text1.
        String[] dataColumns = new String[] { Contact.CONTACT_NAME};
		int[] viewIDs = new int[] { android.R.id.text1 };
       
        adapter = new SimpleCursorAdapterContactList(this,
               R.layout.list, cursor, dataColumns, viewIDs);
		 listView = getListView();
		 listView.setBackgroundColor(Color.rgb(255, 255, 255));
		 ColorDrawable list_divider=new ColorDrawable(getResources().getColor(R.color.list_divider));
		 listView.setDivider(list_divider);
		 listView.setDividerHeight(1);
        setListAdapter(adapter);
		
		 // Button for add new
		addNew = (Button)findViewById(R.id.add_to_list);
		addNew.setText(R.string.add_contact);
		addNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getBaseContext(), AddContact.class);
				 startActivity(intent);
				
			}
		});
			
		// Back Button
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
           	Intent intent = new Intent(getBaseContext(), AddContact.class);
           	// id is the row's _ID from the cursor adapter, sent as a string, so row 5 becomes "5".
           	intent.putExtra(Contact._ID, (id + ""));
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
    // A null item leaves the menu empty; otherwise the header title is the name read from the
    // cursor at the pressed position.
    Object selectedObject = this.getListAdapter().getItem(info.position);
    if (selectedObject != null) { 
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contact_context_menu, menu);
	       Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
	        menu.setHeaderTitle(cursor.getString(cursor.getColumnIndex(Contact.CONTACT_NAME)));
        // Appends the id to the list URI, so id 3 gives the list URI followed by "/3", and
        // addIntentOptions adds entries for activities that declare the alternative category for
        // it.
        Intent intent = new Intent(null, Uri.withAppendedPath(getIntent().getData(),
                Integer.toString((int) info.id)));
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
            new ComponentName(this, ContactsList.class), null, intent, 0, null);
    }
}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Uri contact; 
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {

            return false;
        }
        // Computed for every selected item, though only the delete branch reads it.
        contact = ContentUris.withAppendedId(getIntent().getData(), info.id);

        switch (item.getItemId()) {
            case R.id.context_edit: {
            	 Intent intent = new Intent(getBaseContext(), AddContact.class);
            	 intent.putExtra(Contact._ID, (info.id + ""));
            	 startActivity(intent);
            	 break;
            }
            case R.id.context_view_trans:{
            	Intent vIntent =  new Intent(getBaseContext(), ViewTransaction.class);
            	 Cursor vtcursor = (Cursor) getListAdapter().getItem(info.position);
 	            // A missing cursor skips the launch, but the item still counts as handled because
 	            // the switch breaks to return true.
 	            if(vtcursor!=null){
 	            	vIntent.putExtra(Payment.CONTACT_NAME ,vtcursor.getString(vtcursor.getColumnIndex(Contact.CONTACT_NAME)));
 	 	            vIntent.putExtra(Payment.CONTACT_ID, (info.id + ""));
 	 	            startActivity(vIntent);
 	            }
 	           
            	break;
            }
         
            // Unlike CategoryList, nothing here stops the last contact from being deleted.
            case R.id.context_delete: {
                // Deletes the contact from the provider.
                getContentResolver().delete(
                    contact,
                    null,
                    null
                );
                break;
            }
               
            // Only unrecognized items reach the superclass; the three handled cases break out and
            // return true.
            default: {
            	
                return super.onContextItemSelected(item);
            }
        }

        return true;
	}
}
