/*
 * Checks the demo bar chart that TestActivity shows: four entries, where entry 1 is stacked from
 * segments 2, 3 and 2 and entry 3 sits at x = 3.
 */
package com.galnolio.antoine.phonehistory.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galnolio.antoine.phonehistory.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void showsItsFourStackedBars() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        List<BarEntry> entries = ((BarChart) activity.findViewById(R.id.bar_chart)).getData().getDataSet().getEntries();
        assertEquals(4, entries.size());
        assertArrayEquals(new float[]{2, 3, 2}, entries.get(1).getYVals(), 0);
        // A stacked entry's y is the sum of its segments: 2 + 3 + 2 = 7.
        assertEquals(7, entries.get(1).getY(), 0);
        assertEquals(3, entries.get(3).getX(), 0);
    }
}
