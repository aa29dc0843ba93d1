package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's bar data: the data sets of a bar chart.
 */
public class BarData {
    private final List<IBarDataSet> dataSets;

    public BarData() {
        this(new ArrayList<IBarDataSet>());
    }

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    /** Null when there is no data set at that index. */
    public IBarDataSet getDataSetByIndex(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    public boolean removeDataSet(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return false;
        }
        dataSets.remove(index);
        return true;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public void addDataSet(IBarDataSet set) {
        dataSets.add(set);
    }

    public void addEntry(Entry e, int dataSetIndex) {
        if (dataSetIndex >= 0 && dataSetIndex < dataSets.size()) {
            dataSets.get(dataSetIndex).addEntry(e);
        }
    }

    /**
     * These three do nothing here; MPAndroidChart applies the size to every set, keeps the width
     * and recomputes minimum and maximum.
     */
    public void setValueTextSize(float size) {
    }

    public void setBarWidth(float width) {
    }

    public void notifyDataChanged() {
    }
}
