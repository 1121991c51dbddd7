/*
 * Tests the statistics tab: the total usage text, a pie of the ten heaviest apps plus an "other"
 * slice, and hourly bars with their axis labels. It also covers the row shown when a slice is
 * tapped, leaving hidden apps out, and the static helpers formatTime and getTimesIntervals. Chart
 * contents are read from the data sets. Slice taps are real touch events at points computed from
 * each slice's angle by pointOnSlice.
 */
package com.galnolio.antoine.phonehistory.fragments;

import static com.galnolio.antoine.phonehistory.Phone.HOUR;
import static com.galnolio.antoine.phonehistory.Phone.MINUTE;
import static com.galnolio.antoine.phonehistory.Phone.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galnolio.antoine.phonehistory.Phone;
import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.activities.MainActivity;
import com.galnolio.antoine.phonehistory.model.Application;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    /**
     * Twelve apps, app i used 4 (i + 1) minutes from 11:05 less i hours.
     */
    private static MainActivity startWithTwelveApps(Phone phone) {
        for (int i = 0; i < 12; i++) {
            phone.install("com.example.app" + i, "App " + i);
            // With now at 12:30, App 0 starts at 11:05 and App 11 at 00:05. Each session lasts at
            // most 48 min, so it ends within its own hour.
            long start = phone.now - 85 * MINUTE - i * HOUR;
            phone.session("com.example.app" + i, start, start + (i + 1) * 4 * MINUTE);
        }
        return openStatistics(phone, phone.startMain());
    }

    private static MainActivity openStatistics(Phone phone, MainActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.item_statistics);
        // The statistics fragment is given three runTasks rounds before its views are read.
        phone.runTasks(3);
        return activity;
    }

    private static String label(PieEntry entry) {
        // The grouped slice carries no Application, hence the fixed name.
        return entry.getData() == null ? "other" : ((Application) entry.getData()).getLabel();
    }

    private static List<String> labels(PieChart pie) {
        List<String> labels = new ArrayList<>();
        for (PieEntry entry : pie.getData().getDataSet().getEntries()) {
            labels.add(label(entry));
        }
        return labels;
    }

    private static float barsTotal(BarChart bars) {
        float total = 0;
        for (BarEntry entry : bars.getData().getDataSet().getEntries()) {
            total += entry.getY();
        }
        return total;
    }

    @Test
    public void tabShowsTheTotalThePieOfTheTenHeaviestPlusOtherAndTheHourlyBars() throws Exception {
        Phone phone = new Phone();
        MainActivity activity = startWithTwelveApps(phone);

        // 4 × (1 + 2 + … + 12) = 4 × 78 = 312 min, shown as 5h12.
        assertEquals("Total usage: 5h12", ((TextView) activity.findViewById(R.id.tv_whole_time)).getText().toString());
        PieChart pie = activity.findViewById(R.id.pie_chart);
        assertEquals(Arrays.asList("App 11", "App 10", "App 9", "App 8", "App 7", "App 6", "App 5", "App 4",
                "App 3", "App 2", "other"), labels(pie));
        // App 1 and App 0, 8 and 4 minutes, make the 12-minute "other" slice.
        assertEquals(12 * MINUTE, pie.getData().getDataSet().getEntries().get(10).getY(), 0);

        BarChart bars = activity.findViewById(R.id.bar_chart);
        List<BarEntry> entries = bars.getData().getDataSet().getEntries();
        // 25 hourly bars, from 12h the day before to 12h today.
        assertEquals(25, entries.size());
        // Index 23 is the 11h bar, holding App 0's 4 minutes from 11:05.
        assertEquals(4 * MINUTE, entries.get(23).getY(), 0);
        // No session crosses an hour, so the bars add up to the full 312 minutes.
        assertEquals(312 * MINUTE, barsTotal(bars), 0);
        for (int i = 0; i < 25; i++) {
            assertEquals(String.format("%02dh", (12 + i) % 24), bars.getXAxis().getFormattedLabel(entries.get(i).getX()));
        }
        assertEquals("1h00", bars.getAxisLeft().getFormattedLabel(HOUR));
        assertEquals("45s", bars.getAxisRight().getFormattedLabel(45_000));
    }

    @Test
    public void tappingASliceShowsItsAppDurationAndShareAndTappingOffHidesIt() throws Exception {
        Phone phone = new Phone();
        MainActivity activity = startWithTwelveApps(phone);
        PieChart pie = activity.findViewById(R.id.pie_chart);
        View row = activity.findViewById(R.id.view_application_duration);
        TextView title = row.findViewById(R.id.tv_title);
        TextView duration = row.findViewById(R.id.tv_duration);
        assertEquals(View.GONE, row.getVisibility());

        tap(pie, pointOnSlice(pie, 0));
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("App 11", title.getText().toString());
        // 48 of 312 minutes is 15.4%, shown as 15%.
        assertEquals("48min (15%)", duration.getText().toString());

        tap(pie, pointOnSlice(pie, 10));
        assertEquals(activity.getString(R.string.other_apps), title.getText().toString());
        // 12 of 312 is 3.8% yet shows 3%, so the share is cut down, not rounded.
        assertEquals("12min (3%)", duration.getText().toString());

        // A point in the corner, off the circle, clears the selection and hides the row.
        tap(pie, new float[]{1, 1});
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void hiddenAppsCountNowhereAndEachHourCountsUpToItsEnd() throws Exception {
        Phone phone = new Phone();
        phone.install("com.example.alpha", "Alpha");
        phone.install("com.example.beta", "Beta");
        // 10:50 to 11:20: the 10h bar counts its first ten minutes.
        phone.session("com.example.alpha", phone.now - 100 * MINUTE, phone.now - 70 * MINUTE);
        // 12:10 to 12:15, in the hour that the period ends in.
        phone.session("com.example.alpha", phone.now - 20 * MINUTE, phone.now - 15 * MINUTE);
        phone.session("com.example.beta", phone.now - 3 * HOUR, phone.now - 3 * HOUR + 20 * MINUTE);
        for (int i = 0; i < 4; i++) {
            phone.file("file" + i + ".txt", 10, phone.now - 5 * HOUR - i * MINUTE);
        }
        MainActivity activity = phone.startMain();
        // Rows are Alpha at 12:10, Alpha at 10:50 and Beta at 09:30, so row 2 hides Beta.
        tapRow(activity, 2).findViewById(R.id.btn_hide).performClick();

        // A fresh MainActivity, so the statistics are built after Beta joined the whitelist.
        activity = openStatistics(phone, Robolectric.buildActivity(MainActivity.class).setup().get());
        phone.runTasks(3);

        // Alpha's 30 + 5 minutes; hidden Beta and the files add nothing.
        assertEquals("Total usage: 35min", ((TextView) activity.findViewById(R.id.tv_whole_time)).getText().toString());
        assertEquals(Arrays.asList("Alpha", "other"), labels((PieChart) activity.findViewById(R.id.pie_chart)));
        BarChart bars = activity.findViewById(R.id.bar_chart);
        // 10:50 to 11:00 in the 10h bar plus 12:10 to 12:15 give 15. Alpha's 20 minutes after
        // 11:00 fall in no bar.
        assertEquals(15 * MINUTE, barsTotal(bars), 0);
    }

    @Test
    public void formatTimeDropsSmallerUnitsAsTheDurationGrows() {
        assertEquals("45s", StatisticsFragment.formatTime(45_000));
        assertEquals("2min05", StatisticsFragment.formatTime(125_000));
        assertEquals("10min00", StatisticsFragment.formatTime(600_000));
        // Seconds are still shown at exactly ten minutes and dropped at eleven.
        assertEquals("11min", StatisticsFragment.formatTime(660_000));
        assertEquals("1h02", StatisticsFragment.formatTime(3_725_000));
        assertEquals("100h", StatisticsFragment.formatTime(100 * HOUR));
    }

    @Test
    public void timesIntervalsStartOnTheHourOrTheDayAndReachTheEnd() {
        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.MARCH, 10, 10, 20, 0);
        // Calendar.set leaves the current milliseconds in place, so they are taken off with the 20
        // minutes to land on 10:00:00.000.
        long tenOClock = start.getTimeInMillis() - 20 * MINUTE - start.get(Calendar.MILLISECOND);
        // An end at 13:05 gives the boundaries 10:00, 11:00, 12:00 and 13:00, starting from the
        // hour that holds the start.
        assertArrayEquals(new long[]{tenOClock, tenOClock + HOUR, tenOClock + 2 * HOUR, tenOClock + 3 * HOUR},
                StatisticsFragment.getTimesIntervals(start.getTimeInMillis(), tenOClock + 3 * HOUR + 5 * MINUTE, StatisticsFragment.Interval.HOUR));

        long midnight = tenOClock - 10 * HOUR;
        long[] days = StatisticsFragment.getTimesIntervals(start.getTimeInMillis(), midnight + 2 * HistoryFragment.DELTA + 9 * HOUR, StatisticsFragment.Interval.DAY);
        // Midnight to two days and nine hours later gives three midnights.
        assertEquals(3, days.length);
        assertEquals(midnight, days[0]);
        assertEquals(midnight + 2 * HistoryFragment.DELTA, days[2]);
    }

    private static void tap(View view, float[] point) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        // Down then up 50 ms later at the same point, so the chart sees a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
    }

    /**
     * Half way out along the middle of the slice; slices run clockwise from the top of the circle,
     * which is centred in the chart above its legend line.
     */
    private static float[] pointOnSlice(PieChart pie, int index) {
        List<PieEntry> entries = pie.getData().getDataSet().getEntries();
        float total = 0, before = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (i < index) {
                before += entries.get(i).getY();
            }
            total += entries.get(i).getY();
        }
        // Example: slice 0 is App 11's 48 of 312 minutes, so its middle lies at 360 × 24 / 312 ≈
        // 27.7° clockwise from the top.
        double middle = Math.toRadians(360 * (before + entries.get(index).getY() / 2) / total);
        // Takes off 20 dp for the legend line; the circle is centred in the height that remains.
        float height = pie.getHeight() - 20 * pie.getResources().getDisplayMetrics().density;
        float radius = Math.min(pie.getWidth(), height) / 2;
        // Sine moves right and cosine is subtracted because screen y grows downward. Half the
        // radius puts the point midway out.
        return new float[]{pie.getWidth() / 2f + radius / 2 * (float) Math.sin(middle),
                height / 2 - radius / 2 * (float) Math.cos(middle)};
    }
}
