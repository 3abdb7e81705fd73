// Stub: stand-in for Dropbox's sign-in screen, handing a token back to the app (test runs only).
package com.dranerel.android.moneytracker.stubs;

import android.content.Intent;

import com.dropbox.core.android.AuthActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Properties;

/**
 * Stand-in for Dropbox's sign-in screen (the browser or Dropbox app that
 * com.dropbox.core.android.AuthActivity opens). approve(name) signs that user in: it hands out a
 * new access token, records it in DropboxFolderRequestor's folder (accounts.properties) so that
 * the storage stand-in accepts it, and hands it back the way the sign-in screen does, as
 * AuthActivity.result with the extras ACCESS_TOKEN "oauth2:", ACCESS_SECRET (the token) and UID,
 * which Auth.getOAuth2Token() reads when the app's screen resumes.
 */
public final class DropboxSignIn {

	private DropboxSignIn() {
	}

	public static String approve(String userName) throws IOException {
		byte[] random = new byte[32];
		new SecureRandom().nextBytes(random);
		String token = DropboxFolderRequestor.hex(random);
		// Dropbox account ids are "dbid:" and 35 more characters.
		String accountId = "dbid:" + DropboxFolderRequestor.hex(
				DropboxFolderRequestor.sha256(userName.getBytes(StandardCharsets.UTF_8))).substring(0, 35);
		synchronized (DropboxFolderRequestor.class) {
			Properties accounts = DropboxFolderRequestor.accounts();
			accounts.setProperty(token, accountId);
			accounts.setProperty("name." + accountId, userName);
			DropboxFolderRequestor.accountsFile().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(DropboxFolderRequestor.accountsFile())) {
				accounts.store(out, "access token = account id, written by DropboxSignIn");
			}
		}
		Intent result = new Intent();
		result.putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:");
		result.putExtra(AuthActivity.EXTRA_ACCESS_SECRET, token);
		result.putExtra(AuthActivity.EXTRA_UID, String.valueOf(Math.abs((long) accountId.hashCode())));
		AuthActivity.result = result;
		return token;
	}

	/** The user backs out of the sign-in screen: no token comes back. */
	public static void cancel() {
		AuthActivity.result = null;
	}
}
