/*
 * Checks the quick summary and the year summary against totals worked out here from the payment
 * dates. The @Before method inserts a revenue and an expenditure for each offset and records each
 * date in `dates` at the index i that sets its amount. total() sums those amounts by index for the
 * dates a predicate accepts. assertRow and the year loop pull cells out of the WebView's HTML with
 * regexes, strip tags with plain() and compare the cells with those sums.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.click;
import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.payment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;


import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The quick summary behind the main screen's summary icon (today, this Sunday-to-Saturday week,
 * this month, this year) and the year summary it opens. The payments lie at fixed distances from
 * today, and the expected totals are worked out here from their dates, so the test holds on any
 * day it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

	/**
	 * Days before today. They reach from today back past the previous year, so on any run day some
	 * payments fall inside each period and some fall outside it.
	 */
	private static final int[] DAYS_AGO = { 0, 1, 3, 6, 8, 20, 40, 100, 200, 400 };
	/**
	 * Index i must match the 2^i amounts that total() assumes. A payment added in a test must be
	 * appended here too, as summaryShowsNewPaymentsOnReturn does with index 10.
	 */
	private final List<LocalDate> dates = new ArrayList<LocalDate>();
	/**
	 * Read once per test instance. Every expected period and label is derived from this value.
	 */
	private final LocalDate today = LocalDate.now();

	@Before
	public void paymentsAroundToday() {
		for (int i = 0; i < DAYS_AGO.length; i++) {
			LocalDate day = today.minusDays(DAYS_AGO[i]);
			dates.add(day);
			// revenue 2^i and expenditure 1000 * 2^i, so each total tells which payments it holds
			pay(Utils.CREDIT, 1 << i, day, 0);
			// At most 1000 << 10 = 1,024,000 with the extra payment, which fits an int, so the
			// shift-based sums cannot overflow.
			pay(Utils.DEBIT, 1000 << i, day, 0);
		}
	}

	@Test
	public void summaryIconShowsTodayWeekMonthAndYear() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.summary_icon);
		Activity summary = follow(main, QuickSummary.class);
		String html = html(summary);

		// Example: on Wednesday 12 June 2024 this gives Sunday 9 June, and the period label reads
		// "9 Jun to 15 Jun".
		LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
		LocalDate saturday = sunday.plusDays(6);
		assertRow(html, "Today", today.getDayOfMonth() + " " + month(today), d -> d.equals(today));
		assertRow(html, "Current Week", sunday.getDayOfMonth() + " " + month(sunday) + " to "
				+ saturday.getDayOfMonth() + " " + month(saturday), d -> !d.isBefore(sunday) && !d.isAfter(saturday));
		assertRow(html, "Current Month", month(today) + " " + today.getYear(),
				d -> d.getYear() == today.getYear() && d.getMonth() == today.getMonth());
		assertRow(html, "Current Year", String.valueOf(today.getYear()), d -> d.getYear() == today.getYear());

		summary.findViewById(R.id.year_summary).performClick();
		// Only the intent is checked. The year summary itself is not built here.
		assertEquals(YearSummary.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void summaryShowsNewPaymentsOnReturn() {
		ActivityController<QuickSummary> screen = Robolectric.buildActivity(QuickSummary.class).setup();
		dates.add(today);
		pay(Utils.CREDIT, 1 << 10, today, 0);
		pay(Utils.DEBIT, 1000 << 10, today, 0);
		// A full stop-and-restart cycle, so the screen must reload on return to show the new 1024
		// and 1,024,000 in Today's row.
		screen.pause().stop().restart().start().resume();
		assertRow(html(screen.get()), "Today", today.getDayOfMonth() + " " + month(today), d -> d.equals(today));
	}

	@Test
	public void yearSummaryHasOneRowPerMonthSoFar() {
		Activity year = Robolectric.buildActivity(YearSummary.class).setup().get();
		// The year summary hides the button that would open itself.
		assertEquals(View.GONE, year.findViewById(R.id.year_summary).getVisibility());
		// Each match is one month row: name, revenue cell, expenditure cell. DOTALL lets a cell
		// span line breaks.
		Matcher row = Pattern.compile("<tr ><td class='col'>(.*?)</td><td class='col'>(.*?)</td><td class='col'>(.*?)</td></tr>",
				Pattern.DOTALL).matcher(html(year));
		// find() resumes after the previous match, so the rows must come in order from January to
		// the current month.
		for (int month = 1; month <= today.getMonthValue(); month++) {
			assertTrue("no row for month " + month, row.find());
			final int m = month;
			assertEquals(java.time.Month.of(m).getDisplayName(TextStyle.FULL, Locale.ENGLISH), row.group(1));
			Predicate<LocalDate> in = d -> d.getYear() == today.getYear() && d.getMonthValue() == m;
			assertEquals("$ " + total(Utils.CREDIT, in), plain(row.group(2)));
			assertEquals("$ " + total(Utils.DEBIT, in), plain(row.group(3)));
		}
		// No row may follow the current month.
		assertTrue("a row after this month", !row.find());
	}

	@Test
	public void weekStartsOnTheSundayOnOrBeforeTheDay() {
		// The default locale is process-wide, so it is restored in finally even if an assertion
		// fails.
		Locale saved = Locale.getDefault();
		try {
			// the device's own first day of the week must not matter
			for (Locale locale : new Locale[] { Locale.US, Locale.FRANCE }) {
				Locale.setDefault(locale);
				assertEquals(LocalDate.of(2024, 6, 9), weekStart(LocalDate.of(2024, 6, 9))); // a Sunday
				assertEquals(LocalDate.of(2024, 6, 9), weekStart(LocalDate.of(2024, 6, 15))); // its Saturday
				// 1 June 2024 is a Saturday, so its week begins on Sunday 26 May.
				assertEquals(LocalDate.of(2024, 5, 26), weekStart(LocalDate.of(2024, 6, 1))); // across a month
				// 1 January 2025 is a Wednesday, so its week begins in the prior year, on 29
				// December 2024.
				assertEquals(LocalDate.of(2024, 12, 29), weekStart(LocalDate.of(2025, 1, 1))); // across a year
			}
		} finally {
			Locale.setDefault(saved);
		}
	}

	private static LocalDate weekStart(LocalDate day) {
		// Utils takes a zero-based month, hence the minus one. It returns epoch millis, which are
		// read back in the system zone.
		long start = Utils.getFirstDateOfWeek(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		java.time.LocalDateTime at = java.time.Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault()).toLocalDateTime();
		// The week must start exactly at midnight, not just on the right date.
		assertEquals(0, at.toLocalTime().toSecondOfDay());
		return at.toLocalDate();
	}

	/** Inserts a payment at noon of the day, as the add screens store it, through the provider. */
	static void pay(int type, double amount, LocalDate day, long categoryId) {
		// The amount goes in as the text of a double, for example "1.0" or "1000.0".
		payment(1, type, String.valueOf(amount), categoryId, 0, "",
				day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), "");
	}

	static String month(LocalDate day) {
		// English short names such as "Jun", the form the page's period labels are compared in.
		return day.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
	}

	private long total(int type, Predicate<LocalDate> in) {
		long sum = 0;
		for (int i = 0; i < dates.size(); i++) {
			if (in.test(dates.get(i))) {
				// Example: if only indexes 0 and 1 match, revenue is 1 + 2 = 3 and expenditure is
				// 1000 + 2000 = 3000. Each bit of the sum names one payment.
				sum += type == Utils.CREDIT ? 1 << i : 1000 << i;
			}
		}
		return sum;
	}

	private void assertRow(String html, String label, String period, Predicate<LocalDate> in) {
		// The label goes into the pattern unescaped, so labels must hold no regex metacharacters.
		// Only the first match is checked.
		Matcher row = Pattern.compile("<b>" + label + "</b><br/>(.*?)</td><td class='col'>(.*?)</td><td class='col'>(.*?)</td>",
				Pattern.DOTALL).matcher(html);
		assertTrue(label + " in " + html, row.find());
		assertEquals(label, period, row.group(1));
		assertEquals(label, "$ " + total(Utils.CREDIT, in), plain(row.group(2)));
		assertEquals(label, "$ " + total(Utils.DEBIT, in), plain(row.group(3)));
	}

	/** The page as the WebView reads it: text given to loadData is a data URL, which ends at its first '#'. */
	private static String html(Activity summary) {
		ShadowWebView web = shadowOf((WebView) summary.findViewById(R.id.summary));
		return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
				: web.getLastLoadData().data.split("#")[0];
	}

	private static String plain(String html) {
		// Removes every tag and trims, so a cell like "<b>$ 3</b>" compares as "$ 3".
		return html.replaceAll("<[^>]*>", "").trim();
	}
}
