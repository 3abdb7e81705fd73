package com.dranerel.android.moneytracker.db.dropbox.support;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dropbox.core.android.Auth;

/**
 * Base activity for Dropbox screens. On every resume it picks up the access token, keeps it in
 * the preferences and, when there is one, prepares the shared client and calls loadData before
 * the subclass's onResume goes on.
 */
public abstract class DropboxActivity extends Activity {

	private static final String PREFS_NAME = "dropbox";
	private static final String ACCESS_TOKEN = "access-token";

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// A token just handed back by the sign-in screen replaces the stored one; otherwise the
		// stored token is used.
		String accessToken = Auth.getOAuth2Token();
		if (accessToken == null) {
			accessToken = prefs.getString(ACCESS_TOKEN, null);
		}
		if (accessToken != null) {
			prefs.edit().putString(ACCESS_TOKEN, accessToken).commit();
			DropboxClientFactory.init(accessToken);
			loadData();
		}
	}

	/**
	 * True once a token has been stored, which onResume does as soon as one is available.
	 */
	protected boolean hasToken() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		return prefs.getString(ACCESS_TOKEN, null) != null;
	}

	/**
	 * Called from onResume after the client has been set up with a token.
	 */
	protected abstract void loadData();
}
