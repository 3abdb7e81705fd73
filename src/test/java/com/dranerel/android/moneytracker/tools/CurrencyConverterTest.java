package com.dranerel.android.moneytracker.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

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
		System.setProperty(PROPERTY, service.url());
		// The converter's AsyncTask fetches in place; its result is then posted to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopRateService() {
		System.clearProperty(PROPERTY);
		service.stop();
	}

	@Test
	public void toolsGridConvertsAnAmountWithTheFetchedRate() {
		Activity tools = Robolectric.buildActivity(Tools.class).setup().get();
		GridView grid = tools.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		Intent opened = shadowOf(tools).getNextStartedActivity();
		assertEquals(CurrencyConverter.class.getName(), opened.getComponent().getClassName());

		CurrencyConverter converter = Robolectric.buildActivity(CurrencyConverter.class, opened).setup().get();
		convert(converter, "US Dollar [USD]", "Indian Rupee [INR]", "50");

		float rate = Float.parseFloat(RateService.rate("USD", "INR"));
		assertEquals(String.valueOf(50d * rate), text(converter, R.id.toValue));
		assertEquals("1 USD = " + rate + " INR", text(converter, R.id.intialValue));
	}

	@Test
	public void calculatorGetsTheConvertedValueBack() {
		Calculator calculator = Robolectric.buildActivity(Calculator.class).setup().get();
		calculator.findViewById(R.id.calc_currency).performClick();
		Intent opened = shadowOf(calculator).getNextStartedActivityForResult().intent;

		CurrencyConverter converter = Robolectric.buildActivity(CurrencyConverter.class, opened).setup().get();
		convert(converter, "Euro [EUR]", "Japanese Yen [JPY]", "2");

		assertTrue(converter.isFinishing());
		assertEquals(Utils.CURRENCY_CONVERTER_RESPONSE, shadowOf(converter).getResultCode());
		Intent result = shadowOf(converter).getResultIntent();
		String value = result.getStringExtra(Utils.CURRENCY_CONVERTER_VALUE);
		assertEquals(String.valueOf(2d * Float.parseFloat(RateService.rate("EUR", "JPY"))), value);

		shadowOf(calculator).receiveResult(opened, Utils.CURRENCY_CONVERTER_RESPONSE, result);
		assertEquals(new BigDecimal(value).stripTrailingZeros().toPlainString(), text(calculator, R.id.calc_display));
	}

	@Test
	public void saysWhyNothingWasConverted() {
		Context app = RuntimeEnvironment.getApplication();
		CurrencyConverter converter = Robolectric.buildActivity(CurrencyConverter.class).setup().get();
		// no amount
		converter.findViewById(R.id.convert).performClick();
		assertEquals(app.getString(R.string.no_from_amount), ShadowToast.getTextOfLatestToast());

		// the service cannot be reached
		service.stop();
		convert(converter, "US Dollar [USD]", "Euro [EUR]", "10");
		assertEquals(app.getString(R.string.no_currency_result), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(converter, R.id.toValue));

		// no network when the screen opens
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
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

	private static void convert(CurrencyConverter converter, String from, String to, String amount) {
		select(converter.findViewById(R.id.from), from);
		select(converter.findViewById(R.id.to), to);
		((EditText) converter.findViewById(R.id.fromValue)).setText(amount);
		converter.findViewById(R.id.convert).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(Spinner spinner, String label) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (label.equals(spinner.getAdapter().getItem(i).toString())) {
				spinner.setSelection(i);
				return;
			}
		}
		throw new AssertionError(label + " is not in the list");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
