/*
 * Tests the ATM and bank finders reached from tools grid positions 6 and 7. A finder finishes as
 * soon as it starts and either sends an ACTION_VIEW map address built from the last known fix, or
 * shows a toast when there is no fix, GPS is off or there is no network. The finder's coordinates
 * live in static fields, so they are reset to 0 and GPS is re-enabled before each test.
 */
package com.dranerel.android.moneytracker.tools;

import static com.dranerel.android.moneytracker.ScreenSteps.follow;
import static com.dranerel.android.moneytracker.ScreenSteps.gridItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The ATM and bank finders: Robolectric's location manager gives the fix, and the map is the
 * ACTION_VIEW intent the finder sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void noFixFromAnEarlierTest() {
		// the finder keeps the last coordinates in static fields, which outlive one test
		LocationFinder.lat = 0;
		LocationFinder.lng = 0;
		// GPS is enabled by default, so only the test that turns it off will see the enable_gps
		// toast.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void atmAndBankFindersOpenTheMapNearTheFix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8584);
		fix.setLongitude(2.2945);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		Activity tools = Robolectric.buildActivity(Tools.class).setup().get();
		// The fix's latitude and longitude appear unchanged as "sll=lat,lng", and only the query
		// word differs between ATM (6) and bank (7).
		assertEquals("https://maps.google.com/maps?q=atm&mrt=yp&sll=48.8584,2.2945", mapOpenedFrom(tools, 6));
		assertEquals("https://maps.google.com/maps?q=bank&mrt=yp&sll=48.8584,2.2945", mapOpenedFrom(tools, 7));
	}

	@Test
	public void saysSoWithoutAFixGpsOrNetwork() {
		Activity tools = Robolectric.buildActivity(Tools.class).setup().get();
		// No last known location was set here, so the finder opens no map and shows no_location.
		assertNull(mapOpenedFrom(tools, 6));
		assertEquals(app.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());

		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertNull(mapOpenedFrom(tools, 7));
		// showedToast checks every toast shown, not only the latest one.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.enable_gps)));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With GPS off and no network, the no_internet message is the latest toast to be shown.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(mapOpenedFrom(tools, 6));
		assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFinderStopsItsLocationUpdatesWhenItCloses() {
		ActivityController<LocationFinder> finder = Robolectric.buildActivity(LocationFinder.class).setup();
		// The finder finishes during setup, and running the rest of the lifecycle must leave no
		// location listener registered.
		assertTrue(finder.get().isFinishing());
		finder.pause().stop().destroy();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	/** Taps a finder in the tools grid and returns the map address it opened, or null. */
	private static String mapOpenedFrom(Activity tools, int position) {
		gridItem(tools, position);
		Activity finder = follow(tools, LocationFinder.class);
		// The finder finishes whether or not it sent a map, so a null started activity means it
		// showed a message instead.
		assertTrue(finder.isFinishing());
		Intent map = shadowOf(finder).getNextStartedActivity();
		if (map == null) {
			return null;
		}
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		return map.getDataString();
	}
}
