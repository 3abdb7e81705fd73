/*
 * Serves the app's SQLite money database (accounts, payments, templates, categories, contacts,
 * notes, reminders, budgets) as a content provider, and adds static helpers that total payment
 * amounts through the content resolver. query and insert match a table's exact CONTENT_URI; delete
 * and update take an id URI and strip the id to find the table. insert fills defaults and rejects
 * missing required columns. delete clears or removes dependent rows by hand, and renaming a
 * contact copies the name into every table that stores it. The nested helper builds and seeds the
 * schema, and query, insert and update each first ensure the payments table has its source and
 * destination account columns.
 */
package com.dranerel.android.moneytracker.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.dranerel.android.moneytracker.Utils;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Table routing compares against the CONTENT_URI constants of Account, Payment, Template,
 * Category, Contact, Notes, Budget and Reminder, so a URI must equal one of them exactly, or be
 * one of them with a single id segment appended.
 */
public class DBProvider extends ContentProvider
{
	private static final String TAG = "moneytrackerProvider";
	private static final String DATABASE_NAME = "rmoneytracker.db";
	/**
	 * Raising this version runs onUpgrade, which drops every table onCreate makes, with all their
	 * rows.
	 */
	private static final int DATABASE_VERSION = 2;
	
	private static final String CATEGORIES_TABLE = "categories";
	private static final String CONTACTS_TABLE = "contacts";
	private static final String PAYMENTS_TABLE = "payments";
	private static final String NOTES_TABLE = "notes";
	private static final String ACCOUNTS_TABLE = "accounts";
	private static final String TEMPLATE_TABLE = "template";
	private static final String BUDGET_TABLE = "budget";
	private static final String REMINDER_TABLE = "reminder";
	
	//Authority for this provider
	public static final String AUTHORITY="com.dranerel.android.moneytracker";
	
	static String CREATE_ACCOUNTS_TABLE = "create table "+ACCOUNTS_TABLE+"( "+Account._ID+" INTEGER PRIMARY KEY  , "+Account.ACCOUNT_NAME+" TEXT , "+Account.ACCOUNT_NUMBER+" TEXT , "+Account.ACCOUNT_TYPE+" INTEGER  , "+Account.BANK_NAME+" TEXT , "+Account.BRANCH_NAME+" TEXT , "+Account.BANK_ADDRESS+" TEXT , "+Account.IFSC_SORT+" TEXT , "+Account.MICR+" TEXT , "+Account.ACCOUNT_DESCRIPTION+" TEXT , "+Account.CREATED_DATE+" INTEGER); ";  
	
	/**
	 * This statement has no source or destination account columns; addAccountTransferField adds
	 * both to the payments table later, as TEXT, the first time a query, insert or update finds
	 * them absent.
	 */
	static String CREATE_PAYMENTS_TABLE = "create table "+PAYMENTS_TABLE+"( "+Payment._ID+" INTEGER PRIMARY KEY  , "+Payment.TYPE+" INTEGER , "+Payment.ACCOUNT_ID+" INTEGER , "+Payment.CATERGORY_ID+" INTEGER , "+Payment.CONTACT_ID+" INTEGER , "+Payment.CONTACT_NAME+" TEXT , "+Payment.AMOUNT+" TEXT  , "+Payment.PAYMENT_MODE+" INTEGER , "+Payment.REFERENCE_NUMBER+" TEXT , "+Payment.BILL_IMAGE+" BLOB , "+Payment.DESCRIPTION+" TEXT , "+Payment.STATUS+" INTEGER , "+Payment.PAYMENT_DATE+" INTEGER , "+Payment.CREATED_DATE+" INTEGER); "; 
	
	static String CREATE_TEMPLATE_TABLE = "create table "+TEMPLATE_TABLE+"( "+Template._ID+" INTEGER PRIMARY KEY  , "+Template.ACCOUNT_ID+" INTEGER , "+Template.CATERGORY_ID+" INTEGER , "+Template.CONTACT_ID+" INTEGER , "+Template.CONTACT_NAME+" TEXT , "+Template.AMOUNT+" LONG , "+Template.PAYMENT_MODE+" INTEGER , "+Template.REFERENCE_NUMBER+" TEXT , "+Template.IS_REMINDER+" INTEGER , "+Template.BILL_IMAGE+" BLOB , "+Template.DESCRIPTION+" TEXT , "+Template.STATUS+" INTEGER , "+Template.PAYMENT_DATE+" INTEGER , "+Template.CREATED_DATE+" INTEGER); ";
	
	static String CREATE_CATEGORIES_TABLE = "create table "+CATEGORIES_TABLE+"( "+Category._ID+" INTEGER PRIMARY KEY  , "+Category.CATERGORY_NAME+" TEXT , "+Category.CATERGORY_TYPE+" INTEGER , "+Category.CATERGORY_DESCRIPTION+" TEXT , "+Category.COLOR+" INTEGER , "+Category.IS_DELETED+" INTEGER , "+Category.CREATED_DATE+" INTEGER); ";
	
	static String CREATE_CONTACTS_TABLE = "create table "+CONTACTS_TABLE+"( "+Contact._ID+" INTEGER PRIMARY KEY  , "+Contact.CONTACT_NAME+" TEXT  , "+Contact.PHONE_NUMBER+" TEXT , "+Contact.EMAIL+" TEXT , "+Contact.ADDRESS+" TEXT , "+Contact.ACCOUNT_NUMBER+" TEXT , "+Contact.BANK_NAME+" TEXT , "+Contact.BRANCH_NAME+" TEXT , "+Contact.BANK_ADDRESS+" TEXT , "+Contact.IFSC_SORT+" TEXT , "+Contact.MICR+" TEXT , "+Contact.IS_DELETED+" INTEGER , "+Contact.CREATED_DATE+" INTEGER); ";
	
	static String CREATE_NOTES_TABLE = "create table "+NOTES_TABLE+"( "+Notes._ID+" INTEGER PRIMARY KEY  , "+Notes.NOTES_TITLE+" TEXT , "+Notes.NOTES+" TEXT , "+Notes.CREATED_DATE+" INTEGER); ";
	
	static String CREATE_REMINDER_TABLE = "create table "+REMINDER_TABLE+"( "+Reminder._ID+" INTEGER PRIMARY KEY  , "+Reminder.ACCOUNT_ID+" INTEGER , "+Reminder.CATERGORY_ID+" INTEGER , "+Reminder.CONTACT_ID+" INTEGER , "+Reminder.CONTACT_NAME+" TEXT , "+Reminder.AMOUNT+" LONG , "+Reminder.PAYMENT_MODE+" INTEGER , "+Reminder.REMIND_BEFORE+" INTEGER , "+Reminder.ADD_PAYMENT_BEFORE+" INTEGER , "+Reminder.REMIND_TYPE+" INTEGER  , "+Reminder.DESCRIPTION+" TEXT  , "+Reminder.INITIAL_PAYMENT_DATE+" INTEGER  , "+Reminder.PAYMENT_DATE+" INTEGER  , "+Reminder.REMINDER_DATE+" INTEGER  , "+Reminder.IS_ADD_TO_PAYMENT+" INTEGER  , "+Reminder.CREATED_DATE+" INTEGER ); ";
	
