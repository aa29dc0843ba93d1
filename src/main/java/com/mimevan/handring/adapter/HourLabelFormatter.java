/*
 * Labels a chart's X axis with times of day, writing an hour label only at 4, 8, 12, 16 and 20 and
 * an empty string at any other value.
 */
package com.mimevan.handring.adapter;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class HourLabelFormatter implements IAxisValueFormatter {

    private BarLineChartBase<?> chart;

    public HourLabelFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String label = "";
        // Exact float comparison: 8.0 gives "8:00", while 7.9, 0 and 24 give "" so those ticks
        // stay unlabeled.
        if (value == 4) {
            label = "4:00";
        } else if (value == 8) {
            label = "8:00";
        } else if (value == 12) {
            label = "12:00";
        } else if (value == 16) {
            label = "16:00";
        } else if (value == 20) {
            label = "20:00";
        }
        return label;
    }
}
