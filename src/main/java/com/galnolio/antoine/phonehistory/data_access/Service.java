/*
 * Stores and reads the phone history in SQLite through a DatabaseHelper. Each application or
 * document row has a matching EventOrigin row, which holds the row id as actual_id, a type ordinal
 * and a hidden flag, and each event points at one EventOrigin. Read methods join these tables and
 * build model objects. Save methods insert the entity and its origin, plus an event for documents.
 * Every public and package method ends with closeIfOneUse, so a one-time instance closes the
 * helper after each call. getVisibleEvents clears that flag while it runs, so the nested lookups
 * it makes do not close the helper while its cursor is still being read.
 */
package com.galnolio.antoine.phonehistory.data_access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.galnolio.antoine.phonehistory.model.Application;
import com.galnolio.antoine.phonehistory.model.Document;
import com.galnolio.antoine.phonehistory.model.Event;
import com.galnolio.antoine.phonehistory.model.EventOrigin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The actual_id column is shared between the application and document tables, so every origin
 * query also filters on the type ordinal. Without that filter, application 5 and document 5 would
 * match each other's origin rows.
 */
public class Service {
    /**
     * Each public or package method gets its database from this helper. Depending on oneTimeUse,
     * the helper may be closed when the method ends.
     */
    private DatabaseHelper helper;
    // Certaines méthodes servent une unique fois, c'est pourquoi elles ferment le helper.
    // Lorsqu'une méthode doit être appelée par une autre méthode, la variable suivante devient faux
    private boolean oneTimeUse;
    /**
     * This context is passed to ApplicationManager and EventOriginManager when origins are
     * resolved. It is also used to build the helper.
     */
    private Context context;

    /**
     * Builds a one-time instance, so the helper is closed after the first call that reaches
     * closeIfOneUse.
     */
    public Service(Context context) {
        this(context, true);
    }

    /**
     * Pass false to keep the helper open across several calls. The caller must then call close
     * itself.
     */
    public Service(Context context, boolean oneTimeUse) {
        helper = new DatabaseHelper(context);
        this.context = context;
        this.oneTimeUse = oneTimeUse;
    }

    public void close(){
        helper.close();
    }

