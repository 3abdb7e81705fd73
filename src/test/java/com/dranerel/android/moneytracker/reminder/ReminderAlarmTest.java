/*
 * Each test seeds reminders or preference values, runs the component that arms or consumes the
 * alarm, and then inspects ShadowAlarmManager's schedule, the intents recorded as started, and
 * rows read back through the content provider. dailyAlarmAt is the shared check for the armed
 * alarm, and assertDates compares the two stored dates of one reminder. Robolectric only records
 * an intent that starts an activity, so each test builds the started activity itself from that
 * intent before it checks what that activity does. ScheduledActivity handles the due reminders
 * while it is set up, so the row checks follow setup().
 */
package com.dranerel.android.moneytracker.reminder;

import static com.dranerel.android.moneytracker.ScreenSteps.categoryId;
import static com.dranerel.android.moneytracker.ScreenSteps.contact;
import static com.dranerel.android.moneytracker.ScreenSteps.dbCount;
import static com.dranerel.android.moneytracker.ScreenSteps.dbRow;
import static com.dranerel.android.moneytracker.ScreenSteps.idle;
import static com.dranerel.android.moneytracker.ScreenSteps.midnight;
import static com.dranerel.android.moneytracker.ScreenSteps.reminder;
import static com.dranerel.android.moneytracker.ScreenSteps.rowWithText;
import static com.dranerel.android.moneytracker.ScreenSteps.tapRow;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.ReminderList;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.db.Reminder;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The daily reminder alarm: armed by the main screen, the reminder time in Preferences and a
 * reboot; fired by AlarmManager into AlarmReceiver, which opens ScheduledActivity to act on the
 * reminders due today.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

	/**
	 * The Robolectric application supplies the alarm service, the preferences, the broadcasts and
	 * the record of started activities for every test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The one daily alarm that is armed, checked to fire at hour:minute. */
	private ShadowAlarmManager.ScheduledAlarm dailyAlarmAt(int hour, int minute) {
		// Exactly one alarm must be pending, so a second alarm, such as one left at an earlier
		// time, fails here.
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// The trigger must lie in the future: if the test runs at 11:00, a 10:00 alarm passes only
		// when it is set for 10:00 the next day.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
		// Hour and minute are read in the default time zone, the same one the alarm time is
		// expected in.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
		return alarm;
	}

	@Test
	public void alarmArmedByTheMainScreenAddsTheDuePaymentMovesTheReminderAndOffersView() throws Exception {
		contact("Power Co");
		long rent = categoryId("Rent");
		long today = midnight(0);
		// The same midnight(0) value serves as both the payment and the reminder date, so this
		// reminder is due on the day the test runs.
		long id = reminder(1, rent, "Power Co", 60, Utils.REMINDER_TYPE_MONTHLY, Utils.REMINDER_BEFORE_SAME_DAY,
				Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE, today, today);
		// Setting up the main screen is the only step here that arms the alarm.
		Robolectric.buildActivity(MainActivity.class).setup();

		// AlarmManager fires the broadcast, AlarmReceiver opens ScheduledActivity in a new task.
		dailyAlarmAt(10, 0).operation.send();
		idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ScheduledActivity.class.getName(), started.getComponent().getClassName());
		// An activity started from a receiver's context, which is not an Activity, needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ScheduledActivity scheduled = Robolectric.buildActivity(ScheduledActivity.class, started).setup().get();

		// The payment is recorded on its date, against the reminder's account and category.
		assertEquals(1, dbCount(Payment.CONTENT_URI, Payment.TYPE + " = " + Utils.DEBIT + " AND CAST(" + Payment.AMOUNT + " AS REAL)"
				+ " = 60 AND " + Payment.PAYMENT_DATE + " = " + today + " AND " + Payment.CATERGORY_ID + " = " + rent));
		// A monthly "same day" reminder moves on a month and is due on the payment day itself.
		ContentValues moved = dbRow(Reminder.CONTENT_URI, id, Reminder.PAYMENT_DATE, Reminder.REMINDER_DATE);
		// The next payment must lie more than 27 days ahead. The bound is loose because months run
		// from 28 to 31 days.
		long next = moved.getAsLong(Reminder.PAYMENT_DATE);
		assertTrue(next > today + 27 * DateUtils.DAY_IN_MILLIS);
		assertEquals(next, (long) moved.getAsLong(Reminder.REMINDER_DATE));

		// The dialog names the reminder by its contact. Its Yes button reads View, opens
		// ReminderList and closes the activity.
		String message = text(scheduled, R.id.tvmessagedialogtext);
		assertTrue(message, message.contains("Power Co"));
		TextView view = scheduled.findViewById(R.id.bmessageDialogYes);
		assertEquals(scheduled.getString(R.string.reminder_view), view.getText().toString());
		view.performClick();
		assertEquals(ReminderList.class.getName(), shadowOf(scheduled).getNextStartedActivity().getComponent().getClassName());
		assertTrue(scheduled.isFinishing());
	}

	@Test
	public void scheduledActivityMovesEachRepeatTypeToItsNextDateAndSkipsWhatIsNotDue() {
		for (String name : new String[] { "Weekly", "Monthly", "Yearly", "Silent", "Tomorrow", "Yesterday" }) {
			contact(name);
		}
		long may8 = new DateSerializer(2024, 4, 8, 0, 0).getSerializedDate();
		long dec15 = new DateSerializer(2024, 11, 15, 0, 0).getSerializedDate();
		long feb10 = new DateSerializer(2024, 1, 10, 0, 0).getSerializedDate();
		long no = Utils.REMINDER_ADD_TO_PAYMENT_NO;
		long weekly = reminder(1, 0, "Weekly", 5, Utils.REMINDER_TYPE_WEEKLY, Utils.REMINDER_BEFORE_ONE_DAY, (int) no,
				may8, may8 - DateUtils.DAY_IN_MILLIS);
		long monthly = reminder(1, 0, "Monthly", 6, Utils.REMINDER_TYPE_MONTHLY, Utils.REMINDER_BEFORE_SAME_DAY,
				(int) no, dec15, dec15);
		long yearly = reminder(1, 0, "Yearly", 7, Utils.REMINDER_TYPE_YEARLY, Utils.REMINDER_BEFORE_WEEK, (int) no,
				feb10, feb10 - DateUtils.WEEK_IN_MILLIS);
		// A once-only reminder due today with no reminder set still becomes a revenue payment, but
		// it keeps its dates and is left out of the message.
		long silent = reminder(1, 0, "Silent", 8, Utils.REMINDER_TYPE_ONCE, Utils.REMINDER_BEFORE_NO_REMINDER,
				Utils.REMINDER_ADD_TO_PAYMENT_REVENUE, midnight(0), midnight(0));
		long tomorrow = reminder(1, 0, "Tomorrow", 9, Utils.REMINDER_TYPE_ONCE, Utils.REMINDER_BEFORE_SAME_DAY,
				Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE, midnight(1), midnight(1));
		reminder(1, 0, "Yesterday", 10, Utils.REMINDER_TYPE_ONCE, Utils.REMINDER_BEFORE_SAME_DAY,
				Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE, midnight(-1), midnight(-1));

		// The activity is built without extras and finds the due reminders itself.
		ScheduledActivity scheduled = Robolectric.buildActivity(ScheduledActivity.class).setup().get();

		// Weekly: the May 8 payment moves to May 15, and the reminder one day before moves to May
		// 14. Each row moves one period, not on to a date after today.
		long nextWeek = may8 + 7 * DateUtils.DAY_IN_MILLIS;
		assertDates(weekly, nextWeek, nextWeek - DateUtils.DAY_IN_MILLIS);
		// Monthly: December 15, 2024 rolls over the year to January 15, 2025, since month 0 is
		// January.
		long jan15 = new DateSerializer(2025, 0, 15, 0, 0).getSerializedDate();
		assertDates(monthly, jan15, jan15);
		// Yearly: February 10, 2024 becomes February 10, 2025, which is 366 days later because
		// 2024 is a leap year, so adding a fixed 365 days would fail.
		long nextYear = new DateSerializer(2025, 1, 10, 0, 0).getSerializedDate();
		assertDates(yearly, nextYear, nextYear - DateUtils.WEEK_IN_MILLIS);
		// Once-only reminders keep their dates, whether they fall today, tomorrow or yesterday.
		assertDates(silent, midnight(0), midnight(0));
		assertDates(tomorrow, midnight(1), midnight(1));
		// Only the once-only reminder due today with "add as revenue" became a payment.
		assertEquals(1, dbCount(Payment.CONTENT_URI, null));
		// CAST AS REAL compares the amount numerically, so a value stored as 8 or 8.0 both match.
		assertEquals(1, dbCount(Payment.CONTENT_URI, Payment.TYPE + " = " + Utils.CREDIT + " AND CAST(" + Payment.AMOUNT + " AS REAL) = 8"));
		String message = text(scheduled, R.id.tvmessagedialogtext);
		assertTrue(message.contains("Weekly") && message.contains("Monthly") && message.contains("Yearly"));
		assertFalse(message.contains("Silent") || message.contains("Tomorrow") || message.contains("Yesterday"));
	}

	/**
	 * Reads only the two date columns of one reminder and compares each exactly, in milliseconds.
	 */
	private static void assertDates(long id, long paymentDate, long reminderDate) {
		ContentValues v = dbRow(Reminder.CONTENT_URI, id, Reminder.PAYMENT_DATE, Reminder.REMINDER_DATE);
		assertEquals(paymentDate, (long) v.getAsLong(Reminder.PAYMENT_DATE));
		assertEquals(reminderDate, (long) v.getAsLong(Reminder.REMINDER_DATE));
	}

	@Test
	public void nothingDueClosesWithoutADialog() {
		// With no reminders seeded, the activity finishes during setup without showing anything.
		ScheduledActivity scheduled = Robolectric.buildActivity(ScheduledActivity.class).setup().get();
		assertTrue(scheduled.isFinishing());
	}

	@Test
	public void reminderTimeChosenInPreferencesMovesTheAlarm() {
		Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
		ListView list = prefs.getListView();
		// The time preference row is found by its title and tapped, which opens a
		// TimePickerDialog.
		tapRow(list, rowWithText(list, prefs.getString(R.string.pref_remind_time_title)));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(21, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// Hours and minutes are stored as separate values. Preferences then starts AlarmScheduler,
		// which must be built from that intent before the alarm can be checked.
		assertEquals(21, Preferences.getAlarmHours(app));
		assertEquals(30, Preferences.getAlarmMinutes(app));
		Intent scheduler = shadowOf(prefs).getNextStartedActivity();
		assertEquals(AlarmScheduler.class.getName(), scheduler.getComponent().getClassName());
		AlarmScheduler started = Robolectric.buildActivity(AlarmScheduler.class, scheduler).setup().get();
		assertTrue(started.isFinishing());
		dailyAlarmAt(21, 30);
	}

	@Test
	public void rebootArmsTheAlarmAgain() {
		// The time is saved without arming anything, so the null check below shows that only the
		// boot broadcast arms the alarm.
		Preferences.saveAlarmHours(app, 7);
		Preferences.saveAlarmMinutes(app, 5);
		assertNull(alarms().peekNextScheduledAlarm());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		assertNotNull(dailyAlarmAt(7, 5));
	}
}
