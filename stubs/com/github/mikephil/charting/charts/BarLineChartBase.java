package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for MPAndroidChart's bar and line chart base (a renderer, kept plain): it holds its
 * data, draws each entry as a plain bar one x unit wide with the x axis labels beneath, and a tap
 * on a bar highlights it and tells the value-selected listener.
 */
public abstract class BarLineChartBase<T extends BarData> extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T data;
    private Highlight[] highlights = new Highlight[0];
    private OnChartValueSelectedListener listener;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    /**
     * This is ignored here, so getDescription keeps returning the chart's own Description.
     * MPAndroidChart replaces its description with the one given.
     */
    public void setDescription(Description description) {
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void highlightValues(Highlight[] highlights) {
        this.highlights = highlights == null ? new Highlight[0] : highlights;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * This and the settings after it, down to setDoubleTapToZoomEnabled, do nothing here. There is
     * no border, grid background, marker, zoom or visible-range limit, all of which MPAndroidChart
     * supports.
     */
    public void setDrawBorders(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setBorderColor(int color) {
    }

    public void setDrawMarkers(boolean enabled) {
    }

    public void setVisibleXRangeMaximum(float range) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Bars are one x unit wide, from x 0 to the largest x. */
    private float unit() {
        float maxX = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                maxX = Math.max(maxX, e.getX());
            }
        }
        return getWidth() / (maxX + 1);
    }

    private boolean highlighted(float x, int dataSet) {
        for (Highlight h : highlights) {
            if (h.getX() == x && h.getDataSetIndex() == dataSet) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            // With no data the view stays blank. MPAndroidChart draws its no-data text instead.
            return;
        }
        float unit = unit();
        float labels = paint.getTextSize() * 1.5f;
        float maxY = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (maxY > 0) {
            float height = getHeight() - labels;
            for (int i = 0; i < data.getDataSetCount(); i++) {
                IBarDataSet set = data.getDataSetByIndex(i);
                for (Entry e : set.getValues()) {
                    paint.setColor(highlighted(e.getX(), i) ? set.getHighLightColor() : set.getColor());
                    // Bars fill their whole x unit and scale from 0 to the largest y, whatever the
                    // axes are set to. MPAndroidChart's bars take BarData's bar width, 0.85 by
                    // default, and follow the axis range.
                    canvas.drawRect(e.getX() * unit, height - height * e.getY() / maxY, (e.getX() + 1) * unit, height, paint);
                }
            }
        }
        if (xAxis.getValueFormatter() != null) {
            paint.setColor(0xFF000000);
            for (int x = 0; x * unit < getWidth(); x++) {
                String label = xAxis.getValueFormatter().getFormattedValue(x, xAxis);
                if (label != null && !label.isEmpty()) {
                    canvas.drawText(label, x * unit, getHeight() - paint.getTextSize() / 3, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && data != null && listener != null) {
            float x = (float) Math.floor(event.getX() / unit());
            for (int i = 0; i < data.getDataSetCount(); i++) {
                for (Entry e : data.getDataSetByIndex(i).getValues()) {
                    if (e.getX() == x) {
                        Highlight h = new Highlight(x, i, -1);
                        highlightValues(new Highlight[]{h});
                        listener.onValueSelected(e, h);
                        return true;
                    }
                }
            }
            highlightValues(null);
            listener.onNothingSelected();
        }
        return true;
    }
}
