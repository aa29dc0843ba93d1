package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart component.
 */
public abstract class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