    /**
     * Returns the package column of every application row. The set removes duplicate package
     * names.
     */
    public Set<String> getPackages() {
        Set<String> pkgs = new HashSet<>();

        SQLiteDatabase db = helper.getReadableDatabase();
        String[] projection = { Schemas.Application.COLUMN_PACKAGE };
        // A selection that is always true, so every application row is read.
        String selection = "1 = 1";

        Cursor cursor = db.query(Schemas.Application.TABLE_NAME, projection, selection, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                pkgs.add(cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_PACKAGE)));
            } while (cursor.moveToNext());
        }

        cursor.close();
        closeIfOneUse();
        return pkgs;
    }

    /**
     * Finds the documents with an event whose occurrence time falls in [begin, end], both ends
     * included, and returns their paths.
     */
    public Set<String> getPathsInPeriod(long begin, long end) {
        Set<String> paths = new HashSet<>();

        SQLiteDatabase db = helper.getReadableDatabase();
        // This private helper does not call closeIfOneUse, so the db obtained just above stays
        // open for the query below.
        Set<Long> ids = getDocumentsIdsInPeriod(begin, end);

        // Transform the set into (1, 2, 3, 4) looking string
        String ids_representation = Arrays.toString(ids.toArray(new Long[0])).replace('[', '(').replace(']', ')');
        String[] projection = { Schemas.Document.COLUMN_PATH };
        String selection = "_id IN " + ids_representation;

        Cursor cursor = db.query(Schemas.Document.TABLE_NAME, projection, selection, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                paths.add(cursor.getString(cursor.getColumnIndexOrThrow(projection[0])));
            } while (cursor.moveToNext());
        }

        cursor.close();
        closeIfOneUse();
        return paths;
    }

    /**
     * Returns the latest occurrence time among events whose origin is an application. It returns
     * -1 only if the cursor has no row.
     */
    public long getLastApplicationEventTime() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String event_origin = Schemas.EventOrigin.TABLE_NAME;
        String event = Schemas.Event.TABLE_NAME;

        String query = "SELECT MAX(" + Schemas.Event.COLUMN_OCCURRENCE_TIME + ")  FROM " + event + " JOIN " +
                event_origin + " ON " + event + "." + Schemas.Event.COLUMN_EVENT_ORIGIN_ID + " = " + event_origin + "._id WHERE " +
                event_origin + "." + Schemas.EventOrigin.COLUMN_TYPE + " = " + Schemas.EventOrigin.Type.Application.ordinal();
        Cursor cursor = db.rawQuery(query, null);
        long time = -1;

        if (cursor.moveToFirst())
            time = cursor.getLong(0);

        cursor.close();
        closeIfOneUse();
        return time;
    }


    /**
     * Two-step lookup. It first finds the application row id for the package, then the EventOrigin
     * id whose actual_id equals that row id and whose type is Application. It returns -1 if either
     * step finds no row.
     */
    long getEventOriginIdOfApplication(String pkg) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] projection = { "_id" };
        String selection = Schemas.Application.COLUMN_PACKAGE + " = ?";
        String[] selectionArgs = { pkg };

        // Get the actual id of the app
        Cursor cursor = db.query(Schemas.Application.TABLE_NAME, projection, selection, selectionArgs, null, null, null);

        if (cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            cursor.close();

            // Get the eventorigin_id from the actual id
            selection = Schemas.EventOrigin.COLUMN_ACTUAL_ID + " = ? AND " + Schemas.EventOrigin.COLUMN_TYPE + " = ?";
            String[] args = { String.valueOf(id), String.valueOf(Schemas.EventOrigin.Type.Application.ordinal()) };
            cursor = db.query(Schemas.EventOrigin.TABLE_NAME, projection, selection, args, null, null, null);

            long res = -1;
            if (cursor.moveToFirst())
                res = cursor.getLong(0);

            cursor.close();

            closeIfOneUse();

            return res;
        } else {
            cursor.close();
            closeIfOneUse();
            return -1;
        }
    }

    /**
     * Loads one document and reads its hidden flag from the joined origin row. It returns null
     * when no document row with a Document-type origin matches the id.
     */
    Document getDocumentById(long doc_id) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "SELECT * FROM " + Schemas.Document.TABLE_NAME +
                " JOIN " + Schemas.EventOrigin.TABLE_NAME + " ON " +
                Schemas.Document.TABLE_NAME + "._id" + " = " +
                Schemas.EventOrigin.TABLE_NAME + "." + Schemas.EventOrigin.COLUMN_ACTUAL_ID +
                " WHERE " + Schemas.Document.TABLE_NAME + "._id" + " = ? AND " +
                Schemas.EventOrigin.COLUMN_TYPE + " = " + Schemas.EventOrigin.Type.Document.ordinal();
        String selectionArgs[] = { String.valueOf(doc_id) };

        Cursor cursor = db.rawQuery(query, selectionArgs);
        if (cursor.moveToFirst()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Document.COLUMN_PATH));
            String label = cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Document.COLUMN_LABEL));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(Schemas.Document.COLUMN_SIZE));
            int flag = cursor.getInt(cursor.getColumnIndexOrThrow(Schemas.Document.COLUMN_FLAG));
            // The hidden column is read as an integer, and any non-zero value counts as hidden.
            boolean hidden = cursor.getInt(cursor.getColumnIndexOrThrow(Schemas.EventOrigin.COLUMN_HIDDEN)) != 0;

            cursor.close();
            closeIfOneUse();

            return new Document(doc_id, hidden, path, label, size, flag);
        }
        else {
            cursor.close();
            closeIfOneUse();
            return null;
        }
    }

    /**
     * Same pattern as getDocumentById, but for the application table, filtering on the Application
     * type.
     */
    Application getApplicationById(long app_id) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "SELECT * FROM " + Schemas.Application.TABLE_NAME +
                " JOIN " + Schemas.EventOrigin.TABLE_NAME + " ON " +
                Schemas.Application.TABLE_NAME + "._id" + " = " +
                Schemas.EventOrigin.TABLE_NAME + "." + Schemas.EventOrigin.COLUMN_ACTUAL_ID +
                " WHERE " + Schemas.Application.TABLE_NAME + "._id" + " = ? AND " +
                Schemas.EventOrigin.COLUMN_TYPE + " = " + Schemas.EventOrigin.Type.Application.ordinal();
        String selectionArgs[] = { String.valueOf(app_id) };

        Cursor cursor = db.rawQuery(query, selectionArgs);
        if (cursor.moveToFirst()) {
            String pkg = cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_PACKAGE));
            String label = cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_LABEL));
            int flags = cursor.getInt(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_FLAGS));
            boolean hidden = cursor.getInt(cursor.getColumnIndexOrThrow(Schemas.EventOrigin.COLUMN_HIDDEN)) != 0;

            cursor.close();
            closeIfOneUse();

            return new Application(app_id, hidden, pkg, label, flags);
        }
        else {
            cursor.close();
            closeIfOneUse();
            return null;
        }
    }

    /**
     * Returns every event whose origin is not hidden and whose occurrence time lies in [fromDate,
     * toDate], both ends included. Each event carries its resolved origin.
     */
    public List<Event> getVisibleEvents(long fromDate, long toDate) {
        List<Event> events = new ArrayList<>();

        SQLiteDatabase db = helper.getReadableDatabase();
        String event_origin = Schemas.EventOrigin.TABLE_NAME;
        String event = Schemas.Event.TABLE_NAME;

        // The event id is selected under the alias event_id, because the origin table also has an
        // _id column.
        String query = "SELECT " + event + "._id AS event_id, " +
                Schemas.Event.COLUMN_OCCURRENCE_TIME + ", " +
                Schemas.Event.COLUMN_DURATION + ", " +
                Schemas.EventOrigin.COLUMN_ACTUAL_ID + ", " +
                Schemas.EventOrigin.COLUMN_TYPE + " FROM " +
                event + " JOIN " +
                event_origin + " ON " +
                event + "." + Schemas.Event.COLUMN_EVENT_ORIGIN_ID + " = " +
                event_origin + "._id" +
                " WHERE " + Schemas.EventOrigin.COLUMN_HIDDEN + " = ?" +
                " AND " + Schemas.Event.COLUMN_OCCURRENCE_TIME + " BETWEEN ? and ?";
        // The first argument 0 matches only origins that are not hidden.
        String args[] = { String.valueOf(0), String.valueOf(fromDate), String.valueOf(toDate) };
        Cursor cursor = db.rawQuery(query, args);
        // getDocumentById is called for each row and must leave the helper open for this cursor.
        boolean oneTimeUse = this.oneTimeUse;
        // The saved value is written back after the loop, so a one-time instance still closes once
        // at the end.
        this.oneTimeUse = false;

        if (cursor.moveToFirst()) {
            do {
                long event_id = cursor.getLong(cursor.getColumnIndexOrThrow("event_id"));
                long occurrence_time = cursor.getLong(cursor.getColumnIndexOrThrow(Schemas.Event.COLUMN_OCCURRENCE_TIME));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(Schemas.Event.COLUMN_DURATION));

                long actual_id = cursor.getLong(cursor.getColumnIndexOrThrow(Schemas.EventOrigin.COLUMN_ACTUAL_ID));
                int origin_type = cursor.getInt(cursor.getColumnIndexOrThrow(Schemas.EventOrigin.COLUMN_TYPE));

                EventOrigin origin = null;

                // The stored type is an ordinal, so it indexes Type.values() directly. Reordering
                // the enum would remap rows already stored.
                switch (Schemas.EventOrigin.Type.values()[origin_type]) {
                    case Document:
                        origin = getDocumentById(actual_id);
                        break;
                    case Application:
                        // Applications are resolved through the ApplicationManager singleton with
                        // the context, not through getApplicationById on this instance.
                        origin = ApplicationManager.getInstance().getApplicationById(actual_id, context);
                        break;
                }

                // For any type other than Document or Application, the event is added with a null
                // origin.
                events.add(new Event(event_id, origin, occurrence_time, duration));
            } while (cursor.moveToNext());
        }

        this.oneTimeUse = oneTimeUse;
        cursor.close();
        closeIfOneUse();

        return events;
    }

    /**
     * Builds a readable dump of the application table, with one bracketed line per row and a
     * trailing newline after each.
     */
    public String readApplicationTable() {
        StringBuilder result = new StringBuilder();

        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "SELECT * FROM " +
                Schemas.Application.TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                result.append("[");
                result.append("id=").append(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                result.append(", package=").append(cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_PACKAGE)));
                result.append(", label=").append(cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_LABEL)));
                result.append(", flags=").append(cursor.getInt(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_FLAGS)));
                result.append("]\n");
            } while (cursor.moveToNext());
        }

        cursor.close();
        closeIfOneUse();

        return result.toString();
    }

    /**
     * Dumps the document table in the same format. The path is printed under the "package=" label.
     */
    public String readDocumentsTable() {
        StringBuilder result = new StringBuilder();

        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "SELECT * FROM " +
                Schemas.Document.TABLE_NAME;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                result.append("[");
                result.append("id=").append(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                result.append(", package=").append(cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Document.COLUMN_PATH)));
                result.append(", label=").append(cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Document.COLUMN_LABEL)));
                result.append(", flags=").append(cursor.getInt(cursor.getColumnIndexOrThrow(Schemas.Document.COLUMN_FLAG)));
                result.append(", size=").append(cursor.getLong(cursor.getColumnIndexOrThrow(Schemas.Document.COLUMN_SIZE)));
                result.append("]\n");
            } while (cursor.moveToNext());
        }

        cursor.close();
        closeIfOneUse();

        return result.toString();
    }

    /**
     * Returns the applications whose origin is hidden, that is, those marked by
     * whitelistApplication. Each is built with hidden set to true.
     */
    public List<Application> getApplicationWhitelist() {
        SQLiteDatabase db = helper.getReadableDatabase();
        String query = "SELECT " + Schemas.Application.TABLE_NAME + "._id AS app_id, " +
                Schemas.Application.COLUMN_PACKAGE + ", " +
                Schemas.Application.COLUMN_LABEL + ", " +
                Schemas.Application.COLUMN_FLAGS + " FROM " +
                Schemas.Application.TABLE_NAME + " JOIN " +
                Schemas.EventOrigin.TABLE_NAME + " ON " +
                Schemas.Application.TABLE_NAME + "._id = " +
                Schemas.EventOrigin.TABLE_NAME + "." + Schemas.EventOrigin.COLUMN_ACTUAL_ID +
                " WHERE " + Schemas.EventOrigin.COLUMN_TYPE + " = ? AND " +
                Schemas.EventOrigin.COLUMN_HIDDEN + " = ?";
        // Compares the type with the Application ordinal and requires hidden to be 1.
        String args[] = { String.valueOf(Schemas.EventOrigin.Type.Application.ordinal()), String.valueOf(1) };
        Cursor cursor = db.rawQuery(query, args);

        List<Application> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                long app_id = cursor.getLong(cursor.getColumnIndexOrThrow("app_id"));
                String pkg = cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_PACKAGE));
                String label = cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_LABEL));
                int flags = cursor.getInt(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_FLAGS));

                result.add(new Application(app_id, true, pkg, label, flags));
            } while (cursor.moveToNext());
        }

        cursor.close();
        closeIfOneUse();

        return result;
    }

    /**
     * Returns each visible application with the summed duration of its events that start in
     * [fromDate, toDate]. Events that start before fromDate are not counted at all.
     */
    public ArrayList<Pair<Application, Long>> getApplicationUsages(long fromDate, long toDate) {
        // Each event's duration is capped at the end of the period before being summed per application
        SQLiteDatabase db = helper.getReadableDatabase();
        String application_table = Schemas.Application.TABLE_NAME;

        // Example: with toDate 10000, an event at 9000 lasting 3000 contributes MIN(3000, 10000 -
        // 9000) = 1000. Rows are grouped by application id, so each application appears once.
        // toDate is written into the SQL text, while the bounds in WHERE are bound as arguments.
        String query = "SELECT " + application_table + "._id, " +
                application_table + "." + Schemas.Application.COLUMN_PACKAGE + ", " +
                application_table + "." + Schemas.Application.COLUMN_LABEL + ", " +
                application_table + "." + Schemas.Application.COLUMN_FLAGS + ", " +
                Schemas.EventOrigin.TABLE_NAME + "." + Schemas.EventOrigin.COLUMN_HIDDEN + ", " +
                "SUM(MIN(" + Schemas.Event.COLUMN_DURATION + "," + toDate + " - " + Schemas.Event.COLUMN_OCCURRENCE_TIME + ")) AS duration" +
                " FROM " + application_table + " JOIN " +
                Schemas.EventOrigin.TABLE_NAME + " ON " + application_table + "._id = " +
                Schemas.EventOrigin.TABLE_NAME + "." + Schemas.EventOrigin.COLUMN_ACTUAL_ID + " JOIN " +
                Schemas.Event.TABLE_NAME + " ON " +
                Schemas.EventOrigin.TABLE_NAME + "._id" + " = " +
                Schemas.Event.TABLE_NAME + "." + Schemas.Event.COLUMN_EVENT_ORIGIN_ID +
                " WHERE " + Schemas.Event.COLUMN_OCCURRENCE_TIME + " BETWEEN ? AND ? AND " +
                Schemas.EventOrigin.COLUMN_HIDDEN + " = 0" +
                " AND " + Schemas.EventOrigin.COLUMN_TYPE + " = ?" +
                " GROUP BY " + application_table + "._id";
        String args[] = { String.valueOf(fromDate), String.valueOf(toDate), String.valueOf(Schemas.EventOrigin.Type.Application.ordinal()) };

        Cursor cursor = db.rawQuery(query, args);

        ArrayList<Pair<Application, Long>> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                long app_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                String pkg = cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_PACKAGE));
                String label = cursor.getString(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_LABEL));
                int flags = cursor.getInt(cursor.getColumnIndexOrThrow(Schemas.Application.COLUMN_FLAGS));
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));

                // The Application is built with hidden false, because the query already excludes
                // hidden origins.
                result.add(new Pair<>(
                        new Application(app_id, false, pkg, label, flags),
                        duration
                ));
            } while (cursor.moveToNext());
        }

        cursor.close();
        closeIfOneUse();

        return result;
    }

    /**
     * Inserts the application and then its EventOrigin, which is not hidden. It returns the
     * application row id, not the origin id. Android's insert reports -1 on error.
     */
    public long saveApplication(String pkg, String label, int flags) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues res = new ContentValues();
        res.put(Schemas.Application.COLUMN_PACKAGE, pkg);
        res.put(Schemas.Application.COLUMN_LABEL, label);
        res.put(Schemas.Application.COLUMN_FLAGS, flags);
        long application_id = db.insert(Schemas.Application.TABLE_NAME, null, res);

        ContentValues values_eventOrigin = new ContentValues();
        // Links the origin to the application row just inserted. This is the pairing that
        // getEventOriginIdOfApplication and the joins rely on.
        values_eventOrigin.put(Schemas.EventOrigin.COLUMN_ACTUAL_ID, application_id);
        values_eventOrigin.put(Schemas.EventOrigin.COLUMN_TYPE, Schemas.EventOrigin.Type.Application.ordinal());
        values_eventOrigin.put(Schemas.EventOrigin.COLUMN_HIDDEN, false);

        db.insert(Schemas.EventOrigin.TABLE_NAME, null, values_eventOrigin);

        closeIfOneUse();

        return application_id;
    }

    /**
     * Inserts three rows in dependency order: the document, then its origin, then one event at
     * last_opened with duration 0. Each insert uses the id returned by the one before it. It
     * returns the document row id.
     */
    public long saveDocument(String path, String label, long size, int flags, long last_opened) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues document_values = new ContentValues();
        document_values.put(Schemas.Document.COLUMN_PATH, path);
        document_values.put(Schemas.Document.COLUMN_LABEL, label);
        document_values.put(Schemas.Document.COLUMN_SIZE, size);
        document_values.put(Schemas.Document.COLUMN_FLAG, flags);
        long document_id = db.insert(Schemas.Document.TABLE_NAME, null, document_values);

        ContentValues values_eventOrigin = new ContentValues();
        values_eventOrigin.put(Schemas.EventOrigin.COLUMN_ACTUAL_ID, document_id);
        values_eventOrigin.put(Schemas.EventOrigin.COLUMN_TYPE, Schemas.EventOrigin.Type.Document.ordinal());
        values_eventOrigin.put(Schemas.EventOrigin.COLUMN_HIDDEN, false);

        long origin_id = db.insert(Schemas.EventOrigin.TABLE_NAME, null, values_eventOrigin);

        ContentValues event_values = new ContentValues();
        event_values.put(Schemas.Event.COLUMN_EVENT_ORIGIN_ID, origin_id);
        event_values.put(Schemas.Event.COLUMN_OCCURRENCE_TIME, last_opened);
        event_values.put(Schemas.Event.COLUMN_DURATION, 0);

        db.insert(Schemas.Event.TABLE_NAME, null, event_values);
        closeIfOneUse();

        return document_id;
    }

    /**
     * Records one usage interval for a package. The EventOriginManager singleton supplies the
     * origin id, and the method returns the new event row id.
     */
    public long saveApplicationEvent(String pkg, long startTime, long duration) {
        // Insert a new event
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues res = new ContentValues();

        res.put(Schemas.Event.COLUMN_OCCURRENCE_TIME, startTime);
        res.put(Schemas.Event.COLUMN_DURATION, duration);

        long event_origin_id = EventOriginManager.getInstance().getApplicationEventOriginId(pkg, context);
        res.put(Schemas.Event.COLUMN_EVENT_ORIGIN_ID, event_origin_id);

        long event_id = db.insert(Schemas.Event.TABLE_NAME, null, res);

        closeIfOneUse();

        return event_id;
    }


    /**
     * Deletes rows from child to parent. First the given event is deleted by its id. Then the
     * document's origin rows are deleted, matched by actual_id and the Document type. Finally the
     * document row is deleted.
     */
    public void setDocumentDeleted(Document document, Event event) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(Schemas.Event.TABLE_NAME, "_id = ?", new String[]{ String.valueOf(event.getId()) });
        db.delete(Schemas.EventOrigin.TABLE_NAME, Schemas.EventOrigin.COLUMN_ACTUAL_ID + " = ? AND " + Schemas.EventOrigin.COLUMN_TYPE + " = ?",
                new String[]{ String.valueOf(document.getId()), String.valueOf(Schemas.EventOrigin.Type.Document.ordinal()) });
        db.delete(Schemas.Document.TABLE_NAME, "_id = ?", new String[]{ String.valueOf(document.getId()) });
        closeIfOneUse();
    }

    /**
     * Sets hidden on the application's origin row. From then on, its events are left out of
     * getVisibleEvents and getApplicationUsages, and it appears in getApplicationWhitelist.
     */
    public void whitelistApplication(Application application) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Schemas.EventOrigin.COLUMN_HIDDEN, true);

        String where_clause = Schemas.EventOrigin.COLUMN_ACTUAL_ID + " = ? AND " + Schemas.EventOrigin.COLUMN_TYPE + " = ?";
        String[] args = { String.valueOf(application.getId()), String.valueOf(Schemas.EventOrigin.Type.Application.ordinal()) };

        db.update(Schemas.EventOrigin.TABLE_NAME, values, where_clause, args);

        closeIfOneUse();
    }

    /**
     * Clears hidden on the application's origin row, undoing whitelistApplication. Matching is
     * done by the same actual_id and type pair.
     */
    public void unWhitelistApplication(Application application) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Schemas.EventOrigin.COLUMN_HIDDEN, false);

        String where_clause = Schemas.EventOrigin.COLUMN_ACTUAL_ID + " = ? AND " + Schemas.EventOrigin.COLUMN_TYPE + " = ?";
        String[] args = { String.valueOf(application.getId()), String.valueOf(Schemas.EventOrigin.Type.Application.ordinal()) };

        db.update(Schemas.EventOrigin.TABLE_NAME, values, where_clause, args);

        closeIfOneUse();
    }

    /**
     * Called at the end of every public and package method. It only closes the helper while
     * oneTimeUse is true, and getVisibleEvents sets the flag to false for the duration of its
     * loop.
     */
    private void closeIfOneUse() {
        if(this.oneTimeUse)
            helper.close();
    }

    /**
     * Collects the actual_id of Document-type origins that have at least one event in [begin,
     * end], both ends included. A document with several events in the range appears once, because
     * the result is a set. This method does not close the helper, because its caller does.
     */
    private Set<Long> getDocumentsIdsInPeriod(long begin, long end) {
        Set<Long> ids = new HashSet<>();

        SQLiteDatabase db = helper.getReadableDatabase();

        // begin and end are concatenated into the SQL as numbers rather than bound as arguments.
        String query = "SELECT " + Schemas.EventOrigin.COLUMN_ACTUAL_ID + " FROM " +
                Schemas.EventOrigin.TABLE_NAME + " JOIN " +
                Schemas.Event.TABLE_NAME + " ON " +
                Schemas.EventOrigin.TABLE_NAME + "._id" + " = " +
                Schemas.Event.TABLE_NAME + "." + Schemas.Event.COLUMN_EVENT_ORIGIN_ID +
                " WHERE " + Schemas.EventOrigin.COLUMN_TYPE + " = " + Schemas.EventOrigin.Type.Document.ordinal() +
                " AND " + Schemas.Event.COLUMN_OCCURRENCE_TIME + " BETWEEN " + begin +
                " AND " + end;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getLong(cursor.getColumnIndexOrThrow(Schemas.EventOrigin.COLUMN_ACTUAL_ID)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return ids;
    }
}
