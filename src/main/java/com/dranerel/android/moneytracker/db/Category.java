package com.dranerel.android.moneytracker.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Category table
 */
public class Category implements BaseColumns {
    /**
     * Category URI
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker/category");

    /**
     * Category Name
     */
    public static String CATERGORY_NAME = "category_name";
    /**
     * Transaction Type for the category
     */
    public static String CATERGORY_TYPE = "category_type";
    /**
     * Category description
     */
    public static String CATERGORY_DESCRIPTION = "description";
    /**
     * Category color
     */
    public static String COLOR = "color";

    /**
     * Category delete flag
     */
    public static String IS_DELETED = "is_deleted";
    /**
     * Category created date
     */
    public static String CREATED_DATE = "created_date";

    /**
     * Default Sort Order
     */
    public static final String DEFAULT_SORT_ORDER = CATERGORY_NAME + " ASC";

}
