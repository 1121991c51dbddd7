/*
 * Stand-in for the charting library (com.github.mikephil.charting), which the package registries
 * here do not serve: only what the app calls, drawn plainly.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
    public enum LegendForm { NONE, SQUARE }

    private int textColor = Color.BLACK;
    private LegendForm form = LegendForm.SQUARE;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
