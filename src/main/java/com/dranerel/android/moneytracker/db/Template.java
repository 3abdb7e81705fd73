/*
 * Names the columns of template rows, the content URI they are reached through and a default sort
 * string; the rows carry payment fields plus an is_reminder flag.
 */
package com.dranerel.android.moneytracker.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Template implements BaseColumns{

	
	public Template() {
		super();
	}
		
	public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker/template");
	
	public static String ACCOUNT_ID = "account_id";
	public static String CATERGORY_ID = "category_id";
	public static String CONTACT_ID = "contact_id";
	public static String CONTACT_NAME = "contact_name";
	public static String AMOUNT = "amount";
	public static String PAYMENT_MODE = "payment_mode";
	public static String REFERENCE_NUMBER = "ref_no";
	public static String IS_REMINDER = "is_reminder";
	public static String BILL_IMAGE = "image";
	public static String DESCRIPTION = "description";
	public static String STATUS = "status";
	public static String PAYMENT_DATE = "payment_date";
	public static String CREATED_DATE = "created_date";
		
	/**
	 * Evaluates to "contact_name ASC", so templates are listed alphabetically by contact name
	 * rather than by date.
	 */
	public final static String DEFAULT_SORT_ORDER = CONTACT_NAME+" ASC";

}
