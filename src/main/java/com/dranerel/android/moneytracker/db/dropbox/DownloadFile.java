/*
 * Fetches a backup file from Dropbox into DBExportImport.IMPORT_FILE on a background thread and
 * reports the outcome to DropBoxLogin. The constructor shows a non-cancelable spinner, so the task
 * has to be built on the main thread, and onPostExecute dismisses that spinner. doInBackground
 * leaves behind either an error message or the reAuthorize flag. onPostExecute reads them to pick
 * one of three paths: success calls OnDownloadedBackupFinish(true), a rejected token calls
 * authorize(), and any other failure shows the message and calls OnDownloadedBackupFinish(false).
 */
package com.dranerel.android.moneytracker.db.dropbox;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dranerel.android.moneytracker.db.DBExportImport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadFile extends AsyncTask<Void, Long, Boolean> {

    /**
     * Filled by each failure branch and shown as a toast; it stays null when the token was
     * rejected, because that branch takes a different path.
     */
    private String mErrorMsg;
    private FileOutputStream mFos;
    private boolean mCanceled;
    private Long mFileLen;
    private final DbxClientV2 mDbxClient;
    private ProgressDialog mDialog;
    private String mPath, mFileName;
    private DropBoxLogin mContext;
    /**
     * Set only when Dropbox rejects the access token; it takes priority over the error toast in
     * onPostExecute.
     */
    private boolean reAuthorize= false;

    public DownloadFile(DropBoxLogin context,  DbxClientV2 dbxClient,
            String dropboxPath, String filename) {
        mContext= context;
        mDbxClient = dbxClient;
        mPath = dropboxPath;
        mFileName= filename;

        mDialog= new ProgressDialog(context);
        mDialog.setCancelable(false);
        mDialog.setIndeterminate(true);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage("Downloading backup from dropbox");
        mDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
    	
    	try {
    		if (mCanceled) {
        		return false;
        	}
        	Log.i("Tag", "Download file Background started");
    		File importDir = DBExportImport.DATABASE_DIRECTORY;
            File importFile = DBExportImport.IMPORT_FILE;
            
            try {
            	Log.i("Tag", mFileName);
            	// The directory and an empty file are made first so the output stream can be
            	// opened; FileOutputStream then truncates whatever the file held.
            	if(!importDir.exists()){
            		importDir.mkdirs();
            	}
            	if(!importFile.exists()){
            		importFile.createNewFile();
            	}
                mFos = new FileOutputStream(importFile);
                // The remote name is built from the file name alone, so "Money Tracker" fetches
                // "/Money Tracker.bak", and the bytes stream straight into the import file.
                mDbxClient.files().download("/" + mFileName + ".bak").download(mFos);
    		} catch(FileNotFoundException e) {
    			mErrorMsg = " "+e.getMessage();
                e.printStackTrace();
                return false;
            } catch (IOException e) {
            	mErrorMsg = ""+e.getMessage();
                e.printStackTrace();
                
                return false;
            } catch(InvalidAccessTokenException e) {
    			reAuthorize= true;
            	return false;
    		} catch (DownloadErrorException e) {
            	mErrorMsg = "Couldn't download file. "+e.getMessage();
                e.printStackTrace();
                return false;           
            } catch (DbxException e) {
            	mErrorMsg = ""+e.getMessage();
                e.printStackTrace();
                return false;        
            } catch (IllegalArgumentException e) {
            	mErrorMsg = " "+e.getMessage();
                e.printStackTrace();
                return false;        
            } catch (Exception e) {
            	mErrorMsg = " "+e.getMessage();
                e.printStackTrace();
                return false;        
            } finally {
            	// A failed close is caught below as a failed download.
            	if (mFos != null)
            		mFos.close();
            }
            return true;
        } catch (Exception e) {
        	mErrorMsg = ""+e.getMessage();
            e.printStackTrace();
        	return false;
		}
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        int percent = (int)(100.0*progress[0]/mFileLen + 0.5);
        mDialog.setProgress(percent);
    }

    @Override
    protected void onPostExecute(Boolean result) {
    	
    	try{
    		// Errors while dismissing are swallowed so the result below is still delivered.
    		if ( mDialog!= null  && mDialog.isShowing()) {
	            mDialog.dismiss();
	            mDialog= null;
	        }
	    }catch (Exception e) {}
        
        if (result) {
    		mContext.OnDownloadedBackupFinish(true);
		}else if (reAuthorize) {
			mContext.authorize();
		} else {
			showToast(mErrorMsg);
			mContext.OnDownloadedBackupFinish(false);
		}
        
    }

    private void showToast(String msg) {
    	Log.i("Download....", "_________Download Toast_____");
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        error.show();
    }
}
