/*
 * Builds an old-style DB_events.db at version 1 holding an events table, runs
 * Utils.clearOldDatabases on it, then reopens the file and checks that sqlite_master lists no
 * table named events.
 */
package com.galnolio.antoine.phonehistory;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void clearOldDatabasesDropsTheEventsTableOfAnOldDatabase() {
        Context context = Phone.context();
        SQLiteDatabase old = context.openOrCreateDatabase("DB_events.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, name TEXT)");
        old.setVersion(1);
        // Closed before the call, so this test holds no open handle to the file while it runs.
        old.close();

        Utils.clearOldDatabases(context);

        SQLiteDatabase database = context.openOrCreateDatabase("DB_events.db", Context.MODE_PRIVATE, null);
        try (Cursor tables = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{"events"})) {
            // A count of 0 means the table was dropped; whether the file itself remains is not
            // checked, since openOrCreateDatabase would create it anyway.
            assertEquals(0, tables.getCount());
        }
        database.close();
    }
}
