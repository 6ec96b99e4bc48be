/*
 * SQLite store for signal records and a list of SMS names, kept in a database named Orbis with two
 * tables. Signal rows are written from AllSignalModel objects and read back into them column by
 * column, and every column is stored as text. Rows are keyed and deleted by their time value, so
 * each signal's time must be unique. getAllSignals reads every row, deleteSignals removes one row
 * by its time, and deleteAll and deleteSmsTable empty a whole table and then close the connection.
 */
package com.torlenix.Util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torlenix.model.AllSignalModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

    // LogCat tag
    private static final String LOG = "DatabaseHelper";

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "Orbis";

    // Table Names
    private static final String TABLE_SIGNALS = "tags";
    /**
     * Single-column table with no key, so the same SMS name can be stored more than once.
     */
    private static final String TABLE_SMS_SIGNAL = "sms";
    // Common column names
    private static final String KEY_ID = "id";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_SMS_NAME = "smsname";

    // Signals table - column names
    private static final String KEY_IEMI = "imei";
    private static final String KEY_DATE = "date";
    /**
     * Primary key of the signal table: a second row with the same time cannot be inserted, and
     * deleteSignals matches rows on this column.
     */
    private static final String KEY_DB_TIME = "time";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_MESSAGE_TYPE = "message_type";
    private static final String KEY_CURRENT_LAT = "current_lat";
    private static final String KEY_CURRENT_LNG = "current_lng";
    private static final String KEY_POST_DATE_TIME = "post_date_time";
    private static final String KEY_POST_TYPE = "post_type";
    private static final String KEY_STATUS_TYPE = "status_type";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_STATUS = "status";

    private final Context contextDb;

    // Table Create Statements
    // Signals table create statement
    private static final String CREATE_TABLE_SIGNAL = "CREATE TABLE "
            + TABLE_SIGNALS + "(" + KEY_DATE + " TEXT," + KEY_DB_TIME + " TEXT PRIMARY KEY," + KEY_IEMI
            + " TEXT," + KEY_PHONE_NUMBER + " TEXT," + KEY_MESSAGE_TYPE + " TEXT," + KEY_CURRENT_LAT + " TEXT,"
            + KEY_CURRENT_LNG + " TEXT," + KEY_POST_DATE_TIME + " TEXT," + KEY_POST_TYPE + "  TEXT  ,"
            + KEY_STATUS_TYPE + "  TEXT  ," + KEY_INTERVAL + " TEXT," + KEY_SPEED + " TEXT)";

    // SMS table create statement
    private static final String CREATE_SMS_SIGNAL = "CREATE TABLE "
            + TABLE_SMS_SIGNAL + "(" + KEY_SMS_NAME + " TEXT" + ")";


    public DatabaseHelper(Context context) {
        // No database is opened here; onCreate creates the tables on the first getReadableDatabase
        // or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        contextDb = context;
    }

    /**
     * Runs only when the database file does not exist yet, and creates both tables together.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // creating required tables
        db.execSQL(CREATE_TABLE_SIGNAL);

        db.execSQL(CREATE_SMS_SIGNAL);
    }

    /**
     * Called when DATABASE_VERSION is raised above the stored version; all stored signals and SMS
     * names are discarded, not migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SIGNALS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMS_SIGNAL);

        // create new tables
        onCreate(db);
    }


    /**
     * getReadableDatabase returns the helper's shared connection, so closing it closes the one
     * every other method uses; their next call reopens it.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /*
     * Inserting a signal row
     */
    public long createProductTable(AllSignalModel allSignalModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_DATE, allSignalModel.getDate());
        values.put(KEY_IEMI, allSignalModel.getImei());
        values.put(KEY_PHONE_NUMBER, allSignalModel.getNumber());
        values.put(KEY_MESSAGE_TYPE, allSignalModel.getMessageType());
        values.put(KEY_CURRENT_LAT, allSignalModel.getCurrentLat());
        values.put(KEY_CURRENT_LNG, allSignalModel.getCurrentLng());
        values.put(KEY_POST_DATE_TIME, allSignalModel.getPostDateTime());
        values.put(KEY_POST_TYPE, allSignalModel.getPostType());
        values.put(KEY_STATUS_TYPE, allSignalModel.getStatusType());
        values.put(KEY_INTERVAL, allSignalModel.getInterval());
        values.put(KEY_SPEED, allSignalModel.getSpeed());
        // The time value also serves as the row's primary key.
        values.put(KEY_DB_TIME, allSignalModel.getTime());
        // insert row
        long tag_id = db.insert(TABLE_SIGNALS, null, values);

        return tag_id;

    }

    /**
     * Adds one SMS name and returns its row id, or -1 if the insert fails.
     */
    public long createSMSTable(String smsName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_SMS_NAME, smsName);
        long tag_id = db.insert(TABLE_SMS_SIGNAL, null, values);
        return tag_id;
    }

    public int updateSignals(AllSignalModel allSignalModel)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        return 0;
    }


    /**
     * The argument is bound as a parameter; at most one row matches, since time is the primary
     * key, and nothing happens when none does.
     */
    public void deleteSignals(String signalsString) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SIGNALS, KEY_DB_TIME + " = ?",
                new String[]{String.valueOf(signalsString)});
    }

    /**
     * Closes the shared connection afterwards; the next call to any method reopens it.
     */
    public void deleteSmsTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from " + TABLE_SMS_SIGNAL;
        db.execSQL(query);
        db.close();
    }

    public void deleteAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from " + TABLE_SIGNALS;
        db.execSQL(query);
        db.close();
    }

    /**
     * Reads the whole table into a new list in no guaranteed order; moveToFirst is false on an
     * empty result, so zero rows yield an empty list. Columns are looked up by name, so the
     * mapping does not depend on their order in the table.
     */
    public List<AllSignalModel> getAllSignals() {
        List<AllSignalModel> signals;
        signals = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_SIGNALS;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();

        if (db != null) {
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {

                    AllSignalModel allSignalModel = new AllSignalModel();
                    allSignalModel.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
                    allSignalModel.setImei(c.getString(c.getColumnIndex(KEY_IEMI)));
                    allSignalModel.setNumber(c.getString(c.getColumnIndex(KEY_PHONE_NUMBER)));
                    allSignalModel.setMessageType(c.getString(c.getColumnIndex(KEY_MESSAGE_TYPE)));
                    allSignalModel.setCurrentLat(c.getString(c.getColumnIndex(KEY_CURRENT_LAT)));
                    allSignalModel.setCurrentLng(c.getString(c.getColumnIndex(KEY_CURRENT_LNG)));
                    allSignalModel.setPostDateTime(c.getString(c.getColumnIndex(KEY_POST_DATE_TIME)));
                    allSignalModel.setPostType(c.getString(c.getColumnIndex(KEY_POST_TYPE)));
                    allSignalModel.setStatusType(c.getString(c.getColumnIndex(KEY_STATUS_TYPE)));
                    allSignalModel.setInterval(c.getString(c.getColumnIndex(KEY_INTERVAL)));
                    allSignalModel.setSpeed(c.getString(c.getColumnIndex(KEY_SPEED)));
                    allSignalModel.setTime(c.getString(c.getColumnIndex(KEY_DB_TIME)));

                    signals.add(allSignalModel);

                } while (c.moveToNext());
            }
            c.close();
        }
        return signals;
    }

    /**
     * Same pattern as getAllSignals for the single smsname column; duplicate names come back as
     * separate entries.
     */
    public List<String> getAllSMS() {
        List<String> sms_sig;
        sms_sig = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_SMS_SIGNAL;
        Log.e(LOG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();

        if (db != null) {
            Cursor c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    sms_sig.add(c.getString(c.getColumnIndex(KEY_SMS_NAME)));

                } while (c.moveToNext());
            }
            c.close();
        }

        return sms_sig;
    }


    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
}
