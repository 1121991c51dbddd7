/*
 * Shows app-usage statistics for a static time window that begins as the 24 hours before the class
 * loaded: a pie chart of per-app totals and a bar chart of hourly totals. updateData opens a
 * Service, findDurations fills durations sorted from longest to shortest and splitDurations with
 * one list per hour slot, the service is closed, and the two populate methods then read those
 * lists and the intervals array. Static helpers turn drawables into scaled icons, format
 * millisecond durations and compute hour- or day-aligned boundaries. The bar chart's x values are
 * hours since the epoch, and IntervalFormatter multiplies them back into milliseconds to print
 * clock labels.
 */
package com.galnolio.antoine.phonehistory.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.galnolio.antoine.phonehistory.R;
import com.galnolio.antoine.phonehistory.UI.ApplicationDurationViewHolder;
import com.galnolio.antoine.phonehistory.data_access.IconManager;
import com.galnolio.antoine.phonehistory.data_access.Service;
import com.galnolio.antoine.phonehistory.model.Application;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StatisticsFragment extends Fragment {
    private static final String TAG = "StatisticsFragment";
    public static long endTime = System.currentTimeMillis();
    /**
     * 1000*60*60*24 is 86,400,000, which fits in an int before widening.
     */
    public static long startTime = endTime - 1000*60*60*24;

    /**
     * One pair per application with its usage in milliseconds, sorted longest first by
     * findDurations.
     */
    private ArrayList<Pair<Application, Long>> durations = new ArrayList<>();
    /**
     * Entry i holds the per-application usages for the hour slot that starts at intervals[i].
     */
    private ArrayList<ArrayList<Pair<Application, Long>>> splitDurations = new ArrayList<>();
    private PieChart pieChart;
    private BarChart barChart;
    private TextView tvWholeDuration;
    private ApplicationDurationViewHolder applicationDurationVH;
    public static Controller controller;

    public enum Interval {
        HOUR, DAY
    }

    public StatisticsFragment() {
        // Required empty public constructor
    }

    /**
     * Renders the drawable at its intrinsic size, then scales it to a size by size square without
     * filtering, so the aspect ratio is not kept; the pie chart uses 80.
     */
    public static Drawable resize(Context context, Drawable image, int size) {
        Bitmap b = getBitmapFromDrawable(image);
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, size, size, false);
        return new BitmapDrawable(context.getResources(), bitmapResized);
    }

    @NonNull
    private static Bitmap getBitmapFromDrawable(@NonNull Drawable drawable) {
        // createBitmap rejects zero or negative sizes, so the drawable needs a positive intrinsic
        // width and height.
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Truncates to whole seconds, minutes and hours. For 3,725,000 ms, s is 5, m is 2 and h is 1,
     * giving "1h02"; 125 hours gives "125h".
     */
    public static String formatTime(long durationInMilliseconds) {
        long s = ((durationInMilliseconds/1000)%60);
        long m = (durationInMilliseconds/(1000*60))%60;
        long h = (durationInMilliseconds/(1000*60*60));
        // Branches go from coarse to fine: from 100 hours only hours show; above 10 minutes only
        // minutes show, so 45 min 30 s gives "45min", while exactly 10 min 5 s gives "10min05" and
        // 5 s gives "5s".
        if(h >= 100)
            return h + "h";
        else if(h > 0)
            return h + "h" + ((m < 10) ? "0" : "") + m;
        else if(m > 10)
            return m + "min";
        else if(m > 0)
            return m + "min" + ((s < 10) ? "0" : "") + s;
        else return s + "s";
    }

    /**
     * Aligns start down to the hour or to local midnight, then makes one boundary per unit up to
     * end. Example with HOUR: start 14:20 and end 14:20 the next day align to 14:00, the span is
     * 24 h 20 min, and ceil gives 25 boundaries from 14:00 to 14:00 next day. A delta other than
     * the two values returns null.
     */
    public static long[] getTimesIntervals(long start, long end, Interval delta) {
        long[] timesIntervals = null;
        if(delta == Interval.HOUR) {
            Calendar startDay = Calendar.getInstance();
            startDay.setTime(new Date(start));
            startDay.set( Calendar.MINUTE, 0 );
            startDay.set( Calendar.SECOND, 0 );
            startDay.set( Calendar.MILLISECOND, 0 );
            long startDayInMilliseconds = startDay.getTimeInMillis();
            // An end equal to the aligned start gives an empty array; an end before it gives a
            // negative size, and array creation throws.
            int hoursBetweenDays = (int) Math.ceil( (end - startDayInMilliseconds) / (1000*60*60d) );
            timesIntervals = new long[hoursBetweenDays];
            for (int i = 0; i < hoursBetweenDays; i++) {
                timesIntervals[i] = i*1000L*60*60 + startDayInMilliseconds;
            }
        } else if(delta == Interval.DAY) {
            Calendar startDay = Calendar.getInstance();
            startDay.setTime(new Date(start));
            startDay.set( Calendar.HOUR_OF_DAY, 0 );
            startDay.set( Calendar.MINUTE, 0 );
            startDay.set( Calendar.SECOND, 0 );
            startDay.set( Calendar.MILLISECOND, 0 );
            long startDayInMilliseconds = startDay.getTimeInMillis();
            int daysBetweenTerms = (int) Math.ceil( (end - startDayInMilliseconds) / (1000*60*60*24d) );
            timesIntervals = new long[daysBetweenTerms];
            for (int i = 0; i < daysBetweenTerms; i++) {
                // Later boundaries are fixed 24-hour steps from the first midnight rather than
                // recomputed per calendar day.
                timesIntervals[i] = i*24L*1000*60*60 + startDayInMilliseconds;
            }
        }
        return timesIntervals;
    }

    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_statistics, container, false);
        pieChart = view.findViewById(R.id.pie_chart);
        barChart = view.findViewById(R.id.bar_chart);
        tvWholeDuration = view.findViewById(R.id.tv_whole_time);
        applicationDurationVH = new ApplicationDurationViewHolder( view.findViewById( R.id.view_application_duration ));

        updateData();

        return view;
    }

    public void updateData() {
        // pieChart is null until onCreateView has run, and the context is null once the fragment
        // is detached.
        if(pieChart == null || getContext() == null)
            return;

        // The service is closed right after the queries, and the charts then read only the lists
        // filled here.
        Service service = new Service(getContext(), false);
        findDurations( service );
        service.close();

        populatePieChart();
        populateBarChart();
    }

    /**
     * Set by findDurations and read by populateBarChart, so the bar chart must be built after
     * findDurations.
     */
    long[] intervals;
    private void findDurations(Service service) {
        durations.clear();
        durations.addAll(service.getApplicationUsages( startTime, endTime ));
        Collections.sort(durations, new Comparator<Pair<Application, Long>>() {
            @Override
            public int compare(Pair<Application, Long> o1, Pair<Application, Long> o2) {
                // Negating the comparison puts the longest usage first, which lets the pie chart
                // take the first ten entries as the top ten.
                return -Long.compare(o1.second, o2.second);
            }
        });

        splitDurations.clear();
        intervals = getTimesIntervals(startTime, endTime, Interval.HOUR);

        // Each slot runs from its boundary to the next one, and the last slot to endTime.
        // splitDurations therefore holds one entry per boundary, and index i starts at intervals[i].
        for (int i = 0; i < intervals.length; i++) {
            splitDurations.add( service.getApplicationUsages(intervals[i], i + 1 < intervals.length ? intervals[i+1] : endTime) );
        }
    }

    private void populatePieChart() {
        // With no usage the charts, the total text and the selection listener all keep their
        // previous state.
        if(durations.isEmpty())
            return;

        List<PieEntry> entries = new ArrayList<>();
        IconManager iconManager = IconManager.getInstance();
        final Context context = getContext();
        long wholeTime = 0;
        long other = 0;
        // The first ten applications get their own slices, and the rest are summed into one extra
        // slice; with 13 applications that makes 10 slices plus one holding the last three.
        for (int i = 0; i < durations.size(); i++) {
            final Pair<Application, Long> pair = durations.get(i);
            // The total counts every application, including those folded into the extra slice.
            wholeTime += pair.second;
            if(i < 10){
                final PieEntry pieEntry = new PieEntry( pair.second, pair.first.getLabel(), pair.first );
                // When an icon arrives while the fragment is still attached, it replaces the
                // slice's text label.
                iconManager.getApplicationIcon(pair.first.getPackageName(), context, new IconManager.ResultHandler() {
                    @Override
                    public void onResult(Drawable drawable) {
                        Context context = getContext();
                        if(context != null && drawable != null) {
                            pieEntry.setLabel("");
                            pieEntry.setIcon(resize(context, drawable, 80));
                        }
                    }
                });
                entries.add(pieEntry);
            } else {
                other += pair.second;
            }
        }

        // Added even when ten or fewer applications exist, in which case its value is 0.
        entries.add( new PieEntry( other, getResources().getString(R.string.other_apps), null ));

        tvWholeDuration.setText( getResources().getString( R.string.whole_usage_duration_,
                formatTime( wholeTime ) ) );

        PieDataSet dataSet = new PieDataSet(entries, "");
        // Colours go to slices by position, so the last colour reaches the extra slice only when
        // there are ten application slices; with three applications that slice gets the fourth
        // colour.
        dataSet.setColors(0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffbdbdbd);
        dataSet.setSliceSpace(1f);
        dataSet.setDrawValues(false);
        PieData data = new PieData(dataSet);
        pieChart.setData(data);
        // Transparent text together with no form hides the legend.
        pieChart.getLegend().setTextColor(Color.TRANSPARENT);
        pieChart.getLegend().setForm(Legend.LegendForm.NONE);
        pieChart.setDescription( null );
        pieChart.setUsePercentValues(true);
        // Copied into a final local so the anonymous listener can read it.
        final long finalWholeTime = wholeTime;
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The extra slice carries null data, which is how it is told apart from
                // application slices.
                Object application = e.getData();
                if(application != null) {
                    // The entry value is a float, so durations above 16,777,216 ms (about 4.7
                    // hours) come back rounded to a float's precision.
                    applicationDurationVH.showApplication( (Application) application, (long) e.getY(), finalWholeTime );
                } else {
                    applicationDurationVH.showOtherApplications( (long) e.getY(), finalWholeTime );
                }
            }

            @Override
            public void onNothingSelected() {
                applicationDurationVH.hide();
            }
        });
    }

    private void populateBarChart() {
        // Checks the whole-window list, on the rule that an empty total means there are no hourly
        // values to show either.
        if(durations.isEmpty())
            return;
        List<BarEntry> entries = new ArrayList<>();
        int iter = 0;
        // One bar per hour slot; iter walks intervals alongside splitDurations, whose lengths
        // match because findDurations builds them together.
        for (ArrayList<Pair<Application, Long>> slotDurations : splitDurations) {
            float total = 0;
            for (Pair<Application, Long> pair : slotDurations) {
                total += pair.second;
            }
            // x is the slot start in hours since the epoch, about 480,000 today and below 2^24, so
            // a float holds it exactly.
            entries.add( new BarEntry( (float) (intervals[iter]/(1000d*60*60)), total));
            iter++;
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColors(0xffe57373);
        BarData data = new BarData(dataSet);
        // Transparent text hides the per-bar value labels.
        data.setValueTextColor( Color.TRANSPARENT );
        barChart.setData(data);
        barChart.setDescription( null );

        // HOUR matches the x values being counted in hours.
        barChart.getXAxis().setValueFormatter(new IntervalFormatter(Interval.HOUR));
        // Bar heights are millisecond totals, so both y axes use formatTime.
        barChart.getAxisLeft().setValueFormatter(new DurationFormatter());
        barChart.getAxisRight().setValueFormatter(new DurationFormatter());
        barChart.getLegend().setForm(Legend.LegendForm.NONE);
    }

    private static class DurationFormatter extends ValueFormatter {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            return formatTime((long) value);
        }
    }

    /**
     * Turns an axis value counted in hours or days back into milliseconds since the epoch and
     * formats it in the device's time zone: HOUR gives e.g. "14h", DAY gives "dd/MM" with no
     * suffix.
     */
    private static class IntervalFormatter extends ValueFormatter {
        private final long multiplier;
        private final DateFormat dateFormat;
        private final String endString;

        public IntervalFormatter(Interval interval) {
            DateFormat dateFormat = null;
            String endString = "";
            long multiplier = 1;
            switch (interval) {
                case HOUR:
                    // 3,600,000 and, for DAY, 86,400,000 both fit in an int.
                    multiplier = 1000*60*60;
                    dateFormat = new SimpleDateFormat("HH", Locale.FRENCH);
                    endString = "h";
                    break;
                case DAY:
                    multiplier = 1000*60*60*24;
                    dateFormat = new SimpleDateFormat("dd/MM", Locale.FRENCH);
                    break;
            }
            this.multiplier = multiplier;
            this.dateFormat = dateFormat;
            this.endString = endString;
        }

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // Axis ticks between whole hours land inside an hour, and the "HH" pattern prints only
            // that hour.
            return dateFormat.format(new Date((long) ((double) value*multiplier))) + endString;
        }
    }

}
