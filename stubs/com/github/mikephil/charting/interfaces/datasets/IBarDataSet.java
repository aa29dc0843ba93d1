package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's bar data set interface.
 */
public interface IBarDataSet {
    List<? extends Entry> getValues();

    int getColor();

    int getHighLightColor();

    boolean addEntry(Entry e);
}
