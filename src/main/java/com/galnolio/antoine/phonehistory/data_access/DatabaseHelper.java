/*
 * Opens the app's SQLite database and builds its four tables from the statements in Schemas.
 * onUpgrade drops every table and recreates it through onCreate, and onDowngrade does the same.
 * Any change of DATABASE_VERSION, up or down, therefore erases all stored history.
 */
package com.galnolio.antoine.phonehistory.data_access;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "PhoneHistory.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Schemas.Application.SQL_CREATE_ENTRIES);
        db.execSQL(Schemas.Document.SQL_CREATE_ENTRIES);
        db.execSQL(Schemas.EventOrigin.SQL_CREATE_ENTRIES);
        db.execSQL(Schemas.Event.SQL_CREATE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops run in reverse creation order, so event, which references event_origin, goes
        // first.
        db.execSQL(Schemas.Event.SQL_DELETE_ENTRIES);
        db.execSQL(Schemas.EventOrigin.SQL_DELETE_ENTRIES);
        db.execSQL(Schemas.Document.SQL_DELETE_ENTRIES);
        db.execSQL(Schemas.Application.SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
