package com.dranerel.android.moneytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranerel.android.moneytracker.db.Payment;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What a user does on the way to and in the Preferences screen, shared by the tests of its jobs. */
final class SettingsSteps {

	private SettingsSteps() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Main screen, "More", then "Preferences" in the drop-down list: the Preferences screen. */
	static Preferences openPreferencesFromMore() {
		return preferencesFromMore().get();
	}

	static ActivityController<Preferences> preferencesFromMore() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			if (row.getText().toString().equals(main.getString(R.string.menu_preferences))) {
				list.performItemClick(row, i, i);
				return follow(main, Preferences.class);
			}
		}
		throw new AssertionError("no Preferences entry in the More list");
	}

	/** The next screen an activity started, checked to be of the given class and created. */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		return follow(from, type).get();
	}

	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Taps the row of the preference with the given key in the settings list. */
	static Preference tap(PreferenceActivity screen, int keyId) {
		Preference preference = screen.findPreference(screen.getString(keyId));
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return preference;
			}
		}
		throw new AssertionError("no row for " + screen.getString(keyId));
	}

	static void addPayment(int type, String amount, String contact) {
		ContentValues values = new ContentValues();
		values.put(Payment.TYPE, type);
		values.put(Payment.ACCOUNT_ID, 1);
		values.put(Payment.AMOUNT, amount);
		values.put(Payment.CONTACT_NAME, contact);
		app().getContentResolver().insert(Payment.CONTENT_URI, values);
	}

	/** Runs the main looper until the condition holds, as background work reports back to it. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
