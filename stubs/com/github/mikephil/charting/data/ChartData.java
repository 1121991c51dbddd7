/*
 * Stand-in for the charting library (com.github.mikephil.charting), which the package registries
 * here do not serve: only what the app calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

/**
 * What a chart draws: one data set, and the colour of the values written on it.
 */
public class ChartData<T extends DataSet<?>> {
    private final T dataSet;
    private int valueTextColor = Color.BLACK;

    public ChartData(T dataSet) {
        this.dataSet = dataSet;
    }

    public T getDataSet() {
        return dataSet;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
