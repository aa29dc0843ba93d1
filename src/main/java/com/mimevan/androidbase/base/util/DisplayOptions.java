/*
 * Static helpers for the screens: length and email checks that treat null as invalid, a
 * connectivity check, Universal Image Loader options, and the line number reported by
 * TelephonyManager.
 */
package com.mimevan.androidbase.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.regex.Pattern;

/**
 * Input checks, the network check and the image options of the screens.
 */
public class DisplayOptions {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isLengthBetween(String s, int min, int max) {
        // Both bounds are inclusive: with 6 and 16, six characters pass and seventeen fail.
        return s != null && s.length() >= min && s.length() <= max;
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when there is no ConnectivityManager or no active network.
        return info != null && info.isConnected();
    }

    /**
     * Universal Image Loader options: the image shown while loading and on failure (-1 for none),
     * and whether to cache in memory and on disk.
     */
    public static DisplayImageOptions getOptions(int defaultImage, boolean cacheInMemory, boolean cacheOnDisk) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory).cacheOnDisk(cacheOnDisk);
        // -1 means no placeholder; otherwise the one drawable serves for loading, an empty URI and
        // failure.
        if (defaultImage != -1) {
            builder.showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage);
        }
        return builder.build();
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }
}