	/**
	 * TYPE and TYPE_ID together name the budget's target; delete and update use TYPE 1 for an
	 * account, 2 for a category and 3 for a contact.
	 */
	static String CREATE_BUDGET_TABLE = "create table "+BUDGET_TABLE+"( "+Budget._ID+" INTEGER PRIMARY KEY  , "+Budget.TYPE+" INTEGER , "+Budget.TYPE_ID+" LONG  , "+Budget.CONTACT_NAME+" TEXT  , "+Budget.AMOUNT+" LONG , "+Budget.AMOUNT_LIMIT+" LONG , "+Budget.DURATION+" INTEGER , "+Budget.CUSTOM_DATE+" INTEGER  , "+Budget.NOTIFY+" INTEGER , "+Budget.BUDGET_DESCRIPTION+" TEXT , "+Budget.CREATED_DATE+" INTEGER ); ";
	
	/**
	 * onCreate runs these in array order. A new table needs an entry here, a DROP in onUpgrade,
	 * and a branch in each CRUD method.
	 */
	static String[] statements = {CREATE_ACCOUNTS_TABLE , CREATE_PAYMENTS_TABLE , CREATE_TEMPLATE_TABLE,CREATE_CATEGORIES_TABLE ,CREATE_CONTACTS_TABLE, CREATE_NOTES_TABLE,CREATE_REMINDER_TABLE,CREATE_BUDGET_TABLE};

	/**
	 * Seeded once by DatabaseHelper.onCreate with only name and type set. That bypasses insert's
	 * defaults, so these rows start with null description, deleted flag and created date.
	 */
	static String[] defaultCategories = {"Food" , "Fuel" , "Shopping" , "Rent" , "Vacation" , "Transportation" , "Family" , "Salary" , "Friends" , "Medical" , "Sport" , "Miscellaneous"};
				
	/**
	 * Read in step with defaultDescriptions by one shared index, so that array needs at least as
	 * many entries as this one.
	 */
	static String[] defaultAccounts = {"Personal"};
	
	static String[] defaultDescriptions = {"Personal Account"};
	
	/**
	 * Set in onCreate. Every CRUD method takes its writable database from this helper rather than
	 * keeping a database field.
	 */
	private DatabaseHelper mOpenHelper;
	
