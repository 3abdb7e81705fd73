package com.dranerel.android.moneytracker.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contact table
 */
public class Contact implements BaseColumns {
    /**
     * Contact URI
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker/contact");

    /**
     * Contact Name
     */
    public static  String CONTACT_NAME = "contact_name";
    /**
     * Contact Phone Number
     */
    public static  String PHONE_NUMBER = "phone";
    /**
     * Contact Email ID
     */
    public static  String EMAIL = "email";
    /**
     * Address
     */
    public static  String ADDRESS = "address";
    /**
     * Account number
     */
    public static  String ACCOUNT_NUMBER = "account_number";
    /**
     * Bank Name
     */
    public static  String BANK_NAME = "bank_name";
    /**
     * Bank branch name
     */
    public static  String BRANCH_NAME = "branch_name";
    /**
     * Bank address
     */
    public static  String BANK_ADDRESS = "bank_address";
    /**
     * IFSC code for the bank
     */
    public static  String IFSC_SORT = "ifsc_sort";
    /**
     * MICR code for the bank
     */
    public static  String MICR = "micr";

    /**
     * Contact delete flag
     */
    public static  String IS_DELETED = "is_deleted";
    /**
     * Contact created date
     */
    public static  String CREATED_DATE = "created_date";

    /**
     * Contact default sort order
     */
    public static final String DEFAULT_SORT_ORDER = CONTACT_NAME + " ASC";

}
