/*
 * Runs the upload on a background thread between a spinner that the constructor shows and
 * onPostExecute dismisses, so the task must be created on the main thread. doInBackground streams
 * the file to Dropbox and leaves either an error message or the reAuthorize flag for
 * onPostExecute. onPostExecute then shows a toast or sends the user back to sign in through
 * DropBoxLogin.authorize().
 */
package com.dranerel.android.moneytracker.db.dropbox;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Uploads a local file to Dropbox as "/" + dropboxPath + ".bak", replacing any file of that name,
 * and finishes the calling activity afterwards, unless a rejected token sends the user to sign in
 * again.
 */
public class UploadFile extends AsyncTask<Void, Long, Boolean> {

    private DropBoxLogin mContext;
    private ProgressDialog mDialog;
    private String mErrorMsg;
    private File mFile;
    private long mFileLen;
    private final DbxClientV2 mDbxClient;
    private String mPath;
    /**
     * Set only when Dropbox rejects the access token; onPostExecute then skips both the toast and
     * finishing the activity.
     */
    boolean reAuthorize = false;
    
    

    public UploadFile(DropBoxLogin context, DbxClientV2 dbxClient, String dropboxPath,
            File file) {
        mContext = context;

        // The length is read when the task is built, not when the upload runs.
        mFileLen = file.length();
        mDbxClient = dbxClient;
        mPath = dropboxPath;
        mFile = file;

        mDialog = new ProgressDialog(context);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        mDialog.setMessage("Uploading backup to DropBox");
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void...params) {
    	FileInputStream fis = null;
        UploadBuilder request;
		try {
			fis = new FileInputStream(mFile);
			// With dropboxPath "Money Tracker", the remote path becomes "/Money Tracker.bak".
			String path = mPath+".bak";
            request = mDbxClient.files().uploadBuilder("/" + path)
            				.withMode(WriteMode.OVERWRITE);
            if (request != null) {
            	request.uploadAndFinish(fis);
            	
            	return true;
            }
		} catch(InvalidAccessTokenException e) {
			reAuthorize = true;
        	return false;
		} catch (DbxException e) {
			mErrorMsg = "Couldn't complete uploading. "+e.getMessage();
		} catch (IOException e) {
			mErrorMsg = "Couldn't complete uploading. "+e.getMessage();
		} catch (Exception e) {
			mErrorMsg = "Couldn't complete uploading. "+e.getMessage();
		} finally {
			// A failing close is ignored, so it cannot turn a finished upload into a failure.
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
        return false;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        int percent = (int)(100.0*progress[0]/mFileLen + 0.5);
        mDialog.setProgress(percent);
    }

    @Override
    protected void onPostExecute(Boolean result) {
    	// A dismiss failure is ignored so the result below is still handled.
    	try{
	    	if ( mDialog!= null  && mDialog.isShowing()) {
	            mDialog.dismiss();
	            mDialog= null;
	        }
	    }catch (Exception e) {}

        if (result) {
            showToast("Backup successfully uploaded");
        } else if (reAuthorize){
			// DropBoxLogin retries the backup when it resumes with the new token.
			mContext.authorize();
			return;
        }  else {
            // Couldn't upload the file for some reason
            showToast(mErrorMsg);
        }
        // Runs on every outcome but a rejected token.
        mContext.finishActivity();
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        error.show();
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
