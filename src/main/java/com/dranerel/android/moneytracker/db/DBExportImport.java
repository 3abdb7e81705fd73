/*
 * Backs up and restores the app's SQLite database file through a folder on external storage.
 * exportDb copies the live database out. restoreDb first checks the backup with checkDbIsValid,
 * then asks for confirmation in a dialog before copying it over the live file. Both report
 * outcomes with toasts, need mounted storage (SdIsPresent) and share copyFile for the byte copy.
 */
package com.dranerel.android.moneytracker.db;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DBExportImport {
    public static final String PACKAGE_NAME = "com.dranerel.android.moneytracker";
    public static final String DATABASE_NAME = "rmoneytracker.db";
    public static final String DATABASE_TABLE = "payments";
    public final static String TAG = DBExportImport.class.getName();
    public final static String APP_NAME = "Money Tracker";
    // Directory for backup/restore
    public final static File DATABASE_DIRECTORY = new File(
    Environment.getExternalStorageDirectory(), APP_NAME);
    // Exported copy of database
    public final static File IMPORT_FILE = new File(DATABASE_DIRECTORY, APP_NAME + ".db");
    // Hand-built device path of the database; backup and restore take Context.getDatabasePath
    public final static File DATA_DIRECTORY_DATABASE = new File(
    Environment.getDataDirectory() + "/data/" + PACKAGE_NAME + "/databases/" + DATABASE_NAME);

    /**
     * Returns true only when the copy finished. It returns false if storage is not mounted or an
     * IOException occurred, in which case an error toast is shown. The success toast is optional;
     * the error toasts are not.
     */
    public static boolean exportDb(Context context, boolean showSucessMessage) {
    boolean result = false;
    if (!SdIsPresent()) {
	Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
    } else {

	File rawDatabase = context.getDatabasePath(DATABASE_NAME);
	File dataDirectory = DATABASE_DIRECTORY;
	File exportedDatabase = new File(dataDirectory, APP_NAME + ".db");

	// create directory if does not exist
	if (!dataDirectory.exists()) {
	    dataDirectory.mkdirs();
	}

	try {
	    // Makes sure the destination exists before copying; an existing backup is overwritten.
	    exportedDatabase.createNewFile();
	    copyFile(rawDatabase, exportedDatabase);

		if(showSucessMessage){
		    Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
		}
	    result = true;
	} catch (IOException e) {
	    e.printStackTrace();
	    Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
	}

    }
    return result;
    }

    /**
     * Returns true once the confirmation dialog is shown, not when the copy happens. The copy runs
     * later in the Yes handler. It returns false without a dialog if storage is missing, the
     * backup file is absent or the file fails validation.
     */
    public static boolean restoreDb(final Context context) {
    boolean result = false;
    if (!SdIsPresent()) {
	Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
    } else {
	// The live database file, which is the destination of the restore copy.
	final File exportFile = context.getDatabasePath(DATABASE_NAME);
	final File importFile = IMPORT_FILE;
	if (!importFile.exists()) {
	    Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
	} else {
	    // Check to see if database is valid before overwriting existing
	    if (checkDbIsValid(importFile, context)) {
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		Resources res = context.getResources();

		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView message = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);

		Button positive = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button negative = (Button) dialog.findViewById(R.id.bmessageDialogNo);

		title.setText(R.string.restore_title);
		message.setText(res.getString(R.string.restore_alert));

		positive.setText(res.getString(R.string.yes));
		negative.setText(res.getString(R.string.no));
		positive.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View arg0) {
			// Runs after restoreDb has returned. Copy failures are reported only by toast.
			dialog.dismiss();
			// copy database over existing
			try {
			    exportFile.createNewFile();
			    copyFile(importFile, exportFile);
			    Toast.makeText(context, R.string.restore_success, Toast.LENGTH_LONG)
				    .show();

			} catch (IOException e) {
			    Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
			    e.printStackTrace();
			}
		    }
		});

		negative.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
			dialog.dismiss();
		    }
		});

		dialog.show();
		result = true;
	    }
	}
    }
    return result;
    }

    /**
     * Treats a file as valid when SQLite can open it read-only and a query on the payments table
     * succeeds. Every exception is caught, toasted and turned into false.
     */
    public static boolean checkDbIsValid(File file, Context context) {
    boolean valid = false;
    try {
	SQLiteDatabase checkDb = SQLiteDatabase.openDatabase(file.getPath(), null,
	    SQLiteDatabase.OPEN_READONLY);
	try {
	// Throws if the payments table does not exist, which marks the file invalid.
	Cursor checkCursor = checkDb.query(true, DATABASE_TABLE, null, null, null, null, null, null,
	    null);
	checkCursor.close();
	} finally {
	// Closes the database even when the query throws, before the outer catch handles the
	// exception.
	checkDb.close();
	}
	valid = true;
    } catch (IllegalArgumentException e) {
	Log.d(TAG, "Database valid but not the right type");
	Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
	e.printStackTrace();
	valid = false;
    } catch (SQLiteException e) {
	Log.d(TAG, "Database file is invalid.");
	Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
	e.printStackTrace();
	valid = false;

    } catch (java.lang.Exception e) {
	Log.d(TAG, "checkDbIsValid encountered an exception");
	Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
	e.printStackTrace();
	valid = false;
    }
    return valid;
    }

    /**
     * Copies all bytes of src into dst, truncating dst first, through file channels. Both channels
     * are closed in finally.
     */
    public static void copyFile(File src, File dst) throws IOException {
    FileChannel inChannel = new FileInputStream(src).getChannel();
    FileChannel outChannel = new FileOutputStream(dst).getChannel();
    try {
	inChannel.transferTo(0, inChannel.size(), outChannel);
    } catch (IOException e) {
	throw e;
    } finally {
	if (inChannel != null)
	    inChannel.close();
	if (outChannel != null)
	    outChannel.close();
    }
    }

    /**
     * Checks that external storage is mounted with read and write access.
     */
    public static boolean SdIsPresent() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
