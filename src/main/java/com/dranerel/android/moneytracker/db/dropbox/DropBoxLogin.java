/*
 * An activity that runs one Dropbox backup or restore, chosen by the OPERATION intent extra, once
 * a Dropbox token is available. Each onResume either starts the operation or, when there is no
 * token, calls authorize(). authorize() opens the Dropbox sign-in once per activity instance and
 * finishes the activity on any later call. Backup exports the database and hands the file to
 * UploadFile; restore starts DownloadFile, which calls back into OnDownloadedBackupFinish. That
 * callback validates the downloaded copy and asks the user before copying it over the app's
 * database.
 */
package com.dranerel.android.moneytracker.db.dropbox;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.users.FullAccount;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.db.DBExportImport;
import com.dranerel.android.moneytracker.db.dropbox.support.DropboxActivity;
import com.dranerel.android.moneytracker.db.dropbox.support.DropboxClientFactory;
import com.dranerel.android.moneytracker.db.dropbox.support.GetCurrentAccountTask;

import java.io.File;
import java.io.IOException;

public class DropBoxLogin extends DropboxActivity{

	
	private static final String TAG = "DBRoulette";
    private final String DROPBOX_PATH = "/Money Tracker App/";
	/**
	 * The extra carries the operation number as a string, for example "2" for RESTORE, which
	 * onCreate parses.
	 */
	public static String OPERATION = "operation";			//to identify backup or restore operation
    public static int BACKUP = 1;
    public static int RESTORE = 2;
	private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	Dialog dialog;

	/**
	 * Stays BACKUP when the extra is missing or is not a number.
	 */
	int operation = BACKUP;
	boolean isAuthorized=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// With no extra, getStringExtra returns null and parseInt throws
			// NumberFormatException, which the empty catch absorbs.
			String operationExtra = getIntent().getStringExtra(OPERATION);
			operation = Integer.parseInt(operationExtra);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume also runs when the user comes back from the Dropbox sign-in screen, so the
		// chosen operation starts then if hasToken() now reports a token; any value other than
		// BACKUP or RESTORE just closes the activity.
		if(hasToken()){
			if(operation == BACKUP)
				backup();
			else if(operation == RESTORE)
				restore();
			else
				finish();
		}else {	
			Log.i("TAG", "No Acess Tokens");
			authorize();
		}
	}

	@Override
    protected void loadData() {
        new GetCurrentAccountTask(DropboxClientFactory.getClient(), new GetCurrentAccountTask.Callback() {
            @Override
            public void onComplete(FullAccount result) {
            }

            @Override
            public void onError(Exception e) {
                Log.e(getClass().getName(), "Failed to get account details.", e);
            }
        }).execute();
    }
	
    public void authorize() {
    	Log.i("TAG", "____________Authorize_______");
    	// The flag makes a second call, such as another token rejection reported by an upload or
    	// download, close the activity instead of opening sign-in again.
    	if(isAuthorized){
    		finish();
    	}
    	else{
    		isAuthorized = true;
    		Auth.startOAuth2Authentication(this, APP_KEY);
    	}
    }
    
    private void showToast(String msg) {
    	Log.i("DropboxLogin....", "_________DropboxLogin Toast_____");
        Toast error = Toast.makeText(DropBoxLogin.this, msg, Toast.LENGTH_LONG);
        error.show();
    }
    
    void backup(){
    	DBExportImport.exportDb(getBaseContext(), false);
    	Log.i("Tag", "Backup created");
    	// The upload reads DATABASE_DIRECTORY/Money Tracker.db and stores it remotely as "/Money
    	// Tracker.bak".
    	File backupFile = new File(DBExportImport.DATABASE_DIRECTORY, "Money Tracker.db");
    	UploadFile upload= new UploadFile(DropBoxLogin.this, DropboxClientFactory.getClient(), "Money Tracker", backupFile);
		upload.execute();
    }
    
    void restore(){
    	Log.i("Tag", "Restore started");
    	// The file name "Money Tracker" makes DownloadFile fetch "/Money Tracker.bak", the same
    	// name that backup() uploads to.
    	DownloadFile download= new DownloadFile(DropBoxLogin.this, DropboxClientFactory.getClient(),  DROPBOX_PATH,"Money Tracker");
		download.execute();
    }
    
    public void finishActivity(){
		finish();
	}

    public void OnDownloadedBackupFinish(boolean isDownloaded) {
    	
    	Log.i(TAG, "Downloaded "+isDownloaded);
    	
    	if (isDownloaded) {
	 		if(!DBExportImport.SdIsPresent()){
				Toast.makeText(DropBoxLogin.this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
				finishActivity();
				return;
			}
			final File exportFile;
			// The restore target is the app's own database file, which the confirmed copy below
			// overwrites.
			exportFile = getDatabasePath(DBExportImport.DATABASE_NAME);
			final File importFile = DBExportImport.IMPORT_FILE;
			if(!importFile.exists()){
				Toast.makeText(DropBoxLogin.this, R.string.no_restore_file, Toast.LENGTH_LONG).show();
				finishActivity();
				return;
			}
			// Each failed check, here and above, closes the activity without touching the current
			// database.
			if(!DBExportImport.checkDbIsValid(importFile, this)){
				finishActivity();
				return;
			}

			dialog = new Dialog(DropBoxLogin.this, R.style.FullHeightDialog);
			dialog.setContentView(R.layout.dialog);
			// Cancelling with back dismisses the dialog without running either listener, so the
			// activity is left open.
			dialog.setCancelable(true);

			Resources resources = getResources();
			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView message = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
			Button yes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
			Button no = (Button) dialog.findViewById(R.id.bmessageDialogNo);
			
			title.setText(R.string.restore_title);
			message.setText(resources.getString(R.string.restore_alert));
			yes.setText(resources.getString(R.string.yes));
			no.setText(resources.getString(R.string.no));
			DropBoxLogin login = this;
			
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					dialog = null;
					try {
						// createNewFile has no effect when the database already exists; the copy
						// then writes the downloaded bytes over it.
						exportFile.createNewFile();
						DBExportImport.copyFile(importFile, exportFile);
						Toast.makeText(login, R.string.restore_success, Toast.LENGTH_LONG).show();
						finishActivity();
					} catch (IOException e) {
						Toast.makeText(login, R.string.restore_error, Toast.LENGTH_LONG).show();
						e.printStackTrace();
						finishActivity();
					}
				}
			});
			
			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog = null;
					finishActivity();
				}
			});

			dialog.show();
    	} else {
			finishActivity();
    	}
    }
}
