/*
 * Defines the local SQLite schema of three tables for job, processing and status records. The
 * tables are created when the database file is first opened through this helper. Each create uses
 * "if not exists", so running it against an existing table does nothing.
 */
package com.ixvofen.spectranet.shared;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper opens the file lazily, and onCreate runs on the first getWritableDatabase
     * or getReadableDatabase call when no database with this name exists.
     */
    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "In10sSpectranet.sqlite";

    public static final String JOB_TABLE = "JOB_TABLE";
    /**
     * With "on conflict replace", inserting a row whose INSTANCE_ID, ACCOUNT_ID and GSM_NUMBER
     * match an existing row deletes the old row first; ACCOUNT_ID may be null, and SQLite treats
     * nulls in a key as distinct, so rows with a null account do not replace each other.
     */
    private static final String JOBS_TABLE_CREATE =
            "create table if not exists " + JOB_TABLE + " ( INSTANCE_ID text not null, MESSAGE_ID text not null, ACCOUNT_ID text, SUBSCRIBER_TYPE text, START_DATE text, SEGMENT_NAME text, IMSI_NUMBER text not null, IMEI_NUMBER text not null, GSM_NUMBER text not null, STATUS text, USERNAME text, INTERFACE_VERSION text, CREATE_DATE text not null, RETRYCOUNT number DEFAULT 0, MESSAGE text, STAGE text, PREVIOUS_TIME INTEGER, "+
                    "PRIMARY KEY (INSTANCE_ID, ACCOUNT_ID, GSM_NUMBER) on conflict replace);";

    public static final String PROCESS_JOB_TABLE = "PROCESS_JOB_TABLE";
    /**
     * Keyed by INSTANCE_ID and USER_ID, so a second insert for the same pair replaces the first.
     */
    private static final String PROCESS_JOB_TABLE_CREATE =
            "create table if not exists " + PROCESS_JOB_TABLE + " ( ACCOUNT_ID text not null, INSTANCE_ID text not null, IMSI_NUMBER text not null, "+
                    "USER_ID text not null, STATUS text, MESSAGE_ID text, SUBSCRIBER_TYPE text, DETAILS text not null, PARENT_ACCOUNT_ID text not null, "+
                    "START_DATE text, REJECT_REASON text, ORDER_NUMBER text not null, IS_PARENT_ACCOUNT text not null, "+
                    "PRIMARY KEY (INSTANCE_ID, USER_ID) on conflict replace);";


    public static final String JOB_STATUS_TABLE = "JOB_STATUS_TABLE";
    /**
     * No primary key, so every insert adds a new row, even for the same instance and user.
     */
    private static final String JOB_STATUS_TABLE_CREATE =
            "create table if not exists " + JOB_STATUS_TABLE + " ( INSTANCE_ID text not null, USER_ID text not null, STATUS text, MESSAGE text, CREATE_DATE text, DETAILS text not null );";


    @Override
    public void onCreate(SQLiteDatabase database) {
        // An exception is printed and rethrown, so the database is not marked as created. If one
        // create fails, the tables after it are not created.
        try {

           database.execSQL(JOBS_TABLE_CREATE);
            database.execSQL(PROCESS_JOB_TABLE_CREATE);
            database.execSQL(JOB_STATUS_TABLE_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
