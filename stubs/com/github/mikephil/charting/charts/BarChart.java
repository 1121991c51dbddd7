/*
 * Stand-in for the charting library (com.github.mikephil.charting), which the package registries
 * here do not serve: only what the app calls, drawn plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * One bar per entry at its x, stacked values as segments in the set's colours, with labels from
 * each axis's formatter: x below the bars, y (zero, half and the top) on the left and the right.
 */
public class BarChart extends Chart<BarData> {
    /**
     * All three axes are plain AxisBase in this stub, whereas the library's BarChart returns an
     * XAxis from getXAxis and YAxis objects from getAxisLeft and getAxisRight.
     */
    private final AxisBase xAxis = new AxisBase();
    private final AxisBase axisLeft = new AxisBase();
    private final AxisBase axisRight = new AxisBase();

    /**
     * Only the XML constructor exists here; the library's BarChart also has constructors taking
     * just a Context, and one with a style attribute.
     */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AxisBase getXAxis() {
        return xAxis;
    }

    public AxisBase getAxisLeft() {
        return axisLeft;
    }

    public AxisBase getAxisRight() {
        return axisRight;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        BarDataSet dataSet = data.getDataSet();
        List<BarEntry> entries = dataSet.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        for (BarEntry entry : entries) {
            minX = Math.min(minX, entry.getX());
            maxX = Math.max(maxX, entry.getX());
            maxY = Math.max(maxY, entry.getY());
        }
        if (maxY <= 0) {
            maxY = 1;
        }
        float textSize = paint.getTextSize();
        float margin = 48 * density;
        RectF plot = new RectF(content.left + margin, content.top + textSize, content.right - margin,
                content.bottom - 2 * textSize);
        float slot = plot.width() / (maxX - minX + 1);

        paint.setColor(Color.GRAY);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        for (float y : new float[]{0, maxY / 2, maxY}) {
            float top = plot.bottom - plot.height() * y / maxY;
            String left = axisLeft.getFormattedLabel(y);
            canvas.drawText(left, plot.left - paint.measureText(left) - 4 * density, top, paint);
            canvas.drawText(axisRight.getFormattedLabel(y), plot.right + 4 * density, top, paint);
        }

        // Every step-th x label, so that they do not overlap.
        int step = Math.max(1, (int) Math.ceil(3 * textSize / slot));
        for (int i = 0; i < entries.size(); i++) {
            BarEntry entry = entries.get(i);
            float center = plot.left + slot * (entry.getX() - minX + 0.5f);
            float[] values = entry.getYVals() != null ? entry.getYVals() : new float[]{entry.getY()};
            float bottom = plot.bottom;
            for (int j = 0; j < values.length; j++) {
                float top = bottom - plot.height() * values[j] / maxY;
                paint.setColor(dataSet.getColor(entry.getYVals() != null ? j : i));
                canvas.drawRect(center - slot * 0.4f, top, center + slot * 0.4f, bottom, paint);
                bottom = top;
            }
            if (dataSet.isDrawValuesEnabled()) {
                String value = axisLeft.getFormattedLabel(entry.getY());
                paint.setColor(data.getValueTextColor());
                canvas.drawText(value, center - paint.measureText(value) / 2, bottom - 2 * density, paint);
            }
            if (i % step == 0) {
                String label = xAxis.getFormattedLabel(entry.getX());
                paint.setColor(Color.DKGRAY);
                canvas.drawText(label, center - paint.measureText(label) / 2, plot.bottom + 1.5f * textSize, paint);
            }
        }
    }

    @Override
    protected String[] getLegendLabels() {
        String[] stackLabels = data.getDataSet().getStackLabels();
        return stackLabels.length > 0 ? stackLabels : new String[]{data.getDataSet().getLabel()};
    }
}
