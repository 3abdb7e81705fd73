/*
 * Launches the app as a launcher would and prints the visible texts of its first screen. It checks
 * that the screen shows eight grid items, including revenue, and stays open. A second test first
 * leaves a version 1 database with a one-table schema under the app's database name, then repeats
 * the launch against it.
 */
package com.dranerel.android.moneytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.db.DBExportImport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher activity, found from the manifest through the launcher intent and
 * created on a fresh database as a launcher does. It prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void launcherStartsTheMainScreen() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		// Exactly one launcher activity must be declared for the package.
		assertEquals(1, found.size());
		// The explicit class name and the reflected class both come from the resolved entry, so
		// the test follows whatever the manifest declares.
		launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

		Activity main = Robolectric.buildActivity(type, launch).setup().get();

		StringBuilder shown = new StringBuilder();
		print(main.getWindow().getDecorView(), shown);
		System.out.println("Main screen of " + main.getString(R.string.app_name) + ":\n" + shown);
		GridView grid = main.findViewById(R.id.gridview);
		assertEquals(8, grid.getAdapter().getCount());
		assertTrue(shown.toString().contains(main.getString(R.string.revenue)));
		assertFalse(main.isFinishing());
	}

	@Test
	public void startsOnADatabaseOfAnOlderVersion() throws Exception {
		// Writes straight through SQLiteDatabase, so the app finds an existing database at version
		// 1 instead of creating one.
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase(DBExportImport.DATABASE_NAME, 0, null);
		old.execSQL("create table accounts(_id INTEGER PRIMARY KEY, account_name TEXT)");
		old.setVersion(1);
		old.close();
		launcherStartsTheMainScreen();
	}

	/**
	 * Walks the view tree depth first, appending each visible TextView's non-empty text on its own
	 * indented line. A view that is not visible is skipped along with its whole subtree.
	 */
	private static void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), out);
			}
		}
	}
}
