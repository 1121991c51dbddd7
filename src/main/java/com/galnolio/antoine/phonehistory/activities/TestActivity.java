package com.galnolio.antoine.phonehistory.activities;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.galnolio.antoine.phonehistory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a fixed stacked bar chart from hard-coded values. It reads no app data.
 */
public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        BarChart barChart = findViewById(R.id.bar_chart);

        // on below line we are creating a new bar array list.
        // and adding new bar entries in it.
        List<BarEntry> barEntriesArrayList = new ArrayList<>();

        // on below line we are adding data to our bar array list.
        barEntriesArrayList.add(new BarEntry(0, new float[]{1, 2, 3}));
        // A float array makes a stacked bar at x = 1. The three values are segments drawn bottom
        // to top, so this bar totals 7.
        barEntriesArrayList.add(new BarEntry(1, new float[]{2, 3, 2}));
        barEntriesArrayList.add(new BarEntry(2, new float[]{5, 1, 1}));
        // A zero segment still takes a stack slot, so the array keeps three values to line up with
        // the three stack labels.
        barEntriesArrayList.add(new BarEntry(3, new float[]{6, 0, 2}));

        // on below line we are creating a new bar data set.
        BarDataSet barDataSet = new BarDataSet(barEntriesArrayList, "label");

        // on below line we are adding stack lables.
        barDataSet.setStackLabels(new String[]{"s1", "stack 2", "333"});

        // on below line we are setting colors.
        barDataSet.setColors(
                Color.rgb(255, 126, 126),
                Color.rgb(126, 255, 126),
                Color.rgb(126, 126, 255),

                Color.rgb(255, 255, 126),
                Color.rgb(126, 255, 255),
                Color.rgb(255, 126, 255)
        );

        // on below line we are creating a new bar data and
        // passing our bar data set.
        BarData barData = new BarData(barDataSet);

        // at last we are setting this bar data to bar chart.
        barChart.setData(barData);
    }

}
