/*
 * Each test opens Preferences from the main screen, changes a setting through the dialogs a user
 * sees, and checks where that setting shows up. The places checked are the amounts on the main
 * screen, the headers of the revenue list, the reminder alarm, and the intents started for
 * sharing, rating and feedback. choose drives list preferences, home returns through the screen's
 * home button, and revenueGroups reads a list's group headers. Payments are stored with
 * addPayment, which leaves the date to the provider.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.addPayment;
import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.gridItem;
import static com.dranerel.android.moneytracker.ScreenSteps.idle;
import static com.dranerel.android.moneytracker.ScreenSteps.openPreferencesFromMore;
import static com.dranerel.android.moneytracker.ScreenSteps.tapPreference;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.reminder.AlarmScheduler;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Preferences screen's own jobs, reached from the main screen as a user does. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/** Taps a list preference and picks one of its entries in the dialog it opens. */
	private static void choose(Preferences screen, int keyId, String entry) {
		// The entries are looked up in the preference's own array, so the index clicked matches
		// the dialog's row.
		tapPreference(screen, keyId);
		CharSequence[] entries = ((android.preference.ListPreference) screen.findPreference(screen.getString(keyId)))
				.getEntries();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].toString().equals(entry)) {
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
				// Idling lets what the pick triggers run before the caller reads the summary or
				// opens other screens.
				idle();
				return;
			}
		}
		// A label missing from the entries fails the test instead of leaving the old value in
		// place.
		throw new AssertionError("no entry " + entry);
	}

	private static MainActivity home(Preferences screen) {
		// The home button finishes Preferences and starts MainActivity, which follow builds so
		// that it reads the new settings.
		screen.findViewById(R.id.home).performClick();
		assertTrue(screen.isFinishing());
		return follow(screen, MainActivity.class);
	}

	@Test
	public void currencyAndItsFormatShowInTheAmounts() {
		addPayment(Utils.CREDIT, "120", "Employer");
		Preferences preferences = openPreferencesFromMore();
		choose(preferences, R.string.preference_currency, "Euro [EUR]");
		choose(preferences, R.string.preference_currency_format, "100$");
		// The summary joins the entry label, two spaces and the symbol. With the "100$" format,
		// 120 shows as "120€" on the main screen.
		assertEquals("Euro [EUR]  €",
				preferences.findPreference(preferences.getString(R.string.preference_currency)).getSummary().toString());

		MainActivity main = home(preferences);
		assertEquals("120€", text(main, R.id.revenue_amount));
		assertEquals("0€", text(main, R.id.expenditure_amount));
		assertEquals("120€", text(main, R.id.balance_amount));
	}

	@Test
	public void dateFormatAndGroupByShapeThePaymentList() {
		addPayment(Utils.CREDIT, "120", "Employer");
		Preferences preferences = openPreferencesFromMore();
		// The "yyyy/m/d" format leaves month and day unpadded, and getMonth counts from 0, hence
		// the plus 1.
		choose(preferences, R.string.preference_date_format, "yyyy/m/d");
		MainActivity main = home(preferences);
		DateSerializer today = new DateSerializer();
		// The single revenue payment, dated today by the provider, makes a single group headed by
		// its date.
		assertEquals(today.getYear() + "/" + (today.getMonth() + 1) + "/" + today.getDay(), revenueGroups(main));

		preferences = openPreferencesFromMore();
		choose(preferences, R.string.preference_group_by, "Contact");
		// Once grouped by contact, the one header is the payment's contact.
		assertEquals("Employer", revenueGroups(home(preferences)));
	}

	/** Opens Revenue from the main screen's grid and lists its group headers. */
	private static String revenueGroups(MainActivity main) {
		// Cell 0 of the home grid opens Revenue.
		gridItem(main, 0);
		PaymentsList list = follow(main, PaymentsList.class);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder groups = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// Group views are built from the adapter with no view to reuse, so headers are read
			// without laying the list out.
			TextView title = adapter.getGroupView(i, false, null, list.getExpandableListView())
					.findViewById(R.id.item_title);
			// Headers are joined with "|", so two groups would read "A|B".
			groups.append(groups.length() > 0 ? "|" : "").append(title.getText());
		}
		return groups.toString();
	}

	@Test
	public void reminderTimeFromTheMenuReArmsTheAlarm() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Here Preferences is reached from the options menu rather than from "More".
		shadowOf(main).clickMenuItem(R.id.menu_preferences);
		Preferences preferences = follow(main, Preferences.class);
		tapPreference(preferences, R.string.preference_remind_time);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time is set as 21:30, and the summary shows it in 12-hour form.
		picker.updateTime(21, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("9:30 PM",
				preferences.findPreference(preferences.getString(R.string.preference_remind_time)).getSummary());

		// Preferences starts AlarmScheduler, and building it arms the alarm. The shadow alarm
		// manager then holds it at 21:30, repeating daily.
		follow(preferences, AlarmScheduler.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void tellAFriendRateAndFeedbackHandOverTheirIntents() {
		Preferences preferences = openPreferencesFromMore();
		// The store page is built from the package name: the tell-a-friend text ends with it, and
		// rate opens it.
		String store = "https://play.google.com/store/apps/details?id=" + preferences.getPackageName();

		tapPreference(preferences, R.string.preference_tell_a_friend);
		Intent share = shadowOf(preferences).getNextStartedActivity();
		// Sharing goes through a chooser that wraps a plain-text send.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent message = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, message.getAction());
		assertEquals("text/plain", message.getType());
		assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));

		tapPreference(preferences, R.string.preference_rate);
		Intent rate = shadowOf(preferences).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(store, rate.getDataString());

		tapPreference(preferences, R.string.preference_feedback);
		// Feedback is also wrapped in a chooser; the inner mail intent lists the app's address
		// resource as its first recipient.
		Intent mail = shadowOf(preferences).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals(preferences.getString(R.string.email_addr), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		tapPreference(preferences, R.string.preference_about);
		// About is disabled, so tapping it starts nothing.
		assertFalse(preferences.findPreference(preferences.getString(R.string.preference_about)).isEnabled());
		assertNull(shadowOf(preferences).getNextStartedActivity());
	}
}
