/*
 * Turns a cursor of payments into an expandable list grouped by orderType (date, contact,
 * category, payment mode or status), with every account transfer placed under one account_transfer
 * header. The constructor reads the whole cursor once, resolving category and account names
 * through lookup queries, and packs each payment into a string record whose fields are joined by
 * "\r\t". Records of a group are joined by "\r\n", then split into a rectangular array padded with
 * null. The view methods only parse those strings and do not read the cursor; groups keep the
 * order in which their first payment appears.
 */
package com.dranerel.android.moneytracker.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.AccountsList;
import com.dranerel.android.moneytracker.CategoryList;
import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleCursorExpandableAdapterPaymentList extends BaseExpandableListAdapter { 
	private Context context;
	Cursor cursor;
	String[] arrGroupelements;
	String[][] arrChildelements;
	/**
	 * Compared against the Utils.GROUPBY_ values; any other value groups by date.
	 */
	int orderType;
	Resources resources;

	public SimpleCursorExpandableAdapterPaymentList(Context context, Cursor cursor,int orderType) {
		super();
		this.context = context;
		this.cursor = cursor;
		this.orderType = orderType;
		List<String> headerlist = new ArrayList<String>();
		resources = context.getResources();
		// Maps category _id to name, so each payment finds its category without a query of its
		// own.
		HashMap<Long,String> categories = new HashMap<Long,String>();
		Cursor allCategoriesCursor = context.getContentResolver().query(
				Category.CONTENT_URI, CategoryList.PROJECTION, null, null,
				Category.DEFAULT_SORT_ORDER);
		allCategoriesCursor.moveToFirst();
		// Walks all categories once; an empty result leaves the map empty, so every payment falls
		// back to no_category.
		for(int i = 0; i < allCategoriesCursor.getCount(); i++){
			long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex("_id"));
			String categoryName = allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME));
			categories.put(catId, categoryName);
			allCategoriesCursor.moveToNext();
		}
		
		if(allCategoriesCursor != null){
			allCategoriesCursor.close();
		}
		
		// Stays open through the payment loop so transfers can resolve account names, and is
		// closed at the end of the constructor.
		Cursor allAccountsCursor = context.getContentResolver().query(
				Account.CONTENT_URI, AccountsList.PROJECTION, null, null,
				Account.DEFAULT_SORT_ORDER);
		allAccountsCursor.moveToFirst();

		// maxSize ends as the largest record count of any group and fixes the width of every row
		// of arrChildelements; currentSize is 1 for a group just opened, so a group of one record
		// still counts.
		int maxSize = 0;
		int currentSize = 0;
		HashMap<String,String> headerData = new HashMap<String, String>();
		String headerValue = "";
		if(cursor.getCount()>0 && cursor.moveToFirst()) {            	
			do {

				long categoryId = cursor.getLong(cursor.getColumnIndex(Payment.CATERGORY_ID));
				String categoryName = categories.get(categoryId);
				// A category id missing from the map shows the no_category string.
				if(categoryName == null){
					categoryName = context.getResources().getString(R.string.no_category);
				}
				long time = cursor.getLong(cursor.getColumnIndex(Payment.PAYMENT_DATE));	

				//Payment Date
				DateSerializer dateSerializer = new DateSerializer(time);
				int year = dateSerializer.getYear();
				int month = dateSerializer.getMonth();
				int day = dateSerializer.getDay();
				String dateString = Preferences.getFormattedDate(context,year,month+1,day);

				double amount = cursor.getDouble(cursor.getColumnIndex(Payment.AMOUNT));
				String contactName = cursor.getString(cursor.getColumnIndex(Payment.CONTACT_NAME));
				
				int paymentMode = cursor.getInt(cursor.getColumnIndex(Payment.PAYMENT_MODE));
				String paymentModeString = null;
				
				// Unknown mode values fall back to the cash label, just as unknown statuses fall
				// back to cleared below.
				if (paymentMode == Utils.PAYMENT_MODE_CASH) {
					paymentModeString = resources.getString(R.string.cash); 
				} else if (paymentMode == Utils.PAYMENT_MODE_CREDIT_CARD) {
					paymentModeString = resources.getString(R.string.credit_card); 
				} else if (paymentMode == Utils.PAYMENT_MODE_DEBIT_CARD) {
					paymentModeString = resources.getString(R.string.debit_card); 
				} else if (paymentMode == Utils.PAYMENT_MODE_CHEQUE) {
					paymentModeString = resources.getString(R.string.cheque); 
				} else if (paymentMode == Utils.PAYMENT_MODE_ELECTRONIC_TRANSFER) {
					paymentModeString = resources.getString(R.string.online_transfer); 
				} else {
					paymentModeString = resources.getString(R.string.cash); 
				}
				
				int status = cursor.getInt(cursor.getColumnIndex(Payment.STATUS));
				String statusString = null;

				if (status == Utils.PAYMENT_STATUS_CLEARED) {
					statusString = resources.getString(R.string.cleared_status); 
				} else if (status == Utils.PAYMENT_STATUS_UNCLEARED) {
					statusString = resources.getString(R.string.uncleared_status); 
				} else if (status == Utils.PAYMENT_STATUS_RECONCILED) {
					statusString = resources.getString(R.string.reconciled_status); 
				} else if (status == Utils.PAYMENT_STATUS_VOID) {
					statusString = resources.getString(R.string.void_status); 
				} else {
					statusString = resources.getString(R.string.cleared_status); 
				}
				
				int type = cursor.getInt(cursor.getColumnIndex(Payment.TYPE));
				String description = cursor.getString(cursor.getColumnIndex(Payment.DESCRIPTION));
				if(description == null){
					description = "";
				}
				// A transfer always goes to the account_transfer group, whatever orderType says.
				if(type == Utils.ACCOUNT_TRANSFER){
					headerValue = context.getResources().getString(R.string.account_transfer);
				}else{
					// 3 = date, 1 = payee, 2 = category, 4 = payment mode, 5 = status
					if(orderType == Utils.GROUPBY_DATE){
						headerValue = dateString;
					}else if(orderType == Utils.GROUPBY_CONTACT){
						headerValue = contactName;
					}else if(orderType == Utils.GROUPBY_CATEGORY){
						headerValue = categoryName;
					}else if(orderType == Utils.GROUPBY_PAYMENT_MODE){
						headerValue = paymentModeString;
					}else if(orderType == Utils.GROUPBY_PAYMENT_STATUS){
						headerValue = statusString;
					}else{
						headerValue = dateString;
					}
				}

				// Record fields by index: 0 _id, 1 contact or source account, 2 category or
				// destination account, 3 date, 4 amount, 5 type, 6 mode, 7 status, 8 description;
				// getChildId, getChildView and getGroupView read them by these indexes.
				String data =  cursor.getLong(cursor.getColumnIndex("_id"))+"\r\t";
				if(type == Utils.ACCOUNT_TRANSFER){
					long sourceAccountId = cursor.getLong(cursor.getColumnIndex(Payment.SOURCE_ACCOUNT_ID));
					long destinationAccountId = cursor.getLong(cursor.getColumnIndex(Payment.DESTINATION_ACCOUNT_ID));

					// The accounts cursor is rewound and scanned fully for each transfer; the
					// source test comes first, so if both ids match one account only contactName
					// changes.
					allAccountsCursor.moveToFirst();

					for(int i = 0; i < allAccountsCursor.getCount(); i ++){

						long accountId = allAccountsCursor.getLong(allAccountsCursor.getColumnIndex("_id"));

						if(sourceAccountId == accountId){
							contactName = allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME));
						}else if(destinationAccountId == accountId){
							categoryName = allAccountsCursor.getString(allAccountsCursor.getColumnIndex(Account.ACCOUNT_NAME));
						}

						allAccountsCursor.moveToNext();
					}

					// Tabs and newlines become spaces so no field can contain a "\r\t" or "\r\n"
					// separator, since each separator holds one of them.
					contactName = contactName.replace("\t", " ").trim();
					categoryName = categoryName.replace("\t", " ").trim();
					dateString = dateString.replace("\t", " ").trim();
					// Transfers carry fixed letters for description, mode and status, and no view
					// method reads those fields.
					description = "D";
					paymentModeString = "M";
					statusString = "S";
					
					contactName = contactName.replace("\n", " ").trim();
					categoryName = categoryName.replace("\n", " ").trim();
					dateString = dateString.replace("\n", " ").trim();

				}else{
					contactName = contactName.replace("\t", " ").trim();
					categoryName = categoryName.replace("\t", " ").trim();
					dateString = dateString.replace("\t", " ").trim();
					description = description.replace("\t", " ").trim();
					
					contactName = contactName.replace("\n", " ").trim();
					categoryName = categoryName.replace("\n", " ").trim();
					dateString = dateString.replace("\n", " ").trim();
					description = description.replace("\n", " ").trim();
					
					paymentModeString = paymentModeString.trim();
					statusString = statusString.trim();
				}

				data = data + contactName+"\r\t";
				data = data + categoryName+"\r\t";
				data = data + dateString+"\r\t";
				// The double is appended as Java prints it, e.g. 12.5 gives "12.5", and the view
				// methods parse it back with Double.parseDouble.
				data = data + amount+"\r\t";
				data = data + type+"\r\t";
				data = data + paymentModeString+"\r\t";
				data = data + statusString+"\r\t";			
				data = data + description;

				// headerlist holds headers in first-seen order, while headerData builds up each
				// header's records.
				if(!headerlist.contains(headerValue)){
					headerlist.add(headerValue);
					headerData.put(headerValue, data);
					maxSize = Math.max(maxSize, currentSize);
					currentSize = 1;
				}else{
					data = headerData.get(headerValue) + "\r\n"+data;
					headerData.put(headerValue, data);
					// Rows of one header need not be adjacent, so the group counts its own rows.
					maxSize = Math.max(maxSize, data.split("\r\n").length);
				}
			} while (cursor.moveToNext());
		}

		maxSize = Math.max(maxSize, currentSize);

		arrGroupelements = headerlist.toArray(new String[headerlist.size()]);
		// Every group gets maxSize slots, and a shorter group keeps null in the rest; e.g. groups
		// of 3 and 1 records give a 2 by 3 array whose second row is [record, null, null].
		arrChildelements = new String[arrGroupelements.length][maxSize];

		int index = 0;    		
		for(String str:arrGroupelements){
			String data = headerData.get(str);
			String[] childRecords = data.split("\r\n");
			for(int i=0; i< childRecords.length;i++)
				try{
					arrChildelements[index][i] = childRecords[i];
				}catch(Exception ex){}
			index++;
		}

		if(allAccountsCursor != null){
			try{
				allAccountsCursor.close();
			}catch(Exception ex){}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Gives the raw record string, or null for a padding slot.
		return arrChildelements[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Takes field 0, the payment _id; a null or empty slot, or text that fails to parse,
		// yields 0.
		long Id=0;
		try{
			String data = arrChildelements[groupPosition][childPosition];
			if(data != null && data != ""){
				data = data.split("\r\t")[0];
				data = data.trim();
				Id = Long.parseLong(data);
			}else{
				Id = 0;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return Id;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.payment_list_item_expandable, null);
		}

		TextView title = (TextView) view.findViewById(R.id.item_title);
		TextView description = (TextView) view.findViewById(R.id.description);
		TextView amount = (TextView) view.findViewById(R.id.amount);
		TextView date = (TextView) view.findViewById(R.id.payment_date);
		date.setVisibility(View.GONE);
		TextView category = (TextView) view.findViewById(R.id.payment_category);
		category.setVisibility(View.GONE);

		View topLine = view.findViewById(R.id.top_line);
		View bottomLine = view.findViewById(R.id.bottom_line);

		// A null padding slot gives a row with the view itself set GONE, so a group shorter than
		// maxSize shows only its real records.
		String data = arrChildelements[groupPosition][childPosition];


		double money = 0;
		if(data == null || data.length() == 0){
			title.setVisibility(View.GONE);
			description.setVisibility(View.GONE);
			amount.setVisibility(View.GONE);
			topLine.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}else{
			String[] fields = data.split("\r\t");

			// Field 5 is the type and field 4 the amount, as laid out in the constructor.
			int paymentType = Integer.parseInt(fields[5]);

			//Title
			if(paymentType == Utils.ACCOUNT_TRANSFER){
				// Fields 1 and 2 hold the source and destination account names, so a transfer
				// reads "source to destination".
				title.setText(fields[1]+" to "+fields[2]);
			}else{
				title.setText(fields[1]);
			} 
						
			try{
				money = Double.parseDouble(fields[4].trim());
			}catch(Exception ex){
				money = 0;
			}

			//Amount
			amount.setText(Preferences.getFormattedCurrency(context,money+""));

			// Credit and debit amounts take their own colours.
			if(paymentType == Utils.CREDIT){
				amount.setTextColor(context.getResources().getColor(R.color.credit));
			} else if(paymentType == Utils.DEBIT){
				amount.setTextColor(context.getResources().getColor(R.color.debit));
			}

			//Description
			if(paymentType == Utils.ACCOUNT_TRANSFER){
				// A transfer shows only the date, since its account names are already in the
				// title; other rows show the date, then the category.
				description.setText(fields[3]);
			}else{
				description.setText(fields[3]+", "+fields[2]);
			}

			if(paymentType == Utils.ACCOUNT_TRANSFER){
				title.setVisibility(View.VISIBLE);
				amount.setVisibility(View.VISIBLE);
				description.setVisibility(View.VISIBLE);
				bottomLine.setVisibility(View.VISIBLE);
			}else{
				title.setVisibility(View.VISIBLE);
				amount.setVisibility(View.VISIBLE);
				description.setVisibility(View.VISIBLE);
				bottomLine.setVisibility(View.VISIBLE);
			}
			view.setVisibility(View.VISIBLE);

			// Only the first child of a group shows the top line.
			if(childPosition == 0){
				topLine.setVisibility(View.VISIBLE);
			}else{
				topLine.setVisibility(View.GONE);
			}

			if(paymentType == Utils.ACCOUNT_TRANSFER){
				view.setTag(paymentType+"");
			}

		}

		view.setBackgroundResource(R.drawable.list_selector_even);

		if(data != null && data.length() != 0){
			view.setPadding(5,0,5,0);
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group reports maxSize children, padding included, and getChildView hides the
		// padding rows.
		return arrChildelements[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Gives the group's row of records, not its header string.
		return arrChildelements[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return arrGroupelements.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group has id 0, in line with hasStableIds returning false.
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.payment_list_header, null);
		}

		TextView title = (TextView) view.findViewById(R.id.item_title);
		TextView amount = (TextView) view.findViewById(R.id.amount);

		//Title
		title.setText(arrGroupelements[groupPosition]+"");

		//Amount
		double money=0;

		boolean noAmount =  false;
		// Sums credits minus debits and skips padding slots; e.g. a credit of 20 and a debit of
		// 32.5 give -12.5.
		for(int i=0; i < arrChildelements[groupPosition].length; i++){
			if(arrChildelements[groupPosition][i] == null){

			}else{
				String[] fields = arrChildelements[groupPosition][i].split("\r\t");

				double amt = 0;
				try{
					amt = Double.parseDouble(fields[4].trim());
				}catch(Exception ex){
					amt = 0;
				}
				int paymentType = Integer.parseInt(fields[5]);

				if(paymentType == Utils.CREDIT){
					money = money+amt;
				}else if(paymentType == Utils.DEBIT){
					money = money-amt;
				}else if(paymentType == Utils.ACCOUNT_TRANSFER){
					// Any transfer blanks the group total; transfers are only grouped under the
					// account_transfer header.
					noAmount = true;
				}
			}

		}

		if(noAmount){
			amount.setText("");
		}else{
			// The magnitude is shown and the sign by colour instead, e.g. -12.5 is shown
			// as "12.5" in the debit colour.
			amount.setText(Preferences.getFormattedCurrency(context,Math.abs(money)+""));
			if(money < 0){
				amount.setTextColor(context.getResources().getColor(R.color.debit));
			}else{
				amount.setTextColor(context.getResources().getColor(R.color.credit));
			}
		}

		ImageView groupIndicator = (ImageView) view.findViewById(R.id.group_indicator);	        
        // Set on every call, because a recycled view may come from a group in the other state.
        groupIndicator.setImageResource(isExpanded?R.drawable.group_indicator_active:R.drawable.group_indicator_inactive);


		view.setBackgroundResource(R.drawable.list_header);

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public String[] getGroupArray(){
		// Returns the adapter's own array, so a caller that changes it changes what the list
		// shows; getChildArray does the same.
		return arrGroupelements;
	}

	public String[][] getChildArray(){
		return arrChildelements;
	}
}
