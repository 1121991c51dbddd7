/*
 * Stand-in for the charting library (com.github.mikephil.charting), which the package registries
 * here do not serve: only what the app calls, drawn plainly.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase {
    private ValueFormatter valueFormatter = new ValueFormatter();

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public String getFormattedLabel(float value) {
        return valueFormatter.getAxisLabel(value, this);
    }
}
