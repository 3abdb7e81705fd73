package com.dranerel.android.moneytracker.db.dropbox.support;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds the one Dropbox client of the app. init must run with a token before getClient is used.
 */
public class DropboxClientFactory {

	private static final String CLIENT_IDENTIFIER = "MoneyTracker/1.0";

	private static DbxClientV2 sDbxClient;
	private static String sAccessToken;

	/**
	 * Keeps the current client when the token is unchanged; a new token makes a new client.
	 */
	public static void init(String accessToken) {
		if (sDbxClient == null || !accessToken.equals(sAccessToken)) {
			DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder(CLIENT_IDENTIFIER);
			// The system property "moneytracker.dropbox_requestor" may name another transport
			// (an HttpRequestor class) in place of the SDK's standard one.
			String requestor = System.getProperty("moneytracker.dropbox_requestor");
			if (requestor != null) {
				try {
					config.withHttpRequestor((HttpRequestor) Class.forName(requestor).newInstance());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("Cannot use " + requestor, e);
				}
			}
			DbxRequestConfig requestConfig = config.build();
			sDbxClient = new DbxClientV2(requestConfig, accessToken);
			sAccessToken = accessToken;
		}
	}

	public static DbxClientV2 getClient() {
		if (sDbxClient == null) {
			throw new IllegalStateException("Dropbox client not initialized.");
		}
		return sDbxClient;
	}
}
