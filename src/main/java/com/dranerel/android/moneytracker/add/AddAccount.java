/*
 * Creates a new account or edits an existing one through the content provider behind the intent's
 * data URI. onCreate picks the mode: if an "_id" extra matches a row, the form is filled, Id and
 * is_update are set and an overflow popup is built. Save goes to saveAccount or updateAccount.
 * Both reject an empty trimmed name or one already used by another account, ignoring case, before
 * writing. The popup and the options menu offer the same actions: add a revenue or expenditure,
 * view transactions, or delete after confirmation. Deletion is refused when only one account
 * exists and is followed by a widget refresh broadcast.
 */
package com.dranerel.android.moneytracker.add;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.AccountsList;
import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.NotesList;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.ViewTransaction;
import com.dranerel.android.moneytracker.WidgetProvider;
import com.dranerel.android.moneytracker.db.Account;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;

import java.util.ArrayList;
import java.util.List;

public class AddAccount extends Activity implements AdapterView.OnItemClickListener {

	EditText accountName;
	EditText accountDescription;
	Button save;
	Button cancel;
	/**
	 * True only after onCreate finds the requested row. It picks update over insert and decides
	 * whether the popup and options menu exist.
	 */
	boolean is_update = false;
	/**
	 * Row id of the account being edited, read from the cursor. It stays 0 in add mode and is
	 * appended to URIs or sent as a string extra.
	 */
	long Id = 0l;
	/**
	 * Each entry is "label::resourceId", for example the add_revenue text, then "::", then that
	 * string resource's integer id. menuAdapter and onItemClick split it back apart.
	 */
	String[] popUpContents;
	PopupWindow popupWindowMenu;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_account);
		Intent intent = getIntent();
		// Gives every later query, update and withAppendedId call a base URI when the caller
		// supplied none.
		if (intent.getData() == null) {
			intent.setData(Account.CONTENT_URI);
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.accounts);
		resources = getResources();

		accountName = (EditText) findViewById(R.id.account_name);
		accountDescription = (EditText) findViewById(R.id.account_description);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);

		if (intent.hasExtra("_id")) {
			// The id arrives as a String extra and is bound as the selection argument, not
			// concatenated into the SQL.
			String ID = getIntent().getStringExtra("_id");
			String[] PROJ = new String[] { "_id",
					Account.ACCOUNT_NAME, Account.ACCOUNT_DESCRIPTION };

			String where = "_id" + " = ?";
			Cursor cursor = managedQuery(getIntent().getData(), PROJ, where,
					new String[] { ID }, Account.DEFAULT_SORT_ORDER);

			// When no row matches, the activity silently stays in add mode even though an id was
			// passed.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();

				is_update = true;

				accountName.setText(cursor.getString(cursor
						.getColumnIndex(Account.ACCOUNT_NAME)));
				accountDescription
						.setText(cursor.getString(cursor
								.getColumnIndex(Account.ACCOUNT_DESCRIPTION)));

				Id = cursor.getLong(cursor
						.getColumnIndex("_id"));

				// The button label shows that pressing it will overwrite the loaded row.
				save.setText(resources.getString(R.string.update));
			}

		}

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (is_update)
					updateAccount();
				else
					saveAccount();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddAccount.this.finish();
			}
		});

		TextView homeIcon = (TextView) findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				AddAccount.this.finish();
			}
		});

		// The popup actions all need a real account id, so they are only wired up in edit mode.
		if (is_update) {

			List<String> menuList = new ArrayList<String>();
			// The resource id is appended as decimal text so onItemClick can parse it back with
			// Integer.parseInt and compare it to R.string constants.
			menuList
					.add(getString(R.string.add_revenue) + "::"
							+ R.string.add_revenue);
			menuList.add(getString(R.string.add_expenditure) + "::"
					+ R.string.add_expenditure);
			menuList.add(getString(R.string.menu_view_trans) + "::"
					+ R.string.menu_view_trans);
			menuList.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);

			popUpContents = new String[menuList.size()];
			menuList.toArray(popUpContents);

			// initialize pop up window
			popupWindowMenu = popupWindowMenu();

			TextView moreButton = (TextView) findViewById(R.id.account_transfer);
			moreButton.setBackgroundResource(R.drawable.ic_action_overflow);
			moreButton.setVisibility(View.VISIBLE);
			// button on click event
			moreButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Anchors the popup just below the overflow button, shifted one pixel left.
					popupWindowMenu.showAsDropDown(v, -1, 0);

				}
			});
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.type_options_menu, menu);

		// Alternative intent options are added for the current data URI and attributed to
		// NotesList.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				AddAccount.this, NotesList.class), null, intent, 0, null);

		// In add mode the menu is emptied after inflation, so a new account shows no options.
		if (!is_update) {
			menu.clear();
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_addrevenue: {
			Intent revenueIntent = new Intent(getBaseContext(), AddPayment.class);
			// Account id and payment type are passed as strings; Utils.CREDIT marks a revenue and
			// Utils.DEBIT an expenditure.
			revenueIntent.putExtra(Payment.ACCOUNT_ID, Id + "");
			revenueIntent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT + "");
			startActivity(revenueIntent);
			return true;
		}

		case R.id.menu_addexpenditure: {
			Intent expenditureIntent = new Intent(getBaseContext(), AddPayment.class);
			expenditureIntent.putExtra(Payment.ACCOUNT_ID, Id + "");
			expenditureIntent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "");
			startActivity(expenditureIntent);
			return true;
		}

		case R.id.menu_view_trans: {
			Intent vIntent = new Intent(getBaseContext(), ViewTransaction.class);
			vIntent.putExtra(Account.ACCOUNT_NAME, accountName.getText()
					.toString());
			vIntent.putExtra(Payment.ACCOUNT_ID, Id + "");
			startActivity(vIntent);
			return true;
		}

		case R.id.menu_delete: {

			// Queries all accounts without a filter, only to count them.
			Cursor cursor = managedQuery(getIntent().getData(),
					AccountsList.PROJECTION, null, null,
					Account.DEFAULT_SORT_ORDER);

			// Deleting the last remaining account is refused with a toast.
			if (cursor.getCount() == 1) {
				Toast.makeText(getBaseContext(),
						R.string.delete_error_only_one_account,
						Toast.LENGTH_SHORT).show();
				return true;
			}

			final Dialog dialog = new Dialog(AddAccount.this,
					R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);

			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView tvmessagedialogText = (TextView) dialog
					.findViewById(R.id.tvmessagedialogtext);
			title.setText(R.string.confirm);
			tvmessagedialogText.setText(R.string.delete_account_alert);
			Button dialogYesButton = (Button) dialog
					.findViewById(R.id.bmessageDialogYes);
			Button dialogNoButton = (Button) dialog
					.findViewById(R.id.bmessageDialogNo);

			dialogYesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The row URI is the base URI with Id appended, so Id 5 targets ".../5".
					Uri uri = ContentUris.withAppendedId(getIntent().getData(),
							Id);

					getContentResolver().delete(uri, null, null);
					// Home-screen widgets are told to redraw before the activity finishes, so they
					// stop showing the deleted account.
					updateWidget();
					dialog.dismiss();
					finish();
				}

			});
			dialogNoButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inserts a new account after two checks: the trimmed name must be non-empty, and no existing
	 * account may share it ignoring case. Either failure shows a toast and keeps the activity
	 * open.
	 */
	public void saveAccount() {
		String name = accountName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.account_name_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			// COLLATE NOCASE makes "Cash" collide with an existing "cash".
			String where = Account.ACCOUNT_NAME + " = ? COLLATE NOCASE";
			Cursor cursor = managedQuery(getIntent().getData(),
					new String[] { "_id" }, where, new String[] { name },
					Account.DEFAULT_SORT_ORDER);
			if (cursor.getCount() > 0) {
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.account_name_exists),
						Toast.LENGTH_SHORT).show();
			} else {
				// The creation date is set only here on insert; updateAccount leaves it unchanged.
				DateSerializer today = new DateSerializer();
				ContentValues values = new ContentValues();
				values.put(Account.ACCOUNT_NAME, name);
				values.put(Account.ACCOUNT_DESCRIPTION, accountDescription
						.getText().toString());
				values.put(Account.CREATED_DATE, today.getSerializedDate());

				// Inserts into Account.CONTENT_URI directly rather than the intent's data URI.
				getContentResolver().insert(Account.CONTENT_URI, values);
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.account_added),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Writes the edited name and description to the row Id. It applies the same empty and
	 * duplicate-name checks as saveAccount, but without touching the creation date.
	 */
	public void updateAccount() {
		String name = accountName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.account_name_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			// The current row is excluded so that keeping the same name, or only changing its
			// case, is not a conflict. With Id 5 the clause ends "_id != 5".
			String where = Account.ACCOUNT_NAME + " = ? COLLATE NOCASE AND "
					+ "_id" + " != " + Id;
			Cursor cursor = managedQuery(getIntent().getData(),
					new String[] { "_id" }, where, new String[] { name },
					Account.DEFAULT_SORT_ORDER);
			if (cursor.getCount() > 0) {
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.account_name_exists),
						Toast.LENGTH_SHORT).show();
			} else {

				ContentValues values = new ContentValues();
				values.put(Account.ACCOUNT_NAME, name);
				values.put(Account.ACCOUNT_DESCRIPTION, accountDescription
						.getText().toString());
				Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);
				getContentResolver().update(uri, values, null, null);

				Toast.makeText(getBaseContext(),
						resources.getString(R.string.account_updated),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE to WidgetProvider with the ids of all its placed widgets, so
	 * each one refreshes.
	 */
	void updateWidget() {

		Intent intent = new Intent(this, WidgetProvider.class);

		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int[] ids = AppWidgetManager
				.getInstance(getApplication())
				.getAppWidgetIds(
						new ComponentName(getApplication(), WidgetProvider.class));

		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

		sendBroadcast(intent);
	}

	/**
	 * Builds the overflow popup as a ListView of popUpContents, with this activity as the click
	 * listener. The width is 190 dips converted to pixels by Utils.GetPixelsFromDips, and the
	 * height wraps the list.
	 */
	public PopupWindow popupWindowMenu() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewMenu = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewMenu.setAdapter(menuAdapter(popUpContents));

		// some other visual settings
		listViewMenu.setScrollingCacheEnabled(false);

		// set the item click listener
		listViewMenu.setOnItemClickListener(this);

		// Focusable so the popup takes input focus while it is shown.
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.GetPixelsFromDips(190, getResources()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewMenu);

		return popupWindow;
	}

	// adapter for the drop down list items
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menuArray) {

			// Creates a fresh TextView for every row and ignores convertView. The split label
			// becomes the text and the resource-id part becomes the tag. Each entry must contain
			// "::", or itemArr[1] is out of range.
			public View getView(int position, View convertView, ViewGroup parent) {

				// setting the ID and text for every items in the list
				String[] itemArr = getItem(position).split("::");
				String text = itemArr[0];
				String id = itemArr[1];

				// visual settings for the list item
				TextView listItem = new TextView(AddAccount.this);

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

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Context mContext = v.getContext();
		// The cast relies on the clicked view having been created with this activity as its
		// context, as getView does.
		AddAccount activity = (AddAccount) mContext;

		// apply animation when an item is clicked
		Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(),
				android.R.anim.fade_in);
		// A 10 ms fade gives brief feedback before the popup is dismissed.
		fadeInAnimation.setDuration(10);
		v.startAnimation(fadeInAnimation);

		// dismis the pop up
		activity.popupWindowMenu.dismiss();

		// the tag holds the string resource id of the selected item
		String selectedItemTag = ((TextView) v).getTag().toString();

		// Recovers the R.string id stored by onCreate, so the branches below can match it against
		// the known actions.
		int i = Integer.parseInt(selectedItemTag);

		// Same count check, confirmation dialog and delete-then-refresh steps as the options-menu
		// delete case.
		if (i == R.string.menu_delete) {

			Cursor cursor = managedQuery(getIntent().getData(),
					AccountsList.PROJECTION, null, null,
					Account.DEFAULT_SORT_ORDER);

			if (cursor.getCount() == 1) {
				Toast.makeText(getBaseContext(),
						R.string.delete_error_only_one_account,
						Toast.LENGTH_SHORT).show();
				return;
			}

			final Dialog dialog = new Dialog(AddAccount.this,
					R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(true);

			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView tvmessagedialogText = (TextView) dialog
					.findViewById(R.id.tvmessagedialogtext);
			title.setText(R.string.confirm);
			tvmessagedialogText.setText(R.string.delete_account_alert);
			Button dialogYesButton = (Button) dialog
					.findViewById(R.id.bmessageDialogYes);
			Button dialogNoButton = (Button) dialog
					.findViewById(R.id.bmessageDialogNo);

			dialogYesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri uri = ContentUris.withAppendedId(getIntent().getData(),
							Id);

					getContentResolver().delete(uri, null, null);
					updateWidget();
					dialog.dismiss();
					finish();
				}

			});
			dialogNoButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		} else if (i == R.string.menu_view_trans) {
			// The account name from the form is sent along with the id, presumably for display in
			// ViewTransaction.
			Intent vIntent = new Intent(getBaseContext(), ViewTransaction.class);
			vIntent.putExtra(Account.ACCOUNT_NAME, accountName.getText()
					.toString());
			vIntent.putExtra(Payment.ACCOUNT_ID, Id + "");
			startActivity(vIntent);
		} else if (i == R.string.add_revenue) {
			// Same intent as the options-menu revenue action, marked Utils.CREDIT; the expenditure
			// branch below uses Utils.DEBIT.
			Intent revenueIntent = new Intent(getBaseContext(), AddPayment.class);
			revenueIntent.putExtra(Payment.ACCOUNT_ID, Id + "");
			revenueIntent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT + "");
			startActivity(revenueIntent);
		} else if (i == R.string.add_expenditure) {
			Intent expenditureIntent = new Intent(getBaseContext(), AddPayment.class);
			expenditureIntent.putExtra(Payment.ACCOUNT_ID, Id + "");
			expenditureIntent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "");
			startActivity(expenditureIntent);
		}

	}

}
