/*
 * Adapts a cursor of accounts into list rows that show each account's balance. getView positions
 * the kept cursor on the row and reads the name, description and _id. It then asks DBProvider for
 * that account's total revenue and expense, so every row costs two extra queries. The row reuses
 * the payment item layout, with its date and category fields showing the revenue and expense
 * totals.
 */
package com.dranerel.android.moneytracker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.DBProvider;

public class SimpleCursorAdapterAccountList extends  SimpleCursorAdapter
{

	private Context context;
	/**
	 * The same cursor the base adapter holds; getView reads from it directly, so changeCursor must
	 * keep the two in step.
	 */
	private Cursor  cursor ;
	
	public SimpleCursorAdapterAccountList(Context context ,int layout, Cursor c, String[] from, int[] to)
	{
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;

	}
	
  @Override
  public View getView(int position, View convertView, ViewGroup parent) 
  {
 
      View v = convertView;
 
      // A recycled row is reused. Only a fresh one is inflated, and it is not attached to the
      // parent because the list attaches it.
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
	  
      String accountName = cursor.getString(cursor.getColumnIndex(Account.ACCOUNT_NAME));
      String accountDescription = cursor.getString(cursor.getColumnIndex(Account.ACCOUNT_DESCRIPTION));
   
      //Get the account Balance:-
      long accountId = cursor.getLong(cursor.getColumnIndex("_id"));
      double revenue = DBProvider.getAccountTotalRevenue(context, accountId);
      double expense = DBProvider.getAccountTotalExpense(context, accountId);
     
      double balanceAmount = revenue - expense;

      // Zero counts as credit: only a strictly negative balance, such as revenue 50 against
      // expense 80, takes the debit colour.
      if(balanceAmount < 0)
    	  amount.setTextColor(context.getResources().getColor(R.color.debit));
      else
    	  amount.setTextColor(context.getResources().getColor(R.color.credit));    	  
      
      // Shows the magnitude, so -12.5 is displayed as 12.5 in the debit colour.
      String strAmount = ""+Math.abs(balanceAmount);
      amount.setText(Preferences.getFormattedCurrency(context, strAmount));
      
      dateTextView.setText(context.getResources().getString(R.string.revenue) + " : "+ Preferences.getFormattedCurrency(context, ""+revenue));
      categoryTextView.setText(context.getResources().getString(R.string.expenditure) + " : "+ Preferences.getFormattedCurrency(context, ""+expense));
      
      title.setText(accountName);
 
      if(accountDescription  != null && accountDescription.length() != 0)
      {
    	  description.setText(accountDescription);
    	  description.setVisibility(View.VISIBLE);
      }
      else
      {
    	  description.setText("");
    	  description.setVisibility(View.GONE);
      }
      
      // Backgrounds alternate: positions 0, 2 and 4 use the even selector, and 1, 3 and 5 use the
      // odd one.
      if(position % 2 == 0)
    	  	 v.setBackgroundResource(R.drawable.list_selector_even);    	  	
      else
  		  	 v.setBackgroundResource(R.drawable.list_selector_odd);
 
      return v;
 
  }
  
  @Override
  public void changeCursor(Cursor cursor)
  {
	  // The base call swaps in the new cursor and closes the old one, so the field must follow or
	  // getView would read a closed cursor.
	  super.changeCursor(cursor);
	  this.cursor = cursor;
  }
 
  
}
