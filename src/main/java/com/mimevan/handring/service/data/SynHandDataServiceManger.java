/*
 * Starts and stops SynHandDataService from anywhere in the app through the application instance.
 * Both entry points first ask ActivityManager whether the service is running: start acts only when
 * it is not running, and stop acts only when it is. Before sending its intent, each one
 * disconnects every BLE device and destroys the BleManager. The intent action tells the service
 * which to do, and on start the band's MAC goes in the "mac" extra.
 */
package com.mimevan.handring.service.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.clj.fastble.BleManager;
import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.base.util.LogUtils;

public class SynHandDataServiceManger {
    public static void stopServices(){
        if (isMyServiceRunning(SynHandDataService.class)) {
            // BLE is torn down before the intent is sent, so no connection from this side outlives
            // the stop request.
            BleManager.getInstance().disconnectAllDevice();
            BleManager.getInstance().destroy();
            Intent intent = new Intent(App.getInstance(), SynHandDataService.class);
            intent.setAction("com.mimevan.handring.action.stopforeground");
            // The stop request is also sent through startService, so the service receives the stop
            // action as a start command and handles it there.
            App.getInstance().startService(intent);
        }
    }
    public static void startServices(String mac) {
        // An already running service is only logged, not stopped, and no start intent is sent.
        if (isMyServiceRunning(SynHandDataService.class)) {
            LogUtils.logInfo("SynHandDataService 存在，先清掉");
        } else {
            BleManager.getInstance().disconnectAllDevice();
            BleManager.getInstance().destroy();
            Intent intent = new Intent(App.getInstance(), SynHandDataService.class);
            intent.setAction("com.mimevan.handring.action.startforeground");
            intent.putExtra("mac",mac);
            App.getInstance().startService(intent);
        }
    }

    /**
     * 判断服务是否运行
     * @param serviceClass
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the fully qualified class name against every running service the platform
        // reports, and returns false when none matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
