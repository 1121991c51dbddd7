/*
 * Holds the table and column names and the create and drop SQL for the four tables that
 * DatabaseHelper builds. The application and document tables key rows by _ID and keep package or
 * path unique. An event_origin row points at a row elsewhere through actual_id and has an INTEGER
 * type column beside the Type enum. Each event row stores an occurrence time and a duration and
 * references event_origin through event_origin_id.
 */
package com.galnolio.antoine.phonehistory.data_access;

import android.provider.BaseColumns;

public final class Schemas {

    public static class Application implements BaseColumns {

        public static String TABLE_NAME = "application";
        public static String COLUMN_LABEL = "label";
        public static String COLUMN_PACKAGE = "package";
        public static String COLUMN_FLAGS = "flags";

        /**
         * The UNIQUE constraint on package rejects a second row with the same package, so each
         * package has at most one row.
         */
        public static String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY," +
                        COLUMN_PACKAGE + " TEXT UNIQUE," +
                        COLUMN_LABEL + " TEXT, " +
                        COLUMN_FLAGS + " INTEGER)";

        /**
         * IF EXISTS lets the drop run even when the table was never created.
         */
        public static String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static class Document implements BaseColumns {

        public static String TABLE_NAME = "document";
        public static String COLUMN_PATH = "path";
        public static String COLUMN_LABEL = "label";
        public static String COLUMN_SIZE = "size";
        public static String COLUMN_FLAG = "flag";

        /**
         * path is UNIQUE, so one file path has at most one row however often it is scanned.
         */
        public static String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY, " +
                        COLUMN_PATH+ " TEXT UNIQUE, " +
                        COLUMN_LABEL + " TEXT, " +
                        COLUMN_SIZE + " INTEGER, " +
                        COLUMN_FLAG + " INTEGER)";

        public static String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    public static class EventOrigin implements BaseColumns {
        public static String TABLE_NAME = "event_origin";
        public static String COLUMN_ACTUAL_ID = "actual_id";
        public static String COLUMN_TYPE = "type";
        public static String COLUMN_HIDDEN = "hidden";

        /**
         * Names the kinds of record an event origin can stand for; the type column that goes with
         * it is declared INTEGER.
         */
        public enum Type {
            Document,
            Application
        }

        /**
         * actual_id carries no foreign key, since the row it points to depends on type.
         */
        public static String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY," +
                COLUMN_ACTUAL_ID + " INTEGER NOT NULL," +
                COLUMN_HIDDEN + " INTEGER," +
                COLUMN_TYPE + " INTEGER NOT NULL)";

        public static String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    }

    public static class Event implements BaseColumns {
        public static String TABLE_NAME = "event";
        public static String COLUMN_OCCURRENCE_TIME = "occurrence_time";
        public static String COLUMN_DURATION = "duration";
        public static String COLUMN_EVENT_ORIGIN_ID = "event_origin_id";

        /**
         * event_origin_id references event_origin's _ID, and DatabaseHelper creates this table
         * after event_origin and drops it before.
         */
        public static String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY," +
                COLUMN_OCCURRENCE_TIME + " INTEGER NOT NULL, " +
                COLUMN_DURATION + " INTEGER, " +
                COLUMN_EVENT_ORIGIN_ID + " INTEGER, " +
                "FOREIGN KEY(" + COLUMN_EVENT_ORIGIN_ID + ") REFERENCES " + EventOrigin.TABLE_NAME + "(" + _ID + ") )";

        public static String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    }
}
