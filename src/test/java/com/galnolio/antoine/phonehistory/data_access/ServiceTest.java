/*
 * Tests Service reads against the app's SQLite database. The table dumps are empty strings before
 * anything is saved, then give one bracketed line per stored application or document.
 * getVisibleEvents must return every row of a set larger than one cursor window. Rows are written
 * through a Service built with a second argument of false and closed before new single-argument
 * Services read them back.
 */
package com.galnolio.antoine.phonehistory.data_access;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.galnolio.antoine.phonehistory.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void readTablesListTheStoredRowsOneALine() {
        assertEquals("", new Service(Phone.context()).readApplicationTable());
        assertEquals("", new Service(Phone.context()).readDocumentsTable());

        Service service = new Service(Phone.context(), false);
        service.saveApplication("com.example.mail", "Mail", 4);
        service.saveApplication("com.example.maps", "Maps", 0);
        service.saveDocument("/storage/notes.txt", "notes.txt", 120, 1, 1000);
        service.close();

        // Ids count from 1 in insertion order. The document gets id 1 again in its own table, and
        // its path is printed under package.
        assertEquals("[id=1, package=com.example.mail, label=Mail, flags=4]\n[id=2, package=com.example.maps, label=Maps, flags=0]\n",
                new Service(Phone.context()).readApplicationTable());
        assertEquals("[id=1, package=/storage/notes.txt, label=notes.txt, flags=1, size=120]\n",
                new Service(Phone.context()).readDocumentsTable());
    }

    @Test
    public void aOneTimeServiceReadsVisibleEventsPastTheFirstCursorWindow() {
        Service service = new Service(Phone.context(), false);
        // The event count of 40,000 checked below is this document's own event at time 0 plus the
        // 39,999 the loop inserts.
        service.saveDocument("/storage/notes.txt", "notes.txt", 120, 1, 0);
        service.close();
        // More rows than one cursor window holds: the cursor refills from the database on the way.
        SQLiteDatabase database = new DatabaseHelper(Phone.context()).getWritableDatabase();
        // Wrapping the bulk inserts in one transaction commits them together before the database
        // is closed and Service reads.
        database.beginTransaction();
        for (int i = 1; i < 40_000; i++) {
            database.execSQL("INSERT INTO event (event_origin_id, occurrence_time, duration) VALUES (1, ?, 0)", new Object[]{i});
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();

        // Times 0 to 39,999 all fall in the range 0 to 40,000, so no row may be lost when the
        // cursor moves past its first window.
        assertEquals(40_000, new Service(Phone.context()).getVisibleEvents(0, 40_000).size());
    }
}
