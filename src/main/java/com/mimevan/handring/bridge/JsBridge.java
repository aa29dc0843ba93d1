/*
 * Exposes native actions to a page's JavaScript and routes each call to a dialog, share, location
 * or system service. JavascriptInterface methods are invoked on a WebView background thread, so
 * the ones that touch UI or services post their work through onUi to the activity's main thread.
 * The ones that return strings call SystemService directly and answer synchronously. Answers that
 * come later travel back as JSON through sendResult and runScript, which load a javascript: URL
 * into the same web view.
 */
package com.mimevan.handring.bridge;

import android.webkit.JavascriptInterface;

import com.mimevan.handring.activity.WebMainActivity;
import com.mimevan.handring.service.dialog.DialogService;
import com.mimevan.handring.service.location.LocationService;
import com.mimevan.handring.service.share.ShareService;
import com.mimevan.handring.service.sys.SystemService;
import com.mimevan.handring.view.MyJSWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's "tianshan" interface: each method hands the call to its service on the main thread;
 * the services answer the page through onTsEvent.
 */
public class JsBridge {
    private final WebMainActivity activity;
    private final MyJSWebView webView;
    /**
     * Built once per bridge from the same activity, so every page call reaches the same service
     * instances and any state they keep.
     */
    private final DialogService dialogService;
    private final ShareService shareService;
    private final LocationService locationService;

    public JsBridge(WebMainActivity activity, MyJSWebView webView) {
        this.activity = activity;
        this.webView = webView;
        dialogService = new DialogService(activity);
        shareService = new ShareService(activity);
        locationService = new LocationService(activity);
    }

    /**
     * Runs a "javascript:" script in the page.
     */
    public void runScript(final String script) {
        // loadUrl has to run on the UI thread, so scripts can be sent from any thread, including
        // service callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    /**
     * Tells the page the outcome of something it asked for: onTsEvent({event: type, data: {code, msg}}).
     */
    public void sendResult(String type, int code, String msg) {
        try {
            JSONObject data = new JSONObject();
            data.put("code", code);
            data.put("msg", msg);
            JSONObject event = new JSONObject();
            event.put("event", type);
            event.put("data", data);
            // E.g. sendResult("login", 0, "ok") builds
            // {"event":"login","data":{"code":0,"msg":"ok"}}; JSONObject.quote wraps that text as
            // a JS string literal, so onTsEvent receives a JSON string to parse, not an object.
            runScript(String.format("javascript: onTsEvent(%s)", JSONObject.quote(event.toString())));
        } catch (JSONException e) {
            // A failed put is only logged, and the page then hears nothing.
            e.printStackTrace();
        }
    }

    /**
     * Posts to the activity's main thread; the calling bridge thread returns at once without
     * waiting.
     */
    private void onUi(Runnable task) {
        activity.runOnUiThread(task);
    }

    @JavascriptInterface
    public void dialog(final String title, final String msg, final String buttons, final String function) {
        onUi(new Runnable() {
            @Override
            public void run() {
                dialogService.dialog(title, msg, buttons, function);
            }
        });
    }

    @JavascriptInterface
    public void share(final String params) {
        onUi(new Runnable() {
            @Override
            public void run() {
                // Bad params JSON, or any failure inside shareShow, is caught and logged, so it
                // cannot crash the main thread.
                try {
                    shareService.shareShow(new JSONObject(params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void login(final String platform) {
        onUi(new Runnable() {
            @Override
            public void run() {
                shareService.login(shareService.getType(platform));
            }
        });
    }

    @JavascriptInterface
    public void logout(String platform) {
        // Runs on the bridge thread, not through onUi.
        shareService.logout(shareService.getType(platform));
    }

    @JavascriptInterface
    public void getLocation() {
        onUi(new Runnable() {
            @Override
            public void run() {
                locationService.getLocation();
            }
        });
    }

    @JavascriptInterface
    public void quit() {
        // Called on the bridge thread, like the other system actions not wrapped in onUi.
        SystemService.quit(activity);
    }

    @JavascriptInterface
    public void hideQuit() {
        SystemService.hideQuit(activity);
    }

    @JavascriptInterface
    public void shutDown() {
        SystemService.shutDown();
    }

    @JavascriptInterface
    public void clearCache() {
        SystemService.clearCache(activity);
    }

    @JavascriptInterface
    public String getPhoneNum() {
        // Value methods run directly, so the result reaches the page as the JS call's return
        // value.
        return SystemService.getPhoneNum(activity);
    }

    @JavascriptInterface
    public String getMobile() {
        return SystemService.getMobile(activity);
    }

    @JavascriptInterface
    public String getNetwork() {
        return SystemService.getNetwork(activity);
    }

    @JavascriptInterface
    public void goUrl(String url) {
        SystemService.goUrl(url, activity);
    }

    @JavascriptInterface
    public void toast(final String text) {
        onUi(new Runnable() {
            @Override
            public void run() {
                SystemService.toast(text, activity);
            }
        });
    }

    @JavascriptInterface
    public String getSystemInfo() {
        return SystemService.getSystemInfo(activity);
    }

    @JavascriptInterface
    public void restartApp() {
        onUi(new Runnable() {
            @Override
            public void run() {
                SystemService.restartApp();
            }
        });
    }

    @JavascriptInterface
    public void reloadIndex() {
        onUi(new Runnable() {
            @Override
            public void run() {
                SystemService.reloadIndex(webView);
            }
        });
    }
}
