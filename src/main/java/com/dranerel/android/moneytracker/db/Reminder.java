/*
 * Names the columns of reminder rows, the content URI they are reached through and a default sort
 * string. Besides the payment fields, it holds the scheduling values remind_before, add_before and
 * remind_type, and the initial, payment and reminder dates.
 */
package com.dranerel.android.moneytracker.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Reminder implements BaseColumns{

	
	public Reminder() {
		super();
	}
		
	public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker/reminder");
	
	public static String ACCOUNT_ID = "account_id";
	public static String CATERGORY_ID = "category_id";
	public static String CONTACT_ID = "contact_id";
	public static String CONTACT_NAME = "contact_name";
	public static String AMOUNT = "amount";
	public static String PAYMENT_MODE = "payment_mode";
	public static String REMIND_BEFORE = "remind_before";
	public static String ADD_PAYMENT_BEFORE = "add_before";
	public static String IS_ADD_TO_PAYMENT = "is_add_to_payment";
	public static String REMIND_TYPE = "remind_type";
	public static String INITIAL_PAYMENT_DATE = "initial_payment_date";
	public static String PAYMENT_DATE = "payment_date";
	public static String REMINDER_DATE = "reminder_date";
	public static String DESCRIPTION = "description";
	public static String CREATED_DATE = "created_date";
		
	/**
	 * Evaluates to "reminder_date DESC", so the latest reminder date comes first.
	 */
	public final static String DEFAULT_SORT_ORDER = REMINDER_DATE+" DESC";

}
