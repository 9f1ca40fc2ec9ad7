/*
 * Opens the SQLite file sdk7477.db at schema version 1 and creates the T_USER account table on the
 * first open.
 */
package com.obsalio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 建立账号表 T_USER.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "sdk7477.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UID is the primary key, so a second row with the same UID conflicts unless the caller
        // replaces it; IF NOT EXISTS makes a repeated create harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS T_USER ("
                + "UID TEXT PRIMARY KEY, "
                + "USERNAME TEXT, "
                + "PRINFO TEXT, "
                + "NICKNAME TEXT, "
                + "ACCESS_TOKEN TEXT, "
                + "LAST_LOGIN_TIME INTEGER, "
                + "PHONE TEXT, "
                + "PHONE_TYPE INTEGER, "
                + "ACCOUNT_TYPE INTEGER, "
                + "IDCARD TEXT)");
    }

    /**
     * Raising DB_VERSION makes Android call this method, which as written changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
