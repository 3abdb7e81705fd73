package com.dranerel.android.moneytracker.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Account table
 */
public class Account implements BaseColumns {
    /**
     * Uri
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker/account");

    /**
     * Account Name
     */
    public static String ACCOUNT_NAME = "name";
    /**
     * Account description
     */
    public static String ACCOUNT_DESCRIPTION = "description";
    /**
     * Account Number
     */
    public static String ACCOUNT_NUMBER = "account_number";
    /**
     * Account Type
     */
    public static String ACCOUNT_TYPE = "account_type";
    /**
     * Bank Name for specific Account
     */
    public static String BANK_NAME = "bank_name";
    /**
     * Branch Name
     */
    public static String BRANCH_NAME = "branch_name";
    /**
     * Bank Address
     */
    public static String BANK_ADDRESS = "bank_address";
    /**
     * IFSC code for the bank
     */
    public static String IFSC_SORT = "ifsc_sort";
    /**
     * MICR code for the bank
     */
    public static String MICR = "micr";

    /**
     * Account created date
     */
    public static String CREATED_DATE = "created_date";

    /**
     * Default sort order
     */
    public static final String DEFAULT_SORT_ORDER = ACCOUNT_NAME + " ASC";
}
