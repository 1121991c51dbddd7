/*
 * Stand-in for the charting library (com.github.mikephil.charting), which the package registries
 * here do not serve: only what the app calls, drawn plainly.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

/**
 * Writes an axis value as a label; by default the number with at most one decimal.
 */
public class ValueFormatter {
    public String getAxisLabel(float value, AxisBase axis) {
        return new DecimalFormat("#.#").format(value);
    }
}
