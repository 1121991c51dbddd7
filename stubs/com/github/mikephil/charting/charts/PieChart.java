/*
 * Stand-in for the charting library (com.github.mikephil.charting), which the package registries
 * here do not serve: only what the app calls, drawn plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * One slice per entry, clockwise from the top, sized by its value, with its icon or label on it.
 * A tap on a slice selects its entry; a tap off the slices selects nothing.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues = false;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
        invalidate();
    }

    private float getTotal() {
        float total = 0;
        for (PieEntry entry : data.getDataSet().getEntries()) {
            total += entry.getY();
        }
        return total;
    }

    private RectF getCircle() {
        RectF content = getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2;
        return new RectF(content.centerX() - radius, content.centerY() - radius,
                content.centerX() + radius, content.centerY() + radius);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet dataSet = data.getDataSet();
        List<PieEntry> entries = dataSet.getEntries();
        RectF circle = getCircle();
        float radius = circle.width() / 2;
        float total = getTotal();
        float angle = -90;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = total > 0 ? 360f * entry.getY() / total : 0;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dataSet.getColor(i));
            // This stub always fills each slice as a full wedge out to the centre, unlike the
            // library's PieChart, which by default leaves a hole in the middle.
            canvas.drawArc(circle, angle, sweep, true, paint);
            if (dataSet.getSliceSpace() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dataSet.getSliceSpace() * density);
                paint.setColor(Color.WHITE);
                canvas.drawArc(circle, angle, sweep, true, paint);
                paint.setStyle(Paint.Style.FILL);
            }

            double middle = Math.toRadians(angle + sweep / 2);
            float x = circle.centerX() + (float) Math.cos(middle) * radius * 0.7f;
            float y = circle.centerY() + (float) Math.sin(middle) * radius * 0.7f;
            Drawable icon = entry.getIcon();
            if (icon != null) {
                int half = icon.getIntrinsicWidth() / 2;
                icon.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
                icon.draw(canvas);
            } else if (entry.getLabel() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(entry.getLabel(), x - paint.measureText(entry.getLabel()) / 2, y, paint);
            }
            if (dataSet.isDrawValuesEnabled()) {
                String value = usePercentValues ? Math.round(100 * entry.getY() / total) + " %" : String.valueOf(entry.getY());
                paint.setColor(data.getValueTextColor());
                canvas.drawText(value, x - paint.measureText(value) / 2, y + paint.getTextSize(), paint);
            }
            angle += sweep;
        }
    }

    @Override
    protected String[] getLegendLabels() {
        List<PieEntry> entries = data.getDataSet().getEntries();
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = entries.get(i).getLabel() == null ? "" : entries.get(i).getLabel();
        }
        return labels;
    }

    /**
     * Only a tap is handled here and a drag does nothing, whereas the library's PieChart by
     * default turns the pie as it is dragged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || listener == null || data == null) {
            return super.onTouchEvent(event);
        }
        PieEntry entry = getEntryAt(event.getX(), event.getY());
        if (entry == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(entry, new Highlight(data.getDataSet().getEntries().indexOf(entry), entry.getY()));
        }
        return true;
    }

    /**
     * The entry whose slice holds the point, or null off the slices.
     */
    private PieEntry getEntryAt(float x, float y) {
        RectF circle = getCircle();
        float dx = x - circle.centerX();
        float dy = y - circle.centerY();
        float total = getTotal();
        if (total <= 0 || Math.hypot(dx, dy) > circle.width() / 2) {
            return null;
        }
        // Degrees clockwise from the top, where the first slice starts.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        float start = 0;
        for (PieEntry entry : data.getDataSet().getEntries()) {
            float sweep = 360f * entry.getY() / total;
            if (angle >= start && angle < start + sweep) {
                return entry;
            }
            start += sweep;
        }
        return null;
    }
}
