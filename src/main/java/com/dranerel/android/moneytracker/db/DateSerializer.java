/*
 * Holds one point in time in a Calendar in the default time zone and converts it to epoch
 * milliseconds with getSerializedDate. Constructors build it from the current time, from stored
 * milliseconds, from picker widgets or from explicit fields. Except for the milliseconds one, they
 * zero seconds and milliseconds.
 */
package com.dranerel.android.moneytracker.db;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateSerializer {

    private Calendar mDate;

    public DateSerializer() {
    mDate = Calendar.getInstance();
    mDate.set(Calendar.SECOND, 0);
    mDate.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Keeps the stored seconds and milliseconds unchanged.
     */
    public DateSerializer(long date) {
    mDate = Calendar.getInstance();
    mDate.setTimeInMillis(date);
    }

    /**
     * Date only: the time is set to midnight.
     */
    public DateSerializer(DatePicker dp) {
    mDate = Calendar.getInstance();
    mDate.set(Calendar.YEAR, dp.getYear());
    mDate.set(Calendar.MONTH, dp.getMonth());
    mDate.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
    mDate.set(Calendar.HOUR_OF_DAY, 0);
    mDate.set(Calendar.MINUTE, 0);
    mDate.set(Calendar.SECOND, 0);
    mDate.set(Calendar.MILLISECOND, 0);
    }

    public DateSerializer(DatePicker dp, TimePicker tp) {
    mDate = Calendar.getInstance();
    mDate.set(Calendar.YEAR, dp.getYear());
    mDate.set(Calendar.MONTH, dp.getMonth());
    mDate.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
    mDate.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
    mDate.set(Calendar.MINUTE, tp.getCurrentMinute());
    mDate.set(Calendar.SECOND, 0);
    mDate.set(Calendar.MILLISECOND, 0);

    }

    /**
     * month is zero-based as in Calendar, so 0 is January.
     */
    public DateSerializer(int year, int month, int day, int hour, int minute) {
    mDate = Calendar.getInstance();
    mDate.set(Calendar.YEAR, year);
    mDate.set(Calendar.MONTH, month);
    mDate.set(Calendar.DAY_OF_MONTH, day);
    mDate.set(Calendar.HOUR_OF_DAY, hour);
    mDate.set(Calendar.MINUTE, minute);
    mDate.set(Calendar.SECOND, 0);
    mDate.set(Calendar.MILLISECOND, 0);
    }

    public long getSerializedDate() {
    return mDate.getTimeInMillis();
    }

    public int getYear() {
    return mDate.get(Calendar.YEAR);
    }

    public void setYear(int year) {
    mDate.set(Calendar.YEAR, year);
    }

    public int getMonth() {
    return mDate.get(Calendar.MONTH);
    }

    public void setMonth(int month) {
    mDate.set(Calendar.MONTH, month);
    }

    public int getDay() {
    return mDate.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * DATE and DAY_OF_MONTH are the same field. A lenient Calendar rolls day 32 of a 31-day month
     * into the next month.
     */
    public void setDay(int day) {
    mDate.set(Calendar.DATE, day);
    }

}
