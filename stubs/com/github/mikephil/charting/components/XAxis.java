package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's x axis; the plain chart draws its labels below the bars.
 */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    /**
     * Ignored; MPAndroidChart places labels by it.
     */
    public void setPosition(XAxisPosition position) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
