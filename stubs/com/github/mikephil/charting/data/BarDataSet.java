package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's bar data set: its entries and colours.
 */
public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;
    private int color = 0xFF8CEAFF;
    private int highLightColor = 0xFFFFBB73;

    public BarDataSet(List<BarEntry> values, String label) {
        // The label is dropped; MPAndroidChart keeps it for the legend.
        this.values = values == null ? new ArrayList<BarEntry>() : values;
    }

    @Override
    public List<BarEntry> getValues() {
        return values;
    }

    public void setValues(List<BarEntry> values) {
        this.values = values;
    }

    @Override
    public boolean addEntry(Entry e) {
        return values.add((BarEntry) e);
    }

    /**
     * Icons, drawn values and borders are ignored, unlike MPAndroidChart.
     */
    public void setDrawIcons(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setBarBorderWidth(float width) {
    }

    public void setBarBorderColor(int color) {
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    @Override
    public int getHighLightColor() {
        return highLightColor;
    }
}
