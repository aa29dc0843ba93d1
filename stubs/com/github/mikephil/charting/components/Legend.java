package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's legend (not drawn).
 */
public class Legend extends ComponentBase {
}
