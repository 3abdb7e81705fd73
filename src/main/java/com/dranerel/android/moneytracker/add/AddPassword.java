/*
 * Lets the user set, change or remove the app password held in Preferences, where a null password
 * means no protection. onCreate reads the stored password once to choose the mode, which relabels
 * both buttons and hides the old-password row when none is set. In protected mode the save button
 * verifies the old password and then reuses savePassword's checks, while the cancel button
 * verifies it and clears both password and hint.
 */
package com.dranerel.android.moneytracker.add;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dranerel.android.moneytracker.MainActivity;
import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;

public class AddPassword extends Activity
{
	TableRow oldPasswordRow;
	EditText oldPassword, newPassword, newPasswordAgain, hint;
	Button save, cancel;
	/**
	 * Fixed in onCreate and not refreshed, so it decides both button actions for the activity's
	 * lifetime.
	 */
	boolean isPasswordProtected = false;
	
	private Resources resources;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_password);
		
		resources = getResources();
		((TextView) findViewById(R.id.title)).setText(R.string.password);
		
		oldPasswordRow = (TableRow) findViewById(R.id.old_password_row);
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		newPasswordAgain = (EditText) findViewById(R.id.new_password_again);
		hint = (EditText)findViewById(R.id.hint);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		
		// Only a null value counts as unprotected; any stored string switches the screen to
		// change/remove mode.
		if (Preferences.getPassword(getBaseContext()) == null) {
			isPasswordProtected = false;
		}
		else {
			isPasswordProtected = true;
		}
		
		if (isPasswordProtected) {
			save.setText(R.string.change_password);
			cancel.setText(R.string.remove_password);
		}
		else {
			oldPasswordRow.setVisibility(View.GONE);
			save.setText(R.string.set_password);
			cancel.setText(R.string.cancel);
		}
		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPasswordProtected) {
					updatePassword();
				}
				else {
					savePassword();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPasswordProtected) {
					removePassword();
				}
				else {
					finish();
				}
			}
		});
		
		// The stored hint is prefilled so saving without editing it keeps the old hint.
		String hintText = Preferences.getPasswordHint(getBaseContext());
		if (hintText != null) {
			hint.setText(hintText);
		}
		
		TextView homeIcon = (TextView)findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
	
	protected void savePassword() {
		String passwordText = newPassword.getText().toString();
		String passwordAgainText = newPasswordAgain.getText().toString();
		
		// Checks run in order and stop at the first failure: empty, shorter than 5 characters,
		// then mismatch with the confirmation; "abcd" fails on length, while "abcde" typed twice
		// passes.
		if (passwordText.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_newpassword),
					Toast.LENGTH_LONG).show();
		}
		else if (passwordText.length() < 5) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_length),
					Toast.LENGTH_LONG).show();
		}
		else if (!passwordText.equals(passwordAgainText)) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_match),
					Toast.LENGTH_LONG).show();
		}
		else {
			// The hint is saved as typed, even if blank, and overwrites any previous hint.
			String hintText = hint.getText().toString();
			Preferences.savePassword(getBaseContext(), passwordText);
			Preferences.savePasswordHint(getBaseContext(), hintText);
			
			Toast.makeText(getBaseContext(), resources.getString(R.string.newpassword_updated),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	protected void updatePassword() {
		String oldPasswordText = oldPassword.getText().toString();
		
		if (oldPasswordText.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_oldpassword),
					Toast.LENGTH_LONG).show();
		}
		else {
			// The old password must equal the stored one exactly, case included.
			String password = Preferences.getPassword(getBaseContext());
			
			if (!password.equals(oldPasswordText)) {
				Toast.makeText(getBaseContext(), resources.getString(R.string.incorrect_oldpassword),
						Toast.LENGTH_LONG).show();
			}
			else {
				// After verification the new value goes through the same rules as a first-time
				// password.
				savePassword();
			}
		}
	}
	
	protected void removePassword() {
		String oldPasswordText = oldPassword.getText().toString();
		
		if (oldPasswordText.length() == 0) {
			Toast.makeText(getBaseContext(), resources.getString(R.string.empty_oldpassword),
					Toast.LENGTH_LONG).show();
		}
		else {
			String password = Preferences.getPassword(getBaseContext());
			
			if (!password.equals(oldPasswordText)) {
				Toast.makeText(getBaseContext(), resources.getString(R.string.incorrect_oldpassword),
						Toast.LENGTH_LONG).show();
			}
			else {
				// Storing null for both returns the app to the unprotected state that onCreate
				// tests for.
				Preferences.savePassword(getBaseContext(), null);
				Preferences.savePasswordHint(getBaseContext(), null);
				
				Toast.makeText(getBaseContext(), resources.getString(R.string.password_removed),
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
}
