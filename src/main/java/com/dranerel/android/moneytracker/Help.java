/*
 * Shows the help screen, reusing the statistics layout with the help title. The home label
 * restarts MainActivity in a cleared task and then closes this screen.
 */
package com.dranerel.android.moneytracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Help extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.statistics);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.menu_help);
		
		
		TextView homeIcon = (TextView) findViewById(R.id.home);
		homeIcon.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				// These flags leave MainActivity as the only screen in the task, so Back does not
				// return to help.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

}