	@Override
	public boolean onCreate() 
	{
		// Building the helper does not open the file; the schema is created or upgraded on the
		// first getWritableDatabase call from a CRUD method.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}
	
	/**
	 * Only the bare table URIs are accepted here; an id URI falls to the IllegalArgumentException.
	 * Projection, selection and sort order go to SQLite unchanged, with no grouping or having.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		if (uri.equals(Account.CONTENT_URI)) {
			qb.setTables(ACCOUNTS_TABLE);
			
		} else if (uri.equals(Payment.CONTENT_URI)) {
			qb.setTables(PAYMENTS_TABLE);
			
		}  else if (uri.equals(Category.CONTENT_URI)) {
			qb.setTables(CATEGORIES_TABLE);
		}    
		else if (uri.equals(Contact.CONTENT_URI)) {
			qb.setTables(CONTACTS_TABLE);
		}
		else if (uri.equals(Notes.CONTENT_URI)) {
			qb.setTables(NOTES_TABLE);
		}
		else if (uri.equals(Template.CONTENT_URI)) {
			qb.setTables(TEMPLATE_TABLE);
		}
		else if (uri.equals(Budget.CONTENT_URI)) {
			qb.setTables(BUDGET_TABLE);
		}
		else if (uri.equals(Reminder.CONTENT_URI)) {
			qb.setTables(REMINDER_TABLE);
		}
		else {
			
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// A writable handle is taken even for reads, because addAccountTransferField may need to
		// ALTER the payments table before the query runs.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		addAccountTransferField(db);

		Cursor c = qb.query(db, projection, selection, selectionArgs,
				null,null, sortOrder);
		// The cursor watches the table URI. insert notifies an id URI under it and update and
		// delete notify the table URI, so open cursors see those changes.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	
	
	/**
	 * This overload is not a ContentProvider method, so a ContentResolver never reaches it; only
	 * code that holds a DBProvider instance can call it. Callers pass having before groupby, and
	 * the call below hands them to SQLiteQueryBuilder in its own order.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, String having, String groupby)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		if (uri.equals(Account.CONTENT_URI)) {
			qb.setTables(ACCOUNTS_TABLE);
			
		} else if (uri.equals(Payment.CONTENT_URI)) {
			qb.setTables(PAYMENTS_TABLE);
			
		}  else if (uri.equals(Category.CONTENT_URI)) {
			qb.setTables(CATEGORIES_TABLE);
		}    
		else if (uri.equals(Contact.CONTENT_URI)) {
			qb.setTables(CONTACTS_TABLE);
		}
		else if (uri.equals(Notes.CONTENT_URI)) {
			qb.setTables(NOTES_TABLE);
		}
		else if (uri.equals(Template.CONTENT_URI)) {
			qb.setTables(TEMPLATE_TABLE);
		}
		else if (uri.equals(Budget.CONTENT_URI)) {
			qb.setTables(BUDGET_TABLE);
		}
		else if (uri.equals(Reminder.CONTENT_URI)) {
			qb.setTables(REMINDER_TABLE);
		}
		else {
			
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		addAccountTransferField(db);

		Cursor c = qb.query(db, projection, selection, selectionArgs,
				groupby, having, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Returns the new row's URI: the table's CONTENT_URI with the row id appended. The caller's
	 * values are copied first, so defaults added here never show up in the caller's map.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		
		ContentValues values;
		if (initialValues != null) 
		{
			values = new ContentValues(initialValues);
		} 
		else 
		{
			values = new ContentValues();
		}
		
		// One timestamp serves every date default in this call, so a new payment with neither date
		// given gets equal payment and created dates.
		DateSerializer dateSerializer = new DateSerializer();
		Long now = dateSerializer.getSerializedDate();
		
		String tableName;
		Uri contentUri;
		if (uri.equals(Account.CONTENT_URI)) 
		{
			tableName = ACCOUNTS_TABLE;
			contentUri = Account.CONTENT_URI;
			
			// Every table branch follows one rule: a missing required key throws
			// IllegalArgumentException before the database is touched, and a missing optional key
			// gets a default. A key that is present, even with a null value, is kept.
			if(values.containsKey(Account.ACCOUNT_NAME) == false)
				throw new IllegalArgumentException("Account Name is not specified ");
			
			if(values.containsKey(Account.ACCOUNT_DESCRIPTION) == false)
				values.put(Account.ACCOUNT_DESCRIPTION, "");
			
			if(values.containsKey(Account.ACCOUNT_NUMBER) == false)
				values.put(Account.ACCOUNT_NUMBER, "");
			
			if(values.containsKey(Account.BANK_NAME) == false)
				values.put(Account.BANK_NAME, "");
			
			if(values.containsKey(Account.BRANCH_NAME) == false)
				values.put(Account.BRANCH_NAME, "");
			
			if(values.containsKey(Account.BANK_ADDRESS) == false)
				values.put(Account.BANK_ADDRESS, "");
			
			if(values.containsKey(Account.IFSC_SORT) == false)
				values.put(Account.IFSC_SORT, "");
			
			if(values.containsKey(Account.MICR) == false)
				values.put(Account.MICR, "");
			
			if(values.containsKey(Account.CREATED_DATE) == false)
				values.put(Account.CREATED_DATE, now);
		} 
		else if (uri.equals(Payment.CONTENT_URI)) 
		{
			tableName = PAYMENTS_TABLE;
			contentUri = Payment.CONTENT_URI;
			
			if(values.containsKey(Payment.TYPE) == false)
				throw new IllegalArgumentException("Payment Type is not specified ");
			
			// A payment needs at least one of the plain, source or destination account ids, so a
			// transfer may carry only the last two.
			if(values.containsKey(Payment.ACCOUNT_ID) == false && values.containsKey(Payment.SOURCE_ACCOUNT_ID) == false && values.containsKey(Payment.DESTINATION_ACCOUNT_ID) == false)
				throw new IllegalArgumentException("No Account ID Type is not specified ");
			
			if(values.containsKey(Payment.CATERGORY_ID) == false)
				values.put(Payment.CATERGORY_ID, 0);
			
			if(values.containsKey(Payment.CONTACT_ID) == false)
				values.put(Payment.CONTACT_ID, 0);
			
			if(values.containsKey(Payment.CONTACT_NAME) == false)
				values.put(Payment.CONTACT_NAME, "");
			
			// The integer 0 goes into a column declared TEXT; the sum() helpers below add these
			// values up as numbers.
			if(values.containsKey(Payment.AMOUNT) == false)
				values.put(Payment.AMOUNT,   0);
			
			if(values.containsKey(Payment.PAYMENT_MODE) == false)
				values.put(Payment.PAYMENT_MODE,  Utils.PAYMENT_MODE_CASH);
			
			if(values.containsKey(Payment.REFERENCE_NUMBER) == false)
				values.put(Payment.REFERENCE_NUMBER, "");
			
			if(values.containsKey(Payment.BILL_IMAGE) == false)
			{
				// Putting a null array keeps the key present and stores SQL NULL, so the column is
				// written as NULL rather than left out of the insert.
				byte [] arrayOfBytes = null;
				values.put(Payment.BILL_IMAGE, arrayOfBytes);
			}
			
			if(values.containsKey(Payment.DESCRIPTION) == false)
				values.put(Payment.DESCRIPTION, "");
			
			if(values.containsKey(Payment.STATUS) == false)
				values.put(Payment.STATUS, Utils.PAYMENT_STATUS_CLEARED);
			
			if(values.containsKey(Payment.PAYMENT_DATE) == false)
				values.put(Payment.PAYMENT_DATE, now);
			
			if(values.containsKey(Payment.CREATED_DATE) == false)
				values.put(Payment.CREATED_DATE, now);
			
		}
		else if (uri.equals(Template.CONTENT_URI)) 
		{
			tableName = TEMPLATE_TABLE;
			contentUri = Template.CONTENT_URI;
			
			
			// Template has no required keys, so an empty ContentValues still makes a row; every
			// column except a few ids gets a default here.
			if(values.containsKey(Template.ACCOUNT_ID) == false)
				values.put(Template.ACCOUNT_ID, 0);
			
			if(values.containsKey(Template.CATERGORY_ID) == false)
				values.put(Template.CATERGORY_ID, 0);
			
			if(values.containsKey(Template.CONTACT_ID) == false)
				values.put(Template.CONTACT_ID, 0);
			
			if(values.containsKey(Template.CONTACT_NAME) == false)
				values.put(Template.CONTACT_NAME, "");
			
			if(values.containsKey(Template.AMOUNT) == false)
				values.put(Template.AMOUNT,  0);
			
			if(values.containsKey(Template.PAYMENT_MODE) == false)
				values.put(Template.PAYMENT_MODE,  Utils.PAYMENT_MODE_CASH);
			
			if(values.containsKey(Template.STATUS) == false)
				values.put(Template.STATUS,  Utils.PAYMENT_STATUS_CLEARED);
			
			if(values.containsKey(Template.REFERENCE_NUMBER) == false)
				values.put(Template.REFERENCE_NUMBER, "");
			
			if(values.containsKey(Template.IS_REMINDER) == false)
				values.put(Template.IS_REMINDER, Utils.IS_NOT_REMINDER);
			
			if(values.containsKey(Template.BILL_IMAGE) == false)
			{
				byte [] arrayOfBytes = null;
				values.put(Template.BILL_IMAGE, arrayOfBytes);
			}
			
			if(values.containsKey(Template.DESCRIPTION) == false)
				values.put(Template.DESCRIPTION, "");
			
			if(values.containsKey(Template.PAYMENT_DATE) == false)
				values.put(Template.PAYMENT_DATE, now);
			
			if(values.containsKey(Template.CREATED_DATE) == false)
				values.put(Template.CREATED_DATE, now);
			
		}
		else if (uri.equals(Category.CONTENT_URI)) 
		{
			tableName = CATEGORIES_TABLE;
			contentUri = Category.CONTENT_URI;
			
			if(values.containsKey(Category.CATERGORY_NAME) == false)
				throw new IllegalArgumentException("Category name is not specified ");
			
			if(values.containsKey(Category.CATERGORY_TYPE) == false)
				values.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_GLOBAL);
			
			if(values.containsKey(Category.CATERGORY_DESCRIPTION) == false)
				values.put(Category.CATERGORY_DESCRIPTION, "");
			
			if(values.containsKey(Category.IS_DELETED) == false)
				values.put(Category.IS_DELETED, Utils.IS_NOT_DELETED);
			
			if(values.containsKey(Category.CREATED_DATE) == false)
				values.put(Category.CREATED_DATE, now);
			
		}
		else if (uri.equals(Contact.CONTENT_URI)) 
		{
			tableName = CONTACTS_TABLE;
			contentUri = Contact.CONTENT_URI;
			
			if(values.containsKey(Contact.CONTACT_NAME) == false)
				throw new IllegalArgumentException("Contact name is not specified ");
			
			if(values.containsKey(Contact.PHONE_NUMBER) == false)
				values.put(Contact.PHONE_NUMBER, "");
			
			if(values.containsKey(Contact.EMAIL) == false)
				values.put(Contact.EMAIL, "");
			
			if(values.containsKey(Contact.ADDRESS) == false)
				values.put(Contact.ADDRESS, "");
			
			if(values.containsKey(Contact.ACCOUNT_NUMBER) == false)
				values.put(Contact.ACCOUNT_NUMBER, "");
			
			if(values.containsKey(Contact.BANK_NAME) == false)
				values.put(Contact.BANK_NAME, "");
			
			if(values.containsKey(Contact.BRANCH_NAME) == false)
				values.put(Contact.BRANCH_NAME, "");
			
			if(values.containsKey(Contact.BANK_ADDRESS) == false)
				values.put(Contact.BANK_ADDRESS, "");
			
			if(values.containsKey(Contact.IFSC_SORT) == false)
				values.put(Contact.IFSC_SORT, "");
			
			if(values.containsKey(Contact.MICR) == false)
				values.put(Contact.MICR, "");
			
			if(values.containsKey(Contact.IS_DELETED) == false)
				values.put(Contact.IS_DELETED, Utils.IS_NOT_DELETED);
			
			if(values.containsKey(Contact.CREATED_DATE) == false)
				values.put(Contact.CREATED_DATE, now);
			
		}
		else if (uri.equals(Budget.CONTENT_URI)) 
		{
			tableName = BUDGET_TABLE;
			contentUri = Budget.CONTENT_URI;
			
			// A budget needs its target kind, target id and amount; the rest have defaults,
			// including a monthly duration.
			if(values.containsKey(Budget.TYPE) == false)
				throw new IllegalArgumentException("No Type is not specified ");
			
			if(values.containsKey(Budget.TYPE_ID) == false)
				throw new IllegalArgumentException("No Type ID is not specified ");
			
			if(values.containsKey(Budget.CONTACT_NAME)  == false)
				values.put(Budget.CONTACT_NAME, "");
						
			if(values.containsKey(Budget.AMOUNT) == false)
				throw new IllegalArgumentException("Invalid Amount");
			
			if(values.containsKey(Budget.AMOUNT_LIMIT) == false)
				values.put(Budget.AMOUNT_LIMIT,  0);
			
			if(values.containsKey(Budget.DURATION) == false)
				values.put(Budget.DURATION,  Utils.BUDGET_DURATION_MONTHLY);

			if(values.containsKey(Budget.CUSTOM_DATE) == false)
				values.put(Budget.CUSTOM_DATE,  0);
			
			if(values.containsKey(Budget.NOTIFY) == false)
				values.put(Budget.NOTIFY, Utils.BUDGET_NOTIFY_FALSE);
			
			if(values.containsKey(Budget.BUDGET_DESCRIPTION) == false)
				values.put(Budget.BUDGET_DESCRIPTION, "");
			
			if(values.containsKey(Budget.CREATED_DATE) == false)
				values.put(Budget.CREATED_DATE, now);
						
		}
		else if (uri.equals(Reminder.CONTENT_URI)) 
		{
			tableName = REMINDER_TABLE;
			contentUri = Reminder.CONTENT_URI;
			
			// A reminder needs account, contact id, contact name, payment date and reminder date.
			// INITIAL_PAYMENT_DATE has no default and stays null if not given.
			if(values.containsKey(Reminder.ACCOUNT_ID) == false)
				throw new IllegalArgumentException("No Account ID is not specified ");
			
			if(values.containsKey(Reminder.CATERGORY_ID) == false)
				values.put(Reminder.CATERGORY_ID, 0);
			
			if(values.containsKey(Reminder.CONTACT_ID) == false)
				throw new IllegalArgumentException("No Contact ID is not specified ");
			
			if(values.containsKey(Reminder.CONTACT_NAME) == false)
				throw new IllegalArgumentException("No Contact Name is not specified ");
			
			if(values.containsKey(Reminder.AMOUNT) == false)
				values.put(Reminder.AMOUNT,  0);
			
			if(values.containsKey(Reminder.PAYMENT_MODE) == false)
				values.put(Reminder.PAYMENT_MODE,  Utils.PAYMENT_MODE_CASH);
			
			if(values.containsKey(Reminder.REMIND_BEFORE) == false)
				values.put(Reminder.REMIND_BEFORE,  Utils.REMINDER_BEFORE_SAME_DAY);
			
			if(values.containsKey(Reminder.ADD_PAYMENT_BEFORE) == false)
				values.put(Reminder.ADD_PAYMENT_BEFORE,  0);
			
			if(values.containsKey(Reminder.REMIND_TYPE) == false)
				values.put(Reminder.REMIND_TYPE,  Utils.REMINDER_TYPE_ONCE);
			
			if(values.containsKey(Reminder.DESCRIPTION) == false)
				values.put(Reminder.DESCRIPTION, "");
			
			if(values.containsKey(Reminder.PAYMENT_DATE) == false)
				throw new IllegalArgumentException("No Payment date is not specified ");
			
			if(values.containsKey(Reminder.REMINDER_DATE) == false)
				throw new IllegalArgumentException("No Reminder date is not specified ");
			
			if(values.containsKey(Reminder.IS_ADD_TO_PAYMENT) == false)
				values.put(Reminder.IS_ADD_TO_PAYMENT,  Utils.REMINDER_ADD_TO_PAYMENT_NO);
			
			if(values.containsKey(Reminder.CREATED_DATE) == false)
				values.put(Reminder.CREATED_DATE, now);
			
		}
		else if (uri.equals(Notes.CONTENT_URI)) 
		{
			tableName = NOTES_TABLE;
			contentUri = Notes.CONTENT_URI;
			
			// Notes only needs its text. Title and created date get no defaults, so they stay null
			// when left out.
			if(values.containsKey(Notes.NOTES) == false)
				throw new IllegalArgumentException("No Notes is not specified ");
			
		} 
		else 
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		addAccountTransferField(db);
		
		// db.insert returns -1 when SQLite rejects the row; any result that is not positive falls
		// through to the SQLException below.
		long rowId = db.insert(tableName, null, values);
		if (rowId > 0) 
		{
			Uri returnUri = ContentUris.withAppendedId(contentUri, rowId);
			getContext().getContentResolver().notifyChange(returnUri, null);
			return returnUri;
		}
		
		throw new SQLException("Failed to insert row into " + uri);
		
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		String tableName;
		Uri contentUri;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
		String Id = uri.getPathSegments().get(1);
		// Removes "/"+Id from the URI's text to get the table URI. An id URI built by appending 42
		// to a CONTENT_URI gives back that CONTENT_URI.
		String tempUri = uri.toString().replace("/"+Id, "");
		Uri tableUri = Uri.parse(tempUri);
		
		// Parsing throws NumberFormatException for a non-numeric id before any statement runs, and
		// normalises the digits, so "007" becomes "7".
		Id = String.valueOf(Long.parseLong(Id));
		
		if (tableUri.equals(Account.CONTENT_URI)) {
			tableName = ACCOUNTS_TABLE;
			contentUri = Payment.CONTENT_URI;
			
			// An account takes with it its account budgets (type 1), every payment that names it
			// in any of the three account columns, and its reminders. Templates that point at it
			// are left as they are.
			String queryString = "DELETE FROM "+BUDGET_TABLE+"  where "+Budget.TYPE+" = 1 AND "+Budget.TYPE_ID+" = "+Id;
			db.execSQL(queryString);
			queryString = "DELETE FROM "+PAYMENTS_TABLE+"  where ( "+Payment.ACCOUNT_ID+" = "+Id+" ) OR ( "+Payment.SOURCE_ACCOUNT_ID+" = "+Id+" ) OR ( "+Payment.DESTINATION_ACCOUNT_ID+" = "+Id+"  )";
			db.execSQL(queryString);
			queryString = "DELETE FROM "+REMINDER_TABLE+"  where "+Reminder.ACCOUNT_ID+" = "+Id;
			db.execSQL(queryString);
			
			
		} else if (tableUri.equals(Payment.CONTENT_URI)) {
			tableName = PAYMENTS_TABLE;
			contentUri = Payment.CONTENT_URI;
			
			
		}
		else if (tableUri.equals(Template.CONTENT_URI)) {
			tableName = TEMPLATE_TABLE;
			contentUri = Template.CONTENT_URI;
			
			
		} else if (tableUri.equals(Category.CONTENT_URI)) {
			tableName = CATEGORIES_TABLE;
			contentUri = Category.CONTENT_URI;
			
			// A category's payments, templates and reminders are moved to category 0, the same
			// value insert gives when no category is set. Its category budgets (type 2) are
			// deleted.
			String queryString = "UPDATE "+PAYMENTS_TABLE+"  SET  "+Payment.CATERGORY_ID+" = "+ 
				"0"+" "+"  where " + Payment.CATERGORY_ID +" = "+ Id;
			db.execSQL(queryString);
			
			queryString = "UPDATE "+TEMPLATE_TABLE+"  SET  "+Template.CATERGORY_ID+" = "+ 
				"0"+" "+"  where " + Template.CATERGORY_ID +" = "+ Id;
			db.execSQL(queryString);
			
			queryString = "DELETE FROM "+BUDGET_TABLE+"  where "+Budget.TYPE+" = 2 AND "+Budget.TYPE_ID+" = "+Id;
			db.execSQL(queryString);
			
			queryString = "UPDATE "+REMINDER_TABLE+"  SET  "+Reminder.CATERGORY_ID+" = "+ 
				"0"+" "+"  where " + Reminder.CATERGORY_ID +" = "+ Id;
			db.execSQL(queryString);
			
		}    
		else if (tableUri.equals(Contact.CONTENT_URI)) {
			tableName = CONTACTS_TABLE;
			contentUri = Contact.CONTENT_URI;
			
			// A contact's payments, templates and reminders are moved to contact 0, and its
			// contact budgets (type 3) are deleted. The contact name already copied into those
			// rows is left in place.
			String queryString = "UPDATE "+PAYMENTS_TABLE+"  SET  "+Payment.CONTACT_ID+" = "+ 
				"0"+" "+" where " + Payment.CONTACT_ID +" = "+ Id;
			db.execSQL(queryString);
			
			queryString = "UPDATE "+TEMPLATE_TABLE+"  SET  "+Template.CONTACT_ID+" = "+ 
			"0"+" "+" where " + Template.CONTACT_ID +" = "+ Id;
			db.execSQL(queryString);
			
			queryString = "DELETE FROM "+BUDGET_TABLE+"  where "+Budget.TYPE+" = 3 AND "+Budget.TYPE_ID+" = "+Id;
			db.execSQL(queryString);
			
			queryString = "UPDATE "+REMINDER_TABLE+"  SET  "+Reminder.CONTACT_ID+" = "+ 
				"0"+" "+" where " + Reminder.CONTACT_ID +" = "+ Id;
			db.execSQL(queryString);
			
		}
		else if (tableUri.equals(Budget.CONTENT_URI)) {
			tableName = BUDGET_TABLE;
			contentUri = Budget.CONTENT_URI;
		}
		else if (tableUri.equals(Reminder.CONTENT_URI)) {
			tableName = REMINDER_TABLE;
			contentUri = Reminder.CONTENT_URI;
		} else if (tableUri.equals(Notes.CONTENT_URI)) {
			tableName = NOTES_TABLE;
			contentUri = Notes.CONTENT_URI;
		}
		else {
			throw new IllegalArgumentException("Unknown URI " + tableUri);
		}
		
		// Account._ID is used as the key column for every table; each create statement keys its
		// table on its own class's _ID. An extra where clause is ANDed on in parentheses, and
		// whereArgs bind only to its placeholders.
		int count = db.delete(tableName,
				Account._ID
						+ "="
						+ Id
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
								: ""), whereArgs);
		getContext().getContentResolver().notifyChange(tableUri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		String tableName;
		Uri contentUri;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		
				
		String Id = uri.getPathSegments().get(1);
		String tempUri = uri.toString().replace("/"+Id, "");
		Uri tableUri = Uri.parse(tempUri);
		
		addAccountTransferField(db);

		if (tableUri.equals(Account.CONTENT_URI)) 
		{
			tableName = ACCOUNTS_TABLE;
			contentUri = Account.CONTENT_URI;
		} 
		else if (tableUri.equals(Payment.CONTENT_URI)) 
		{
			tableName = PAYMENTS_TABLE;
			contentUri = Payment.CONTENT_URI;
		} 
		else if (tableUri.equals(Template.CONTENT_URI)) 
		{
			tableName = TEMPLATE_TABLE;
			contentUri = Template.CONTENT_URI;
		} 
		else if (tableUri.equals(Category.CONTENT_URI)) 
		{
			tableName = CATEGORIES_TABLE;
			contentUri = Category.CONTENT_URI;
		}    
		else if (tableUri.equals(Contact.CONTENT_URI)) 
		{
			tableName = CONTACTS_TABLE;
			contentUri = Contact.CONTENT_URI;
			
			// Only a contact name change spreads to other tables; every other contact column, and
			// every other table, updates just the one row.
			if(values.containsKey(Contact.CONTACT_NAME) == true)
			{
				Id = String.valueOf(Long.parseLong(Id));
				// Single quotes are doubled to form an SQL string literal: O'Neil becomes
				// 'O''Neil'. The new name is written into payments, templates and reminders that
				// match the contact id, and into contact budgets (type 3).
				String name = values.getAsString(Contact.CONTACT_NAME).replaceAll("'", "''");
				String queryString = "UPDATE "+PAYMENTS_TABLE+"  SET  "+Payment.CONTACT_NAME+" = "+ "'"+name+"'"+"  where " + Payment.CONTACT_ID +" = "+ Id;
				db.execSQL(queryString);
				
				queryString = "UPDATE "+TEMPLATE_TABLE+"  SET  "+Template.CONTACT_NAME+" = "+ "'"+name+"'"+"  where " + Template.CONTACT_ID +" = "+ Id;
				db.execSQL(queryString);
				
				queryString = "UPDATE "+BUDGET_TABLE+"  SET  "+Budget.CONTACT_NAME+" = "+ "'"+name+"'"+"  where " + Budget.TYPE +" = 3 AND "+Budget.TYPE_ID+" = "+Id;
				db.execSQL(queryString);
				
				queryString = "UPDATE "+REMINDER_TABLE+"  SET  "+Reminder.CONTACT_NAME+" = "+ "'"+name+"'"+"  where " + Reminder.CONTACT_ID +" = "+ Id;
				db.execSQL(queryString);
			}
		}
		else if (tableUri.equals(Budget.CONTENT_URI)) 
		{
			tableName = BUDGET_TABLE;
			contentUri = Budget.CONTENT_URI;
		} 
		else if (tableUri.equals(Reminder.CONTENT_URI)) 
		{
			tableName = REMINDER_TABLE;
			contentUri = Reminder.CONTENT_URI;
		} 
		else if (tableUri.equals(Notes.CONTENT_URI)) 
		{
			tableName = NOTES_TABLE;
			contentUri = Notes.CONTENT_URI;
		} 
		
		else 
		{
			throw new IllegalArgumentException("Unknown URI " + tableUri);
		}

		// Long.parseLong rejects a non-numeric id here with NumberFormatException. For a contact
		// rename this comes after the name has already been copied into the other tables.
		int count = db.update(tableName, values, Account._ID
				+ "="
				+ Long.parseLong(Id)
				+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
				whereArgs);
		getContext().getContentResolver().notifyChange(contentUri, null);
		return count;
	}

	@Override
	public String getType(Uri uri)  
	{
		return null;
	}
	
	
	/**
	 * Creates the schema and seed rows when the database file is new, and rebuilds it when
	 * DATABASE_VERSION changes.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		public void onCreate(SQLiteDatabase db) 
		{
			
			// Tables are created first, because the seed inserts below write into categories and
			// accounts.
			for(String sqlString : statements)
			{
				db.execSQL(sqlString);
			}
			
			for(String key : DBProvider.defaultCategories) 
			{
				ContentValues initialValues = new ContentValues();
				initialValues.clear();
				initialValues.put(Category.CATERGORY_NAME, key);
				initialValues.put(Category.CATERGORY_TYPE, Utils.CATEGORY_TYPE_GLOBAL);
				db.insert(CATEGORIES_TABLE, null, initialValues);
			}
			
			// i indexes defaultDescriptions in step with the account loop, so the first account
			// name gets the first description.
			int i=0;
			for(String key : DBProvider.defaultAccounts) 
			{
				ContentValues initialValues = new ContentValues();
				initialValues.clear();
				initialValues.put(Account.ACCOUNT_NAME, key);
				initialValues.put(Account.ACCOUNT_DESCRIPTION, defaultDescriptions[i]);
				db.insert(ACCOUNTS_TABLE, null, initialValues);
				i++;
			}
		}
			
		/**
		 * Runs on any version change, whatever oldVersion and newVersion are: every table is
		 * dropped and onCreate rebuilds the schema. The rebuilt payments table lacks the transfer
		 * columns again until the next query, insert or update adds them.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			db.execSQL("DROP TABLE IF EXISTS "+PAYMENTS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+CATEGORIES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+CONTACTS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+NOTES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+ACCOUNTS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+TEMPLATE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+BUDGET_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+REMINDER_TABLE);
			onCreate(db);
		}
	}
	
	
	/**
	 * Adds AMOUNT over every DEBIT payment. An aggregate with no matching rows still returns one
	 * row holding NULL, which getDouble reads as 0.
	 */
	public static double getTotalExpense(Context context)
	{
		double totalAmount = 0;
		String[] projection = {"sum("+Payment.AMOUNT+")"};
    	String 	where = Payment.TYPE+" = "+Utils.DEBIT;
		String[] whereArgs = null;
		String orderby = null;
		
		ContentResolver cr =  context.getContentResolver();
		Cursor cursor = cr.query(Payment.CONTENT_URI, projection, where, whereArgs , orderby);
		if(cursor.moveToFirst())
		{
			totalAmount = cursor.getDouble(0);
		}
		if (cursor != null) 
		{
			cursor.close();
		}
		
		return totalAmount;	
	}
	
	/**
	 * Adds AMOUNT over every CREDIT payment, in the same way as getTotalExpense.
	 */
	public static double getTotalRevenue(Context context)
	{
		double totalAmount = 0;
		String[] projection = {"sum("+Payment.AMOUNT+")"};
    	String 	where = Payment.TYPE+" = "+Utils.CREDIT;
		
		String[] whereArgs = null;
		String orderby = null;
		
		ContentResolver cr =  context.getContentResolver();
		Cursor cursor = cr.query(Payment.CONTENT_URI, projection, where, whereArgs , orderby);
		if(cursor.moveToFirst())
		{
			totalAmount = cursor.getDouble(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return totalAmount;
	}
	
	/**
	 * Counts debits booked to the account plus transfers that leave it. A 100 debit with account 5
	 * and a 40 transfer from source 5 to destination 7 give 140 for account 5.
	 */
	public static double getAccountTotalExpense(Context context,long accountID)
	{
		double totalAmount = 0;
		String[] projection = {"sum("+Payment.AMOUNT+")"};
    	String 	where = " ( "+Payment.TYPE+" = "+Utils.DEBIT+" AND "+Payment.ACCOUNT_ID+" = "+accountID+" ) OR ( "+Payment.TYPE+" = "+Utils.ACCOUNT_TRANSFER+" AND "+Payment.SOURCE_ACCOUNT_ID+" = "+accountID+" ) ";
		String[] whereArgs = null;
		String orderby = null;
		
		ContentResolver cr =  context.getContentResolver();
		Cursor cursor = cr.query(Payment.CONTENT_URI, projection, where, whereArgs , orderby);
		if(cursor.moveToFirst())
		{
			totalAmount = cursor.getDouble(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return totalAmount;
	}
	
	/**
	 * Counts credits booked to the account plus transfers that arrive in it. In the example above,
	 * account 7 gains the 40 from the transfer that came from account 5.
	 */
	public static double getAccountTotalRevenue(Context context,long accountID)
	{
		double totalAmount = 0;
		String[] projection = {"sum("+Payment.AMOUNT+")"};
    	String 	where = " ( "+Payment.TYPE+" = "+Utils.CREDIT+" AND "+Payment.ACCOUNT_ID+" = "+accountID+" ) OR ( "+Payment.TYPE+" = "+Utils.ACCOUNT_TRANSFER+" AND "+Payment.DESTINATION_ACCOUNT_ID+" = "+accountID+" )"; 
		
    	String[] whereArgs = null;
		String orderby = null;
		
		ContentResolver cr =  context.getContentResolver();
		Cursor cursor = cr.query(Payment.CONTENT_URI, projection, where, whereArgs , orderby);
		if(cursor.moveToFirst())
		{
			totalAmount = cursor.getDouble(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return totalAmount;
	}
	
	/**
	 * Builds one selection from three parts: a payment-type filter, a date window chosen by
	 * duration, and a target filter chosen by targetType. A duration or target type that matches
	 * no branch adds no filter for that part. month is 0-based, as Calendar uses it.
	 */
	public static double getPeriodTotalExpenditure(Context context,long targetID ,int duration, int targetType, int year, int month, int date)
	{
		double totalAmount = 0;
		
		String 	where = Payment.TYPE+" = "+Utils.DEBIT;	
		// Account budgets also count outgoing transfers, so their type filter takes DEBIT or
		// ACCOUNT_TRANSFER. Other budget kinds count only DEBIT.
		if(targetType == Utils.BUDGET_TYPE_ACCOUNT)
		{
			where = " ( "+Payment.TYPE+" = "+Utils.DEBIT+" OR "+Payment.TYPE+" = "+Utils.ACCOUNT_TRANSFER+" ) ";
		}
				
		// Daily covers 00:00 to 23:59 of the given date, both ends inclusive.
		if(duration == Utils.BUDGET_DURATION_DAILY)
		{
			DateSerializer startDateSerializer;
			startDateSerializer = new DateSerializer(year,month, date, 0, 0);
			
			DateSerializer endDateSerializer;
			endDateSerializer = new DateSerializer(year,month, date, 23, 59);
			
			where = where+"  AND  "+Payment.PAYMENT_DATE+" >= "+startDateSerializer.getSerializedDate()+"  AND  "+Payment.PAYMENT_DATE+" <= "+endDateSerializer.getSerializedDate();
			
		}
		else if(duration == Utils.BUDGET_DURATION_WEEKLY)
		{
			DateSerializer startDateSerializer;
			// The week starts on the date that Utils.getFirstDateOfWeek returns for the given day.
			startDateSerializer = new DateSerializer(Utils.getFirstDateOfWeek(year, month, date));
			
			DateSerializer tempendDateSerializer;
			// Adds 6 days, 24*60*60*1000*6 = 518,400,000, to the serialized start. The date
			// reached is then reset to 23:59 to make the inclusive end of a seven-day window.
			tempendDateSerializer = new DateSerializer(startDateSerializer.getSerializedDate()+(24*60*60*1000*6));
			
			int tempEndYear = tempendDateSerializer.getYear();
			int tempEndMonth = tempendDateSerializer.getMonth();
			int tempEndDay = tempendDateSerializer.getDay();
			
			DateSerializer endDateSerializer;
			endDateSerializer = new DateSerializer(tempEndYear,tempEndMonth, tempEndDay, 23, 59);
			
			where = where+"  AND  "+Payment.PAYMENT_DATE+" >= "+startDateSerializer.getSerializedDate()+"  AND  "+Payment.PAYMENT_DATE+" <= "+endDateSerializer.getSerializedDate();
			
		}
		else if(duration == Utils.BUDGET_DURATION_MONTHLY)
		{
			Calendar rightNow = Calendar.getInstance();
			
			//set the year, month and first day
		    rightNow.set(Calendar.YEAR,year);
		    rightNow.set(Calendar.MONTH,month);
		    // Day 1 is set so that today's day of the month, for example 31, cannot roll a shorter
		    // target month into the next one. getActualMaximum then gives that month's length: 29
		    // for month 1 of 2024.
		    rightNow.set(Calendar.DAY_OF_MONTH, 1);
		    
		    int days = rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
		    
			DateSerializer startDateSerializer;
			startDateSerializer = new DateSerializer(year,month, 1, 0, 0);
			
			DateSerializer endDateSerializer;
			endDateSerializer = new DateSerializer(year,month, days, 23, 59);
			
			where = where+"  AND  "+Payment.PAYMENT_DATE+" >= "+startDateSerializer.getSerializedDate()+"  AND  "+Payment.PAYMENT_DATE+" <= "+endDateSerializer.getSerializedDate();
			
		}
		else if(duration == Utils.BUDGET_DURATION_YEARLY)
		{
			DateSerializer startDateSerializer;
			// Month 0 day 1 to month 11 day 31 at 23:59 covers the whole year in Calendar's
			// 0-based months.
			startDateSerializer = new DateSerializer(year,0, 1, 0, 0);
			
			DateSerializer endDateSerializer;
			endDateSerializer = new DateSerializer(year,11, 31, 23, 59);
			
			where = where+"  AND  "+Payment.PAYMENT_DATE+" >= "+startDateSerializer.getSerializedDate()+"  AND  "+Payment.PAYMENT_DATE+" <= "+endDateSerializer.getSerializedDate();
		}
		
		// For accounts the target may be the plain account or the transfer source, matching the
		// type filter set above.
		if(targetType == Utils.BUDGET_TYPE_ACCOUNT)
		{
			where = where+" AND ( "+Payment.ACCOUNT_ID+" = "+targetID+" OR "+Payment.SOURCE_ACCOUNT_ID+" = "+targetID+" ) ";
		}
		else if(targetType == Utils.BUDGET_TYPE_CATEGORY)
		{
			where = where+" AND "+Payment.CATERGORY_ID+" = "+targetID+"";
		}
		else if(targetType == Utils.BUDGET_TYPE_CONTACT)
		{
			where = where+" AND "+Payment.CONTACT_ID+" = "+targetID+"";
		}
		
		// Only column 0, the sum, is read; the date column is not used.
		String[] projection = {"sum("+Payment.AMOUNT+")", Payment.PAYMENT_DATE};
		
		
		
		String[] whereArgs = null;
		String orderby = null;
		
		ContentResolver cr =  context.getContentResolver();
		Cursor cursor = cr.query(Payment.CONTENT_URI, projection, where, whereArgs , orderby);
		if(cursor.moveToFirst())
		{
			totalAmount = cursor.getDouble(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return totalAmount;
	}
	
	
	public static double getTotalRevenueFromDateToDate(Context context,long startDate  , long endDate)
	{
		double totalAmount = 0;
		String[] projection = {"sum("+Payment.AMOUNT+")"};
    	String 	where = Payment.TYPE+" = "+Utils.CREDIT+" AND "+Payment.PAYMENT_DATE+" >= "+startDate+" AND "+Payment.PAYMENT_DATE+" <= "+endDate;
		String[] whereArgs = null;
		String orderby = null;
		
		ContentResolver cr =  context.getContentResolver();
		Cursor cursor = cr.query(Payment.CONTENT_URI, projection, where, whereArgs , orderby);
		if(cursor.moveToFirst())
		{
			totalAmount = cursor.getDouble(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return totalAmount;
	}
	
	public static double getTotalExpenditureFromDateToDate(Context context,long startDate  , long endDate)
	{
		double totalAmount = 0;
		String[] projection = {"sum("+Payment.AMOUNT+")"};
    	String 	where = Payment.TYPE+" = "+Utils.DEBIT+" AND "+Payment.PAYMENT_DATE+" >= "+startDate+" AND "+Payment.PAYMENT_DATE+" <= "+endDate;
		String[] whereArgs = null;
		String orderby = null;
		
		ContentResolver cr =  context.getContentResolver();
		Cursor cursor = cr.query(Payment.CONTENT_URI, projection, where, whereArgs , orderby);
		if(cursor.moveToFirst())
		{
			totalAmount = cursor.getDouble(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return totalAmount;	
	}
	
	/**
	 * Returns a map from category id to its total for the date range. paymentType DEBIT selects
	 * debits, and any other value selects credits.
	 */
	public static HashMap<Long, Double> getTotalPaymentOfAllCategories(Context context,long startDate  , long endDate,int paymentType)
	{
		HashMap<Long, Double> data = new HashMap<Long, Double>();
		String[] projection = {Payment.CATERGORY_ID,"sum("+Payment.AMOUNT+")"};
		// The selection ends with ") GROUP BY ( category". SQLiteQueryBuilder wraps the selection
		// in parentheses, so the query reads WHERE (type AND dates ) GROUP BY ( category). Without
		// that wrapping the brackets would not balance.
		String 	where;
		if(paymentType == Utils.DEBIT)
			where = Payment.TYPE+" = "+Utils.DEBIT+" AND ";
		else
			where = Payment.TYPE+" = "+Utils.CREDIT+" AND ";
		
		where = where+Payment.PAYMENT_DATE+" >= "+startDate+" AND "+Payment.PAYMENT_DATE+" <= "+endDate;
		where = where+" ) GROUP BY ( "+Payment.CATERGORY_ID;
		
		String[] whereArgs = null;
		String orderby = null;
		
		ContentResolver cr =  context.getContentResolver();
		Cursor cursor = cr.query(Payment.CONTENT_URI, projection, where, whereArgs , orderby);
		if(cursor.moveToFirst())
		{
			do
			{
				// Payments without a category carry 0, set by insert or by deleting a category, so
				// they add up under key 0.
				Long categoryId = cursor.getLong(0);
				double amount = cursor.getDouble(1);
				data.put(categoryId, amount);
			}while(cursor.moveToNext());
		}
		
		if (cursor != null) {
			cursor.close();
		}
		return data;
	}
	
	/**
	 * Works like getTotalPaymentOfAllCategories but groups by the contact name stored in each
	 * payment. Payments without a contact have the empty-name default and add up under "".
	 */
	public static HashMap<String, Double> getTotalPaymentOfAllContacts(Context context,long startDate  , long endDate,int paymentType)
	{
		HashMap<String, Double> data = new HashMap<String, Double>();
		String[] projection = {Payment.CONTACT_NAME,"sum("+Payment.AMOUNT+")"};
		String 	where;
		if(paymentType == Utils.DEBIT)
			where = Payment.TYPE+" = "+Utils.DEBIT+" AND ";
		else
			where = Payment.TYPE+" = "+Utils.CREDIT+" AND ";
		
		where = where+Payment.PAYMENT_DATE+" >= "+startDate+" AND "+Payment.PAYMENT_DATE+" <= "+endDate;
		where = where+" ) GROUP BY ( "+Payment.CONTACT_NAME;
		
		String[] whereArgs = null;
		String orderby = null;
		
		ContentResolver cr =  context.getContentResolver();
		Cursor cursor = cr.query(Payment.CONTENT_URI, projection, where, whereArgs , orderby);
		if(cursor.moveToFirst())
		{
			do
			{
				String contactName = cursor.getString(0);
				double amount = cursor.getDouble(1);
				data.put(contactName, amount);
			}while(cursor.moveToNext());
		}
		
		if (cursor != null) {
			cursor.close();
		}
		return data;
	}
	
	
	/**
	 * Makes sure the payments table has SOURCE_ACCOUNT_ID and DESTINATION_ACCOUNT_ID, which
	 * CREATE_PAYMENTS_TABLE omits. It costs a probe query on every query, insert and update.
	 */
	static void addAccountTransferField(SQLiteDatabase db)
	{
		
		
		//--------check if field source account id transfer is added ---------
		String checkrawQuery = "select typeof ("+Payment.SOURCE_ACCOUNT_ID+") from "+PAYMENTS_TABLE;
    	Cursor checkCursor = null;
    	boolean requireUpdateQueryForDB = false;
    	try
    	{
    		// The probe names the column, so if the column is missing, compiling the query throws
    		// SQLiteException, a subclass of SQLException, and the flag is set.
    		checkCursor = db.rawQuery(checkrawQuery, null);
        	checkCursor.moveToFirst();
        	// On an empty table this read throws a non-SQL exception. The general catch ignores it
        	// and leaves the flag false, because the query compiled and so the column exists.
        	checkCursor.getString(0);
        	
        }
    	catch(SQLException e)
    	{
    		requireUpdateQueryForDB = true;
    	}
    	catch(Exception e)
    	{
    	}
    	if(checkCursor!=null)
    	{
    		try {
    	        	checkCursor.close();
    	        	checkCursor.deactivate();
			} catch (Exception e) {
			}
    	}
		
		if(requireUpdateQueryForDB)
		{
			try {
				// Each ALTER runs in its own try, so an error adding one column does not stop the
				// other from being added. Both columns are TEXT.
				String sourceAccountUpdateQuery = "ALTER TABLE "+PAYMENTS_TABLE+" ADD COLUMN " + Payment.SOURCE_ACCOUNT_ID+" TEXT ";
				String destinationAccountUpdateQuery = "ALTER TABLE "+PAYMENTS_TABLE+" ADD COLUMN " + Payment.DESTINATION_ACCOUNT_ID+" TEXT ";
				try {
					db.execSQL(sourceAccountUpdateQuery);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					db.execSQL(destinationAccountUpdateQuery);
				} catch (Exception e) {
					e.printStackTrace();
				}
					
			} 
			catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		//--------------------------------------------------------------------
	}
	
	public static void resetDB(Context context)
	{
		context.getContentResolver();
	}
	
	/**
	 * Gives the database file name without opening the database.
	 */
	public static String getDBName()
	{
		return DATABASE_NAME;
	}
	
}
