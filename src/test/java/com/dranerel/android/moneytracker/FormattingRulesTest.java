/*
 * Stores the currency, currency-format and date-format preferences and checks the strings that
 * Preferences.getFormattedCurrency and getFormattedDate return for them. The test changes the JVM
 * default locale, so the locale is captured when the test instance is created and put back after
 * each test.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.app;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How amounts and dates are written for each stored currency, currency format and date format. */
@RunWith(RobolectricTestRunner.class)
public class FormattingRulesTest {

	/**
	 * The locale is captured here, before amountsFollowTheCurrencyAndItsFormat switches it to
	 * GERMANY.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private static void store(int keyId, String value) {
		// commit() writes the value synchronously, so the formatter call that follows reads it.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(keyId), value).commit();
	}

	private static String amount(String format, String raw) {
		store(R.string.preference_currency_format, format);
		return Preferences.getFormattedCurrency(app(), raw);
	}

	@Test
	public void amountsFollowTheCurrencyAndItsFormat() {
		// With nothing stored, amounts use "$ " and are rounded to three decimals, so 12.34567
		// becomes 12.346.
		assertEquals("$ 12.346", Preferences.getFormattedCurrency(app(), "12.34567"));
		store(R.string.preference_currency, "Euro [EUR]");
		// "5.0" is written as "5": the trailing zero is dropped.
		assertEquals("€5", amount("1", "5.0"));
		assertEquals("€ 5", amount("2", "5"));
		assertEquals("5€", amount("3", "5"));
		assertEquals("5 €", amount("4", "5"));
		assertEquals("€5", amount("5", "5"));
		assertEquals("- €5", amount("5", "-5"));
		// The unlisted code 9 gives symbol, space, amount, with the minus sign after the space.
		assertEquals("€ -5", amount("9", "-5"));

		store(R.string.preference_currency, "Unknown [QQQ]");
		// An unrecognised currency code falls back to "$".
		assertEquals("$1234.5", amount("1", "1234.5"));

		Locale.setDefault(Locale.GERMANY);
		// Under a German default locale, the decimal separator becomes a comma.
		assertEquals("$12,5", amount("1", "12.5"));
	}

	private static String date(String format) {
		if (format != null) {
			store(R.string.preference_date_format, format);
		}
		// The month is passed as 3 and comes out as March, so month numbers here start at 1.
		return Preferences.getFormattedDate(app(), 2024, 3, 7);
	}

	@Test
	public void datesFollowTheDateFormat() {
		// With no stored format, dates come out as day - month - year, the same as format "1".
		assertEquals("7 - 3 - 2024", date(null));
		assertEquals("3 - 7 - 2024", date("2"));
		assertEquals("2024 - 3 - 7", date("3"));
		assertEquals("7/3/2024", date("4"));
		assertEquals("3/7/2024", date("5"));
		assertEquals("2024/3/7", date("6"));
		assertEquals("7 Mar 2024", date("7"));
		assertEquals("Mar 7 2024", date("8"));
		assertEquals("7 - 3 - 2024", date("1"));
	}
}
