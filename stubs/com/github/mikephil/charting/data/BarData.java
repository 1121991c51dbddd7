/*
 * Stand-in for the charting library (com.github.mikephil.charting), which the package registries
 * here do not serve: only what the app calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet dataSet) {
        super(dataSet);
    }
}
