/*
 * Shows a form for creating or editing one contact row through the content resolver. onCreate
 * picks the mode: if an "_id" extra matches a row, the fields are filled, contactId is set and
 * is_update becomes true. That flag routes the save button to updateContact instead of saveContact
 * and turns on the overflow popup and options menu. Both save paths check for an empty name, a bad
 * email and a case-insensitive name clash before writing and finishing. The popup and options menu
 * offer the same actions, each keyed by contactId: delete, view transactions, add revenue and add
 * expenditure.
 */
package com.dranerel.android.moneytracker.add;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.NotesList;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.ViewTransaction;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also acts as the popup list's click listener, so onItemClick relies on popupWindowMenu having
 * been built in onCreate.
 */
public class AddContact extends Activity implements AdapterView.OnItemClickListener {

	EditText contactName;
	EditText phoneNumber;
	EditText address;
	EditText email;
	ImageView emailIcon;
	Button save;
	Button cancel;
	/**
	 * True only after onCreate finds the requested row; it stays false for a new contact.
	 */
	boolean is_update = false;
	/**
	 * Stays 0 until a row is loaded, and is then the id used by every delete, update and payment
	 * intent.
	 */
	long contactId = 0;
	private Resources resources;
	/**
	 * Each entry has the form "label::stringResId". The adapter splits off the id part, and
	 * onItemClick parses it back.
	 */
	String[] popUpContents;
	PopupWindow popupWindowMenu;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact);
		// With no data URI the intent falls back to Contact.CONTENT_URI. Every later query, update
		// and delete reads getData(), so a URI supplied by the caller takes precedence.
		Intent intent = getIntent();
		// Do some setup based on the action being performed.
		if (intent.getData() == null)
			intent.setData(Contact.CONTENT_URI);
		// Add title
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.contact);

		resources = getResources();
		contactName = (EditText) findViewById(R.id.contact_name);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		email = (EditText) findViewById(R.id.email);
		address = (EditText) findViewById(R.id.address);
		emailIcon = (ImageView) findViewById(R.id.email_icon);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		// Fetch contact details
		if (intent.hasExtra("_id")) {
			// The id arrives as a string extra and is bound as a selection argument. If no row
			// matches, the screen stays in insert mode with empty fields.
			String ID = getIntent().getStringExtra("_id");
			String[] PROJ = new String[] { "_id", Contact.CONTACT_NAME,
					Contact.PHONE_NUMBER, Contact.EMAIL, Contact.ADDRESS };
			String condition = "_id" + " = ?";
			Cursor cursor = managedQuery(getIntent().getData(), PROJ, condition,
					new String[] { ID }, Contact.DEFAULT_SORT_ORDER);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				contactName.setText(cursor.getString(cursor
						.getColumnIndex(Contact.CONTACT_NAME)));
				phoneNumber.setText(cursor.getString(cursor
						.getColumnIndex(Contact.PHONE_NUMBER)));
				email.setText(cursor.getString(cursor
						.getColumnIndex(Contact.EMAIL)));
				address.setText(cursor.getString(cursor
						.getColumnIndex(Contact.ADDRESS)));
				contactId = cursor.getLong(cursor.getColumnIndex("_id"));
				is_update = true;
			}
		}
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode set in onCreate decides which write runs.
				if (is_update) {
					updateContact();
				} else {
					saveContact();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emailIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address is trimmed here. The send intent starts only when the address is
				// non-empty and matches the pattern the save paths use; otherwise the tap does
				// nothing.
				String email_address = email.getText().toString().trim();
				if (!email_address.equals("")) {

					Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
					Matcher m = p.matcher(email_address);
					boolean matchFound = m.matches();
					if (matchFound) {
						final Intent sendIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
								new String[] { email_address });
						// The chooser lists activities that accept the message/rfc822 type.
						sendIntent.setType("message/rfc822");
						startActivity(Intent.createChooser(sendIntent,
								"Sending email..."));
					}
				}
			}
		});
		// Hidden in insert mode; INVISIBLE keeps the icon's layout space.
		if (!is_update)
			emailIcon.setVisibility(View.INVISIBLE);
		// Update button
		if (is_update)
			save.setText(R.string.update);

		// Create Home Button
		TextView homeIcon = (TextView) findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						com.dranerel.android.moneytracker.MainActivity.class);
				// NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task,
				// dropping this screen and anything beneath it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		// Create popup list
		if (is_update) {
			List<String> menuList = new ArrayList<String>();
			// An entry is the localized revenue label, then "::", then the numeric value of
			// R.string.add_revenue; onItemClick switches on that number.
			menuList.add(getString(R.string.add_revenue) + "::"
					+ R.string.add_revenue);
			menuList.add(getString(R.string.add_expenditure) + "::"
					+ R.string.add_expenditure);
			menuList.add(getString(R.string.menu_view_trans) + "::"
					+ R.string.menu_view_trans);
			menuList.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);
			popUpContents = new String[menuList.size()];
			popUpContents = menuList.toArray(popUpContents);
			// initialize pop up window
			popupWindowMenu = popupWindowMenu();
			TextView moreButton = (TextView) findViewById(R.id.account_transfer);
			moreButton
					.setBackgroundResource(R.drawable.ic_action_overflow);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Anchored under the overflow button and shifted one pixel left.
					popupWindowMenu.showAsDropDown(v, -1, 0);
				}
			});
		}
	}

	/* Creates the menu items */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every preparation. In insert mode it is emptied after inflation,
		// so no items show.
		menu.clear();
		getMenuInflater().inflate(R.menu.type_options_menu, menu);

		// Generate any additional actions that can be performed on the
		// overall list; this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this,
				NotesList.class), null, intent, 0, null);
		if (!is_update)
			menu.clear();
		return super.onPrepareOptionsMenu(menu);
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The row URI is built before the switch by appending contactId to the intent's data URI.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), contactId);
		switch (item.getItemId()) {
		case R.id.menu_delete:
			getContentResolver().delete(uri, null, null);
			finish();
			break;
		case R.id.menu_addrevenue:
			Intent revenueIntent = new Intent(getBaseContext(), AddPayment.class);
			// The id and payment type are passed as strings by concatenating with an empty string.
			revenueIntent.putExtra(Payment.CONTACT_ID, contactId + "");
			revenueIntent.putExtra(
					Utils.PAYMENT_TYPE_KEY,
					Utils.CREDIT + "");
			startActivity(revenueIntent);
			break;
		case R.id.menu_addexpenditure:
			Intent expenditureIntent = new Intent(getBaseContext(), AddPayment.class);
			expenditureIntent.putExtra(Payment.CONTACT_ID, contactId + "");
			expenditureIntent.putExtra(
					Utils.PAYMENT_TYPE_KEY,
					Utils.DEBIT + "");
			startActivity(expenditureIntent);
			break;
		case R.id.menu_view_trans:
			Intent vIntent = new Intent(getBaseContext(), ViewTransaction.class);
			vIntent.putExtra(Payment.CONTACT_NAME, contactName.getText()
					.toString());
			vIntent.putExtra(Payment.CONTACT_ID, contactId + "");
			startActivity(vIntent);
			break;
		default:
			// Items not handled here go to the superclass, and its return value is passed on.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Validates the form and inserts a new row. The trimmed name is required. A non-empty email
	 * must match the pattern, and it is checked untrimmed, so trailing spaces make it fail. A name
	 * that already exists, ignoring case, blocks the insert. Only a successful insert shows the
	 * confirmation and finishes the activity.
	 */
	void saveContact() {
		String name = contactName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.contact_name_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			if (email.getText().toString() != null
					&& email.getText().toString().length() > 0) {
				Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
				Matcher m = p.matcher(email.getText().toString());
				boolean matchFound = m.matches();
				if (!matchFound) {
					Toast.makeText(getBaseContext(), R.string.invalid_email,
							Toast.LENGTH_SHORT).show();
					return;

				}
			}
			// Check for duplicate contact names
			String where = Contact.CONTACT_NAME + " = ? COLLATE NOCASE";
			Cursor cursor = managedQuery(getIntent().getData(),
					new String[] { "_id" }, where, new String[] { name },
					Contact.DEFAULT_SORT_ORDER);
			// A match, ignoring case, blocks the insert, and the screen stays open.
			if (cursor.getCount() > 0) {
				Toast.makeText(
						getBaseContext(),
						resources.getString(R.string.contact_name_exists),
						Toast.LENGTH_SHORT).show();
			} else {
				// CREATED_DATE is set only here; updates leave it unchanged.
				DateSerializer today = new DateSerializer();
				ContentValues values = new ContentValues();
				values.put(Contact.CONTACT_NAME, name);
				values.put(Contact.PHONE_NUMBER, phoneNumber.getText()
						.toString());
				values.put(Contact.EMAIL, email.getText().toString());
				values.put(Contact.ADDRESS, address.getText().toString());
				values.put(Contact.CREATED_DATE, today.getSerializedDate());
				// Inserts into Contact.CONTENT_URI directly, not into the intent's data URI used
				// for the duplicate check.
				getContentResolver().insert(Contact.CONTENT_URI, values);
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.contact_added),
						Toast.LENGTH_SHORT).show();
				finish();
			}

		}
	}

	/**
	 * Runs the same checks as saveContact, but writes to the loaded row's URI and never touches
	 * CREATED_DATE.
	 */
	void updateContact() {
		String name = contactName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.contact_name_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			if (email.getText().toString() != null
					&& email.getText().toString().length() > 0) {
				Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
				Matcher m = p.matcher(email.getText().toString());
				boolean matchFound = m.matches();
				if (!matchFound) {
					Toast.makeText(getBaseContext(), R.string.invalid_email,
							Toast.LENGTH_SHORT).show();
					return;

				}
			}
			// Check for duplicate contact names
			// The contact's own row is excluded, so saving without renaming does not count as a
			// duplicate.
			String where = Contact.CONTACT_NAME + " = ? COLLATE NOCASE AND "
					+ "_id" + " != " + contactId;
			Cursor cursor = managedQuery(getIntent().getData(),
					new String[] { "_id" }, where, new String[] { name },
					Contact.DEFAULT_SORT_ORDER);
			if (cursor.getCount() > 0) {
				Toast.makeText(
						getBaseContext(),
						resources.getString(R.string.contact_name_exists),
						Toast.LENGTH_SHORT).show();
			} else {
				ContentValues values = new ContentValues();
				values.put(Contact.CONTACT_NAME, name);
				values.put(Contact.PHONE_NUMBER, phoneNumber.getText()
						.toString());
				values.put(Contact.EMAIL, email.getText().toString());
				values.put(Contact.ADDRESS, address.getText().toString());
				// The URI names a single row by id, so no selection is passed.
				Uri uri = ContentUris.withAppendedId(getIntent().getData(),
						contactId);
				getContentResolver().update(uri, values, null, null);
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.contact_updated),
						Toast.LENGTH_SHORT).show();
				finish();
			}

		}
	}

	// Start Pop up code
	public PopupWindow popupWindowMenu() {

		// Called from onCreate once popUpContents is ready. The popup hosts a ListView whose
		// clicks go to this activity's onItemClick.
		PopupWindow popupWindow = new PopupWindow(this);
		ListView listViewMenu = new ListView(this);

		listViewMenu.setAdapter(menuAdapter(popUpContents));
		listViewMenu.setScrollingCacheEnabled(false);
		listViewMenu.setOnItemClickListener(this);
		// some other visual settings
		popupWindow.setFocusable(true);
		// The width is 190 passed through Utils.GetPixelsFromDips with the resources; the height
		// wraps the list.
		popupWindow.setWidth(Utils.GetPixelsFromDips(190, getResources()));
		popupWindow
				.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewMenu);

		return popupWindow;

	}

	/*
	 * adapter where the list values will be set
	 */
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menuArray) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Each row is a new TextView rather than a recycled convertView. Its tag carries
				// the resource id as text, so labels must not contain "::", or index 1 would be
				// the wrong piece.
				String[] itemArr = getItem(position).split("::");
				String text = itemArr[0];
				String id = itemArr[1];
				// Setup
				TextView listItem = new TextView(AddContact.this);

				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);

				return listItem;
			}

		};

		return adapter;

	}

	/*
	 * what happens when the pop up list view is clicked
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Context mContext = v.getContext();

		// The row view was created with this activity as its context, so the cast yields this same
		// instance.
		AddContact activity = ((AddContact) mContext);

		// add some animation when a list item was clicked
		Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(),
				android.R.anim.fade_in);
		// A 10 ms fade gives brief feedback as the popup closes.
		fadeInAnimation.setDuration(10);
		v.startAnimation(fadeInAnimation);

		// dismiss the pop up
		activity.popupWindowMenu.dismiss();
		String selectedItemTag = ((TextView) v).getTag().toString();
		Uri uri;
		// The tag text is parsed back into the R.string id that onCreate appended after "::". An
		// id outside the four cases falls through the switch and does nothing.
		int selectedId = Integer.parseInt(selectedItemTag);
		switch (selectedId) {
		case R.string.menu_delete:
			uri = ContentUris.withAppendedId(getIntent().getData(), contactId);
			// The row is deleted at once, without confirmation, and then the screen closes.
			getContentResolver().delete(uri, null, null);
			finish();
			break;
		case R.string.menu_view_trans:
			Intent vIntent = new Intent(getBaseContext(), ViewTransaction.class);
			vIntent.putExtra(Payment.CONTACT_NAME, contactName.getText()
					.toString());
			// Passes the same contact name and string id as the options-menu version, so both
			// entry points open ViewTransaction identically.
			vIntent.putExtra(Payment.CONTACT_ID, contactId + "");
			startActivity(vIntent);
			break;
		case R.string.add_revenue:
			Intent revenueIntent = new Intent(getBaseContext(), AddPayment.class);
			revenueIntent.putExtra(Payment.CONTACT_ID, contactId + "");
			revenueIntent.putExtra(
					Utils.PAYMENT_TYPE_KEY,
					Utils.CREDIT + "");
			startActivity(revenueIntent);
			break;
		case R.string.add_expenditure:
			Intent expenditureIntent = new Intent(getBaseContext(), AddPayment.class);
			expenditureIntent.putExtra(Payment.CONTACT_ID, contactId + "");
			expenditureIntent.putExtra(
					Utils.PAYMENT_TYPE_KEY,
					Utils.DEBIT + "");

			// Identical to the options-menu expenditure path apart from the trigger; both send
			// DEBIT as the payment type.
			startActivity(expenditureIntent);
			break;

		}
	}

}
