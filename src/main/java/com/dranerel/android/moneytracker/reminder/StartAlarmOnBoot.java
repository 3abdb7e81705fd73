/*
 * Re-arms the daily reminder alarm from the saved hour and minute whenever this receiver gets a
 * broadcast.
 */
package com.dranerel.android.moneytracker.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dranerel.android.moneytracker.Preferences;

public class StartAlarmOnBoot extends BroadcastReceiver{
    
    @Override
    public void onReceive(Context context, Intent intent) {
          
    	int AlarmHour = Preferences.getAlarmHours(context);
    	int AlarmMin = Preferences.getAlarmMinutes(context);
		 
		 // Cancelling first means the enable call below leaves one pending alarm.
		 AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);  // Set Alarm False
		 AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);   // Set Alarm True
       
    }
}
