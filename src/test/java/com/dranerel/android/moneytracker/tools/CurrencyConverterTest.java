/*
 * Tests the currency converter screen end to end against a local rate service whose address is
 * published through a system property before each test and cleared after it. Each test sets up the
 * screen, either from the tools grid, from the calculator or on its own, and picks two currencies
 * and an amount through the convert helper. The tests then check either the converted text on
 * screen, the result handed back to the calculator, or the toast that explains why nothing was
 * converted. The AsyncTask executor is replaced so the fetch runs inline during the click.
 */
package com.dranerel.android.moneytracker.tools;

import static com.dranerel.android.moneytracker.ScreenSteps.choose;
import static com.dranerel.android.moneytracker.ScreenSteps.click;
import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.gridItem;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static com.dranerel.android.moneytracker.ScreenSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Tools;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.stubs.RateService;
import com.dranerel.android.moneytracker.tools.calc.Calculator;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The currency converter, run against the local rate service that stands in for the retired one.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyConverterTest {

	private static final String PROPERTY = "moneytracker.currency_service";
	private RateService service;

	@Before
	public void startRateService() throws Exception {
		service = new RateService(0);
		// The property is set before any converter is built, because the tests depend on the
		// converter reading its service address from it.
		System.setProperty(PROPERTY, service.url());
		// The converter's AsyncTask fetches in place; its result is then posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopRateService() {
		// Clearing the property keeps a later test from reaching a service that has already been
		// stopped.
		System.clearProperty(PROPERTY);
		service.stop();
	}

	@Test
	public void toolsGridConvertsAnAmountWithTheFetchedRate() {
		Activity tools = Robolectric.buildActivity(Tools.class).setup().get();
		// Grid position 5 must open the converter, since follow expects a CurrencyConverter to
		// have been started.
		gridItem(tools, 5);
		CurrencyConverter converter = follow(tools, CurrencyConverter.class);
		convert(converter, "US Dollar [USD]", "Indian Rupee [INR]", "50");

		float rate = Float.parseFloat(RateService.rate("USD", "INR"));
		// The expectation uses the same float-to-double multiply as a double, so a rate string of
		// "83.5" gives 50 × 83.5 = "4175.0" and a label of "1 USD = 83.5 INR".
		assertEquals(String.valueOf(50d * rate), text(converter, R.id.toValue));
		assertEquals("1 USD = " + rate + " INR", text(converter, R.id.intialValue));
	}

	@Test
	public void calculatorGetsTheConvertedValueBack() {
		Calculator calculator = Robolectric.buildActivity(Calculator.class).setup().get();
		calculator.findViewById(R.id.calc_currency).performClick();
		// The captured intent is reused to build the converter, so the converter sees that the
		// calculator opened it.
		Intent opened = shadowOf(calculator).getNextStartedActivityForResult().intent;

		CurrencyConverter converter = Robolectric.buildActivity(CurrencyConverter.class, opened).setup().get();
		convert(converter, "Euro [EUR]", "Japanese Yen [JPY]", "2");

		// When the calculator opened it, converting ends the screen with a result instead of only
		// showing the value.
		assertTrue(converter.isFinishing());
		assertEquals(Utils.CURRENCY_CONVERTER_RESPONSE, shadowOf(converter).getResultCode());
		Intent result = shadowOf(converter).getResultIntent();
		String value = result.getStringExtra(Utils.CURRENCY_CONVERTER_VALUE);
		assertEquals(String.valueOf(2d * Float.parseFloat(RateService.rate("EUR", "JPY"))), value);

		shadowOf(calculator).receiveResult(opened, Utils.CURRENCY_CONVERTER_RESPONSE, result);
		// The calculator shows the value with trailing zeros stripped, so a result of "300.0" is
		// displayed as "300".
		assertEquals(new BigDecimal(value).stripTrailingZeros().toPlainString(), text(calculator, R.id.calc_display));
	}

	@Test
	public void saysWhyNothingWasConverted() {
		Context app = RuntimeEnvironment.getApplication();
		CurrencyConverter converter = Robolectric.buildActivity(CurrencyConverter.class).setup().get();
		// no amount
		converter.findViewById(R.id.convert).performClick();
		// With the amount field empty, the click is refused before any fetch happens.
		assertEquals(app.getString(R.string.no_from_amount), ShadowToast.getTextOfLatestToast());

		// the service cannot be reached
		service.stop();
		convert(converter, "US Dollar [USD]", "Euro [EUR]", "10");
		assertEquals(app.getString(R.string.no_currency_result), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(converter, R.id.toValue));

		// no network when the screen opens
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the check runs both when the screen opens and again when convert
		// is clicked, and neither sets a result.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		CurrencyConverter offline = Robolectric.buildActivity(CurrencyConverter.class).setup().get();
		assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((EditText) offline.findViewById(R.id.fromValue)).setText("10");
		offline.findViewById(R.id.convert).performClick();
		assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(offline).getResultIntent());
	}

	@Test
	public void anAnswerWithoutARateIsReportedNotShownAsZero() {
		// a query the service cannot read: it answers with its error object, which has no results
		System.setProperty(PROPERTY, service.url() + "?q=none&");
		CurrencyConverter converter = Robolectric.buildActivity(CurrencyConverter.class).setup().get();
		convert(converter, "US Dollar [USD]", "Euro [EUR]", "10");
		assertEquals(converter.getString(R.string.no_currency_result), ShadowToast.getTextOfLatestToast());
		// An answer that has no rate leaves the field empty instead of showing "0.0".
		assertEquals("", text(converter, R.id.toValue));
	}

	/**
	 * The helper selects both currencies by their spinner labels, types the amount, then clicks
	 * convert, so callers only assert on the outcome.
	 */
	private static void convert(CurrencyConverter converter, String from, String to, String amount) {
		choose(converter.findViewById(R.id.from), from);
		choose(converter.findViewById(R.id.to), to);
		type(converter, R.id.fromValue, amount);
		click(converter, R.id.convert);
	}
}
