/*
 * Adapts a cursor of budgets into list rows showing how much of each budget has been spent. For
 * each row, getView reads the budget's type and target id and looks the target up in the category,
 * account or contact table to get a title. It then asks DBProvider for the expenditure in the
 * budget's period, relative to the year, month and date given to the constructor. From the budget
 * amount and that expenditure it derives the progress bar, the remaining balance and a
 * spent/budget summary.
 */
package com.dranerel.android.moneytracker.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.AccountsList;
import com.dranerel.android.moneytracker.CategoryList;
import com.dranerel.android.moneytracker.ContactsList;
import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Budget;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.DBProvider;

public class SimpleCursorAdapterBudgetList extends  SimpleCursorAdapter
{

	private Context context;
	private Cursor  cursor;
	/**
	 * Reference date passed unchanged to getPeriodTotalExpenditure for every row; nothing in this
	 * class changes it after construction.
	 */
	int year;
	int month;
	int date;
	
	public SimpleCursorAdapterBudgetList(Context context ,int layout, Cursor c, String[] from, 
			int[] to, int year, int month, int date)
	{
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
		this.year = year;
		this.month = month;
		this.date = date;
	
	}
	
  @Override
  public View getView(int position, View convertView, ViewGroup parent) 
  {
 
      View v = convertView;
 
      if ( v == null )
      {
      	  LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);           
		  v = vi.inflate(R.layout.budget_list_item, parent, false);
      }
      
	  TextView title = (TextView) v.findViewById(R.id.item_title);
	  TextView	description = (TextView) v.findViewById(R.id.description);
	  TextView amount = (TextView) v.findViewById(R.id.amount);
	  TextView total = (TextView) v.findViewById(R.id.budget_type);
	  String budgetTotal = "";
	  ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress);
	  
	  TextView summary = (TextView) v.findViewById(R.id.summary);
	  
	  // Fallback title, kept when the type matches none of the three cases or the lookup finds no
	  // row.
	  String budgetTitle = "Budget";
	  cursor.moveToPosition(position);	
	  int type = cursor.getInt(cursor.getColumnIndex(Budget.TYPE));
	  Cursor categoryCursor = null, accountCursor=null, contactCursor=null;
	  ContentResolver cr = context.getContentResolver();
	  //categorywise
	  if(type == Utils.BUDGET_TYPE_CATEGORY)
	  {
		  long typeId = cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
		  String where = "_id = "+typeId;
		  categoryCursor = cr.query(Category.CONTENT_URI, CategoryList.PROJECTION, where, null, 
				  Category.DEFAULT_SORT_ORDER);
		  // On an empty cursor moveToFirst just returns false, and the count check then keeps the
		  // default title.
		  categoryCursor.moveToFirst();
		  if(categoryCursor.getCount() > 0)
			  budgetTitle = categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME));	 
		  budgetTotal += context.getResources().getString(R.string.category);		  
	  }
	  else if(type == Utils.BUDGET_TYPE_ACCOUNT)
	  {
		  long typeId = cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
		  String where = "_id = "+typeId;
		  accountCursor = cr.query(Account.CONTENT_URI, AccountsList.PROJECTION, where, null, 
				  Account.DEFAULT_SORT_ORDER);
		  accountCursor.moveToFirst();
		  if(accountCursor.getCount() > 0)
			  budgetTitle = accountCursor.getString(accountCursor.getColumnIndex(Account.ACCOUNT_NAME));
		  budgetTotal += context.getResources().getString(R.string.account);
	  }
	  else if(type == Utils.BUDGET_TYPE_CONTACT)
	  {
		  long typeId = cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID));
		  String where = "_id = "+typeId;
		  contactCursor = cr.query(Contact.CONTENT_URI, ContactsList.PROJECTION, where, null, 
				  Contact.DEFAULT_SORT_ORDER);
		  contactCursor.moveToFirst();
		  if(contactCursor.getCount() > 0)
			  budgetTitle = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME)); 
		  budgetTotal += context.getResources().getString(R.string.contact); 
	  }
	  
	  // Only the cursor opened by the matching branch is non-null; it is closed before the row is
	  // filled.
	  if(categoryCursor != null)
		  categoryCursor.close();
	  if(accountCursor != null)
		  accountCursor.close();
	  if(contactCursor != null)
		  contactCursor.close();
	  cursor.getInt(cursor.getColumnIndex(Budget.DURATION));
	  
      String budgetDescription = cursor.getString(cursor.getColumnIndex(Budget.BUDGET_DESCRIPTION));
      double budgetAmount = cursor.getDouble(cursor.getColumnIndex(Budget.AMOUNT));
      // Target id, duration and type come from the same budget row, plus the adapter's reference
      // date.
      double expenditureAmount = DBProvider.getPeriodTotalExpenditure(context, 
    		  cursor.getLong(cursor.getColumnIndex(Budget.TYPE_ID)), 
    		  cursor.getInt(cursor.getColumnIndex(Budget.DURATION)),
    		  cursor.getInt(cursor.getColumnIndex(Budget.TYPE)),
    		  year, month, date);
      //progress calculation
      double progressValue = 100;
      // Progress is the spent share in percent, rounded up. 50 of 200 gives 25, and 1 of 3 gives
      // 33.33, then 34. A budget of zero or less leaves it at 100. Anything above 100, such as 250
      // of 200 giving 125, is drawn as a full bar.
      if(budgetAmount > 0)
    	  progressValue = (expenditureAmount / budgetAmount)*100;
      progressValue = Math.ceil(progressValue);
      if(progressValue > 100)
    	  progressBar.setProgress(100);
      else
    	  progressBar.setProgress((int)progressValue);
      
      // Positive while under budget; 250 spent of 200 gives -50, shown as 50 in the debit colour.
      double balanceAmount = budgetAmount - expenditureAmount;
      
      title.setText(budgetTitle);
 
      if(budgetDescription  != null && budgetDescription.length() != 0)
      {
    	  description.setText(budgetDescription);
    	  description.setVisibility(View.VISIBLE);
      }
      else
      {
    	  description.setText("");
    	  description.setVisibility(View.GONE);
      }
      
      if(balanceAmount < 0)
    	  amount.setTextColor(context.getResources().getColor(R.color.debit));
      else
    	  amount.setTextColor(context.getResources().getColor(R.color.credit));    	  
      
      String strAmount = ""+Math.abs(balanceAmount);
      amount.setText(""+Preferences.getFormattedCurrency(context, strAmount));
     
      total.setText(budgetTotal);
      // Shows spent over budgeted, for example the formatted 50.0 and 200.0 joined by a slash.
      summary.setText(""+Preferences.getFormattedCurrency(context, ""+expenditureAmount)+"/"+Preferences.getFormattedCurrency(context, ""+budgetAmount));
      
      if(position % 2 == 0)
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
