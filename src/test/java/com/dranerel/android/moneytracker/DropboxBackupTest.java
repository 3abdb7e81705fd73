package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.addPayment;
import static com.dranerel.android.moneytracker.ScreenSteps.app;
import static com.dranerel.android.moneytracker.ScreenSteps.openPreferencesFromMore;
import static com.dranerel.android.moneytracker.ScreenSteps.tapPreference;
import static com.dranerel.android.moneytracker.ScreenSteps.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.dranerel.android.moneytracker.db.DBExportImport;
import com.dranerel.android.moneytracker.db.DBProvider;
import com.dranerel.android.moneytracker.db.dropbox.DropBoxLogin;
import com.dranerel.android.moneytracker.stubs.DropboxFolderRequestor;
import com.dranerel.android.moneytracker.stubs.DropboxSignIn;
import com.dropbox.core.android.AuthActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Preferences → Dropbox backup / restore: sign-in, the upload of the database as
 * "/Money Tracker.bak", its download and the restore dialog, against the folder-backed stand-in
 * for Dropbox's servers (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxBackupTest {

	@Rule
	public TemporaryFolder dropbox = new TemporaryFolder();

	@Before
	public void useStandIns() {
		// The screen reads these two properties, so they have to be set before any DropBoxLogin is
		// built, and they are cleared in dropStandIns so later tests do not pick them up.
		System.setProperty("moneytracker.dropbox_requestor", DropboxFolderRequestor.class.getName());
		System.setProperty(DropboxFolderRequestor.FOLDER_PROPERTY, dropbox.getRoot().getPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DropboxSignIn.cancel();
	}

	@After
	public void dropStandIns() {
		System.clearProperty("moneytracker.dropbox_requestor");
		System.clearProperty(DropboxFolderRequestor.FOLDER_PROPERTY);
		DropboxSignIn.cancel();
	}

	/** Taps a Dropbox row and follows it into DropBoxLogin, as started with its operation. */
	private ActivityController<DropBoxLogin> dropboxRow(int keyId, String operation) {
		// Operation "1" is backup and "2" is restore; the screen is built from the very intent
		// Preferences started, and setup() takes it through create, start and resume.
		Preferences preferences = openPreferencesFromMore();
		tapPreference(preferences, keyId);
		Intent next = shadowOf(preferences).getNextStartedActivity();
		assertEquals(DropBoxLogin.class.getName(), next.getComponent().getClassName());
		assertEquals(operation, next.getStringExtra(DropBoxLogin.OPERATION));
		return Robolectric.buildActivity(DropBoxLogin.class, next).setup();
	}

	@Test
	public void backupSignsInUploadsAndRestoreBringsItBack() throws Exception {
		addPayment(Utils.CREDIT, "120", "Employer");

		ActivityController<DropBoxLogin> backup = dropboxRow(R.string.preference_dropbox_backup, "1");
		// With no approval yet, the screen first sends the user to Dropbox's AuthActivity.
		Intent signIn = shadowOf(backup.get()).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
		DropboxSignIn.approve("Robin");
		// Approving and then pausing and resuming the screen stands for coming back from sign-in,
		// and that resume leads to the upload.
		backup.pause().resume();
		// The screen may finish only after resume returns, so the test polls instead of checking
		// at once.
		waitUntil(() -> backup.get().isFinishing());
		assertEquals("Backup successfully uploaded", ShadowToast.getTextOfLatestToast());
		// The first account folder holds "Money Tracker.bak", and its bytes must equal the app's
		// database file exactly.
		File[] accounts = dropbox.getRoot().listFiles(File::isDirectory);
		File uploaded = new File(accounts[0], "Money Tracker.bak");
		assertArrayEquals(Files.readAllBytes(app().getDatabasePath(DBExportImport.DATABASE_NAME).toPath()),
				Files.readAllBytes(uploaded.toPath()));

		addPayment(Utils.CREDIT, "5", "Lottery");
		// The second revenue brings the total to 120 + 5 = 125, so a restore back to 120 can be
		// seen.
		assertEquals(125, DBProvider.getTotalRevenue(app()), 0);

		ActivityController<DropBoxLogin> restore = dropboxRow(R.string.preference_dropbox_restore, "2");
		// The test polls until the restore confirmation is showing and has its Yes button before
		// it presses Yes.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes) != null);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals(app().getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
		assertTrue(restore.get().isFinishing());
		// The total is 120 again: the Lottery payment added after the backup is gone.
		assertEquals(120, DBProvider.getTotalRevenue(app()), 0);
	}

	@Test
	public void signInBackedOutAndMissingBackupEndTheScreenARevokedTokenOpensSignIn() throws Exception {
		ActivityController<DropBoxLogin> cancelled = dropboxRow(R.string.preference_dropbox_backup, "1");
		assertEquals(AuthActivity.class.getName(),
				shadowOf(cancelled.get()).getNextStartedActivity().getComponent().getClassName());
		// Resuming with sign-in still cancelled ends the screen and starts nothing else.
		cancelled.pause().resume();
		assertTrue(cancelled.get().isFinishing());
		assertNull(shadowOf(cancelled.get()).getNextStartedActivity());

		DropboxSignIn.approve("Robin");
		ActivityController<DropBoxLogin> restore = dropboxRow(R.string.preference_dropbox_restore, "2");
		waitUntil(() -> restore.get().isFinishing());
		// The user is signed in but nothing has been uploaded yet, so the download fails, and the
		// latest dialog is not the restore confirmation.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Couldn't download file."));
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes));

		new File(dropbox.getRoot(), "accounts.properties").delete();
		ActivityController<DropBoxLogin> revoked = dropboxRow(R.string.preference_dropbox_backup, "1");
		waitUntil(() -> shadowOf(revoked.get()).peekNextStartedActivity() != null);
		assertEquals(AuthActivity.class.getName(),
				shadowOf(revoked.get()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(revoked.get().isFinishing());
		// No account folder exists, so nothing was uploaded at any point in this test.
		assertEquals(0, dropbox.getRoot().listFiles(File::isDirectory).length);
	}
}
