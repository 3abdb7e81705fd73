/*
 * Renders a pie chart in a WebView from the label-and-amount strings passed in the launching
 * Intent under "chart_data". onCreate turns the entries into one JavaScript array literal of
 * [label, value] pairs and computes a height. It substitutes both into an HTML template read from
 * the app assets by getHTMLDataBuffer, then loads the page. A progress dialog kept in a field
 * covers the load and is closed by the page-finished callback or by onBackPressed.
 */
package com.dranerel.android.moneytracker.charts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PieChartActivity extends Activity {

	public static final int TEXT_SIZE_XHDPI = 24;
	public static final int TEXT_SIZE_HDPI = 18;
	public static final int TEXT_SIZE_MDPI = 14;
	public static final int TEXT_SIZE_LDPI = 12;

	/**
	 * Size passed to the template as [[HEIGHT]] in pixels and [[WIDTH]] in percent. Height starts
	 * at 360 and grows with the entry count.
	 */
	int height = 360, width = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Context context = getBaseContext();

		String dataJSon = "";

		if (intent.hasExtra("chart_data")) {
			ArrayList<String> data = intent
					.getStringArrayListExtra("chart_data");

			for (int i = 0; i < data.size(); i++) {
				// Each entry must be the label, a newline, then the amount. A missing newline or a
				// non-numeric amount throws here.
				String[] categoryAmount = data.get(i).split("\n");

				double amountDouble = Double.parseDouble(categoryAmount[1]
						.trim());
				// escape the label so it stays inside the JS string literal
				categoryAmount[0] = escapeJsString(categoryAmount[0]);
				String amountString = escapeJsString(Preferences
						.getFormattedCurrency(context, amountDouble + ""));

				// One pair per entry, such as ['Food : ' + formatted amount, 12.5], followed by a
				// comma. The label shows the formatted currency, while the slice uses the raw
				// number.
				dataJSon += "['" + categoryAmount[0] + " : " + amountString
						+ "', " + amountDouble + "],";

				// Height grows by 22 px for each entry after the second. Five entries give 360 + 3
				// × 22 = 426 px.
				if (i > 1) {
					height += 22;
				}
			}

		} else {
			finish();
		}

		setContentView(R.layout.chart_view);
		WebView chartsView = (WebView) findViewById(R.id.chart);
		chartsView.setWebChromeClient(new WebChromeClient());
		chartsView.clearCache(true);
		chartsView.clearHistory();
		WebSettings settings = chartsView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		chartsView.setFocusable(false);

		// Cancelable indeterminate dialog. It is closed when onPageFinished fires or when back is
		// pressed.
		progressDialog = ProgressDialog.show(this, "", "Loading...", true);
		progressDialog.setCancelable(true);
		chartsView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});

		// Template placeholders [[HEIGHT]], [[WIDTH]] and [[DATA]] are replaced in turn below.
		String stringBuffer = getHTMLDataBuffer();

		stringBuffer = stringBuffer.replace("[[HEIGHT]]", height + "px");
		stringBuffer = stringBuffer.replace("[[WIDTH]]", width + "%");
		stringBuffer = stringBuffer.replace("[[DATA]]", dataJSon);

		// Relative references inside the template resolve against the assets images folder.
		String baseURL = "file:///android_asset/images/";
		String mimeType = "text/html";
		String encoding = "utf-8";
		String historyUrl = null;

		chartsView.loadDataWithBaseURL(baseURL, stringBuffer, mimeType,
				encoding, historyUrl);

	}

	/**
	 * Shared by onCreate, the page-finished callback and onBackPressed.
	 */
	ProgressDialog progressDialog;

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\'':
				sb.append("\\'");
				break;
			case '"':
				sb.append("\\\"");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '<':
			case '>':
			case '&':
			case '\u2028':
			case '\u2029':
				sb.append("\\u").append(
						Integer.toHexString(c | 0x10000).substring(1));
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Loads piechart.html from the app assets as UTF-8 text. Returns null if opening or reading
	 * fails.
	 */
	private String getHTMLDataBuffer() {

		BufferedReader reader = null;
		InputStream inputStream = null;
		String fileLocation = "file:///android_asset/images/piechart.html";

		String androidHeader = "file:///android_asset/";
		Reader inputStreamReader = null;
		// AssetManager paths are relative to the assets root, so this leaves images/piechart.html.
		String fileLocationAndroid = fileLocation.replace(androidHeader, "");

		try {
			inputStream = getApplicationContext().getAssets().open(
					fileLocationAndroid);

			try {
				inputStreamReader = new InputStreamReader(inputStream, "UTF8");
				reader = new BufferedReader(inputStreamReader);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			char text[] = new char[1024];
			int numRead = 0;

			StringBuilder sb = new StringBuilder();

			// Loops until read signals end of stream with -1, appending up to 1024 chars per pass.
			while ((numRead = reader.read(text, 0, text.length)) >= 0) {
				if (numRead > 0)
					sb.append(text, 0, numRead);
			}

			return sb.toString();

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the asset stream releases the reader built on it as well.
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
		}

		return null;
	}

	/**
	 * Closes a still-visible loading dialog and finishes. The default back handling always
	 * follows.
	 */
	@Override
	public void onBackPressed() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			finish();
		}
		super.onBackPressed();
	}
}
