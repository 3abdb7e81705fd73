/*
 * Two tests walk CategoryList and AddCategory through the ScreenSteps helpers: adding, editing and
 * deleting categories, plus the form's checks and its type-dependent menus. The first test deletes
 * categories straight through the content resolver until one is left, then checks that both the
 * list's context menu and the edit screen's popup refuse to delete it. The second checks that a
 * revenue category offers only the revenue entries, that a global one offers both, and that
 * deleting a category leaves its payments in UncategorizedList. popupTitles opens the edit
 * screen's overflow popup and reduces it to a semicolon-separated string for comparison.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Spinner;

import com.dranerel.android.moneytracker.add.AddCategory;
import com.dranerel.android.moneytracker.add.AddPayment;
import com.dranerel.android.moneytracker.db.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	@Test
	public void categoriesAreListedAddedEditedAndDeletedButNotTheLast() {
		CategoryList list = start(CategoryList.class, new Intent());
		ListView rows = list.getListView();
		// The fresh database gives the list twelve rows before anything is added.
		assertEquals(12, rows.getAdapter().getCount());

		click(list, R.id.add_to_list);
		AddCategory add = follow(list, AddCategory.class);
		type(add, R.id.category_name, "Books");
		type(add, R.id.category_description, "Paper ones");
		((Spinner) add.findViewById(R.id.category_type)).setSelection(1);
		click(add, R.id.save);
		assertEquals(list.getString(R.string.category_added), ShadowToast.getTextOfLatestToast());
		String where = Category.CATERGORY_NAME + " = 'Books'";
		assertEquals(String.valueOf(Utils.CATEGORY_TYPE_EXPENDITURE), dbString(Category.CONTENT_URI, where, Category.CATERGORY_TYPE));

		// Tapping a row opens the edit form with that category loaded; the description field
		// proves it was read from the database.
		tapRow(rows, rowWithText(rows, "Books"));
		AddCategory edit = follow(list, AddCategory.class);
		assertEquals("Paper ones", text(edit, R.id.category_description));
		type(edit, R.id.category_name, "Comics");
		click(edit, R.id.save);
		assertEquals(list.getString(R.string.category_updated), ShadowToast.getTextOfLatestToast());
		assertEquals(1, dbCount(Category.CONTENT_URI, Category.CATERGORY_NAME + " = 'Comics'"));

		// An expenditure category offers only add expenditure; it comes prefilled.
		tapRow(rows, rowWithText(rows, "Comics"));
		edit = follow(list, AddCategory.class);
		// The account_transfer view opens the edit screen's overflow popup, whose entries depend
		// on the category's type.
		click(edit, R.id.account_transfer);
		popupPick(edit.getString(R.string.add_expenditure));
		AddPayment pay = follow(edit, AddPayment.class);
		assertEquals("Comics", text(pay, R.id.category_name));
		click(edit, R.id.account_transfer);
		popupPick(edit.getString(R.string.menu_view_trans));
		ViewTransaction trans = follow(edit, ViewTransaction.class);
		assertEquals("Comics " + list.getString(R.string.trans), text(trans, R.id.title));

		contextMenu(rows, rowWithText(rows, "Comics"), R.id.context_view_trans);
		trans = follow(list, ViewTransaction.class);
		assertEquals("Comics " + list.getString(R.string.trans), text(trans, R.id.title));
		contextMenu(rows, rowWithText(rows, "Comics"), R.id.context_delete);
		assertEquals(0, dbCount(Category.CONTENT_URI, Category.CATERGORY_NAME + " = 'Comics'"));

		// Down to one category: deleting it is refused, from the list and from its edit screen.
		Cursor all = dbQuery(Category.CONTENT_URI, null);
		all.moveToFirst();
		long keep = all.getLong(all.getColumnIndex("_id"));
		while (all.moveToNext()) {
			app().getContentResolver().delete(
					ContentUris.withAppendedId(Category.CONTENT_URI, all.getLong(all.getColumnIndex("_id"))), null, null);
		}
		all.close();
		idle();
		assertEquals(1, rows.getAdapter().getCount());
		// The refusal shows as a toast from both entry points and leaves the row in the database.
		contextMenu(rows, 0, R.id.context_delete);
		assertEquals(list.getString(R.string.delete_error_only_one_category), ShadowToast.getTextOfLatestToast());
		tapRow(rows, 0);
		edit = follow(list, AddCategory.class);
		click(edit, R.id.account_transfer);
		popupPick(edit.getString(R.string.menu_delete));
		assertEquals(list.getString(R.string.delete_error_only_one_category), ShadowToast.getTextOfLatestToast());
		// When the delete is refused, the edit screen stays open; a permitted delete finishes it,
		// as at the end of the next test.
		assertFalse(edit.isFinishing());
		assertEquals(1, dbCount(Category.CONTENT_URI, "_id = " + keep));
		assertTrue(rows.getAdapter().getCount() == 1);
	}

	/** Titles of the items the edit screen's overflow popup offers. */
	static String popupTitles(AddCategory edit) {
		// Each popup entry's text is appended with a trailing semicolon, for example "A;B;C;". The
		// popup is dismissed afterwards so the screen is left as it was found.
		click(edit, R.id.account_transfer);
		ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			titles.append(((TextView) items.getAdapter().getView(i, null, items)).getText()).append(';');
		}
		shadowOf(app()).getLatestPopupWindow().dismiss();
		return titles.toString();
	}

	@Test
	public void theCategoryFormRefusesBadNamesItsTypeSetsTheMenusAndDeletingUncategorizes() {
		AddCategory add = start(AddCategory.class, new Intent());
		click(add, R.id.save);
		assertEquals(add.getString(R.string.category_name_empty), ShadowToast.getTextOfLatestToast());
		// "food" is refused as already existing, so the name check ignores case against the seeded
		// Food category.
		type(add, R.id.category_name, "food");
		click(add, R.id.save);
		assertEquals(add.getString(R.string.category_name_exists), ShadowToast.getTextOfLatestToast());
		type(add, R.id.category_name, "Tips");
		((Spinner) add.findViewById(R.id.category_type)).setSelection(0);
		click(add, R.id.save);
		long tips = categoryId("Tips");
		assertEquals(String.valueOf(Utils.CATEGORY_TYPE_REVENUE), dbString(Category.CONTENT_URI, tips, Category.CATERGORY_TYPE));

		String revenue = add.getString(R.string.add_revenue);
		String expenditure = add.getString(R.string.add_expenditure);
		AddCategory edit = start(AddCategory.class, new Intent().putExtra("_id", tips + ""));
		assertEquals(0, ((Spinner) edit.findViewById(R.id.category_type)).getSelectedItemPosition());
		// A revenue category's popup offers add revenue, view transactions and delete, but no add
		// expenditure.
		assertEquals(revenue + ";" + add.getString(R.string.menu_view_trans) + ";" + add.getString(R.string.menu_delete) + ";",
				popupTitles(edit));
		// A PopupMenu's empty Menu is handed to onPrepareOptionsMenu directly, so the test can
		// read which items the activity adds and makes visible.
		Menu options = new PopupMenu(edit, null).getMenu();
		edit.onPrepareOptionsMenu(options);
		assertTrue(options.findItem(R.id.menu_addrevenue).isVisible());
		assertFalse(options.findItem(R.id.menu_addexpenditure).isVisible());
		shadowOf(edit).clickMenuItem(R.id.menu_addrevenue);
		Intent pay = shadowOf(edit).getNextStartedActivity();
		// The payment type travels as a string extra, and the started AddPayment comes prefilled
		// with the category.
		assertEquals(Utils.CREDIT + "", pay.getStringExtra(Utils.PAYMENT_TYPE_KEY));
		assertEquals("Tips", text(start(AddPayment.class, pay), R.id.category_name));

		// A global category offers both; an unsaved one offers nothing.
		long food = categoryId("Food");
		edit = start(AddCategory.class, new Intent().putExtra("_id", food + ""));
		assertTrue(popupTitles(edit).startsWith(revenue + ";" + expenditure + ";"));
		// The unsaved add form prepares no options at all.
		options = new PopupMenu(add, null).getMenu();
		add.onPrepareOptionsMenu(options);
		assertEquals(0, options.size());

		// Deleting a category leaves its payments uncategorized.
		payment(personalAccount(), Utils.DEBIT, "7", food, 0, "Bob", ViewTransactionTest.MARCH_1, "");
		click(edit, R.id.account_transfer);
		popupPick(add.getString(R.string.menu_delete));
		// The permitted delete finishes the edit screen, and the Food payment made just before now
		// appears as one group in the uncategorized list.
		assertTrue(edit.isFinishing());
		UncategorizedList uncategorized = start(UncategorizedList.class, new Intent());
		assertEquals(1, uncategorized.getExpandableListView().getExpandableListAdapter().getGroupCount());
	}
}
