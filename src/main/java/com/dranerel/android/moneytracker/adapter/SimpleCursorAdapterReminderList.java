/*
 * Adapts a cursor of reminders into list rows, reusing the payment item layout. getView positions
 * the kept cursor on the row and shows the contact name and the amount. It shows the note only
 * when it is non-empty, and joins the due date with its category name, looked up per row through
 * the content resolver. The note and category columns are read by the names defined on Payment and
 * Template.
 */
package com.dranerel.android.moneytracker.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.CategoryList;
import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.db.Reminder;
import com.dranerel.android.moneytracker.db.Template;

public class SimpleCursorAdapterReminderList extends  SimpleCursorAdapter
{

	private Context context;
	private Cursor  cursor ;
	
	
	public SimpleCursorAdapterReminderList(Context context ,int layout, Cursor c, String[] from, int[] to)
	{
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;

	}
	
  @Override
  public View getView(int position, View convertView, ViewGroup parent) 
  {
 
    View v = convertView;
 
    // Only a fresh row is inflated, without attaching it to the parent; recycled rows are refilled
    // below.
    if ( v == null )
    {
    	
    	  LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);           
		  v = vi.inflate(R.layout.payment_list_item, parent, false);

	}
    
  
	  TextView title = (TextView)v.findViewById(R.id.item_title);
	  TextView	description = (TextView)v.findViewById(R.id.description);
	  TextView amount = (TextView)v.findViewById(R.id.amount);
	  TextView dateTextView = (TextView)v.findViewById(R.id.payment_date);
	  TextView categoryTextView = (TextView)v.findViewById(R.id.payment_category);
	  
      cursor.moveToPosition(position);	
      String contactName = cursor.getString(cursor.getColumnIndex(Reminder.CONTACT_NAME));
      title.setText(contactName);
      
      double amountValue = cursor.getDouble(cursor.getColumnIndex(Reminder.AMOUNT));
      amount.setText(Preferences.getFormattedCurrency(context, ""+amountValue));

      String note = cursor.getString(cursor.getColumnIndex(Payment.DESCRIPTION));
      // A null or empty note hides the description view, so the row collapses to its other lines.
      if(note != null && note.length() != 0)      
      {
    	  description.setText(note);
    	  description.setVisibility(View.VISIBLE);
      }
      else
      {
    	  description.setText("");
    	  description.setVisibility(View.GONE);
      }
      
      long paymentDate = cursor.getLong(cursor.getColumnIndex(Reminder.PAYMENT_DATE));
      // DateSerializer months are zero-based, so both date texts use month+1: a January reminder
      // has month 0 and is shown as 1.
      DateSerializer ds = new DateSerializer(paymentDate);
      int year = ds.getYear();
      int month = ds.getMonth();
      int date = ds.getDay();
    
      dateTextView.setText(context.getResources().getString(R.string.date)+
    	  ": "+date + " - "+(month+1) + " - "+ year);
      String dateForDisplay = Preferences.getFormattedDate(context, year, month+1, date);
      
      //Category
      
      long categoryId = cursor.getLong(cursor.getColumnIndex(Template.CATERGORY_ID));
      String selection = "_id="+categoryId;
      ContentResolver cr = context.getContentResolver();
      
      // One category query per row. With no matching row, the localised no-category text is used,
      // and the cursor is closed before the text is built.
      Cursor c = cr.query(Category.CONTENT_URI, CategoryList.PROJECTION, selection, null, 
		  			Category.DEFAULT_SORT_ORDER);
      String category = "";
      if(c.getCount() > 0)
      {
    	  c.moveToFirst();
    	  category = c.getString(c.getColumnIndex(Category.CATERGORY_NAME));    	  
      }
      else
      {
    	  category = context.getResources().getString(R.string.no_category);
      }
      if(c != null)
  		c.close();
      
      // Replaces the text set above with "formatted date | category" in one field, so the separate
      // category view is hidden.
      dateTextView.setText(dateForDisplay+" | "+category);
      categoryTextView.setVisibility(View.GONE);
      

      // Backgrounds alternate, with even positions taking the even selector.
      if(position%2 == 0)
    	  v.setBackgroundResource(R.drawable.list_selector_even);    		
	else
	  v.setBackgroundResource(R.drawable.list_selector_odd);	

      return v;
 
  }
  
  @Override
  public void changeCursor(Cursor cursor)
  {
	  // The base call closes the old cursor, so the field must follow the new one or getView would
	  // read a closed cursor.
	  super.changeCursor(cursor);
	  this.cursor = cursor;
  }
 
  
}
