/*
 * Adapts a cursor of payments into list rows. getView positions the kept cursor on the row and
 * shows the contact name, the amount coloured by credit or debit, and the note. It also shows one
 * line joining the formatted payment date with its category name, which it looks up per row
 * through the content resolver.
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
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;

public class SimpleCursorAdapterPaymentsList extends  SimpleCursorAdapter
{

	private Context context;
	private Cursor  cursor ;
	
	String previousValue;
	
	public SimpleCursorAdapterPaymentsList(Context context ,int layout, Cursor c, String[] from, int[] to)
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
      String contactName = cursor.getString(cursor.getColumnIndex(Payment.CONTACT_NAME));
      title.setText(contactName);
      
      double money = cursor.getDouble(cursor.getColumnIndex(Payment.AMOUNT));
      amount.setText(Preferences.getFormattedCurrency(context, ""+money));
      

      String note = cursor.getString(cursor.getColumnIndex(Payment.DESCRIPTION));
      // A missing note becomes an empty string, so a recycled row does not keep the previous row's
      // text.
      if(note == null)
    	  note = "";
      description.setText(note);
     
      int transactionType = cursor.getInt(cursor.getColumnIndex(Payment.TYPE));
      
      if(transactionType == Utils.CREDIT)
      {
    	  amount.setTextColor(context.getResources().getColor(R.color.credit));
      }
      else if(transactionType == Utils.DEBIT)
      {
    	  amount.setTextColor(context.getResources().getColor(R.color.debit));
      }
      long dateInLong = cursor.getLong(cursor.getColumnIndex(Payment.PAYMENT_DATE));
      DateSerializer ds = new DateSerializer(dateInLong);
      int year = ds.getYear();
      int month = ds.getMonth();
      int date = ds.getDay();
      String dateForDisplay = Preferences.getFormattedDate(context, year, month+1, date);
      
      long categoryId = cursor.getLong(cursor.getColumnIndex(Payment.CATERGORY_ID));
      String selection = "_id="+categoryId;
      ContentResolver cr = context.getContentResolver();
      // One query per row by category id. When no category row matches, the localised no-category
      // text is shown instead.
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
      // Date and category share one field as "date | category", so the separate category view is
      // hidden.
      dateTextView.setText(dateForDisplay+" | "+category);
      categoryTextView.setVisibility(View.GONE);
      if(c != null)
    	  c.close();
	  
    // Even positions take the even selector and odd positions the odd one.
    if(position%2 == 0)
    	  	 v.setBackgroundResource(R.drawable.list_selector_even);
	else
		  	 v.setBackgroundResource(R.drawable.list_selector_odd);
    
      return v;
 
  }
  
  @Override
  public void changeCursor(Cursor cursor)
  {
	  // The base call closes the old cursor, so the field must follow or getView would read a
	  // closed cursor.
	  super.changeCursor(cursor);
	  this.cursor = cursor;
  }
 
  
}
