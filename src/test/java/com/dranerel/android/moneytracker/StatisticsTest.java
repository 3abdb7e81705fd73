/*
 * Covers the Statistics screen, where a chart kind and the date range produce a title and a list
 * of "label\nvalue" strings sent to ShowChart. A missing kind or an empty range gives a toast
 * instead. Payments are seeded through SummaryTest.pay with a type, amount, date and category,
 * zero meaning none.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.categoryId;
import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.gridItem;
import static com.dranerel.android.moneytracker.ScreenSteps.pickDate;
import static com.dranerel.android.moneytracker.SummaryTest.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dranerel.android.moneytracker.charts.ShowChart;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Statistics: a date range and a kind of chart give the entries ShowChart draws.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Test
	public void homeGridOpensStatisticsWhichChartsThePickedRange() {
		// Only the two March 2020 payments fall in the range picked below; April 1st and today lie
		// outside it.
		pay(Utils.CREDIT, 100, LocalDate.of(2020, 3, 10), 0);
		pay(Utils.DEBIT, 40, LocalDate.of(2020, 3, 31), 0);
		pay(Utils.CREDIT, 9, LocalDate.of(2020, 4, 1), 0);
		pay(Utils.DEBIT, 7, LocalDate.now(), 0);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The eighth item of the home grid opens Statistics.
		gridItem(main, 7);
		Activity statistics = follow(main, Statistics.class);

		// no kind chosen
		statistics.findViewById(R.id.go).performClick();
		assertEquals(statistics.getString(R.string.no_stats_type), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(statistics).getNextStartedActivity());

		pickDate(statistics, R.id.start_date, 2020, 2, 1);
		// Month index 2 is March, so the range is March 1st to 31st 2020, which yields revenue 100
		// and expenditure 40.
		pickDate(statistics, R.id.end_date, 2020, 2, 31);
		statistics.findViewById(R.id.income_expense).performClick();
		statistics.findViewById(R.id.go).performClick();
		Intent chart = shadowOf(statistics).getNextStartedActivity();
		assertEquals(ShowChart.class.getName(), chart.getComponent().getClassName());
		assertEquals(statistics.getString(R.string.revenue_expenditure), chart.getStringExtra("title"));
		assertEquals(Arrays.asList("Revenue \n100.0", "Expenditure \n40.0"), chart.getStringArrayListExtra("chart_data"));

		// no data in the range
		pickDate(statistics, R.id.start_date, 2019, 0, 1);
		pickDate(statistics, R.id.end_date, 2019, 11, 31);
		statistics.findViewById(R.id.go).performClick();
		assertEquals(statistics.getString(R.string.stats_no_data), ShadowToast.getTextOfLatestToast());
		statistics.findViewById(R.id.expense_category).performClick();
		// The toast is cleared so the next check sees a fresh toast from the category kind, not
		// the one just shown.
		ShadowToast.reset();
		statistics.findViewById(R.id.go).performClick();
		assertEquals(statistics.getString(R.string.stats_no_data), ShadowToast.getTextOfLatestToast());
		// The earlier chart intent was already consumed, so null here means neither empty range
		// opened a chart.
		assertNull(shadowOf(statistics).getNextStartedActivity());
	}

	@Test
	public void eachKindGivesItsEntries() {
		LocalDate today = LocalDate.now();
		long food = categoryId("Food");
		long salary = categoryId("Salary");
		pay(Utils.DEBIT, 30, today, food);
		pay(Utils.DEBIT, 12.5, today, food);
		pay(Utils.DEBIT, 8, today, 0);
		pay(Utils.CREDIT, 500, today, salary);
		pay(Utils.DEBIT, 70, LocalDate.of(today.getYear(), 1, 1), food);
		pay(Utils.CREDIT, 200, LocalDate.of(today.getYear(), 1, 1), salary);
		// A year ago, so outside every range checked here.
		pay(Utils.DEBIT, 1000, today.minusYears(1), food);

		Activity statistics = Robolectric.buildActivity(Statistics.class).setup().get();
		// the range starts as this month up to today, which holds January 1st only in January
		boolean january = today.getMonthValue() == 1;
		// Category order is not checked, so both sides are compared as sets; outside January, Food
		// is 30 plus 12.5, which is 42.5.
		assertEquals(new TreeSet<String>(Arrays.asList("Food\n" + (january ? 112.5 : 42.5), "No Category\n8.0")),
				new TreeSet<String>(entries(statistics, R.id.expense_category, R.string.expenditure_category)));
		assertEquals(Arrays.asList("Salary\n" + (january ? 700.0 : 500.0)),
				entries(statistics, R.id.income_category, R.string.revenue_category));

		List<String> expenditure = new ArrayList<String>();
		List<String> revenue = new ArrayList<String>();
		// The monthly kinds list every month of this year up to now, so January's 70 and 200
		// appear even though the range starts this month. The double 50.5 and 500.0 make each sum
		// a double, so in March the expenditure values read 70.0, 0.0 and 50.5.
		for (int month = 1; month <= today.getMonthValue(); month++) {
			String name = SummaryTest.month(LocalDate.of(today.getYear(), month, 1));
			expenditure.add(name + "\n" + ((month == 1 ? 70 : 0) + (month == today.getMonthValue() ? 50.5 : 0)));
			revenue.add(name + "\n" + ((month == 1 ? 200 : 0) + (month == today.getMonthValue() ? 500.0 : 0)));
		}
		assertEquals(expenditure, entries(statistics, R.id.monthly_expense, R.string.monthly_expenditure));
		assertEquals(revenue, entries(statistics, R.id.monthly_revenue, R.string.monthly_revenue));
	}

	/**
	 * Selects the chart kind, presses go, checks the started chart's title and returns its
	 * entries. Each call consumes the started intent, so the next call sees only its own.
	 */
	private static List<String> entries(Activity statistics, int kind, int title) {
		statistics.findViewById(kind).performClick();
		statistics.findViewById(R.id.go).performClick();
		Intent chart = shadowOf(statistics).getNextStartedActivity();
		assertEquals(statistics.getString(title), chart.getStringExtra("title"));
		return chart.getStringArrayListExtra("chart_data");
	}
}
