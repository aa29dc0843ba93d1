package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Baidu's location client (a location service): once started, it hands its listener
 * the device's last known fix (GPS, else network; 0, 0 with none) on the main thread.
 */
public class LocationClient {
    private final Context context;
    private BDLocationListener listener;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The options are ignored here. Baidu's client applies them, and a scan span of 1000 ms or
     * more makes it send repeated fixes rather than one.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    Location fix = null;
                    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    try {
                        fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (fix == null) {
                            fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    } catch (SecurityException e) {
                        fix = null;
                    }
                    listener.onReceiveLocation(fix == null ? new BDLocation(0, 0) : new BDLocation(fix.getLatitude(), fix.getLongitude()));
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
