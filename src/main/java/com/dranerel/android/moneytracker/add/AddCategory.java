/*
 * An Android screen that either creates a category or edits an existing one through the content
 * provider at the intent's data URI. onCreate builds the form, and if an "_id" extra matches a row
 * it loads that row into the form, sets is_update, Id and type, and builds an overflow popup. The
 * save button then goes to updateCategory or saveCategory. Both check that the trimmed name is
 * non-empty and not already used (ignoring case) before writing and finishing. The popup's
 * onItemClick and the options menu's onOptionsItemSelected both use is_update, Id and type to add
 * a revenue or expenditure payment, view transactions, or delete the category, and delete is
 * refused when only one category exists.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.CategoryList;
import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.NotesList;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.ViewTransaction;
import com.dranerel.android.moneytracker.db.Category;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickListener so the popup's ListView can send its clicks straight to this
 * activity.
 */
public class AddCategory extends Activity implements AdapterView.OnItemClickListener {

	EditText categoryName;
	EditText categoryDescription;
	Spinner categoryType;
	Button save;
	Button cancel;
    /**
     * True only when onCreate found a row for the "_id" extra; it picks update over insert and
     * decides whether the popup and options menu offer anything.
     */
    boolean is_update = false;
    /**
     * Row id of the category being edited, 0 while creating; it is appended to the data URI and
     * passed to other screens as a string extra.
     */
    long Id= 0;
    private Resources resources;
    /**
     * Stored type of the loaded category, set only in edit mode, and used to choose which
     * add-payment actions are offered.
     */
    int type;
    TextView title;
    /**
     * Popup entries, each in the form "label::resourceId" and split apart again by menuAdapter and
     * onItemClick.
     */
    String[] popUpContents;
    PopupWindow popupWindowMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_category);
		
		Intent intent = getIntent();
		// Giving the intent a default URI means every later managedQuery and
		// ContentUris.withAppendedId call has a base URI to work from.
		if (intent.getData() == null) {
			intent.setData(Category.CONTENT_URI);
		}
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.category);

		resources = getResources();
		categoryName = (EditText) findViewById(R.id.category_name);
		categoryDescription = (EditText) findViewById(R.id.category_description);
		categoryType = (Spinner) findViewById(R.id.category_type);
		// The order matters: positions 0, 1 and 2 are revenue, expenditure and global, which the
		// selection code below and the label comparisons in save and update depend on.
		ArrayList<String> categoryTypeArray = new ArrayList<String>();
		categoryTypeArray.add(resources.getString(R.string.revenue));
		categoryTypeArray.add(resources.getString(R.string.expenditure));
		categoryTypeArray.add(resources.getString(R.string.global));
		ArrayAdapter<String> categoryTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryTypeArray);
		categoryTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categoryType.setAdapter(categoryTypeAdapter);
		// A new category starts as global.
		categoryType.setSelection(2);
		
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		
		
		// The id arrives as a String extra; if no row matches it, the screen silently stays in
		// create mode.
		if (intent.hasExtra("_id")) {
			String ID = getIntent().getStringExtra("_id");
			String[] PROJ = new String[] { "_id",
					Category.CATERGORY_NAME, Category.CATERGORY_TYPE,
					Category.CATERGORY_DESCRIPTION };
			String where = "_id" + " = ?";
			Cursor cursor = managedQuery(getIntent().getData(), PROJ, where,
					new String[] { ID }, Category.DEFAULT_SORT_ORDER);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				is_update = true;
				// there is only one category corresponding to an ID
				categoryName.setText(cursor.getString(cursor
						.getColumnIndex(Category.CATERGORY_NAME)));
				categoryDescription.setText(cursor.getString(cursor
						.getColumnIndex(Category.CATERGORY_DESCRIPTION)));
				type = cursor
						.getInt(cursor.getColumnIndex(Category.CATERGORY_TYPE));
				// Maps the stored type to a spinner position; any value other than revenue or
				// expenditure shows as global (position 2).
				if (type == Utils.CATEGORY_TYPE_REVENUE) {
					categoryType.setSelection(0);
				} else if (type == Utils.CATEGORY_TYPE_EXPENDITURE) {
					categoryType.setSelection(1);
				} else {
					categoryType.setSelection(2);
				}
				Id = cursor.getLong(cursor.getColumnIndex("_id"));
				save.setText(resources.getString(R.string.update));
			}
		}

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The same button inserts or updates, depending on whether a row was loaded.
				if (is_update) {
					updateCategory();
				} else {
					saveCategory();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView homeIcon = (TextView) findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getBaseContext(),
						MainActivity.class);
				// These flags clear the back stack so MainActivity starts as the only activity of
				// a new task, and finish() also closes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
		// The popup is built only in edit mode, because every action in it needs an existing Id.
		if (is_update) {
			List<String> menuList = new ArrayList<String>();
			// Each entry joins the visible label and the resource id number with "::". A revenue
			// category gets only add-revenue, an expenditure category only add-expenditure, and a
			// global one gets both, before view and delete.
			if (type == Utils.CATEGORY_TYPE_REVENUE) {
				menuList.add(getString(R.string.add_revenue)+ "::" + R.string.add_revenue);
			} else if (type == Utils.CATEGORY_TYPE_EXPENDITURE) {
				menuList.add(getString(R.string.add_expenditure) + "::" + R.string.add_expenditure);
			} else {
				menuList.add(getString(R.string.add_revenue)+ "::" + R.string.add_revenue);
				menuList.add(getString(R.string.add_expenditure) + "::" + R.string.add_expenditure);
			}
			menuList.add(getString(R.string.menu_view_trans)+ "::" + R.string.menu_view_trans);
			menuList.add(getString(R.string.menu_delete)+ "::" + R.string.menu_delete);
			
			popUpContents = new String[menuList.size()];

			menuList.toArray(popUpContents);
			// This must run after popUpContents is filled, because popupWindowMenu hands that
			// array to the adapter.
			popupWindowMenu = popupWindowMenu();
			// The account_transfer view is reused as an overflow button, shown with the overflow
			// icon.
			TextView moreButton = (TextView) findViewById(R.id.account_transfer);
			moreButton.setBackgroundResource(R.drawable.ic_action_overflow);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						// we need to show the popup menu here
						popupWindowMenu.showAsDropDown(arg0, -1, 0);

					}
					});
		}
	}
	

	/**
	 * Inflates the menu and adds alternative-intent entries, then clears everything in create
	 * mode. In edit mode it hides the add action that does not fit the type, and a global category
	 * keeps both.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		menu.clear();
		inflater.inflate(R.menu.type_options_menu, menu);
		// addIntentOptions adds an item for each activity that offers CATEGORY_ALTERNATIVE actions
		// on this data URI, with NotesList named as the caller.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, NotesList.class), null, intent, 0, null);
		if (!is_update) {
			menu.clear();
		} else {
			if (type == Utils.CATEGORY_TYPE_REVENUE) {
				MenuItem expenditureMenu = menu.findItem(R.id.menu_addexpenditure);
				expenditureMenu.setEnabled(false);
				expenditureMenu.setVisible(false);
			} else if (type == Utils.CATEGORY_TYPE_EXPENDITURE) {
				MenuItem revenueMenu = menu.findItem(R.id.menu_addrevenue);
				revenueMenu.setEnabled(false);
				revenueMenu.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Runs the same actions as onItemClick for options-menu items and returns whether the item was
	 * handled, otherwise deferring to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Built up front, but only the delete case uses it.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);
		switch (item.getItemId()) {

			case R.id.menu_addrevenue:
				Intent revenueIntent = new Intent(getBaseContext(),
							AddPayment.class);
					// Id goes as a String, so 7 becomes "7", and the payment type is passed as the
					// string form of Utils.CREDIT.
					revenueIntent.putExtra(Payment.CATERGORY_ID, Id + "");
					revenueIntent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT + "");
					startActivity(revenueIntent);
					handled = true;
				break;
		
			case R.id.menu_addexpenditure:
				Intent expenditureIntent = new Intent(getBaseContext(),
							AddPayment.class);
					expenditureIntent.putExtra(Payment.CATERGORY_ID, Id + "");
					expenditureIntent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.DEBIT + "");
					startActivity(expenditureIntent);
				handled = true;
				break;
		
			case R.id.menu_view_trans:
				Intent vIntent = new Intent(getBaseContext(),
							ViewTransaction.class);
					vIntent.putExtra(Category.CATERGORY_NAME,
							categoryName.getText().toString());
					vIntent.putExtra(Payment.CATERGORY_ID, Id + "");
					startActivity(vIntent);
				handled = true;
				break;
		
			case R.id.menu_delete:
				// Counts every category row; when the count is exactly 1 the delete is refused
				// with a toast, so the last remaining category cannot be deleted.
				Cursor cursor = managedQuery(getIntent().getData(),
							CategoryList.PROJECTION, null, null,
							Category.DEFAULT_SORT_ORDER);
					if (cursor.getCount() == 1) {
						Toast.makeText(getBaseContext(),
								R.string.delete_error_only_one_category,
								Toast.LENGTH_SHORT).show();
						handled = true;
						// This break leaves the whole switch, so the delete below is skipped.
						break;
					}
					getContentResolver().delete(uri, null, null);
					finish();
				handled = true;
				break;
		
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	/**
	 * Inserts a new category after two checks: the trimmed name must be non-empty, and no row may
	 * have the same name ignoring case. For example, "Food" is rejected when "food" already
	 * exists.
	 */
	public void saveCategory() {
		String name = categoryName.getText().toString().trim();
		if (name.length() == 0) {
			// add toast that the category name is empty
			Toast.makeText(getBaseContext(), R.string.category_name_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			// COLLATE NOCASE makes the bound name match regardless of letter case.
			String where = Category.CATERGORY_NAME + " = ? COLLATE NOCASE";
			Cursor cursor = managedQuery(getIntent().getData(),
					new String[] { "_id" }, where, new String[] { name },
					Category.DEFAULT_SORT_ORDER);
			if (cursor.getCount() > 0) {
				// Toast Category already Exists!
				Toast.makeText(getBaseContext(),
						R.string.category_name_exists,
						Toast.LENGTH_SHORT).show();
			} else {
				DateSerializer today = new DateSerializer();
				ContentValues values = new ContentValues();
				values.put(Category.CATERGORY_NAME, name);
				values.put(Category.CATERGORY_DESCRIPTION, categoryDescription
						.getText().toString());
				// Turns the selected label back into a type constant by string comparison;
				// anything that is not the revenue or expenditure label is stored as global.
				String type = categoryType.getSelectedItem().toString();
				if (type.equals(resources.getString(R.string.revenue))) {
					values.put(Category.CATERGORY_TYPE,
							Utils.CATEGORY_TYPE_REVENUE);
				} else if (type.equals(resources
						.getString(R.string.expenditure))) {
					values.put(Category.CATERGORY_TYPE,
							Utils.CATEGORY_TYPE_EXPENDITURE);
				} else {
					values.put(Category.CATERGORY_TYPE,
							Utils.CATEGORY_TYPE_GLOBAL);
				}
				// The creation date from DateSerializer is written only here, on insert.
				values.put(Category.CREATED_DATE, today.getSerializedDate());
				getContentResolver().insert(Category.CONTENT_URI, values);
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.category_added),
						Toast.LENGTH_SHORT).show();

				finish();
			}
		}
	}

	/**
	 * Updates the loaded row with the same checks as saveCategory, except that its own row is left
	 * out of the duplicate search. So renaming "Food" to "FOOD" on the same category passes.
	 */
	public void updateCategory() {
		String name = categoryName.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.category_name_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			// Id is a long and is concatenated into the clause, while the name stays a bound
			// parameter.
			String where = Category.CATERGORY_NAME + " = ? COLLATE NOCASE AND "
					+ "_id" + " != " + Id;
			Cursor cursor = managedQuery(getIntent().getData(),
					new String[] { "_id" }, where, new String[] { name },
					Category.DEFAULT_SORT_ORDER);
			if (cursor.getCount() > 0) {
				// Toast Category already Exists!
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.category_name_exists),
						Toast.LENGTH_SHORT).show();
			} else {
				ContentValues values = new ContentValues();
				values.put(Category.CATERGORY_NAME, name);
				values.put(Category.CATERGORY_DESCRIPTION, categoryDescription
						.getText().toString());
				String type = categoryType.getSelectedItem().toString();
				if (type.equals(resources.getString(R.string.revenue))) {
					values.put(Category.CATERGORY_TYPE,
							Utils.CATEGORY_TYPE_REVENUE);
				} else if (type.equals(resources
						.getString(R.string.expenditure))) {
					values.put(Category.CATERGORY_TYPE,
							Utils.CATEGORY_TYPE_EXPENDITURE);
				} else {
					values.put(Category.CATERGORY_TYPE,
							Utils.CATEGORY_TYPE_GLOBAL);
				}
				// The created-date column is left out, so the category keeps its original date.

				Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);
				// The update targets only the row whose id is appended to the data URI.
				getContentResolver().update(uri, values, null, null);
				Toast.makeText(getBaseContext(),
						resources.getString(R.string.category_updated),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Builds a focusable popup whose ListView uses menuAdapter over popUpContents and sends clicks
	 * to onItemClick. popUpContents must already be set when this is called.
	 */
	public PopupWindow popupWindowMenu() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listViewMenu = new ListView(this);

		// set our adapter and pass our pop up window contents
		listViewMenu.setAdapter(menuAdapter(popUpContents));

		// set the item click listener
		listViewMenu.setScrollingCacheEnabled(false);
		listViewMenu.setOnItemClickListener(this);
		popupWindow.setFocusable(true);
		// The width comes from Utils.GetPixelsFromDips(190, ...), and the height wraps the list.
		popupWindow.setWidth(Utils.GetPixelsFromDips(190, getResources()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(listViewMenu);

		// return our popup window
		return popupWindow;
	}

	/**
	 * Returns an adapter that creates a new white TextView for each row without reusing
	 * convertView. It shows the text before "::" and stores the number after it as the view's tag.
	 */
	private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menuArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// setting the ID and text for every item in the list
				String[] itemArr = getItem(position).split("::");
				String text = itemArr[0];
				String id = itemArr[1];
				// visual settings for the list item
				TextView listItem = new TextView(AddCategory.this);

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

	/**
	 * Fades the tapped row, closes the popup, reads the resource id from the row's tag, and runs
	 * the matching action.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Context mContext = v.getContext();
		// The cast holds because menuAdapter creates every row with AddCategory.this as its
		// context.
		AddCategory activity = ((AddCategory) mContext);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(v.getContext(),
				android.R.anim.fade_in);
		fadeInAnimation.setDuration(10);
		v.startAnimation(fadeInAnimation);
		activity.popupWindowMenu.dismiss();

		// get the tag so we know which item was selected
		String selectedItemTag = ((TextView) v).getTag().toString();

		// convert the string to a int
		int i = Integer.parseInt(selectedItemTag);
		// The tag holds R.string id numbers, so the actions are matched against those ids. Delete
		// uses the same last-category check as the options menu, and its early return keeps the
		// screen open.
		if (i == R.string.menu_delete) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);
			Cursor cursor = managedQuery(getIntent().getData(),
					CategoryList.PROJECTION, null, null,
					Category.DEFAULT_SORT_ORDER);
			if (cursor.getCount() == 1) {
				Toast.makeText(getBaseContext(),
						R.string.delete_error_only_one_category,
						Toast.LENGTH_SHORT).show();
				return;
			}
			getContentResolver().delete(uri, null, null);
			finish();
		} else if (i == R.string.menu_view_trans) {
			Intent vIntent = new Intent(getBaseContext(), ViewTransaction.class);
			vIntent.putExtra(Category.CATERGORY_NAME, categoryName.getText().toString());
			vIntent.putExtra(Payment.CATERGORY_ID, Id + "");
			startActivity(vIntent);
		} else if (i == R.string.add_revenue) {
			Intent revenueIntent = new Intent(getBaseContext(),
					AddPayment.class);
			revenueIntent.putExtra(Payment.CATERGORY_ID, Id + "");
			revenueIntent.putExtra(Utils.PAYMENT_TYPE_KEY, Utils.CREDIT + "");
			startActivity(revenueIntent);
		} else if (i == R.string.add_expenditure) {
			Intent expenditureIntent = new Intent(getBaseContext(),
					AddPayment.class);
			expenditureIntent.putExtra(Payment.CATERGORY_ID, Id + "");
			expenditureIntent.putExtra(Utils.PAYMENT_TYPE_KEY,
					Utils.DEBIT + "");
			startActivity(expenditureIntent);
        }
	}

}
