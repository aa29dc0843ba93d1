/*
 * Collects static helpers that the web page uses for app control and device data: closing, hiding
 * or relaunching the app, opening URLs, toasts, reloading the web view and a reflective shutdown.
 * Device queries return JSON or plain strings built from Build, Settings, WifiManager,
 * ActivityManager, /proc/meminfo, the mount command and the network interfaces. getNetwork also
 * pushes its result to the page as a NETWORK_CHANGE event. Every member is static, and none of
 * them shares state beyond the TAG constant.
 */
package com.mimevan.handring.service.sys;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.handring.activity.WebMainActivity;
import com.mimevan.handring.util.NetUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ts - sdk
 * 系统相关功能定义到此文件
 * <p>
 * 1、退出程序
 */
public class SystemService {

    private static final String TAG = "SystemService";

    /**
     * 关闭程序
     */
    public static void quit(Activity context) {
        context.finish();
    }

    /**
     * 隐藏程序
     */
    public static void hideQuit(Activity context) {
        // The true argument moves the whole task to the back even when this activity is not its
        // root, and the app keeps running.
        context.moveTaskToBack(true);
    }

    /**
     * 重新打开启动界面
     */
    public static void clearCache(Context context) {
        // The restart goes through the package's launch activity, and CLEAR_TOP drops any
        // activities above an existing instance of it.
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mStartActivity);

    }

    /**
     * 获取手机号码
     */
    public static String getPhoneNum(Context context) {
        String phoneNum = "";
        try {
            // Any exception from the lookup is swallowed, and the empty string is returned.
            phoneNum = DisplayOptions.getPhoneNumber(context);
        } catch (Exception e) {
        }
        return phoneNum;
    }

    /**
     * 获取设备信息
     */
    public static String getMobile(Context context) {
        String tag = "";
        String type = Build.MODEL;
        // Build.VERSION.SDK is the API level as a string, and deviceId is the Settings.Secure
        // ANDROID_ID value.
        String os = Build.VERSION.SDK;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("OS", os);
            json.put("deviceId", deviceId);
            tag = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * 获取网络类型
     */
    public static String getNetwork(Context context) {

        String typeString = "";
        boolean available = false;
        // Codes 1 to 4 from NetUtils map to 2G, 3G, 4G and WIFI. Any other code leaves available
        // false and type empty, which gives {"available":false,"type":""}.
        switch (NetUtils.getNetworkType(context)) {
            case 1:
                typeString = "2G";
                available = true;
                break;
            case 2:
                typeString = "3G";
                available = true;
                break;
            case 3:
                typeString = "4G";
                available = true;
                break;
            case 4:
                typeString = "WIFI";
                available = true;
                break;
            default:
                break;
        }

        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("available", available);
            json.put("type", typeString);
            result = json.toString();

            // The same data object is wrapped as a NETWORK_CHANGE event and pushed to the page, so
            // each call both returns and broadcasts the state; the return value holds only the
            // inner data.
            JSONObject eventJson = new JSONObject();
            eventJson.put("event", "NETWORK_CHANGE");
            eventJson.put("data", json);

            String jsCallStr = String.format("javascript: onTsEvent(%s)", JSONObject.quote(eventJson.toString()));
            WebMainActivity.jsInterface.runScript(jsCallStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 跳转浏览器
     */
    public static boolean goUrl(String url, Activity context) {
        // Returns true once startActivity returns, and the system picks the app that handles the
        // URI.
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
        return true;
    }

    /**
     * 显示短消息
     */
    public static void toast(String s, Activity context) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取系统信息
     */
    public static String getSystemInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            // The keys are ip, availRam (with an MB suffix), totalRam (whole GB rounded up), mac
            // and u-path (newline-separated mount points).
            json.put("ip", getWifiIpAddress(context));
            json.put("availRam", getAvailMemory(context) + "MB");
            json.put("totalRam", getTotalRam(context));
            json.put("mac", getMacAddress());
            json.put("u-path", getExternalStorageDirectory());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("system", json.toString());
        return json.toString();
    }

    public static String getExternalStorageDirectory() {
        String res = new String();
        try {
            Runtime runtime = Runtime.getRuntime();
            // Reads the output of the mount command line by line, and takes the second
            // space-separated field of each kept line as its mount point.
            Process proc = runtime.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                // Lines containing secure or asec are skipped before the type checks, so a fat or
                // fuse mount whose line mentions either word is left out.
                if (line.contains("secure"))
                    continue;
                if (line.contains("asec"))
                    continue;

                // For a line like "/dev/fuse /storage/emulated fuse rw 0 0", the second field
                // "/storage/emulated" is appended followed by a newline. With no matching line the
                // result is the empty string.
                if (line.contains("fat")) {
                    String[] pars = line.split(" ");
                    if (pars != null && pars.length > 1)
                        res = res.concat(pars[1] + "\n");
                } else if (line.contains("fuse")) {
                    String[] pars = line.split(" ");
                    if (pars != null && pars.length > 1)
                        res = res.concat(pars[1] + "\n");
                }
            }
            br.close();
            proc.destroy();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress() {
        // This preset is returned unchanged when no interface is named wlan0 or when the lookup
        // throws; a wlan0 without a hardware address gives the empty string instead.
        String macSerial = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, and the trailing
                    // colon is removed below, so bytes 0x0A and 0x1B give "0A:1B".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                macSerial = res1.toString();
                return macSerial;
            }
        } catch (Exception ex) {
        }
        return macSerial;
    }

    private static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        return ip;
    }

    private static long getAvailMemory(Context context) {// 获取android当前可用内存大小

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        System.out.println("可用内存---->>>" + mi.availMem / 0x100000L);
        // Dividing by 0x100000 (1,048,576) turns bytes into whole megabytes with truncation, so
        // 3,221,225,472 bytes gives 3072.
        return mi.availMem / 0x100000L;
    }

    /**
     * 获取总运行内存
     */
    public static String getTotalRam(Context context) {
        String path = "/proc/meminfo";//系统内存信息文件
        String firstLine = null;
        int totalRam = 0;//系统内存大小
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            // The first line of /proc/meminfo is the MemTotal entry in kB, and after splitting on
            // whitespace, field 1 is the number.
            firstLine = br.readLine().split("\\s+")[1];
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (firstLine != null) {
            // kB divided by 1024*1024 gives GB, rounded up: 3,879,012 kB is about 3.70 and is
            // reported as 4GB. A failed read leaves 0 and returns "0GB".
            totalRam = (int) Math.ceil(Float.valueOf(firstLine) / (1024 * 1024));
        }
        return totalRam + "GB";
    }

    public static void restartApp() {
        Log.i(TAG, "restartApp: 重启APP");
        // All restart logic sits in WebMainActivity.restartActivity; this method only logs and
        // delegates.
        WebMainActivity.restartActivity();
    }

    /**
     * 刷新webView
     */
    public static void reloadIndex(WebView webView) {
        webView.reload();
    }

    /**
     * 关机
     */
    public static void shutDown() {
        try {
            // Uses hidden framework classes through reflection: ServiceManager.getService("power")
            // returns the power service binder, and IPowerManager.Stub.asInterface wraps that
            // binder as a callable interface.
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method asInterface = serviceManager.getMethod("getService", String.class);
            Object power = asInterface.invoke(null, "power");
            Class<?> powers = Class.forName("android.os.IPowerManager$Stub");
            asInterface = powers.getMethod("asInterface", IBinder.class);
            Object powerm = asInterface.invoke(null, power);

            // shutdown is looked up on the runtime proxy class with two boolean parameters. If the
            // class or method is absent or the call is refused, the exception is logged and the
            // method returns normally.
            Method method = powerm.getClass().getMethod("shutdown",
                    new Class[]{boolean.class, boolean.class});

            method.invoke(powerm, false, true);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }


    }
}
