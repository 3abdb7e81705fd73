/*
 * ShowChart is started with chart_data entries of the form "label\nvalue" and a title. Robolectric
 * keeps its tabs as specs, so each tab's PieChartActivity or BarChartActivity is built from the
 * spec's intent. The page each activity loads into its WebView is then searched for the generated
 * JavaScript. Page heights grow by 22 px per entry past a threshold, which the second test traces
 * with ten entries. The other tests read the packed assets, checking that every script and
 * stylesheet the two pages link to is present. A last test drives PaymentsList from the home grid
 * and checks what its chart button sends.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.gridItem;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static com.dranerel.android.moneytracker.SummaryTest.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dranerel.android.moneytracker.charts.BarChartActivity;
import com.dranerel.android.moneytracker.charts.PieChartActivity;
import com.dranerel.android.moneytracker.charts.ShowChart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * ShowChart's pie and bar tabs: the chart pages from the assets, filled with the chart_data they
 * are given; and the payments list's chart button, which charts the month it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	/**
	 * Both chart pages are loaded with this base, so their relative src and href paths resolve
	 * under the images asset folder.
	 */
	private static final String BASE = "file:///android_asset/images/";

	@Test
	public void showChartDrawsThePieAndTheBarOfItsData() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowChart.class)
				.putStringArrayListExtra("chart_data", new ArrayList<String>(Arrays.asList("Kid's toys\n12.5", "Food\n30.0", "No Category\n8.0")))
				.putExtra("title", "March 2020");
		ShowChart chart = Robolectric.buildActivity(ShowChart.class, intent).setup().get();
		assertEquals("March 2020", ((TextView) chart.findViewById(R.id.title)).getText().toString());
		// Robolectric's TabHost keeps the tabs as specs; each tab's activity is started from its intent
		ShadowTabHost tabs = shadowOf(chart.getTabHost());
		assertEquals("Pie", tabs.getCurrentTabSpec().getTag());
		Activity pie = Robolectric.buildActivity(PieChartActivity.class, tab(tabs, "Pie", PieChartActivity.class)).setup().get();
		String page = page(pie);
		// For three entries the pie is 382 px, that is 360 + 22 for the one entry past the second.
		assertTrue(page, page.contains("height:382px; width:100%;"));
		// The apostrophe is escaped for the JavaScript string, and the label prints 30.0 as "$ 30"
		// while the value keeps 30.0; each entry, the last included, ends with a comma.
		assertTrue(page, page.contains("var data = [ ['Kid\\'s toys : $ 12.5', 12.5],['Food : $ 30', 30.0],['No Category : $ 8', 8.0], ];"));

		Activity bar = Robolectric.buildActivity(BarChartActivity.class, tab(tabs, "Bar", BarChartActivity.class)).setup().get();
		page = page(bar);
		assertTrue(page, page.contains("height:360px; width:100%;"));
		// The bar page declares one single-value series per entry, s1 to sN, and passes them all
		// to jqplot in entry order.
		assertTrue(page, page.contains("var s1 = [12.5]; var s2 = [30.0]; var s3 = [8.0]; "));
		assertTrue(page, page.contains("$.jqplot('chart', [  s1, s2, s3, ], {"));
		// With fewer than ten entries the bars get a fixed width of 20.
		assertTrue(page, page.contains("fillToZero: true,barWidth:20 }"));
		assertTrue(page, page.contains("series: [ {label:'Kid\\'s toys : $ 12.5'},{label:'Food : $ 30'},{label:'No Category : $ 8'}, ]"));
	}

	@Test
	public void pagesGrowWithTheNumberOfEntries() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 1; i <= 10; i++) {
			data.add("Item " + i + "\n" + i);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PieChartActivity.class).putStringArrayListExtra("chart_data", data);
		String pie = page(Robolectric.buildActivity(PieChartActivity.class, intent).setup().get());
		// from the third entry on, 22 px each
		assertTrue(pie.contains("height:536px;"));
		assertEquals(10, count(pie, "\\['Item \\d+ : \\$ \\d+', \\d+\\.0\\],"));

		intent.setClass(RuntimeEnvironment.getApplication(), BarChartActivity.class);
		String bar = page(Robolectric.buildActivity(BarChartActivity.class, intent).setup().get());
		// from the fifth entry on, and no fixed bar width from the tenth
		assertTrue(bar.contains("height:492px;"));
		assertTrue(bar.contains("fillToZero: true }"));
		assertEquals(10, count(bar, "var s\\d+ = \\[\\d+\\.0\\]; "));
		assertEquals(10, count(bar, "\\{label:'Item \\d+ : \\$ \\d+'\\},"));
	}

	@Test
	public void chartPagesAndWhatTheyLoadArePacked() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "piechart.html", "barchart.html" }) {
			String page = asset(app, "images/" + name);
			// Every src or href in a page must name a non-empty asset under images; the pie page
			// links four and the bar page five.
			Matcher linked = Pattern.compile("(?:src|href)=\"([^\"]+)\"").matcher(page);
			int count = 0;
			while (linked.find()) {
				assertFalse(name + " " + linked.group(1), asset(app, "images/" + linked.group(1)).isEmpty());
				count++;
			}
			assertEquals(name, name.startsWith("pie") ? 4 : 5, count);
		}
		assertTrue(asset(app, "images/jquery.min.js").contains("jQuery"));
		// jqPlot itself, not a loader of its source pieces
		assertTrue(asset(app, "images/jquery.jqplot.js").contains("$.jqplot = function(target, data, options)"));
	}

	@Test
	public void paymentsListChartsTheMonthItShows() {
		// Last month's two debits of 45 and 5 and today's 30 let the chart's data show which month
		// was charted.
		LocalDate lastMonth = LocalDate.now().withDayOfMonth(1).minusMonths(1);
		pay(Utils.DEBIT, 45, lastMonth, 0);
		pay(Utils.DEBIT, 5, lastMonth, 0);
		pay(Utils.DEBIT, 30, LocalDate.now(), 0);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		gridItem(main, 1);
		Activity list = follow(main, PaymentsList.class);

		// Stepping back and charting sends the month label as the title and one entry for last
		// month, 45 + 5 = 50.0; today's 30 stays out.
		list.findViewById(R.id.previous).performClick();
		String shown = text(list, R.id.monthYear);
		list.findViewById(R.id.chart).performClick();
		Intent chart = shadowOf(list).getNextStartedActivity();
		assertEquals(ShowChart.class.getName(), chart.getComponent().getClassName());
		assertEquals(shown, chart.getStringExtra("title"));
		ArrayList<String> data = chart.getStringArrayListExtra("chart_data");
		assertEquals(data.toString(), 1, data.size());
		assertTrue(data.get(0), data.get(0).endsWith("\n50.0"));

		// next month has nothing to chart
		list.findViewById(R.id.next).performClick();
		// Two nexts go from last month to next month, which has no payments, so a toast appears
		// and no chart activity is started.
		list.findViewById(R.id.next).performClick();
		list.findViewById(R.id.chart).performClick();
		assertEquals(list.getString(R.string.stats_no_data), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/** The intent of the tab with that label, which carries the chart's data on. */
	private static Intent tab(ShadowTabHost tabs, String label, Class<?> type) {
		// Checks that the tab's indicator title matches its tag and that its content intent
		// targets the expected chart activity, then returns that intent.
		TabHost.TabSpec spec = tabs.getSpecByTag(label);
		assertEquals(label, ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.title)).getText().toString());
		Intent intent = shadowOf(spec).getContentAsIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String page(Activity chart) {
		// Reads the last loadDataWithBaseURL call on the chart WebView and checks that it used the
		// asset base URL and the text/html type.
		ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) chart.findViewById(R.id.chart)).getLastLoadDataWithBaseURL();
		assertEquals(BASE, load.baseUrl);
		assertEquals("text/html", load.mimeType);
		assertFalse(load.data, load.data.contains("[["));
		return load.data;
	}

	/**
	 * Counts the non-overlapping matches of the regex in the text.
	 */
	private static int count(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	private static String asset(Context context, String path) throws IOException {
		// Reads the whole asset as UTF-8; try-with-resources closes the stream, and a missing
		// asset fails with an IOException from open.
		try (InputStream in = context.getAssets().open(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		}
	}
}
