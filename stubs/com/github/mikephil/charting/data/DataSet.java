/*
 * Stand-in for the charting library (com.github.mikephil.charting), which the package registries
 * here do not serve: only what the app calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a chart with the colours they are drawn in, used in turn.
 */
public class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(0xff8ceaff);
    }

    public List<T> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int... colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
