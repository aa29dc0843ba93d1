package com.ryg.dynamicload.internal;

import android.content.res.Resources;

/**
 * Stand-in for dynamic-load-apk's DLPluginPackage: a loaded plugin APK's resources.
 */
public class DLPluginPackage {
    public final Resources resources;

    DLPluginPackage(Resources resources) {
        this.resources = resources;
    }
}
