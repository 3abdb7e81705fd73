/*
 * The first test seeds dated debits whose amounts are distinct powers of two, so each period total
 * from DBProvider.getPeriodTotalExpenditure decodes to exactly which payments fell inside that
 * day, week, month or year. Credits, another account's debit and a transfer check which target
 * each payment counts for. A second test builds BudgetList activities for durations 1, 2 and 4 in
 * UTC and checks their labels and stepping; the @After hook restores the default zone. The alert
 * helper calls Utils.checkIsBudgetExceeded, reads the single posted notification's text and
 * cancels it, so each call starts from no notifications.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.app;
import static com.dranerel.android.moneytracker.ScreenSteps.budget;
import static com.dranerel.android.moneytracker.ScreenSteps.categoryId;
import static com.dranerel.android.moneytracker.ScreenSteps.contact;
import static com.dranerel.android.moneytracker.ScreenSteps.dbInsert;
import static com.dranerel.android.moneytracker.ScreenSteps.idle;
import static com.dranerel.android.moneytracker.ScreenSteps.midnight;
import static com.dranerel.android.moneytracker.ScreenSteps.payment;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.dranerel.android.moneytracker.db.DBProvider;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules budgets rest on: which payments fall in a day, week, month or year and count for an
 * account, category or contact; how BudgetList labels and steps its period; and which budgets
 * the alert reports.
 */
@RunWith(RobolectricTestRunner.class)
public class BudgetRulesTest {

	/**
	 * Months are zero-based as in Calendar, so (2024, 4, 15) is 15 May; the result is the same
	 * serialized form stored as a payment date.
	 */
	private static long at(int year, int month, int day, int hour, int minute) {
		return new DateSerializer(year, month, day, hour, minute).getSerializedDate();
	}

