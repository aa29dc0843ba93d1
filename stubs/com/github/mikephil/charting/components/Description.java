package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart description (not drawn).
 */
public class Description extends ComponentBase {
}
