/*
 * Shows the app's settings screen and holds static helpers that the rest of the app calls to read
 * and write the same default shared preferences. onCreate finds each preference by its
 * resource-string key, sets its summary from the stored value, and wires click or change
 * listeners. Those listeners open other activities (password entry, backups, shortcuts, sharing,
 * the store page) or a time picker. The static getters fall back to fixed defaults when nothing is
 * stored, and the formatting helpers build on them: getFormattedCurrency uses the currency code
 * and style, and getFormattedDate uses the date style. Summaries are kept in step with stored
 * values by onPreferenceChange, the time-set listener and onResume.
 */
package com.dranerel.android.moneytracker;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dranerel.android.moneytracker.add.AddPassword;
import com.dranerel.android.moneytracker.db.DBExportImport;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.db.dropbox.DropBoxLogin;
import com.dranerel.android.moneytracker.reminder.AlarmScheduler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;

public class Preferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Set to the activity itself in onCreate; the anonymous listeners and the time-set listener
	 * use it, so they only work once onCreate has run.
	 */
	private Context context;
	private Resources resources;
	/**
	 * Store page address built from the package name; both the rate entry and the share text use
	 * it.
	 */
	private String APP_PLAY_URL;
	/**
	 * Kept as a field so onResume can refresh its summary after the password screen returns.
	 */
	Preference password;

	/**
	 * Kept as a field so the time-set listener can rewrite its summary with the newly picked time.
	 */
	Preference reminderTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference hierarchy must be inflated before the content view is set and before any
		// findPreference call below; otherwise those lookups have nothing to search.
		addPreferencesFromResource(R.layout.preferences);
		setContentView(R.layout.preferences_layout);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.menu_preferences);

		context = this;
		resources = getResources();
		APP_PLAY_URL = "https://play.google.com/store/apps/details?id="
				+ getPackageName();

		Preference currency = findPreference(resources
				.getString(R.string.preference_currency));
		ListPreference currencyListPref = (ListPreference) currency;
		// The summary shows the entry label, two spaces, then the symbol worked out from the
		// stored code, e.g. "US Dollar [USD]  $".
		currencyListPref.setSummary(currencyListPref.getEntry() + "  "
				+ getCurrencySymbol(context));
		// The four list preferences share this activity as their change listener;
		// onPreferenceChange tells them apart by key.
		currencyListPref.setOnPreferenceChangeListener(this);

		ListPreference currencyStyleListPref = (ListPreference) findPreference(resources
				.getString(R.string.preference_currency_format));
		currencyStyleListPref.setSummary(currencyStyleListPref.getEntry());
		currencyStyleListPref.setOnPreferenceChangeListener(this);

		ListPreference dateStyleListPref = (ListPreference) findPreference(resources
				.getString(R.string.preference_date_format));
		dateStyleListPref.setSummary(dateStyleListPref.getEntry());
		dateStyleListPref.setOnPreferenceChangeListener(this);

		ListPreference groupByListPref = (ListPreference) findPreference(resources
				.getString(R.string.preference_group_by));
		groupByListPref.setSummary(groupByListPref.getEntry());
		groupByListPref.setOnPreferenceChangeListener(this);

		reminderTime = findPreference(resources
				.getString(R.string.preference_remind_time));
		reminderTime.setSummary(Utils.buildTimeString(getAlarmHours(context),
				getAlarmMinutes(context)));
		reminderTime.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The picker opens at the stored time (10:00 if none is stored), and false asks
				// for the 12-hour view; the chosen time reaches reminderTimeListener.
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						context, reminderTimeListener,
						getAlarmHours(context), getAlarmMinutes(context), false);
				timePickerDialog.show();
				return true;
			}
		});

		password = findPreference(resources
				.getString(R.string.preference_password));
		password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent passwordAddIntent = new Intent(context, AddPassword.class);
				startActivity(passwordAddIntent);
				return true;
			}
		});
		// Only the presence of a stored password is shown; its value never appears in the summary.
		if(getPassword(context)==null)
			password.setSummary(R.string.password_set_false);
		else
			password.setSummary(R.string.password_set_true);

		Preference backUp = findPreference(resources
				.getString(R.string.preference_backup));
		backUp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				DBExportImport.exportDb(context, true);
				return true;
			}
		});

		Preference restore = findPreference(resources
				.getString(R.string.preference_restore));
		restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				DBExportImport.restoreDb(context);
				return true;
			}
		});

		Preference backUpDropbox = findPreference(resources
				.getString(R.string.preference_dropbox_backup));
		backUpDropbox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(context, DropBoxLogin.class);
				// The operation code is sent as a String extra, so DropBoxLogin has to read it
				// back as a string, not an int.
				i.putExtra(DropBoxLogin.OPERATION,	"" + DropBoxLogin.BACKUP);
				startActivity(i);
				return true;
			}
		});

		Preference restoreDropbox = findPreference(resources
				.getString(R.string.preference_dropbox_restore));
		restoreDropbox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(context, DropBoxLogin.class);
				i.putExtra(DropBoxLogin.OPERATION,	"" + DropBoxLogin.RESTORE);
				startActivity(i);
				return true;
			}
		});

		Preference revenueShortcut = findPreference(resources
				.getString(R.string.preference_shortcut_revenue));
		revenueShortcut
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(context, ShortcutCreator.class);
						// Every shortcut entry starts the same ShortcutCreator and differs only in
						// the localized item name passed in the extra.
						i.putExtra(Utils.SHORTCUT_ITEM_NAME,
								resources.getString(R.string.revenue));
						startActivity(i);
						return true;
					}
				});

		Preference expenditureShortcut = findPreference(resources
				.getString(R.string.preference_shortcut_expenditure));
		expenditureShortcut
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(context, ShortcutCreator.class);
						i.putExtra(Utils.SHORTCUT_ITEM_NAME,
								resources.getString(R.string.expenditure));
						startActivity(i);
						return true;
					}
				});

		Preference toolsShortcut = findPreference(resources
				.getString(R.string.preference_shortcut_tools));
		toolsShortcut
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(context, ShortcutCreator.class);
						i.putExtra(Utils.SHORTCUT_ITEM_NAME,
								resources.getString(R.string.tools));
						startActivity(i);
						return true;
					}
				});

		Preference notesShortcut = findPreference(resources
				.getString(R.string.preference_shortcut_notes));
		notesShortcut
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(context, ShortcutCreator.class);
						i.putExtra(Utils.SHORTCUT_ITEM_NAME,
								resources.getString(R.string.notes));
						startActivity(i);
						return true;
					}
				});

		Preference tellAFriend = findPreference(resources
				.getString(R.string.preference_tell_a_friend));
		tellAFriend
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						tellAFriend();
						return true;
					}
				});

		Preference rateApp = findPreference(resources
				.getString(R.string.preference_rate));
		rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(APP_PLAY_URL)));
				return true;
			}
		});

		Preference feedback = findPreference(resources
				.getString(R.string.preference_feedback));
		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				sendFeedback();
				return true;
			}
		});

		Preference about = findPreference(resources
				.getString(R.string.preference_about));
		// Disabled so the entry shows as plain information and ignores taps.
		about.setEnabled(false);

		TextView homeIcon = (TextView) findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myNewIntent = new Intent(getBaseContext(),
						MainActivity.class);
				// The two flags are distinct bits, so adding them gives the same value as OR-ing
				// them; CLEAR_TOP closes activities above an existing MainActivity, and finish()
				// then removes this screen as well.
				myNewIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								+ Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myNewIntent);
				finish();
			}
		});
	}

	public void sendFeedback() {
		String email_addr = resources
				.getString(R.string.email_addr);
		// ACTION_SEND with the message/rfc822 type steers the chooser toward mail apps;
		// EXTRA_EMAIL must be a String array, even for a single recipient.
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, resources
				.getString(R.string.app_name) + " Feedback");
		email.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { email_addr });
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Sending Feedback..."));
	}

	public void tellAFriend() {
		String shareBody = "Hey,\n  I've been using "
				+ resources.getString(R.string.app_name)
				+ " on my Android and I think you might like it. Check it out from your android phone : \n"
				+ APP_PLAY_URL;
		// The text/plain type lets any sharing app offer itself; the body ends with the store
		// address so the recipient can open it.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, resources
				.getString(R.string.app_name) + " App");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		sharingIntent.setType("text/plain");
		startActivity(Intent.createChooser(sharingIntent, "Tell A Friend..."));
	}

	/**
	 * Stores the account id as a long under the account key; commit writes synchronously and its
	 * boolean result is ignored here.
	 */
	public static void saveActiveAccount(Context context, long value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = settings.edit();

		String prefString = context.getResources().getString(
				R.string.preference_account);

		prefEditor.putLong(prefString, value);
		prefEditor.commit();
	}

	public static void savePassword(Context context, String password) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = settings.edit();

		String prefString = context.getResources().getString(
				R.string.preference_password);

		// The value passed in is stored exactly as given; the password summary in this activity
		// depends only on whether it is null.
		prefEditor.putString(prefString, password);
		prefEditor.commit();
	}

	public static String getPassword(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		String prefString = context.getResources().getString(
				R.string.preference_password);

		// A null return means no password has been stored; onCreate and onResume rely on that to
		// choose the summary text.
		return settings.getString(prefString, null);
	}

	public static void savePasswordHint(Context context, String passwordHint) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefEditor = settings.edit();

		String prefString = context.getResources().getString(
				R.string.preference_password_hint);

		prefEditor.putString(prefString, passwordHint);
		prefEditor.commit();
	}

	public static String getPasswordHint(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);

		String prefString = context.getResources().getString(
				R.string.preference_password_hint);

		// Returns null when no hint has been stored.
		return settings.getString(prefString, null);
	}

	// Whenever the alarm is set or re-set these values should be saved
	public static void saveAlarmHours(Context ctx, int value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor prefEditor = settings.edit();

		String prefString = ctx.getResources().getString(
				R.string.preference_alarm_hours);

		// Stored as an int, so getAlarmHours must read it with getInt under the same key.
		prefEditor.putInt(prefString, value);
		prefEditor.commit();
	}

	public static void saveAlarmMinutes(Context ctx, int value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor prefEditor = settings.edit();

		String prefString = ctx.getResources().getString(
				R.string.preference_alarm_minutes);

		prefEditor.putInt(prefString, value);
		prefEditor.commit();
	}

	/**
	 * Returns the stored hour, or 10 if none is stored; together with getAlarmMinutes the default
	 * reminder time is 10:00.
	 */
	public static int getAlarmHours(Context ctx) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String prefString = ctx.getResources().getString(
				R.string.preference_alarm_hours);

		// This is time for getting alarm at 10.00 am every day by default
		return settings.getInt(prefString, 10);
	}

	public static int getAlarmMinutes(Context ctx) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String prefString = ctx.getResources().getString(
				R.string.preference_alarm_minutes);

		// Defaults to 0 minutes past the hour.
		return settings.getInt(prefString, 0);
	}

	/**
	 * Takes the currency code from between the square brackets of the stored list value and asks
	 * java.util.Currency for its symbol in the default locale. With the default "US Dollar [USD]",
	 * '[' is at index 10, so the start is 11, ']' is at 14, and the substring is "USD". If
	 * Currency.getInstance or getSymbol throws, the "$" set first is returned.
	 */
	public static String getCurrencySymbol(Context ctx) {
		String symbol = "$";
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String prefString = ctx.getResources().getString(
				R.string.preference_currency);
		String preferenceValue = settings.getString(prefString,
				"US Dollar [USD]"); // Default
									// is
									// US Dollar($))
		int startIndex = preferenceValue.indexOf('[') + 1;
		int endIndex = preferenceValue.indexOf(']');
		String currencyCode = preferenceValue.substring(startIndex, endIndex);

		try {
			Currency c = Currency.getInstance(currencyCode);
			symbol = c.getSymbol();
		} catch (Exception e) {
		}

		return symbol;
	}

	/**
	 * The list stores its values as strings, so the choice is parsed back to an int; with nothing
	 * stored the result is style 2.
	 */
	public static int getCurrencyFormat(Context ctx) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String prefString = ctx.getResources().getString(
				R.string.preference_currency_format);
		String value = settings.getString(prefString, null);
		int iValue = 2; // 2 corresponds to default currency style which is === $
						// Amount
		if (value != null)
			iValue = Integer.valueOf(value);
		return iValue;
	}

	/**
	 * Normalizes an amount string to at most three fractional digits with '.' as the separator.
	 * The locale separator is first turned into '.' so Double.parseDouble accepts it; the number
	 * is then formatted with the default-locale DecimalFormat, and that output is turned back to
	 * '.'. For example, "12.34567" gives "12.346", and "5.0" gives "5" because '#' digits drop
	 * trailing zeros. If parsing fails, the exception is printed and the input is returned as it
	 * was.
	 */
	public static String getRoundOffAmount(String AmountString) {
		try {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			String decimalSeparator = "" + symbols.getDecimalSeparator();
			AmountString = AmountString.replace(decimalSeparator, ".");
				double modifiedDouble = Double.parseDouble(AmountString);
				// The pattern keeps at least one integer digit and up to three decimals, rounded
				// with DecimalFormat's default half-even mode.
				DecimalFormat df = new DecimalFormat("##0.###");
				AmountString = df.format(modifiedDouble);
				AmountString = AmountString.replace(decimalSeparator, ".");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return AmountString;
	}

	/**
	 * Rounds the raw amount, converts its '.' back to the locale decimal separator, and then
	 * places the stored symbol according to the stored style. For example, "-5.5" with symbol "$"
	 * gives "$ -5.5" for style 2, "-5.5$" for style 3, and "- $5.5" for style 5.
	 */
	public static String getFormattedCurrency(Context ctx, String rawAmountString) {
		String AmountString = rawAmountString;
		String symbol = getCurrencySymbol(ctx);
		int style = getCurrencyFormat(ctx);

		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		String decimalSeparator = "" + symbols.getDecimalSeparator();

		try {
			String modifiedString = getRoundOffAmount(rawAmountString);
			// getRoundOffAmount always returns a '.' separator, so this step restores the
			// separator the user's locale expects.
			modifiedString = modifiedString.replace(".", decimalSeparator);
			AmountString = modifiedString;
		} catch (Exception ex) {
			
		}

		// Index to Currency Style
		// By default = $ Amount
		// 1 = $Amount
		// 2 = $ Amount
		// 3 = Amount$
		// 4 = Amount $
		// 5 = - $Amount
		// Default 2
		String modifiedCurrencyString = symbol + " " + AmountString;

		if (style == 1) // $Amount
			modifiedCurrencyString = symbol + AmountString;
		else if (style == 2) // $ Amount
			modifiedCurrencyString = symbol + " " + AmountString;
		else if (style == 3) // Amount$
			modifiedCurrencyString = AmountString + symbol;
		else if (style == 4) // Amount $
			modifiedCurrencyString = AmountString + " " + symbol;

		else if (style == 5) // - $Amount
		{
			// Style 5 moves any minus sign in front of the symbol. Every "-" in the amount is
			// removed, and a positive amount simply gets the symbol with no space.
			if (AmountString.contains("-")) {
				AmountString = AmountString.replace("-", "");
				modifiedCurrencyString = "- " + symbol + AmountString;
			} else {
				modifiedCurrencyString = symbol + AmountString;
			}
		}

		return modifiedCurrencyString;
	}

	public static int getDateFormat(Context ctx) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String prefString = ctx.getResources().getString(
				R.string.preference_date_format);
		// Parsed from the stored string like the currency style; with nothing stored the result is
		// format 1.
		String value = settings.getString(prefString, null);
		int iValue = 1; // 1 corresponds to default date format which is dd -
						// mm - yyyy
		if (value != null)
			iValue = Integer.valueOf(value);
		return iValue;
	}

	/**
	 * Expects month to be 1-based, as the numeric formats print it unchanged. For example, date 7
	 * and month 3 give "7 - 3 - " plus the year for format 1, and "3/7/" plus the year for format
	 * 5. Unknown format numbers keep the format 1 layout set first.
	 */
	public static String getFormattedDate(Context ctx, int year, int month,
			int date) {
		String formattedDate;
		int dateFormat = 1; // Default Date Format is 1
		dateFormat = getDateFormat(ctx);
		formattedDate = date + " - " + month + " - " + year;

		if (dateFormat == 1) // dd - mm - yyyy
			formattedDate = date + " - " + month + " - " + year;
		else if (dateFormat == 2) // mm - dd - yyyy
			formattedDate = month + " - " + date + " - " + year;
		else if (dateFormat == 3) // yyyy - mm - dd
			formattedDate = year + " - " + month + " - " + date;
		else if (dateFormat == 4) // dd/mm/yyyy
			formattedDate = date + "/" + month + "/" + year;
		else if (dateFormat == 5) // mm/dd/yyyy
			formattedDate = month + "/" + date + "/" + year;
		else if (dateFormat == 6) // yyyy/mm/dd
			formattedDate = year + "/" + month + "/" + date;
		else if (dateFormat == 7) // dd MMM yyyy
		{
			// Subtracts 1 from the month before asking Utils for the short name, so the lookup
			// receives a 0-based index.
			String monthName = Utils.getMonthShortName(month - 1, ctx);
			formattedDate = date + " " + monthName + " " + year;
		} else if (dateFormat == 8) // MMM dd yyyy
		{
			String monthName = Utils.getMonthShortName(month - 1, ctx);
			formattedDate = monthName + " " + date + " " + year;
		}
		return formattedDate;
	}

	public static int getGroupBy(Context ctx) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		String prefString = ctx.getResources().getString(
				R.string.preference_group_by);
		String value = settings.getString(prefString, null);
		// With nothing stored the result is grouping 3; the stored string is parsed like the other
		// list values.
		int iValue = 3; // 3 is the default set grouping
		if (value != null)
			iValue = Integer.valueOf(value);
		return iValue;
	}

	/**
	 * Runs before the new value is stored, so getEntry() would still return the old label; the
	 * label is found instead by looking up the index of newValue in the entries. Returning true
	 * lets the change be saved.
	 */
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			if (listPref.getKey().equals(
					resources.getString(R.string.preference_currency))) {
				int index = listPref.findIndexOfValue(newValue.toString());
				String entry = (String) listPref.getEntries()[index];
				String symbol;
				int startIndex = entry.indexOf('[') + 1;
				int endIndex = entry.indexOf(']');
				// Extracts the code the same way as getCurrencySymbol, but takes it from the newly
				// chosen entry label, since the new value has not been stored yet.
				String currencyCode = entry.substring(startIndex, endIndex);

				try {
					Currency c = Currency.getInstance(currencyCode);
					symbol = c.getSymbol();
				} catch (Exception e) {
					// A failed lookup shows "$", matching the fallback in getCurrencySymbol.
					symbol = "$";
				}

				pref.setSummary(entry + "  " + symbol);
			} else {
				int index = listPref.findIndexOfValue(newValue.toString());
				String entry = (String) listPref.getEntries()[index];
				pref.setSummary(entry);
			}

			// This check is separate from the summary update above, so the currency format
			// preference gets its summary and also this notification.
			if (listPref.getKey().equals(
					resources.getString(R.string.preference_currency_format))) {
				// Notifying the payment content URI tells observers registered on it to reload, so
				// amounts shown elsewhere are formatted again with the new style.
				Uri uri = Payment.CONTENT_URI;
				this.getBaseContext().getContentResolver()
						.notifyChange(uri, null);
			}
		}
		return true;
	}

	/**
	 * Saves the picked time before updating the summary and starting AlarmScheduler, so anything
	 * that reads the alarm preferences afterward sees the new hour and minute.
	 */
	private TimePickerDialog.OnTimeSetListener reminderTimeListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			saveAlarmHours(context, hourOfDay);
			saveAlarmMinutes(context, minute);

			reminderTime.setSummary(Utils.buildTimeString(hourOfDay, minute));

			Intent alarmIntent = new Intent(context, AlarmScheduler.class);
			startActivity(alarmIntent);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every return to this screen, for example after AddPassword, so the summary
		// reflects whether a password is now stored.
		if(getPassword(context)==null)
			password.setSummary(R.string.password_set_false);
		else
			password.setSummary(R.string.password_set_true);
	}
}