	@Test
	public void periodTotalsCountExpenditureInsideEachPeriodsBoundsForItsTarget() {
		long food = categoryId("Food");
		long fuel = categoryId("Fuel");
		long grocer = contact("Grocer");
		// Wednesday 15 May 2024; each amount is a bit, so a total tells which payments counted.
		long[] dates = { at(2024, 4, 15, 0, 0), at(2024, 4, 15, 23, 59), at(2024, 4, 16, 0, 0),
				at(2024, 4, 12, 0, 0), at(2024, 4, 11, 23, 59), at(2024, 4, 18, 23, 59), at(2024, 4, 19, 0, 0),
				at(2024, 4, 1, 0, 0), at(2024, 3, 30, 23, 59), at(2024, 4, 31, 23, 59), at(2024, 5, 1, 0, 0),
				at(2024, 0, 1, 0, 0), at(2023, 11, 31, 23, 59), at(2024, 11, 31, 23, 59), at(2025, 0, 1, 0, 0) };
		for (int i = 0; i < dates.length; i++) {
			// Payment i is worth 2^i. For example, a total of 1 + 2 means only the payments at
			// indexes 0 and 1 (both on 15 May) counted.
			payment(1, Utils.DEBIT, String.valueOf(1 << i), food, 0, "", dates[i], "");
		}
		// A credit of 100000 on the same day, to the same account, category and contact, must show
		// up in none of the totals below.
		payment(1, Utils.CREDIT, "100000", food, grocer, "", dates[0], "");
		// Account 2's debit of 400000 is tagged Fuel and Grocer, so among the targets checked here
		// it counts only toward the Grocer contact.
		payment(2, Utils.DEBIT, "400000", fuel, grocer, "", dates[0], "");
		// A transfer from account 1 to account 2, inserted directly since it has no category,
		// counts as spending of the source account.
		ContentValues transfer = new ContentValues();
		transfer.put(Payment.TYPE, Utils.ACCOUNT_TRANSFER);
		transfer.put(Payment.SOURCE_ACCOUNT_ID, 1);
		transfer.put(Payment.DESTINATION_ACCOUNT_ID, 2);
		transfer.put(Payment.AMOUNT, 200000);
		transfer.put(Payment.PAYMENT_DATE, dates[0]);
		dbInsert(Payment.CONTENT_URI, transfer);

		Context c = app();
		int category = Utils.BUDGET_TYPE_CATEGORY;
		// Daily, duration 1, counts 00:00 and 23:59 on 15 May (bits 1 and 2) and leaves out 16 May
		// 00:00.
		assertEquals(1 + 2, DBProvider.getPeriodTotalExpenditure(c, food, 1, category, 2024, 4, 15), 0);
		// The week runs from Sunday 12 May 00:00 (8) to Saturday 18 May 23:59 (32) and includes 16
		// May (4). It leaves out 11 May 23:59 (16) and 19 May 00:00 (64).
		assertEquals(1 + 2 + 4 + 8 + 32, DBProvider.getPeriodTotalExpenditure(c, food, 2, category, 2024, 4, 15), 0);
		// May adds 11 May (16), 19 May (64), 1 May (128) and 31 May 23:59 (512). It leaves out 30
		// April (256) and 1 June (1024).
		assertEquals(1 + 2 + 4 + 8 + 16 + 32 + 64 + 128 + 512,
				DBProvider.getPeriodTotalExpenditure(c, food, 3, category, 2024, 4, 15), 0);
		// The year takes all fifteen bits, 2^15 - 1, except 31 Dec 2023 (bit 12, 4096) and 1 Jan
		// 2025 (bit 14, 16384).
		assertEquals((1 << 15) - 1 - 4096 - 16384, DBProvider.getPeriodTotalExpenditure(c, food, 4, category, 2024, 4, 15), 0);
		// An account's spending includes what it transferred out; revenue never counts.
		assertEquals(1 + 2 + 200000,
				DBProvider.getPeriodTotalExpenditure(c, 1, 1, Utils.BUDGET_TYPE_ACCOUNT, 2024, 4, 15), 0);
		// Only account 2's debit has Grocer as its contact; the Food debits carry contact 0, and
		// the 100000 Grocer payment is a credit.
		assertEquals(400000, DBProvider.getPeriodTotalExpenditure(c, grocer, 1, Utils.BUDGET_TYPE_CONTACT, 2024, 4, 15), 0);

		// Weeks start on Sunday, also across a month or a year.
		assertEquals(at(2024, 4, 12, 0, 0), Utils.getFirstDateOfWeek(2024, 4, 15));
		assertEquals(at(2024, 4, 19, 0, 0), Utils.getFirstDateOfWeek(2024, 4, 19));
		// Tuesday 1 October 2024 goes back across the month to 29 September, and Saturday 4
		// January 2025 goes back across the year to 29 December 2024.
		assertEquals(at(2024, 8, 29, 0, 0), Utils.getFirstDateOfWeek(2024, 9, 1));
		assertEquals(at(2024, 11, 29, 0, 0), Utils.getFirstDateOfWeek(2025, 0, 4));
	}

	/**
	 * Builds the daily label format: day of month, one-based month and year.
	 */
	private static String label(Calendar day) {
		return day.get(Calendar.DAY_OF_MONTH) + " - " + (day.get(Calendar.MONTH) + 1) + " - " + day.get(Calendar.YEAR);
	}

	private static String shownPeriod(BudgetList list) {
		return text(list, R.id.dateTextView);
	}

	/**
	 * The duration reaches BudgetList as a string extra, as a tab's content intent would carry it.
	 */
	private static BudgetList list(int duration) {
		return Robolectric.buildActivity(BudgetList.class,
				new Intent().putExtra(com.dranerel.android.moneytracker.db.Budget.DURATION, String.valueOf(duration)))
				.setup().get();
	}

	@After
	public void restoreTimeZone() {
		// Passing null resets the JVM default to the system zone, so the UTC set by a test does
		// not leak into later tests.
		TimeZone.setDefault(null);
	}

