/*
 * Column names and content URI for the notes table of the app's content provider, with _id from
 * BaseColumns. Rows sort by title, ascending, by default.
 */
package com.dranerel.android.moneytracker.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Notes implements BaseColumns {
    /*
     * Notes URI
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.dranerel.android.moneytracker/notes");

    /*
     * Notes title
     */
    public static String NOTES_TITLE = "title";
    /*
     * Notes
     */
    public static String NOTES = "notes";
    /*
     * Notes created date
     */
    public static String CREATED_DATE = "created_date";

    /**
     * Default Sort Order
     */
    public static final String DEFAULT_SORT_ORDER = NOTES_TITLE + " ASC";

}
