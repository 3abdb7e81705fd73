package com.dranerel.android.moneytracker.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily reminder alarm set by AlarmScheduler and opens ScheduledActivity, which
 * handles the reminders that are due.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A receiver has no task of its own, so the activity must be started in a new one.
		Intent scheduled = new Intent(context, ScheduledActivity.class);
		scheduled.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(scheduled);
	}
}
