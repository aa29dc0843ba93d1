/*
 * Obtains a single device location through the Baidu location client and posts it to the web page
 * as a LOCATION_GET event. The constructor creates the client, registers the listener and sets the
 * options. Each getLocation call starts the client, and the listener stops it again after the
 * first result, so one start produces one event.
 */
package com.mimevan.handring.service.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mimevan.handring.activity.WebMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService {

    private LocationClient mLocationClient = null;
    private BDLocationListener listener;

    private Context context;

    public LocationService(Context context) {
        this.context = context;
        this.listener = new MyLocationListener();
        initLocation();
    }

    /**
     * This is public so the client can be rebuilt; it replaces mLocationClient with a new instance
     * registered to the same listener.
     */
    public void initLocation() {
        this.mLocationClient = new LocationClient(context);
        this.mLocationClient.registerLocationListener(listener);
        this.initParams();
    }

    private void initParams() {
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationOption.setCoorType("bd09ll");
        // A 1000 ms scan span would repeat fixes every second, but onReceiveLocation stops the
        // client after the first one.
        locationOption.setScanSpan(1000);
        locationOption.setIsNeedAddress(true);
        locationOption.setOpenGps(true);
        locationOption.setLocationNotify(true);
        locationOption.setIsNeedLocationDescribe(true);
        locationOption.setIsNeedLocationPoiList(true);
        locationOption.setIgnoreKillProcess(false);
        locationOption.SetIgnoreCacheException(false);
        locationOption.setEnableSimulateGps(false);
        this.mLocationClient.setLocOption(locationOption);

    }

    public void getLocation() {
        this.mLocationClient.start();
    }

    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            try {

                JSONObject paramsJson = new JSONObject();
                // Only longitude and latitude are sent, in the coordinate type set in initParams;
                // the address and POI data requested in the options are not put in the event.
                paramsJson.put("lng", location.getLongitude());
                paramsJson.put("lat", location.getLatitude());
                JSONObject eventJson = new JSONObject();
                eventJson.put("event", "LOCATION_GET");
                eventJson.put("data", paramsJson);

                String jsCallStr = String.format("javascript: onTsEvent(%s)", JSONObject.quote(eventJson.toString()));
                WebMainActivity.jsInterface.runScript(jsCallStr);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after the catch, so the client is stopped even when building the event
            // fails; a later getLocation starts it again.
            mLocationClient.stop();
        }
    }
}
