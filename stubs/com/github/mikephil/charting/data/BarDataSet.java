/*
 * Stand-in for the charting library (com.github.mikephil.charting), which the package registries
 * here do not serve: only what the app calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private String[] stackLabels = new String[0];

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setStackLabels(String[] stackLabels) {
        this.stackLabels = stackLabels;
    }

    public String[] getStackLabels() {
        return stackLabels;
    }
}
