package com.ryg.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for dynamic-load-apk's DLUtils.
 */
public class DLUtils {
    public static PackageInfo getPackageInfo(Context context, String apkFilepath) {
        return context.getPackageManager().getPackageArchiveInfo(apkFilepath, 0);
    }

    /** A drawable of a plugin's resources, by its name; null when the plugin has none. */
    public static Drawable getDrawable(Resources resources, String packageName, String name) {
        int id = resources.getIdentifier(name, "drawable", packageName);
        return id == 0 ? null : resources.getDrawable(id);
    }
}
