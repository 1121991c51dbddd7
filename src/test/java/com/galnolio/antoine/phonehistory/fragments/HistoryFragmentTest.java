/*
 * Tests the history tab: its most-recent-first order, the merging of close sessions, and its
 * growth back in time. It also covers the detail dialogs behind app and document rows, hiding an
 * app, opening a file through the FileProvider, and deleting a file after the storage permission
 * prompt. Each test seeds a Phone, starts MainActivity and reads rows through the Phone helpers.
 * confirmDelete drives the delete button, the confirmation dialog and the permission answer in
 * that order.
 */
package com.galnolio.antoine.phonehistory.fragments;

import static com.galnolio.antoine.phonehistory.Phone.HOUR;
import static com.galnolio.antoine.phonehistory.Phone.MINUTE;
import static com.galnolio.antoine.phonehistory.Phone.labels;
import static com.galnolio.antoine.phonehistory.Phone.tapRow;
import static com.galnolio.antoine.phonehistory.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolio.antoine.phonehistory.Phone;
import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.activities.MainActivity;
import com.galnolio.antoine.phonehistory.data_access.Schemas;
import com.galnolio.antoine.phonehistory.data_access.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    /**
     * The step by which the history reaches back, used here as one day.
     */
    private static final long DAY = HistoryFragment.DELTA;

    /**
     * Mail used twice 30 s apart (2 min, then 1 min) at 09:30, Maps for 10 min at 11:30.
     */
    private static void seedMailAndMaps(Phone phone) {
        phone.install("com.example.mail", "Mail");
        phone.install("com.example.maps", "Maps");
        phone.session("com.example.mail", phone.now - 3 * HOUR, phone.now - 3 * HOUR + 2 * MINUTE);
        // Starts 150 s after the first session began, which is 30 s after it ended at 120 s, and
        // lasts 60 s.
        phone.session("com.example.mail", phone.now - 3 * HOUR + 150_000, phone.now - 3 * HOUR + 210_000);
        phone.session("com.example.maps", phone.now - HOUR, phone.now - HOUR + 10 * MINUTE);
    }

    @Test
    public void listIsMostRecentFirstMergesCloseSessionsAndGrowsBackADayAtItsEnd() throws Exception {
        Phone phone = new Phone();
        seedMailAndMaps(phone);
        phone.file("notes.txt", 10, phone.now - 2 * HOUR);
        for (int i = 0; i < 8; i++) {
            // Eight files 13 hours back, five minutes apart, fill rows 3 to 10 after the first
            // three rows.
            phone.file("yesterday" + i + ".txt", 10, phone.now - 13 * HOUR - i * 5 * MINUTE);
        }
        phone.file("old.txt", 10, phone.now - 30 * HOUR);
        // Both lie beyond the first day, at 30 and 54 hours back.
        phone.file("older.txt", 10, phone.now - 54 * HOUR);

        MainActivity activity = phone.startMain();
        phone.runTasks(3);

        // Maps (1 h), notes.txt (2 h) and Mail (3 h) come first, and Mail's two sessions have
        // merged into one row.
        assertEquals(Arrays.asList("Maps", "notes.txt", "Mail", "yesterday0.txt"), labels(activity).subList(0, 4));
        // Rows 3 to 10 are the yesterday files, so old.txt and older.txt follow at rows 11 and 12,
        // both further back than one day.
        assertEquals(Arrays.asList("old.txt", "older.txt"), labels(activity).subList(11, 13));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TextView mailDurations = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_secondary);
        // The merged row lists the later session first: the 1 min one, then the 2 min one.
        assertEquals("1min00s + 2min00s", mailDurations.getText().toString());

        TextView dayOfMonth = activity.findViewById(R.id.tv_day_of_month);
        String today = new SimpleDateFormat("dd", Locale.getDefault()).format(phone.now);
        assertEquals(today, dayOfMonth.getText().toString());
        list.scrollBy(0, 100_000);
        // After a 100,000-pixel scroll the day header shows the date one DELTA before now.
        assertEquals(new SimpleDateFormat("dd", Locale.getDefault()).format(phone.now - DAY), dayOfMonth.getText().toString());
    }

    @Test
    public void reachingTheEndStopsLoadingOnceADayBringsNothing() throws Exception {
        Phone phone = new Phone();
        seedMailAndMaps(phone);
        phone.startMain();
        phone.runTasks(20);
        // startTime is a static field of HistoryFragment and marks how far back the list has
        // loaded.
        long start = HistoryFragment.startTime;

        phone.runTasks(5);

        // Once twenty rounds have run and no older data remains, five more rounds leave startTime
        // unchanged, so loading has stopped.
        assertEquals(start, HistoryFragment.startTime);
    }

    @Test
    public void appRowShowsItsUseAndHideTakesTheAppOutOfTheList() throws Exception {
        Phone phone = new Phone();
        seedMailAndMaps(phone);
        MainActivity activity = phone.startMain();

        Dialog maps = tapRow(activity, 0);
        assertEquals("Maps", text(maps, R.id.tv_title));
        // Maps began one hour before now, which the seed's description puts at 11:30.
        assertTrue(text(maps, R.id.tv_time).endsWith("11:30"));
        assertEquals("Opened 10min00s", text(maps, R.id.tv_stats));
        maps.findViewById(R.id.btn_close).performClick();
        assertFalse(maps.isShowing());

        Dialog mail = tapRow(activity, 1);
        // Mail's two merged sessions, 2 min and 1 min, make 2 openings and 3 min in total.
        assertEquals("Opened 2 times\n3min00s in total", text(mail, R.id.tv_stats));
        mail.findViewById(R.id.btn_hide).performClick();

        assertEquals(Arrays.asList("Maps"), labels(activity));
        // Hiding through the dialog both removes the row and stores Mail as the first whitelist
        // entry.
        assertEquals("com.example.mail", new Service(activity).getApplicationWhitelist().get(0).getPackageName());
    }

    @Test
    public void documentRowShowsTheFileAndOpensItThroughTheFileProvider() throws Exception {
        Phone phone = new Phone();
        File song = phone.file("song.mp3", 2048, phone.now - HOUR);
        MainActivity activity = phone.startMain();

        Dialog dialog = tapRow(activity, 0);
        assertEquals("song.mp3", text(dialog, R.id.tv_title));
        assertEquals(song.getPath(), text(dialog, R.id.tv_path));
        // 2048 bytes shows as 2KB on the last line of the stats.
        assertTrue(text(dialog, R.id.tv_stats).endsWith("\n2KB"));
        assertEquals("Audio file", text(dialog, R.id.tv_type));

        dialog.findViewById(R.id.btn_open).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is offered through the app's FileProvider authority under the external path,
        // with read permission granted on the URI.
        assertEquals(Uri.parse("content://com.galnolio.antoine.phonehistory.fileprovider/external/song.mp3"), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent, so the app must fall back to the cannot-open toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.btn_open).performClick();
        assertEquals(activity.getString(R.string.sentence_cant_open_file_type), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksForTheStoragePermissionThenRemovesTheFileItsRowsAndItsRow() throws Exception {
        Phone phone = new Phone();
        phone.install("com.example.mail", "Mail");
        phone.session("com.example.mail", phone.now - 3 * HOUR, phone.now - 3 * HOUR + 2 * MINUTE);
        File notes = phone.file("notes.txt", 10, phone.now - 2 * HOUR);
        MainActivity activity = phone.startMain();

        // Denied: the file, its row and Mail's row all stay.
        confirmDelete(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(notes.exists());
        assertEquals(Arrays.asList("notes.txt", "Mail"), labels(activity));

        // Stored on a later start, after the applications' origins: report.pdf's _id (2) is Mail's origin _id.
        // An activity answers one permission request at a time: the grant comes in a later one.
        File report = phone.file("report.pdf", 10, phone.now - HOUR);
        activity = phone.startMain();
        // The origin id of the top row, report.pdf, is kept to look up its event_origin row after
        // deletion.
        long reportId = Phone.rows(activity).get(0).getOrigin().getId();
        confirmDelete(activity, PackageManager.PERMISSION_GRANTED);
        assertFalse(report.exists());
        assertEquals(activity.getString(R.string.sentence_file_well_deleted), ShadowToast.getTextOfLatestToast());
        // Granted: the file is gone, the toast confirms it, and its row has left the list.
        assertEquals(Arrays.asList("notes.txt", "Mail"), labels(activity));
        ((HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("history")).updateEventsInserted();
        assertEquals(Arrays.asList("notes.txt", "Mail"), labels(activity));
        assertFalse(new Service(activity).readDocumentsTable().contains("report.pdf"));
        assertEquals(Arrays.asList("notes.txt", "Mail"), labels(new Service(activity).getVisibleEvents(0, phone.now)));
        // The origin is matched on both actual_id and the Document type, so an origin of another
        // type with the same number is not counted.
        try (Cursor origins = activity.openOrCreateDatabase("PhoneHistory.db", Context.MODE_PRIVATE, null).rawQuery("SELECT _id FROM event_origin WHERE actual_id = ? AND type = ?",
                new String[]{String.valueOf(reportId), String.valueOf(Schemas.EventOrigin.Type.Document.ordinal())})) {
            assertEquals(0, origins.getCount());
        }
    }

    /**
     * Opens row 0's dialog and taps delete, then confirms the alert. It then answers the latest
     * permission request with the given result as if the user had replied.
     */
    private static void confirmDelete(MainActivity activity, int permissionResult) {
        tapRow(activity, 0).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmation posted to the main looper, so that the permission request
        // exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{permissionResult});
    }
}
