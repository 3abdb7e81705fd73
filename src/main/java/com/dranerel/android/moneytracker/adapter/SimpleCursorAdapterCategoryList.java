package com.dranerel.android.moneytracker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.db.Category;

/**
 * Category list adapter. Each row shows the category name with its description below. The row
 * layout is its own, whatever layout the caller passes, and the cursor must hold the name and
 * description columns (CategoryList.PROJECTION does). Item ids stay the rows' _id.
 */
public class SimpleCursorAdapterCategoryList extends SimpleCursorAdapter {

	private Context context;
	private Cursor cursor;

	public SimpleCursorAdapterCategoryList(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.category_list_item, parent, false);
		}

		TextView name = (TextView) v.findViewById(R.id.category_list_name);
		TextView description = (TextView) v.findViewById(R.id.category_list_description);

		// getView is fully overridden, so the row is read from the field that changeCursor keeps
		// in sync.
		cursor.moveToPosition(position);

		name.setText(cursor.getString(cursor.getColumnIndex(Category.CATERGORY_NAME)));

		// An empty description is cleared and hidden, so a recycled row does not keep the
		// previous category's text.
		String categoryDescription = cursor.getString(cursor.getColumnIndex(Category.CATERGORY_DESCRIPTION));
		if (categoryDescription != null && categoryDescription.trim().length() != 0) {
			description.setText(categoryDescription);
			description.setVisibility(View.VISIBLE);
		} else {
			description.setText("");
			description.setVisibility(View.GONE);
		}

		// Rows alternate backgrounds, with position 0 using the even style.
		if (position % 2 == 0)
			v.setBackgroundResource(R.drawable.list_selector_even);
		else
			v.setBackgroundResource(R.drawable.list_selector_odd);

		return v;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// getView reads this field, so it must follow every cursor swap.
		this.cursor = cursor;
	}
}
