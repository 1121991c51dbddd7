/*
 * Stand-in for the charting library (com.github.mikephil.charting), which the package registries
 * here do not serve: only what the app calls, drawn plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A view that draws its data above a one-line legend, with the description, if any, in the
 * bottom right corner.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected T data;
    protected OnChartValueSelectedListener listener;
    private final Legend legend = new Legend();
    private String description;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Where the data is drawn: the view less its padding and the legend's line.
     */
    protected RectF getContentRect() {
        return new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom() - 20 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        drawData(canvas, getContentRect());

        float size = 10 * density;
        float x = getPaddingLeft();
        float y = getHeight() - getPaddingBottom() - 5 * density;
        String[] labels = getLegendLabels();
        for (int i = 0; i < labels.length; i++) {
            if (legend.getForm() != Legend.LegendForm.NONE) {
                paint.setColor(data.getDataSet().getColor(i));
                canvas.drawRect(x, y - size, x + size, y, paint);
                x += size + 4 * density;
            }
            paint.setColor(legend.getTextColor());
            canvas.drawText(labels[i], x, y, paint);
            x += paint.measureText(labels[i]) + 10 * density;
        }
        if (description != null) {
            paint.setColor(legend.getTextColor());
            canvas.drawText(description, getWidth() - getPaddingRight() - paint.measureText(description), y, paint);
        }
    }

    protected abstract void drawData(Canvas canvas, RectF content);

    /**
     * One label a colour of the data set, in order.
     */
    protected abstract String[] getLegendLabels();
}
