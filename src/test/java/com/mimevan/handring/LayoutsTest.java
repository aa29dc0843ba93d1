/*
 * Inflates every layout whose resource name starts with ac_, item_, view_, fm_ or activity_ into a
 * plain Robolectric Activity with no parent. The test fails naming the layout if inflate returns
 * null, and a resource or view class that cannot be loaded throws during inflate.
 */
package com.mimevan.handring;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;

/**
 * Every layout inflates with the resources and view classes it names.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Layout ids are found by reflection over R.layout's fields, so new layouts with these
        // prefixes are checked without being listed.
        for (Field layout : R.layout.class.getFields()) {
            if (layout.getName().startsWith("ac_") || layout.getName().startsWith("item_") || layout.getName().startsWith("view_")
                    || layout.getName().startsWith("fm_") || layout.getName().startsWith("activity_")) {
                View view = LayoutInflater.from(activity).inflate(layout.getInt(null), null);
                assertNotNull(layout.getName(), view);
            }
        }
    }
}
