/*
 * Schedules a daily repeating broadcast to AlarmReceiver at a given hour and minute, or cancels
 * it. The static SetAlarm does the work so other components can call it. The activity reads the
 * saved time from Preferences, cancels and then re-arms the alarm, and finishes at once without
 * showing a screen.
 */
package com.dranerel.android.moneytracker.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dranerel.android.moneytracker.Preferences;

import java.util.Calendar;

public class AlarmScheduler extends Activity {	
    public static final String AUTOMATIC_SCHEDULE_KEY = "scheduler";
    
    int			AlarmHour,
    			AlarmMin;
    					
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
		 AlarmHour = Preferences.getAlarmHours(getBaseContext());
		 AlarmMin = Preferences.getAlarmMinutes(getBaseContext());
		 
		 // Cancelling before setting leaves one pending alarm at the saved time.
		 SetAlarm(this, false, AlarmHour, AlarmMin);  // Set Alarm False
		 SetAlarm(this, true, AlarmHour, AlarmMin);   // Set Alarm True
		 
		 finish();    	
    }
	
    /**
     * Both branches build the same Intent with request code 0, so the cancel branch matches the
     * PendingIntent that the enable branch registered.
     */
    public static void SetAlarm(Context activityContext,  boolean AlarmEnabled, int AlarmHour, int AlarmMin)
    {
    	Context contextApp = activityContext.getApplicationContext();
    	if( AlarmEnabled )
    	{
    		Intent   AlarmIntent = new Intent(contextApp, AlarmReceiver.class);    
 	        AlarmManager AlmMgr = (AlarmManager) contextApp.getSystemService(Context.ALARM_SERVICE); 	    	    
 	        PendingIntent Sender = PendingIntent.getBroadcast(contextApp, 0, AlarmIntent, 0);
 	        
 	        Calendar curCalendar = Calendar.getInstance();
 	        Calendar alarmCalendar = Calendar.getInstance();
 	        
 	        // Zeroing seconds and milliseconds on both calendars makes the comparison below work
 	        // in whole minutes.
 	        curCalendar.set(Calendar.SECOND, 0);
	        curCalendar.set(Calendar.MILLISECOND, 0);
	        alarmCalendar.set(Calendar.SECOND, 0);
	        alarmCalendar.set(Calendar.MILLISECOND, 0);
	        alarmCalendar.set(Calendar.HOUR_OF_DAY, AlarmHour);
	        alarmCalendar.set(Calendar.MINUTE, AlarmMin);
 
 	        // A time not later than now moves to tomorrow: at 09:30 an 08:00 alarm first fires at
 	        // 08:00 the next day, and an alarm for the current minute moves too.
 	        if (alarmCalendar.getTimeInMillis() <= curCalendar.getTimeInMillis())
                 alarmCalendar.add(Calendar.HOUR, 24);
 	        
 	        // RTC_WAKEUP fires on wall-clock time and wakes the device, and INTERVAL_DAY repeats
 	        // it every day after the first trigger.
 	        AlmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, Sender);
    	}
    	else
    	{    		    	
 	        Intent   AlarmIntent = new Intent(contextApp, AlarmReceiver.class);    
 	        AlarmManager AlmMgr = (AlarmManager) contextApp.getSystemService(Context.ALARM_SERVICE); 	    	    
 	        PendingIntent Sender = PendingIntent.getBroadcast(contextApp, 0, AlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

 	        // Removes the alarm from AlarmManager, then cancels the PendingIntent itself.
 	        AlmMgr.cancel(Sender);
 	        Sender.cancel();
    	}    		
	}
}
