/*
 * Handles the reminders due today in one pass over a reminder query. For each row it may add a
 * line to an alert message, record a payment and move a recurring reminder to its next date. If
 * the message is not empty it shows a yes/no dialog with sound and vibration, and otherwise it
 * finishes at once. Each time the activity pauses, it re-arms the daily alarm through
 * AlarmScheduler.SetAlarm.
 */
package com.dranerel.android.moneytracker.reminder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dranerel.android.moneytracker.ContactsList;
import com.dranerel.android.moneytracker.Preferences;
import com.dranerel.android.moneytracker.R;
import com.dranerel.android.moneytracker.ReminderList;
import com.dranerel.android.moneytracker.Utils;
import com.dranerel.android.moneytracker.db.Contact;
import com.dranerel.android.moneytracker.db.DateSerializer;
import com.dranerel.android.moneytracker.db.Payment;
import com.dranerel.android.moneytracker.db.Reminder;

import java.util.Calendar;

public class ScheduledActivity extends Activity{

	Context context;

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// setFinishOnTouchOutside exists from API 11; older versions instead clear the
		// watch-outside-touch window flag so a touch outside does not dismiss the dialog.
		if (Build.VERSION.SDK_INT >= 11){
			setFinishOnTouchOutside (false); 
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the title bar cannot be
		// removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this; 
		setContentView(R.layout.dialog);

		Intent intent = getIntent();
		Uri	   uri = intent.getData();

		// Defaults the intent data to the reminder table URI, because each row's update URI is
		// built from getIntent().getData() further down.
		if (uri==null) {
			intent.setData(Reminder.CONTENT_URI);
		}

		DateSerializer mCurrentDate = new DateSerializer();

		Calendar		calendar;
		calendar = Calendar.getInstance();		
		calendar.set(mCurrentDate.getYear(), mCurrentDate.getMonth(),mCurrentDate.getDay());

		// Bounds of today, from 00:00 to 23:59, in serialized form.
		DateSerializer frmDate = new DateSerializer(mCurrentDate.getYear(),mCurrentDate.getMonth(),mCurrentDate.getDay(),0,0);
		DateSerializer toDate = new DateSerializer(mCurrentDate.getYear(),mCurrentDate.getMonth(),mCurrentDate.getDay(),23,59);
		// Matches any reminder of a type other than 1 dated up to the end of today, which includes
		// overdue ones, and any reminder dated within today.
		String		selection=" ( "+Reminder.REMIND_TYPE+" != 1 AND "+Reminder.REMINDER_DATE+ " <= "+ toDate.getSerializedDate()+" ) OR  ( "+Reminder.REMINDER_DATE+ " >= "+ frmDate.getSerializedDate()+ " AND "+Reminder.REMINDER_DATE+ " <= "+ toDate.getSerializedDate()+") ";

		final Cursor		cursor ;
		// managedQuery ties the cursor's lifecycle to this activity.
		cursor = managedQuery(Reminder.CONTENT_URI, ReminderList.PROJECTION, selection, null,
				Reminder.DEFAULT_SORT_ORDER);
		long id;
		String alertMessage="";
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			// Walks every row once; moveToNext at the end of the body moves to the next row.
			for(int i=0;i<cursor.getCount();i++){
				id =  cursor.getLong(cursor.getColumnIndex(Reminder._ID));
				int remindType =  cursor.getInt(cursor.getColumnIndex(Reminder.REMIND_TYPE));
				int remindBefore =  cursor.getInt(cursor.getColumnIndex(Reminder.REMIND_BEFORE));
				long accountId= cursor.getLong(cursor.getColumnIndex(Reminder.ACCOUNT_ID));
				long categoryId =  cursor.getLong(cursor.getColumnIndex(Reminder.CATERGORY_ID));
				long contactId =  cursor.getLong(cursor.getColumnIndex(Reminder.CONTACT_ID));
				String contactName =  cursor.getString(cursor.getColumnIndex(Reminder.CONTACT_NAME));
				double amount =  cursor.getDouble(cursor.getColumnIndex(Reminder.AMOUNT));
				int paymentMode =  cursor.getInt(cursor.getColumnIndex(Reminder.PAYMENT_MODE));
				int addToPayment =  cursor.getInt(cursor.getColumnIndex(Reminder.IS_ADD_TO_PAYMENT));
				long paymentDate =  cursor.getLong(cursor.getColumnIndex(Reminder.PAYMENT_DATE));
				long reminderDate =  cursor.getLong(cursor.getColumnIndex(Reminder.REMINDER_DATE));
				String description =  cursor.getString(cursor.getColumnIndex(Reminder.DESCRIPTION));

				DateSerializer pDate = new DateSerializer(paymentDate);
				// Rows set to no reminder add nothing to the message, but they are still recorded
				// as payments and rescheduled below.
				if(remindBefore!=Utils.REMINDER_BEFORE_NO_REMINDER){
					// DateSerializer months are zero-based here, so one is added for display.
					String date = Preferences.getFormattedDate(context, pDate.getYear(), pDate.getMonth()+1, pDate.getDay());
					alertMessage = alertMessage+" Payment of  "+Preferences.getFormattedCurrency(context,amount+"")+" in refer to "+contactName+" on "+date+"\n";
				}

				//calculating next date
				long nextPaymentDate = paymentDate;
				long nextReminderDate = reminderDate;
				if(remindType!=Utils.REMINDER_TYPE_ONCE){
					if(remindType==Utils.REMINDER_TYPE_WEEKLY){
						// 7*24*60*60*1000 is 604,800,000 ms, which still fits in an int before
						// being added to the long.
						nextPaymentDate = paymentDate+(7*24*60*60*1000);//adding weekly day 7*24*60*60*1000 millsecond
						nextReminderDate=Utils.calculateNextReminderDate(remindBefore,nextPaymentDate);
					}else if(remindType==Utils.REMINDER_TYPE_MONTHLY){
						int month = pDate.getMonth(),year=pDate.getYear();
						// December (month 11) wraps to month 0 of the following year; any other
						// month just increments, and the day of month is kept.
						if(month==11){
							month=0;
							year = year+1;
						}else{
							month=month+1;
						}
						nextPaymentDate = (new DateSerializer(year,month,pDate.getDay(),0,0)).getSerializedDate();
						nextReminderDate=Utils.calculateNextReminderDate(remindBefore,nextPaymentDate);
					}else if(remindType==Utils.REMINDER_TYPE_YEARLY){
						int year=pDate.getYear()+ 1;
						nextPaymentDate = (new DateSerializer(year,pDate.getMonth(),pDate.getDay(),0,0)).getSerializedDate();
						nextReminderDate=Utils.calculateNextReminderDate(remindBefore,nextPaymentDate);
					}
				}

				// Any value other than the "no" setting records the reminder as a payment.
				if(addToPayment!=Utils.REMINDER_ADD_TO_PAYMENT_NO){
					ContentValues Values = new ContentValues();
					DateSerializer currentDate = new DateSerializer();
					// Revenue becomes a credit; expenditure and any other value become a debit.
					if(addToPayment==Utils.REMINDER_ADD_TO_PAYMENT_EXPENDITURE){
						Values.put(Payment.TYPE, Utils.DEBIT);
					}else if(addToPayment==Utils.REMINDER_ADD_TO_PAYMENT_REVENUE){
						Values.put(Payment.TYPE, Utils.CREDIT);
					}else{
						Values.put(Payment.TYPE, Utils.DEBIT);
					}
					Values.put(Payment.ACCOUNT_ID, accountId);
					Values.put(Payment.CATERGORY_ID, categoryId);
					// Doubles single quotes so the name stays inside the SQL string literal, so
					// O'Neil becomes O''Neil.
					String escapedContactName = contactName.replaceAll("'", "''");
					String contactSelection=Contact.CONTACT_NAME + " LIKE "+"'"+ escapedContactName+ "'";

					Cursor		contactCursor;
					contactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, contactSelection, null,
							Contact.DEFAULT_SORT_ORDER);
					// Reuses the first matching contact's id and stored name rather than the
					// reminder's own contact id.
					if(contactCursor.getCount()>0){
						contactCursor.moveToFirst();
						contactId = contactCursor.getLong(contactCursor.getColumnIndex(Contact._ID));
						contactName = contactCursor.getString(contactCursor.getColumnIndex(Contact.CONTACT_NAME));
					}else{		            	
						// Inserts the missing contact and reads it back with the same selection to
						// obtain its generated id.
						ContentValues cValues = new ContentValues();
						cValues.put(Contact.CONTACT_NAME, contactName);
						getContentResolver().insert(Contact.CONTENT_URI, cValues);

						contactCursor = managedQuery(Contact.CONTENT_URI, ContactsList.PROJECTION, contactSelection, null,
								Contact.DEFAULT_SORT_ORDER);
						contactCursor.moveToFirst();
						contactId = contactCursor.getLong(contactCursor.getColumnIndex(Contact._ID));
					}
					Values.put(Payment.CONTACT_ID, contactId);
					Values.put(Payment.CONTACT_NAME, contactName);
					Values.put(Payment.AMOUNT, amount);
					Values.put(Payment.PAYMENT_MODE, paymentMode);
					Values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
					// The payment takes the reminder's scheduled payment date, while the creation
					// date is now.
					Values.put(Payment.PAYMENT_DATE, paymentDate);
					Values.put(Payment.REFERENCE_NUMBER, "");
					Values.put(Payment.DESCRIPTION, description);
					Values.put(Payment.CREATED_DATE, currentDate.getSerializedDate());

					getContentResolver().insert(Payment.CONTENT_URI, Values);
					//check whether the current payment exceeds budget or not
					Utils.checkIsBudgetExceeded(getBaseContext(),accountId,categoryId,contactId);
				}
				if(remindType!=Utils.REMINDER_TYPE_ONCE){						//one-time reminders are not rescheduled
					ContentValues Values = new ContentValues();
					Values.put(Reminder.PAYMENT_DATE, nextPaymentDate);
					Values.put(Reminder.REMINDER_DATE, nextReminderDate);
					// Updates this reminder's row by appending its id to the intent's data URI.
					Uri reminderUri = ContentUris.withAppendedId(getIntent().getData(), id);
					getContentResolver().update(reminderUri, Values, null, null);
				}
				cursor.moveToNext();
			}
		}
		// An empty message means no row asked to be shown, so the dialog is skipped.
		if(alertMessage.length()>0){
			final Button		bYes;
			final Button		bNo;
			final TextView 		tvTitle,tvMessage;

			tvTitle	=  (TextView)findViewById(R.id.title);
			tvMessage	=  (TextView)findViewById(R.id.tvmessagedialogtext);
			bYes	=  (Button)findViewById(R.id.bmessageDialogYes);
			bNo	=  (Button)findViewById(R.id.bmessageDialogNo);
			tvTitle.setText(R.string.reminder);
			tvMessage.setText(alertMessage);
			bYes.setText(getResources().getString(R.string.reminder_view));
			bNo.setText(getResources().getString(R.string.close));

			// "View" opens the reminder list and closes this dialog.
			bYes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent( getBaseContext(),ReminderList.class));
					finish();
				}
			});
			bNo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			playSoundAndVibrate();
		}else{
			finish();
		}
	}
	void playSoundAndVibrate(){
		// Falls back from the notification sound to the alarm sound and then to the ringtone when
		// no default is set.
		Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (notificationUri == null) { 
			notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (notificationUri == null) { 
				notificationUri  = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}   
		}
		// create a media player and play notification sound
		final MediaPlayer media = new MediaPlayer();
		try {
			media.setDataSource(context,notificationUri); 
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Sound plays only in normal ringer mode with a nonzero alarm-stream volume; otherwise
			// the player is released at once, though vibration still follows.
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {    			
				media.setAudioStreamType(AudioManager.STREAM_ALARM);
				media.setLooping(false);
				media.prepare();
				media.start();
				media.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						media.stop();
					}
				});
				// Releasing on completion frees the player after a single play.
				media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						media.release();
					}
				});
			} else {
				media.release();
			}
			// Vibrates for 300 ms; any exception before this releases the player and skips the
			// vibration.
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(300);
		} catch (Exception e) {
			media.release();
		}				
	}
	/**
	 * Re-arms the daily alarm from the saved time whenever the activity pauses, cancelling first
	 * so that one alarm stays pending.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		int AlarmHour = Preferences.getAlarmHours(context);
		int AlarmMin = Preferences.getAlarmMinutes(context);

		AlarmScheduler.SetAlarm(context, false, AlarmHour, AlarmMin);  // Set Alarm False
		AlarmScheduler.SetAlarm(context, true, AlarmHour, AlarmMin);   // Set Alarm True
	}
}
