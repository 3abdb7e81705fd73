/*
 * Fills each template row from a cursor with the contact name, formatted amount, an optional
 * description and a line joining the formatted date with a category name that is looked up per
 * row. getView reads the cursor it holds in a field, and changeCursor keeps that field in step
 * with the base adapter's cursor.
 */
package com.dranerel.android.moneytracker.adapter;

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
import com.dranerel.android.moneytracker.db.Template;

public class SimpleCursorAdapterTemplatesList extends SimpleCursorAdapter{ 

	private Context context;
	private Cursor cursor;


	public SimpleCursorAdapterTemplatesList(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
		this.context = context;
		this.cursor = cursor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater layoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout used here is fixed and need not be the one passed to the constructor; a
			// recycled view keeps its old state, so every field below is set or hidden on each
			// call.
			view = layoutInflator.inflate(R.layout.payment_list_item, parent, false);
		}

		TextView title = (TextView) view.findViewById(R.id.item_title);
		TextView description = (TextView) view.findViewById(R.id.description);
		TextView amount = (TextView) view.findViewById(R.id.amount);
		TextView date = (TextView) view.findViewById(R.id.payment_date);
		TextView category = (TextView) view.findViewById(R.id.payment_category);

		// Moving this shared cursor is how each row is read, so after a call it rests at the last
		// position drawn.
		cursor.moveToPosition(position);

		//Title
		String contactName = cursor.getString(cursor.getColumnIndex(Template.CONTACT_NAME));
		title.setText(contactName);

		//Amount
		double money = cursor.getDouble(cursor.getColumnIndex(Template.AMOUNT));
		amount.setText(Preferences.getFormattedCurrency(context,money+""));		

		//Description
		String note = cursor.getString(cursor.getColumnIndex(Template.DESCRIPTION));
		// A null or empty note hides the view and clears its text so a recycled row shows no
		// earlier note.
		if(note != null && note.length() != 0){
			description.setText(note);
			description.setVisibility(View.VISIBLE);
		}else{
			description.setText("");
			description.setVisibility(View.GONE);
		}
		//Payment Date
		long time = cursor.getLong(cursor.getColumnIndex(Template.PAYMENT_DATE));
		DateSerializer dateSerializer = new DateSerializer(time);
		int year = dateSerializer.getYear();
		int month = dateSerializer.getMonth();
		int day = dateSerializer.getDay();
		// The month is passed with 1 added, e.g. a month of 0 is formatted as 1.
		String dateString = Preferences.getFormattedDate(context,year,month+1,day);	

		//Category
		long categoryID = cursor.getLong(cursor.getColumnIndex(Template.CATERGORY_ID));
		String selection = "_id="+ categoryID;
		// One query per drawn row, matched on the category _id; no match gives the no_category
		// string.
		Cursor categoryCursor = context.getContentResolver().query(Category.CONTENT_URI,CategoryList.PROJECTION,selection,null,Category.DEFAULT_SORT_ORDER);
		String categoryName = null;
		if(categoryCursor.getCount() > 0){
			categoryCursor.moveToFirst();
			categoryName = categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME));
		}else{
			categoryName = context.getResources().getString(R.string.no_category);
		}
		if(categoryCursor != null){
			categoryCursor.close();
		}

		date.setText(dateString+" | "+categoryName);
		category.setVisibility(View.GONE);

		//Background
		if (position % 2 == 0){
			view.setBackgroundResource(R.drawable.list_selector_even);
		}else{
			view.setBackgroundResource(R.drawable.list_selector_odd);
		}

		return view;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// Set after the base call, which closes the old cursor, so getView reads the new one.
		this.cursor = cursor;		
	}
}
