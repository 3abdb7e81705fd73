package com.dranerel.android.moneytracker.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Utils;

/**
 * Has no layout of its own: it reads a location, opens a maps search for the place near it, then
 * finishes.
 */
public class LocationFinder extends Activity {  
  String place="bank";
  /**
   * These are static; each launch sets them from its last known fix, or clears them without one.
   */
  static double lat,lng;
  LocationListener mlocListener;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    /*check for internet status and gps set on or not*/
    if(internetCheck()){
        // finish() only schedules the close; onCreate keeps running past it.
        gpsCheck();
    }else{
    	Toast.makeText(getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        finish();
    }
    /*get the parameter from intent and display it in map
     * default place is "bank" */
    Intent i=getIntent();
    if(i.hasExtra(Utils.LOCATION_INTENT_PARAMETER)){
    	place=i.getStringExtra(Utils.LOCATION_INTENT_PARAMETER);
    }
    showLocationInMaps();
    finish();
  }
  
  /**
   * Display the location in google maps.
   */
  private void showLocationInMaps(){
	  if(internetCheck()){
		  // A position of exactly 0,0 is treated as no location known.
		  if(lat!=0 || lng!=0)
		  {/*create the url, with place and current location coordinates*/
		      // The place is URI-encoded; sll carries the current coordinates as lat,lng.
		      String mapsUrl = "https://maps.google.com/maps?q="+Uri.encode(place)+"&mrt=yp&sll="+lat+","+lng;
		  
		      Uri url = Uri.parse(mapsUrl);
		      Intent intent = new Intent(Intent.ACTION_VIEW);
		      intent.setData(url);
		      startActivity(intent);
		  }else{
			  Toast.makeText(getBaseContext(), getResources().getString(R.string.no_location), Toast.LENGTH_SHORT).show();
		  }
	  }else{
		  Toast.makeText(getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
	  }
  }
   
  /**
   * check for GPS status is on or off. If gps on:get the current location  
   */
  public void gpsCheck(){
	  LocationManager mlocManager;
		Location location;
		mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// The last known GPS fix is read before checking whether the provider is enabled.
		location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
		if ( mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) 
		{ mlocListener = new MyLocationListener();
		   // interval and minimum distance are both 0
		  mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0,0, mlocListener);
		  // The network and GPS updates both feed the same listener, which overwrites the static
		  // coordinates.
		  mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,0, 0, mlocListener);
		}else{
			Toast.makeText(getBaseContext(), getResources().getString(R.string.enable_gps), Toast.LENGTH_SHORT).show();
		    finish();
		}
		if(location==null){
			Toast.makeText(getBaseContext(), getResources().getString(R.string.no_location), Toast.LENGTH_SHORT).show();
			lat=lng=0;
		    finish();
		   }else{
		    // Starts from the last known fix; listener callbacks may replace these values later.
		    lat=location.getLatitude();
		    lng=location.getLongitude();    
		}
  }

  @Override
  protected void onDestroy() {
	  super.onDestroy();
	  // The listener only serves this screen, so its updates stop with it.
	  if(mlocListener!=null)
		  ((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
  }
 
 /** 
  * check for internet status and return the boolean value
  * @return true- if internet connection is there
  * 		false-if no internet connection 
  */
  public boolean internetCheck(){
	  // Any active network counts as connected; the check does not test whether a server can be
	  // reached.
	  boolean connected=true;
	  ConnectivityManager connectivityManager =
		       (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
       if(activeNetInfo==null){
    	   connected=false;
       }
	return connected;
   }
    
   /**
    * Only onLocationChanged acts; the provider and status callbacks do nothing.
    */
   public class MyLocationListener implements LocationListener { 
	   
	    @Override  
	    public void onLocationChanged(Location loc) {  
	    	lat=loc.getLatitude();
	    	lng=loc.getLongitude();
	    }  
	 
	    @Override  
	    public void onProviderDisabled(String provider) {  
	    
	    }  
	 
	    @Override  
	    public void onProviderEnabled(String provider) {  
	  
	    }  
	 
	    @Override  
	    public void onStatusChanged(String provider, int status, Bundle extras) {  
	  
	    } 
   }
 
  }
