/*
 * Adjusts window flags and the status bar colour of one activity, guarded by API level. The tint
 * resource takes effect only after setStatusBarTintEnabled(true).
 */
package com.mimevan.androidbase.base.manager;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Tints the status and navigation bars of an activity's window.
 */
public class StatusBarHelper {
    private final Activity activity;
    /**
     * Remembered so that setStatusBarTintResource skips colouring when tinting was never enabled.
     */
    private boolean statusBarTintEnabled;

    public StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        // Lets the window paint the bar background itself, which setStatusBarColor needs on API 21
        // and up.
        if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            if (enabled) {
                // Only clears translucency; passing false leaves the flags as they are.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    public void setStatusBarTintResource(int colorRes) {
        // Does nothing below API 21 or when tinting is off.
        if (statusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }
}
