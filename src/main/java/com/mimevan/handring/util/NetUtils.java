/*
 * Classifies the active connection into a NetState and maps that to a small integer code;
 * getNetworkType rests entirely on getNetState.
 */
package com.mimevan.handring.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The phone's network: whether there is one, and of what kind.
 */
public class NetUtils {
    public enum NetState {
        NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI, NET_UNKNOWN
    }

    public static NetState getNetState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as no
        // network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetState.NET_WIFI;
        }
        // A connection that is neither Wi-Fi nor mobile, such as Ethernet or Bluetooth, is
        // NET_UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetState.NET_UNKNOWN;
        }
        // Only the listed legacy subtypes are 2G and only LTE is 4G; every other mobile subtype,
        // including unknown ones, falls through to 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetState.NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetState.NET_4G;
            default:
                return NetState.NET_3G;
        }
    }

    /**
     * 0 none or unknown, 1 2G, 2 3G, 3 4G, 4 Wi-Fi.
     */
    public static int getNetworkType(Context context) {
        switch (getNetState(context)) {
            case NET_2G:
                return 1;
            case NET_3G:
                return 2;
            case NET_4G:
                return 3;
            case NET_WIFI:
                return 4;
            // NET_NO and NET_UNKNOWN both land here as 0, so callers cannot tell them apart.
            default:
                return 0;
        }
    }
}
