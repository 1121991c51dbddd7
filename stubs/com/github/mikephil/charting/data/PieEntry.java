/*
 * Stand-in for the charting library (com.github.mikephil.charting), which the package registries
 * here do not serve: only what the app calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/**
 * One slice: its value, and the label or the icon drawn on it.
 */
public class PieEntry extends Entry {
    private String label;
    private Drawable icon;

    public PieEntry(float value, String label, Object data) {
        super(0, value, data);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
