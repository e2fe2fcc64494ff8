/*
 * Stores the app's block list, white list and log of handled calls in one SQLite database through
 * SQLiteOpenHelper. Rows are written with ContentValues inserts and read back as string arrays
 * whose entries join columns with ';', such as "number;name" or, for the log,
 * "number;name;timestamp", which callers split apart again. A log entry takes its name from the
 * block list or from the phone book. The phone book path passes the name through the static name
 * field: gatherCurrentCallInfoFromPhoneBook must set it just before addBlockedLogItem reads it.
 * Raising DATABASE_VERSION makes onUpgrade drop and recreate all three tables, so stored rows are
 * lost.
 */
package com.renbevik.blockincommingcall.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Kept so that gatherCurrentCallInfoFromPhoneBook can reach the content resolver for phone
     * book queries.
     */
    private Context context;

    /**
     * Used both as the name given when the phone book returns a null display name and as the
     * number looked up in the white list when logging a call with no phone book name.
     */
    private static final String UNKNOWN = "unknown";
    /**
     * Static and shared by all instances. Each phone book lookup clears it first, so it holds the
     * current caller's name, or "" when the phone book has none.
     */
    private static String name = "";
    /**
     * Any rise in this value runs onUpgrade, which drops all three tables and recreates them
     * empty.
     */
    private static final int DATABASE_VERSION = 8;
    // Database Name
    private static final String DATABASE_NAME = "blockDbMobiii";
    // Log Table Name
    private static final String TABLE_BLOCKLOG = "blocklog";
    // Block List Table Name
    private static final String TABLE_BLOCKLIST = "blocklist";
    // White List Table Name
    private static final String TABLE_WHITELIST = "whitelist";

    // Block List Field Names
    private static final String BLOCKLIST_ID = "id";
    /**
     * These column names are also used by the blocklog table, so one set of constants serves both
     * tables.
     */
    private static final String BLOCKLIST_NUMBER = "number";
    private static final String BLOCKLIST_NAME = "name";

    /**
     * Holds text in the form "dd/MM/yyyy-HH:mm:ss", built by addBlockedLogItem.
     */
    private static final String LOG_TIMESTAMP = "timestamp";

    // White List Field Names
    private static final String WHITE_BLOCKLIST_ID = "id";
    /**
     * The white list's own column names; blocklog also declares columns with these names.
     */
    private static final String WHITE_BLOCKLIST_NUMBER = "number_white";
    private static final String WHITE_BLOCKLIST_NAME = "name_white";

    public DbHelper(Context context) {
        //Parameters are: 'context' - context, 'name' - DB name, 'factory' - cursor factory(set to 'null' if using default)
        //'version' -version of the database schema, increment this if you make changes in the table columns / schema
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    //Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only id is a key, so the same number can be stored more than once in any table.
        String CREATE_BLOCKLIST_TABLE = "CREATE TABLE " + TABLE_BLOCKLIST + "(" +
                BLOCKLIST_ID + " INTEGER PRIMARY KEY," + BLOCKLIST_NUMBER +
                " TEXT," + BLOCKLIST_NAME + " TEXT" + ")";
        db.execSQL(CREATE_BLOCKLIST_TABLE);
        String CREATE_BLOCKLOG_TABLE = "CREATE TABLE " + TABLE_BLOCKLOG + "(" +
                BLOCKLIST_ID + " INTEGER PRIMARY KEY," + BLOCKLIST_NUMBER + " TEXT," + BLOCKLIST_NAME + " TEXT, " +
                WHITE_BLOCKLIST_NUMBER + " TEXT," + WHITE_BLOCKLIST_NAME + " TEXT, " +
                LOG_TIMESTAMP + " TEXT" + ")";
        // blocklog has the white-list columns too, but addBlockedLogItem writes only the number,
        // the name and the timestamp.
        db.execSQL(CREATE_BLOCKLOG_TABLE);
        String CREATE_WHITELIST_TABLE = "CREATE TABLE " + TABLE_WHITELIST + "(" +
                WHITE_BLOCKLIST_ID + " INTEGER PRIMARY KEY," + WHITE_BLOCKLIST_NUMBER +
                " TEXT," + WHITE_BLOCKLIST_NAME + " TEXT" + ")";
        db.execSQL(CREATE_WHITELIST_TABLE);
    }

    // Upgrading Database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOCKLIST);
        // All three tables are dropped whatever the old and new versions are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOCKLOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WHITELIST);

        //Create tables again
        onCreate(db);
    }

    //Adding a number to the block list
    public void addBlockedNumber(String number, String name) {

        // Inserts without checking for an existing row with the same number, then closes the
        // connection.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(BLOCKLIST_NUMBER, number);
        values.put(BLOCKLIST_NAME, name);

        //Inserting values in row
        db.insert(TABLE_BLOCKLIST, null, values);
        db.close(); //closing database connection
    }

    public String getContactName(String phone_number) {

        // Expects a matching block list row. With none, moveToFirst returns false and reading the
        // name throws. With duplicate rows, the first row's name is returned.
        String selectQuery = "SELECT * FROM " + TABLE_BLOCKLIST + " WHERE " + BLOCKLIST_NUMBER + "=?";
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(phone_number)});
        cursor.moveToFirst();

        String contactName = cursor.getString(cursor.getColumnIndex(BLOCKLIST_NAME));
        cursor.close();
        return contactName;
    }

    public String getContactNameWhite(String phone_number) {

        String contactName;
        // Same lookup against the white list, but a missing row or a failed read is caught and
        // gives "Unknown".
        String selectQuery = "SELECT * FROM " + TABLE_WHITELIST + " WHERE " + WHITE_BLOCKLIST_NUMBER + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(phone_number)});
        cursor.moveToFirst();

        try {
            contactName = cursor.getString(cursor.getColumnIndex(WHITE_BLOCKLIST_NAME));

        } catch (Exception e) {
            e.printStackTrace();
            contactName = "Unknown";
        }
        cursor.close();
        return contactName;
    }

    //Adding data to the WHITE LIST
    public void addWhiteList(String number, String name) {
        // No check for duplicates here either; callers such as the white list screen check before
        // inserting.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(WHITE_BLOCKLIST_NUMBER, number);
        values.put(WHITE_BLOCKLIST_NAME, name);

        //Inserting values in row
        db.insert(TABLE_WHITELIST, null, values);
        db.close();
    }

    //Retrieving all Allowed Contacts
    public String[] listWhiteList() {
        ArrayList<String> list = new ArrayList<String>();
        String[] whitelist = new String[0];

        String selectQuery = "SELECT * FROM " + TABLE_WHITELIST;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor whiteListCursor = db.rawQuery(selectQuery, null);

        // An empty table skips the loop and returns a zero-length array. A null column is joined
        // as the text "null", for example "12345;null".
        if (whiteListCursor.moveToFirst()) {
            do {
                list.add(whiteListCursor.getString(whiteListCursor.getColumnIndex(WHITE_BLOCKLIST_NUMBER)) + ";" +
                        whiteListCursor.getString(whiteListCursor.getColumnIndex(WHITE_BLOCKLIST_NAME)));
            }
            while (whiteListCursor.moveToNext());
        }
        whiteListCursor.close();

        return list.toArray(whitelist);
    }

    public void addBlockedLogItem(String number, int value) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Date and time are formatted separately and joined with '-', giving for example
        // "dd/MM/yyyy-HH:mm:ss" filled with the current moment.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();
        String dateString = df.format(date);
        String timeString = tf.format(date);

        // Mode 0 takes the name from the block list, so the number must already be in it, or
        // getContactName throws.
        if (value == 0) {
            ContentValues values = new ContentValues();
            values.put(BLOCKLIST_NUMBER, number);
            values.put(BLOCKLIST_NAME, getContactName(number));
            values.put(LOG_TIMESTAMP, dateString + "-" + timeString);

            db.insert(TABLE_BLOCKLOG, null, values);
            db.close();
        }

        // Mode 1 takes the name from the phone book. Any value other than 0 or 1 writes nothing.
        if (value == 1) {

            // Must run first: it resets and fills the static name that the next lines read.
            gatherCurrentCallInfoFromPhoneBook(number);
            ContentValues values = new ContentValues();
            values.put(BLOCKLIST_NUMBER, number);
            if (!name.equalsIgnoreCase("")) {
                values.put(BLOCKLIST_NAME, name);

            } else {
                // When the phone book gave no name, this looks up a white list row whose number is
                // "unknown"; without one, the fallback gives "Unknown".
                values.put(BLOCKLIST_NAME, getContactNameWhite(UNKNOWN));
            }
            values.put(LOG_TIMESTAMP, dateString + "-" + timeString);
            db.insert(TABLE_BLOCKLOG, null, values);
            db.close();
        }
    }

    //Getting all BlockedNumber(Reading all Contacts)
    public String[] listBlockedNumbers() {
        ArrayList<String> blockedlist = new ArrayList<String>();
        String[] blocklist = new String[0];

        String selectQuery = "SELECT * FROM " + TABLE_BLOCKLIST;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor blockListCursor = db.rawQuery(selectQuery, null);

        // Builds "number;name" for each block list row, in the order SQLite returns them; an empty
        // table gives a zero-length array.
        if (blockListCursor.moveToFirst()) {
            do {
                blockedlist.add(blockListCursor.getString(blockListCursor.getColumnIndex(BLOCKLIST_NUMBER)) + ";" +
                        blockListCursor.getString(blockListCursor.getColumnIndex(BLOCKLIST_NAME)));
            }
            while (blockListCursor.moveToNext());
        }
        blockListCursor.close();

        return blockedlist.toArray(blocklist);
    }

    //Getting all Log
    public String[] listLog() {
        ArrayList<String> list = new ArrayList<String>();
        String[] blocklog = new String[0];

        // The sort compares the timestamp text, which starts with the day, so day "02" of any
        // month sorts before day "15" of an earlier month.
        String selectQuery = "SELECT * FROM " + TABLE_BLOCKLOG + " ORDER BY " + LOG_TIMESTAMP + " ASC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor logCursor = db.rawQuery(selectQuery, null);

        if (logCursor.moveToFirst()) {
            do {
                list.add(logCursor.getString(logCursor.getColumnIndex(BLOCKLIST_NUMBER)) + ";" +
                        logCursor.getString(logCursor.getColumnIndex(BLOCKLIST_NAME)) + ";" +
                        logCursor.getString(logCursor.getColumnIndex(LOG_TIMESTAMP)));
            }
            while (logCursor.moveToNext());
        }
        logCursor.close();

        String logList[] = list.toArray(blocklog);
        // Prints the number of log rows to standard output before returning them.
        System.out.println("DbHelper.listLog()>>>>>>>>>>>>" + logList.length);

        return logList;
    }

    //Getting number of blocked contacts
    public String getBlockListCount() {
        // Returns the count as text, read through the "count" alias; an empty table gives "0".
        String countQuery = "SELECT COUNT(*) AS count FROM " + TABLE_BLOCKLIST;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        String count = cursor.getString(cursor.getColumnIndex("count"));
        cursor.close();
        return count;
    }

    //Getting number of log items
    public String getBlockLogCount() {
        String countQuery = "SELECT COUNT(*) AS count FROM " + TABLE_BLOCKLOG;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        String count = cursor.getString(cursor.getColumnIndex("count"));
        cursor.close();
        return count;
    }

    //Deleting contact
    public void deleteEntry(String number) {
        // Removes every block list row whose number equals the argument exactly; the connection is
        // left open.
        String deleteQuery = "DELETE FROM " + TABLE_BLOCKLIST + " WHERE " + BLOCKLIST_NUMBER + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(deleteQuery, new Object[]{String.valueOf(number)});
    }

    //Deleting All contact
    public void deleteAllEntry() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where-clause deletes all rows of the table.
        db.delete(TABLE_BLOCKLIST, null, null);
    }

    //Deleting contact From WhiteList
    public void deleteEntryWhiteList(String number) {
        // Exact-match delete on number_white; the query text is printed first, without the
        // argument.
        String deleteWhiteListQuery = "DELETE FROM " + TABLE_WHITELIST + " WHERE " + WHITE_BLOCKLIST_NUMBER + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        System.out.println("delete entry>>>>>>" + deleteWhiteListQuery);
        db.execSQL(deleteWhiteListQuery, new Object[]{String.valueOf(number)});

    }

    //Deleting All contact
    public void deleteAllEntryWhiteList() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_WHITELIST, null, null);
    }

    //Deleting contact from Call Logs
    public void deleteEntryLogList(String number) {
        // Removes all log rows for the number, matched on the shared number column.
        String deleteLogQuery = "DELETE FROM " + TABLE_BLOCKLOG + " WHERE " + BLOCKLIST_NUMBER + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        System.out.println("delete entry>>>>>>" + deleteLogQuery);
        db.execSQL(deleteLogQuery, new Object[]{String.valueOf(number)});

    }

    //Deleting All contact
    public void deleteAllEntryLogList() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BLOCKLOG, null, null);
    }


    // Looks up the caller's display name in the phone book and stores it in 'name'
    private void gatherCurrentCallInfoFromPhoneBook(String inComingNumber) {
        // Cleared first, so a failed or empty lookup cannot leave the previous caller's name
        // behind.
        name = "";

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(inComingNumber));
        String[] projection = new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.PHOTO_ID
        };

        // Matches numbers that contain the last seven characters, so "+15551234567" gives
        // "1234567". A number shorter than seven characters is used whole.
        String selection = ContactsContract.PhoneLookup.NUMBER + " LIKE ?";
        String[] selectionArgs = new String[]{
                "%" + inComingNumber.substring(Math.max(0, inComingNumber.length() - 7)) + "%"};

        // Combines the PhoneLookup filter URI, which carries the encoded number, with the LIKE
        // filter on the last digits.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

        if (cursor != null) {
            try {
                // Loops over all matches and overwrites the name each time, so the last matching
                // contact's name is kept.
                while (cursor.moveToNext()) {
                    name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                cursor.close();
            }
        }

        // Only a null display name becomes UNKNOWN. No match at all leaves it empty.
        if (name == null)
            name = UNKNOWN;

    }
}
