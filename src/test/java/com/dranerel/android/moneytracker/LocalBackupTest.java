/*
 * Runs the Back up and Restore rows in Preferences against mounted or unmounted external storage,
 * with the backup file deleted before each test. The payments added before and after a backup give
 * revenue totals of 120 and 125, and the total seen after a restore shows whether the older copy
 * came back. Restore shows a confirmation dialog only for a readable backup, and the No button
 * leaves the data as it is.
 */
package com.dranerel.android.moneytracker;

import static com.dranerel.android.moneytracker.ScreenSteps.addPayment;
import static com.dranerel.android.moneytracker.ScreenSteps.app;
import static com.dranerel.android.moneytracker.ScreenSteps.openPreferencesFromMore;
import static com.dranerel.android.moneytracker.ScreenSteps.tapPreference;
import static com.dranerel.android.moneytracker.ScreenSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;

import com.dranerel.android.moneytracker.db.DBExportImport;
import com.dranerel.android.moneytracker.db.DBProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Preferences → Back up / Restore: the database copied to and back from external storage. */
@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {

	@Before
	public void cardWithoutBackup() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test starts with no backup file on the card.
		DBExportImport.IMPORT_FILE.delete();
	}

	private static void restoreFromPreferences() {
		tapPreference(openPreferencesFromMore(), R.string.preference_restore);
	}

	@Test
	public void backupThenRestoreBringsBackTheOldData() {
		addPayment(Utils.CREDIT, "120", "Employer");
		tapPreference(openPreferencesFromMore(), R.string.preference_backup);
		assertEquals(app().getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
		// The backup row writes IMPORT_FILE as a regular file.
		assertTrue(DBExportImport.IMPORT_FILE.isFile());

		addPayment(Utils.CREDIT, "5", "Lottery");
		restoreFromPreferences();
		// Restore asks first, in a dialog titled with restore_title.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.restore_title),
				text(confirm.findViewById(R.id.title)));
		confirm.findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals(app().getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
		// The total is 120 again, so the Lottery revenue added after the backup is gone.
		assertEquals(120, DBProvider.getTotalRevenue(app()), 0);
	}

	@Test
	public void restoreChecksTheCardTheFileAndAsksFirst() throws Exception {
		String noFile = app().getString(R.string.no_restore_file);
		restoreFromPreferences();
		assertEquals(noFile, ShadowToast.getTextOfLatestToast());
		// With no backup file present, a toast is shown and no dialog opens.
		assertNull(ShadowDialog.getLatestDialog());

		DBExportImport.IMPORT_FILE.getParentFile().mkdirs();
		// A file that is not a database gets the same toast and no dialog, just like a missing
		// one.
		Files.write(DBExportImport.IMPORT_FILE.toPath(), "not a database".getBytes(StandardCharsets.UTF_8));
		restoreFromPreferences();
		assertEquals(noFile, ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		addPayment(Utils.CREDIT, "120", "Employer");
		// The backup is written by calling exportDb directly, which returns true on success.
		assertTrue(DBExportImport.exportDb(app(), false));
		addPayment(Utils.CREDIT, "5", "Lottery");
		restoreFromPreferences();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.bmessageDialogNo).performClick();
		assertFalse(confirm.isShowing());
		// Pressing No closes the dialog, and the total stays at 125.
		assertEquals(125, DBProvider.getTotalRevenue(app()), 0);

		// With the card unmounted, both backup and restore stop at the no_sd_card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		String noCard = app().getString(R.string.no_sd_card);
		tapPreference(openPreferencesFromMore(), R.string.preference_backup);
		assertEquals(noCard, ShadowToast.getTextOfLatestToast());
		restoreFromPreferences();
		assertEquals(noCard, ShadowToast.getTextOfLatestToast());
	}
}
