/*
 * Tracks open activities in a list kept in insertion order, and finishes them one at a time, all
 * at once, or down to a given class.
 */
package com.mimevan.androidbase.base.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The one stack of open activities, in the order they were added; BaseAc registers into it.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final List<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Duplicates are skipped, so an activity is listed once however often it registers.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity, boolean finish) {
        activities.remove(activity);
        // finish() is skipped for an activity that is already finishing.
        if (finish && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishAllActivities() {
        // Iterates a copy because removeActivity shrinks the live list.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            removeActivity(activity, true);
        }
    }

    /**
     * Finishes every activity above the newest one of the given class, which stays on top.
     */
    public void popTo(Class<?> cls) {
        // Walks from the newest down, and if no listed activity is of that class, every one is
        // finished. For example, with [A, B, C], popTo(A) finishes C, then B.
        for (int i = activities.size() - 1; i >= 0 && !cls.isInstance(activities.get(i)); i--) {
            removeActivity(activities.get(i), true);
        }
    }
}