	@Test
	public void dailyWeeklyAndYearlyListsLabelTheirPeriodAndStepByOne() {
		// BudgetList steps days and weeks by fixed lengths of time, so the zone is one without
		// daylight saving.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Calendar today = Calendar.getInstance();
		BudgetList daily = list(1);
		assertEquals(label(today), shownPeriod(daily));
		daily.findViewById(R.id.previous).performClick();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(label(yesterday), shownPeriod(daily));

		BudgetList weekly = list(2);
		Calendar sunday = Calendar.getInstance();
		// Calendar.SUNDAY is 1 and DAY_OF_WEEK runs 1 to 7, so this moves back 0 to 6 days; a
		// Wednesday (4) moves back 3.
		sunday.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK));
		Calendar saturday = (Calendar) sunday.clone();
		saturday.add(Calendar.DAY_OF_MONTH, 6);
		// The weekly label runs from that Sunday to the Saturday six days later, each in the daily
		// format, joined by " to ".
		assertEquals(label(sunday) + " to " + label(saturday), shownPeriod(weekly));
		weekly.findViewById(R.id.next).performClick();
		sunday.add(Calendar.DAY_OF_MONTH, 7);
		saturday.add(Calendar.DAY_OF_MONTH, 7);
		assertEquals(label(sunday) + " to " + label(saturday), shownPeriod(weekly));

		BudgetList yearly = list(4);
		int year = today.get(Calendar.YEAR);
		// The yearly label is the bare year. One previous and two nexts go from year to year - 1
		// and then to year + 1.
		assertEquals(String.valueOf(year), shownPeriod(yearly));
		yearly.findViewById(R.id.previous).performClick();
		assertEquals(String.valueOf(year - 1), shownPeriod(yearly));
		yearly.findViewById(R.id.next).performClick();
		yearly.findViewById(R.id.next).performClick();
		assertEquals(String.valueOf(year + 1), shownPeriod(yearly));
	}

	/** The message of the alert checkIsBudgetExceeded posts, or null; alerts are cleared after. */
	private static String alert(long accountId, long categoryId, long contactId) {
		Utils.checkIsBudgetExceeded(app(), accountId, categoryId, contactId);
		// Idle runs any work the check queued on the main looper before the posted notifications
		// are read.
		idle();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		// Cancelling here makes the next call's list hold only what that call posted; more than
		// one notification per call fails the test.
		manager.cancelAll();
		assertEquals(posted.size() > 1, false);
		return posted.isEmpty() ? null : posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void alertNamesEachTargetWithANotifiedBudgetOfSomeDurationStrictlyOverspent() {
		long food = categoryId("Food");
		long fuel = categoryId("Fuel");
		long grocer = contact("Grocer");
		// One debit of 100 today from account 1, tagged Food and Grocer, is the only spending
		// every budget below is measured against.
		payment(1, Utils.DEBIT, "100", food, grocer, "", midnight(0), "");
		// The daily Food budget equals the spending exactly (100 is not over 100), the monthly 99
		// has notify off, and the Fuel budget has no Fuel spending.
		budget(Utils.BUDGET_TYPE_CATEGORY, food, 100, Utils.BUDGET_DURATION_DAILY, true);
		budget(Utils.BUDGET_TYPE_CATEGORY, food, 99, Utils.BUDGET_DURATION_MONTHLY, false);
		budget(Utils.BUDGET_TYPE_CATEGORY, fuel, 1, Utils.BUDGET_DURATION_DAILY, true);
		// Spending equal to the amount, a budget without notify, or another category's budget:
		// no alert.
		assertNull(alert(1, food, grocer));

		// A weekly Food budget of 99 with notify on is strictly exceeded by 100, so Food is
		// reported once even though other Food budgets exist.
		budget(Utils.BUDGET_TYPE_CATEGORY, food, 99, Utils.BUDGET_DURATION_WEEKLY, true);
		assertEquals("Budget exceeded for Food", alert(1, food, grocer));
		budget(Utils.BUDGET_TYPE_ACCOUNT, 1, 50, Utils.BUDGET_DURATION_YEARLY, true);
		budget(Utils.BUDGET_TYPE_CONTACT, grocer, 10, Utils.BUDGET_DURATION_DAILY, true);
		// With every target overspent, the names are joined by bare commas in account, category,
		// contact order.
		assertEquals("Budget exceeded for Personal Account,Food,Grocer", alert(1, food, grocer));
		// An id of zero leaves that target out.
		assertEquals("Budget exceeded for Grocer", alert(0, 0, grocer));
	}
}
