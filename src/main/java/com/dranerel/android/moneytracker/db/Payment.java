/*
 * Names the columns of payment rows, the content URI they are reached through, and two ready-made
 * ORDER BY strings, so that callers can use these constants as keys, projections and sort orders
 * against that URI.
 */
package com.dranerel.android.moneytracker.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Payment implements BaseColumns{

	
	public Payment() {
		super();
	}
	
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker/payment");
	
	public static String TYPE="type";
	public static String ACCOUNT_ID = "account_id";
	public static String CATERGORY_ID = "category_id";
	public static String CONTACT_ID = "contact_id";
	public static String CONTACT_NAME = "contact_name";
	public static String AMOUNT = "amount";
	public static String PAYMENT_MODE = "payment_mode";
	public static String REFERENCE_NUMBER = "ref_no";
	public static String BILL_IMAGE = "image";
	public static String DESCRIPTION = "description";
	public static String STATUS = "status";
	public static String PAYMENT_DATE = "payment_date";
	public static String CREATED_DATE = "created_date";
	public static String SOURCE_ACCOUNT_ID = "source_account_id";
	public static String DESTINATION_ACCOUNT_ID = "destination_account_id";
	
	/**
	 * Built once when the class loads, giving "payment_date DESC", so the latest payment date
	 * comes first.
	 */
	public final static String DEFAULT_SORT_ORDER = PAYMENT_DATE+" DESC";
	/**
	 * _ID comes from BaseColumns, so this reads "_id DESC" and puts the highest row id first.
	 */
	public final static String ID_SORT_ORDER = _ID+" DESC";

}
