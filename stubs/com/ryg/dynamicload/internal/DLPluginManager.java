package com.ryg.dynamicload.internal;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for dynamic-load-apk's plugin manager: opens a plugin APK's resources (the band skin);
 * it loads no plugin code.
 */
public class DLPluginManager {
    private static DLPluginManager instance;
    private final Context context;
    private final Map<String, DLPluginPackage> packages = new HashMap<String, DLPluginPackage>();

    private DLPluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager(context);
        }
        return instance;
    }

    public DLPluginPackage loadApk(String dexPath) {
        DLPluginPackage plugin = packages.get(dexPath);
        if (plugin == null) {
            try {
                AssetManager assets = AssetManager.class.newInstance();
                AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, dexPath);
                Resources host = context.getResources();
                plugin = new DLPluginPackage(new Resources(assets, host.getDisplayMetrics(), host.getConfiguration()));
            } catch (Exception e) {
                throw new IllegalStateException("can't open " + dexPath, e);
            }
            packages.put(dexPath, plugin);
        }
        return plugin;
    }
}
