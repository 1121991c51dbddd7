package com.galnolio.antoine.phonehistory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolio.antoine.phonehistory.UI.history.HistoryAdapter;
import com.galnolio.antoine.phonehistory.activities.MainActivity;
import com.galnolio.antoine.phonehistory.model.Application;
import com.galnolio.antoine.phonehistory.model.Document;
import com.galnolio.antoine.phonehistory.model.Event;

import com.galnolio.antoine.phonehistory.data_access.ApplicationManager;
import com.galnolio.antoine.phonehistory.data_access.EventOriginManager;
import com.galnolio.antoine.phonehistory.data_access.IconManager;
import com.galnolio.antoine.phonehistory.fragments.HistoryFragment;
import com.galnolio.antoine.phonehistory.fragments.StatisticsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Test helper: seeds the Robolectric host as a phone would be (installed apps, usage events),
 * runs the app's AsyncTasks, and resets the app's process-wide state between tests.
 */
public class Phone {
    public static final long MINUTE = 60 * 1000;
    public static final long HOUR = 60 * MINUTE;

    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Today at 12:30: the period's end, so that its hours and days fall the same way whenever the
     * tests run.
     */
    public final long now;

    public Phone() throws Exception {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        now = noon.getTimeInMillis();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        clearCache(ApplicationManager.getInstance(), "applicationsById");
        clearCache(EventOriginManager.getInstance(), "packageToEOid");
        clearCache(IconManager.getInstance(), "applicationIcons");
        HistoryFragment.endTime = StatisticsFragment.endTime = now;
        HistoryFragment.startTime = StatisticsFragment.startTime = now - HistoryFragment.DELTA;
    }

    private static void clearCache(Object singleton, String name) throws Exception {
        Field field = singleton.getClass().getDeclaredField(name);
        field.setAccessible(true);
        ((Map<?, ?>) field.get(singleton)).clear();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public void install(String packageName, CharSequence label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context().getPackageManager()).installPackage(info);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.GREEN);
        shadowOf(context().getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(context().getResources(), icon));
    }

    /**
     * A file in external storage, last modified at the given time.
     */
    public File file(String name, int size, long modified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Starts MainActivity and lets its loading chain (applications, documents, sessions) end.
     */
    public MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runTasks(3);
        return activity;
    }

    public static HistoryAdapter history(MainActivity activity) {
        return (HistoryAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
    }

    /**
     * The event that each row of the history list shows.
     */
    public static List<Event> rows(MainActivity activity) {
        List<Event> rows = new ArrayList<>();
        HistoryAdapter adapter = history(activity);
        for (int i = 0; adapter.getEventShown(i) != null; i++) {
            rows.add(adapter.getEventShown(i));
        }
        return rows;
    }

    /**
     * Taps the row at that position of the history list, and returns the dialog it opens.
     */
    public static Dialog tapRow(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The toolbar's navigation button: the back arrow.
     */
    public static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The label of each row's origin, as the row shows it.
     */
    public static List<String> labels(MainActivity activity) {
        return labels(rows(activity));
    }

    public static List<String> labels(List<Event> events) {
        List<String> labels = new ArrayList<>();
        for (Event event : events) {
            labels.add(event.getOrigin() instanceof Application ? ((Application) event.getOrigin()).getLabel()
                    : ((Document) event.getOrigin()).getLabel());
        }
        return labels;
    }

    /**
     * A session of the app: resumed at start, paused at end.
     */
    public void session(String packageName, long start, long end) {
        event(packageName, start, UsageEvents.Event.ACTIVITY_RESUMED);
        event(packageName, end, UsageEvents.Event.ACTIVITY_PAUSED);
    }

    public void event(String packageName, long time, int type) {
        UsageStatsManager manager = (UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(manager).addEvent(packageName, time, type);
    }

    /**
     * Runs the background tasks and the main looper until both are quiet, or for at most the
     * given number of rounds (loading older days can go on as long as the list is short).
     */
    public void runTasks(int rounds) {
        for (int i = 0; i < rounds; i++) {
            int ran = executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            if (ran == 0 && !executor.hasQueuedTasks()) {
                return;
            }
        }
    }
}
