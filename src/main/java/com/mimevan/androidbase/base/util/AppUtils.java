/*
 * Reads the app's versionName from the package manager, giving the empty string if the lookup
 * fails or App is not created yet.
 */
package com.mimevan.androidbase.base.util;

import com.mimevan.androidbase.base.application.App;

public class AppUtils {
    public static String getVersionName() {
        try {
            App app = App.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
