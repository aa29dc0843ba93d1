package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's highlight: an x position in a data set.
 */
public class Highlight {
    private final float x;
    private final int dataSetIndex;

    /**
     * stackIndex is dropped; MPAndroidChart keeps it.
     */
    public Highlight(float x, int dataSetIndex, int stackIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
