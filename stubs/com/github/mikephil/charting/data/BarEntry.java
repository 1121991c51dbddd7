/*
 * Stand-in for the charting library (com.github.mikephil.charting), which the package registries
 * here do not serve: only what the app calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

/**
 * One bar at x: a single value, or stacked values drawn bottom to top (its y is then their sum).
 */
public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y, null);
        this.yVals = null;
    }

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals), null);
        this.yVals = yVals;
    }

    private static float sum(float[] values) {
        float sum = 0;
        for (float value : values) {
            sum += value;
        }
        return sum;
    }

    /**
     * The stacked values, or null for a single value.
     */
    public float[] getYVals() {
        return yVals;
    }
}
