package com.dranerel.android.moneytracker.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Comparator;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts an amount between two currencies using a single rate fetched over HTTP. When started
 * with the CURRENCY_CONVERTER_FROM_CALC extra, it returns the result to the caller and closes.
 */
public class CurrencyConverter extends Activity {
	
	Spinner fromSpinner;
	Spinner toSpinner;
	EditText fromValue;
	EditText toValue;
	TextView currecyIntialValue;
	String fromCurrency,toCurrency;
	/**
	 * Raw response body. doInBackground resets it to null before each fetch, so null means no
	 * usable response arrived.
	 */
	String resultJSON=null;
	Button convert;
	double intialValue=0;
	boolean internet;
	boolean is_calc_call=false;  //for Xchage calculator call
	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.currency_converter);
		Intent i=getIntent();		//check whether xchange cal call or calculator call
		if(i.hasExtra(Utils.CURRENCY_CONVERTER_FROM_CALC)){
			is_calc_call=true;
		}
		// Connectivity is checked once here; convert() relies on this stored value and does not
		// check again.
		internet=internetCheck();
		((TextView)findViewById(R.id.title)).setText(R.string.currency_converter);
		toSpinner=(Spinner)findViewById(R.id.to);
		fromSpinner=(Spinner)findViewById(R.id.from);
		fromValue=(EditText)findViewById(R.id.fromValue);
		toValue=(EditText)findViewById(R.id.toValue);
		currecyIntialValue=(TextView)findViewById(R.id.intialValue);
		//Set spinner Values
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.currencies_list, android.R.layout.simple_spinner_item);
		// Sorts by the whole label text, so the order follows the visible name rather than the
		// bracketed code.
		adapter.sort(new Comparator<CharSequence>() {
			@Override
			public int compare(CharSequence lhs, CharSequence rhs) {
				String s1=lhs.toString();
				String s2=rhs.toString();
				return s1.compareTo(s2);
			}
		});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		toSpinner.setAdapter(adapter);
		// Both spinners share one adapter, so they always list the same currencies in the same
		// order.
		fromSpinner.setAdapter(adapter);
		convert=(Button)findViewById(R.id.convert);
		if(is_calc_call){
			convert.setText(R.string.convert_go);
		}
		convert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				convert();
			}
		});
		if(!internet){
			Toast.makeText(getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
		/*home icon returns to the main screen*/
		TextView homeIcon=(TextView)findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i=new Intent(getBaseContext(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
		});
	}
	
	/**
	 * Called when convert button is clicked. Takes currency from spinner
	 * and does calculation after internet check.
	 */
	void convert(){
		if(!internet){
			Toast.makeText(getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}else{
			try{
				// Any parse failure, including an empty field, shows a message and stops before a
				// request is made.
				intialValue=Double.parseDouble(fromValue.getText().toString());
			}catch(Exception e){
				Toast.makeText(getBaseContext(), getResources().getString(R.string.no_from_amount), Toast.LENGTH_SHORT).show();
				return;
			}
			String fromC=fromSpinner.getSelectedItem().toString();
			String toC=toSpinner.getSelectedItem().toString();
			// Every list entry must hold its code in square brackets; for example "Name [EUR]"
			// yields "EUR".
			fromCurrency=fromC.substring(fromC.indexOf('[')+1, fromC.indexOf(']'));
			toCurrency=toC.substring(toC.indexOf('[')+1, toC.indexOf(']'));
			Toast.makeText(getBaseContext(), getResources().getString(R.string.currency_converting), Toast.LENGTH_SHORT).show();
			// Clears the previous result so an old value is not shown while the new rate is being
			// fetched.
			toValue.setText("");
			currecyIntialValue.setText("");
			new Connection().execute();
		}
	}
	
	/**
	 * Check for internet availability.
	 * @return true if internet available
	 */
	public boolean internetCheck(){
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return (activeNetInfo!=null);

	}
	
	/**
	 * Takes currency values and ask to yahoo api to get the output into resultJSON.
	 * @param fromValue currency value
	 * @param fromCurrency currency from 
	 * @param toCurrency currency to
	 */
	private void connect(String fromValue,String fromCurrency,String toCurrency){
		try {
			// The pair is the two codes joined together; for example USD and INR give "USDINR".
			// The system property moneytracker.currency_service points the request at another service.
			String url=System.getProperty("moneytracker.currency_service", "http://query.yahooapis.com/v1/public/yql")+"?"
					+ "q=select%20*%20from%20yahoo.finance.xchange%20where%20pair%20in%20("
					+ "%22"+fromCurrency+toCurrency+"%22)"
					+ "&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys&callback=";
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			HttpResponse response;
			response = httpclient.execute(request);
			InputStream ips=  response.getEntity().getContent();
            BufferedReader buf = new BufferedReader(new InputStreamReader(ips,"UTF-8"));
            StringBuilder sb=new StringBuilder();
            String s;
            // Reading stops at the end of the stream or at the first empty line, whichever comes
            // first. The streams are closed however the reading ends.
            try{
            while(true )
            {
                s=buf.readLine();
                if(s==null || s.length()==0)
                    break;
                sb.append(s);
            }
            }finally{
            buf.close();
            ips.close();
            }
            // Only reached on success; after an exception resultJSON stays null and displayResult
            // reports no result.
            resultJSON=sb.toString();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {}
	}
	
	/**
	 * Called to Display the received value from resultJSON on screen 
	 * if calc call then return back to calculator with toValue
	 */
	public void displayResult(){	
		/**
		 * display no result exception because there may be any case when API shuts
		 * it off. In this case no result will get displayed not even the exception
		 */
		if(resultJSON==null){
			Toast.makeText(getBaseContext(), getResources().getString(R.string.no_currency_result), Toast.LENGTH_SHORT).show();
		}else{
			JSONObject json;
			String rate=null;
			try {
				json = new JSONObject(resultJSON);
				// Expects the path query.results.rate.Rate; if any level is missing, the answer is
				// reported as no result.
				rate=json.getJSONObject("query").getJSONObject("results").getJSONObject("rate").getString("Rate");
			} catch (JSONException e1) {
				e1.printStackTrace();
				Toast.makeText(getBaseContext(), getResources().getString(R.string.no_currency_result), Toast.LENGTH_SHORT).show();
				return;
			}
			float convertValue=0;
			if(rate!=null){
				try{
					convertValue=Float.parseFloat(rate);
				}catch(NumberFormatException e){
					// A rate that is not a number leaves the screen unchanged.
					return;
				}				
			}
			// The fetched rate is for one unit, so the result is amount times rate; for example 50
			// at a rate of 2.0 shows 100.0.
			toValue.setText(String.valueOf(intialValue*convertValue));
			currecyIntialValue.setText("1 "+fromCurrency+" = "+convertValue+" "+toCurrency);
			/*return back to calculator with toValue value*/
			if(is_calc_call){
				Intent i=new Intent();
				if(toValue.getText().toString().length()>0){
					i.putExtra(Utils.CURRENCY_CONVERTER_VALUE, toValue.getText().toString());	
				}else{
					i.putExtra(Utils.CURRENCY_CONVERTER_VALUE, "");
				}
				// The caller receives result code 1891, with the converted amount as the string
				// extra "value".
				setResult(Utils.CURRENCY_CONVERTER_RESPONSE, i);
				finish();
			}
		}
	}
	
	/**
	 * Runs the HTTP fetch off the UI thread; onPostExecute runs on the UI thread, where
	 * displayResult may touch views.
	 */
	private class Connection extends AsyncTask{
		@Override
		protected Object doInBackground(Object... arg0) {
			resultJSON=null;
			// The amount argument does not enter the URL; the one-unit rate is fetched and scaled
			// locally in displayResult.
			connect("1" ,fromCurrency,toCurrency);
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Any exception while showing the result becomes the no-result message.
			try{
				displayResult();
	        }catch(Exception e){
	        	Toast.makeText(getBaseContext(), getResources().getString(R.string.no_currency_result), Toast.LENGTH_SHORT).show();
	        }
		}
	}
	
}
