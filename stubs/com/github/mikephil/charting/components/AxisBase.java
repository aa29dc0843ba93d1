package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's axis: what the plain chart reads to label it.
 */
public abstract class AxisBase extends ComponentBase {
    protected boolean drawLabels = true;
    protected int textColor = Color.BLACK;
    protected IAxisValueFormatter valueFormatter;
    protected Float axisMaximum;
    protected Float axisMinimum;

    /**
     * Grid lines, axis line, granularity and label count are ignored in this stub; MPAndroidChart
     * keeps them and draws by them.
     */
    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setGranularity(float granularity) {
    }

    public void setLabelCount(int count) {
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMaxValue(float max) {
        axisMaximum = max;
    }

    public void setAxisMinValue(float min) {
        axisMinimum = min;
    }
}
