package com.dranerel.android.moneytracker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.db.Contact;

/**
 * Contact list adapter. Each row shows the contact name with its phone number and e-mail below.
 * The row layout is its own, whatever layout the caller passes, and the cursor must hold the
 * name, phone and e-mail columns (ContactsList.PROJECTION does). Item ids stay the rows' _id.
 */
public class SimpleCursorAdapterContactList extends SimpleCursorAdapter {

	private Context context;
	private Cursor cursor;

	public SimpleCursorAdapterContactList(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.cursor = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.contact_list_item, parent, false);
		}

		TextView name = (TextView) v.findViewById(R.id.contact_list_name);
		TextView phone = (TextView) v.findViewById(R.id.contact_list_phone);
		TextView email = (TextView) v.findViewById(R.id.contact_list_email);

		// getView is fully overridden, so the row is read from the field that changeCursor keeps
		// in sync.
		cursor.moveToPosition(position);

		name.setText(cursor.getString(cursor.getColumnIndex(Contact.CONTACT_NAME)));
		setOptionalText(phone, cursor.getString(cursor.getColumnIndex(Contact.PHONE_NUMBER)));
		setOptionalText(email, cursor.getString(cursor.getColumnIndex(Contact.EMAIL)));

		// Rows alternate backgrounds, with position 0 using the even style.
		if (position % 2 == 0)
			v.setBackgroundResource(R.drawable.list_selector_even);
		else
			v.setBackgroundResource(R.drawable.list_selector_odd);

		return v;
	}

	/**
	 * Shows the text, or clears and hides the view when it is empty, so a recycled row does not
	 * keep the previous contact's value.
	 */
	private void setOptionalText(TextView view, String text) {
		if (text != null && text.trim().length() != 0) {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setText("");
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		// getView reads this field, so it must follow every cursor swap.
		this.cursor = cursor;
	}
}
