/*
 * Hosts the app's H5 pages in a WebControl-wrapped web view and bridges them to native code.
 * onCreate first lets a VIEW intent replace AppConstants.baseUrl, then picks the start URL, and
 * setupWebView configures settings, cookies, cache mode and bars, registers the JsBridge as
 * window.tianshan and loads the page. Activity results are pushed back to the page: a payment
 * result becomes an onTsEvent script run through the bridge, and a file-picker result goes to
 * whichever upload callback WebControl holds. The static instance and jsInterface let
 * restartActivity and onActivityResult reach the current activity and bridge.
 */
package com.mimevan.handring.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.manager.StatusBarHelper;
import com.mimevan.handring.bridge.JsBridge;
import com.mimevan.handring.constant.AppConstants;
import com.mimevan.handring.constant.RunConstants;
import com.mimevan.handring.util.NetUtils;
import com.mimevan.handring.util.WebViewUtils;
import com.mimevan.handring.view.EventPool;
import com.mimevan.handring.view.MyJSWebView;
import com.mimevan.handring.view.WebControl;
import com.tencent.smtt.sdk.CookieManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正常加载APP等界面
 */

public class WebMainActivity extends FragmentActivity {

    /**
     * Created in setupWebView; its wv and ws fields are the web view and its settings, and its
     * upload callbacks are completed in onActivityResult.
     */
    private WebControl webControl;
    /**
     * Start URL chosen in onCreate and loaded only after setupWebView has registered the bridge.
     */
    private String url = null;
    private boolean created = false;
    /**
     * Set on every onCreate, so restartActivity always acts on the most recently created activity.
     */
    public static WebMainActivity instance;
    /**
     * Replaced each time setupWebView runs; onActivityResult sends the payment script through it.
     */
    public static JsBridge jsInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        initStub();
        // Must run before the start URL is chosen, because a matching link rewrites
        // AppConstants.baseUrl, which is the fallback read next.
        initLinkHandling();
        // with no url (boot start, restart) the base URL, or the one an external link set, is opened
        url = getIntent().hasExtra(AppConstants.urlKey) ? getIntent().getStringExtra(AppConstants.urlKey) : AppConstants.baseUrl;
        created = true;
        // setupWebView reads both created and url, so they are set before it is called.
        setupWebView();
    }

    private void initStub() {
    }

    /**
     *   处理从外部链接启动时的操作
     */

    private void initLinkHandling() {
        parseExternalLink();
    }

    /**
     * 取出启动该Activity的Intent里的Data数据，
     * 以“#”分隔后保存后半部分。
     */
    private void parseExternalLink() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Log.i("tianshan","外部链接打开APP");//外部链接
        if (Intent.ACTION_VIEW.equals(action)) {//通过外部链接启动时，getData()能获得相应数据
            final Uri data = intent.getData();
            // only a page under the app's own base URL is taken from a link
            if (data != null && data.toString().split("#").length == 2
                    && data.toString().split("#")[1].startsWith(RunConstant.buildBaseUrl() + "/")) {
                // Along with the new base URL, a matched link turns on AppConstants.isMockEnabled.
                AppConstants.isMockEnabled = true;
                AppConstants.baseUrl = data.toString().split("#")[1];
                Log.i("tianshan",data.toString());

            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 115 carries a payment result: the intent's "result" extra is wrapped as
        // {"event":"PAY_RESULT","data":{"type":"WEIXIN","result":...}} for the page's onTsEvent,
        // so a non-null intent with extras is expected here.
        if (requestCode == 115) {
            try {
                JSONObject json_data = new JSONObject();
                json_data.put("type", "WEIXIN");
                json_data.put("result", intent.getExtras().get("result"));

                JSONObject json_event = new JSONObject();
                json_event.put("event", "PAY_RESULT");
                json_event.put("data", json_data);
                // 转义后放入单引号的JS字符串中
                String evt = "javascript: onTsEvent('"
                        + json_event.toString().replace("\\", "\\\\").replace("'", "\\'") + "')";
                // Backslashes are doubled before quotes are escaped; in the other order the
                // backslash just put before each quote would itself be doubled and the JS string
                // would end early.
                jsInterface.runScript(evt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Request 1005 answers a file chooser opened for the page; WebControl holds either a
        // single-URI callback (uploadFile) or an array one (uploadFiles). Only RESULT_OK and
        // RESULT_CANCELED are acted on.
        if (requestCode == 1005) {
            if (resultCode == RESULT_OK) {
                if (webControl.uploadFile != null) {
                    Uri result = intent == null || resultCode != RESULT_OK ? null
                            : intent.getData();
                    webControl.uploadFile.onReceiveValue(result);
                    // Each callback is cleared after it fires so a later result cannot answer the
                    // same chooser twice.
                    webControl.uploadFile = null;
                }
                if (webControl.uploadFiles != null) {
                    Uri result = intent == null || resultCode != RESULT_OK ? null
                            : intent.getData();
                    // The array callback always gets a one-element array, holding null when the
                    // result intent is missing.
                    webControl.uploadFiles.onReceiveValue(new Uri[]{result});
                    webControl.uploadFiles = null;
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling passes null to the pending callback, which the web view takes as no
                // file chosen.
                if (webControl.uploadFile != null) {
                    webControl.uploadFile.onReceiveValue(null);
                    webControl.uploadFile = null;
                }
                if (webControl.uploadFiles != null) {
                    webControl.uploadFiles.onReceiveValue(null);
                    webControl.uploadFiles = null;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     *  初始化WebSettings对象
     */
    private void setupWebView() {
        // The WebControl fills the window and becomes the content view below, so all settings are
        // applied before any page loads.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webControl = new WebControl(this, params);
        webControl.setClipToPadding(false);
        webControl.setFitsSystemWindows(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies can only be switched from Lollipop on; first-party cookies are
            // enabled on every version next.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webControl.wv, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        // 启用JavaScript
        webControl.ws.setJavaScriptEnabled(true);

        // 允许webview存储数据
        webControl.ws.setDomStorageEnabled(true);

        //禁用WebView内置的缩放控件
        webControl.ws.setBuiltInZoomControls(false);

        //开启缓存，缓存路径为应用的缓存目录
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webControl.ws.setAppCacheEnabled(true);
        webControl.ws.setAppCachePath(appCachePath);
        webControl.ws.setAllowFileAccess(true);

        // 窄屏适配
        webControl.ws.setUseWideViewPort(false);
        webControl.ws.setLoadWithOverviewMode(true);

        // 设置Webview缓存模式
        if (RunConstants.runMode == RunConstants.RunMode.APP) {
            webControl.ws.setDatabaseEnabled(true);
            // Only in APP run mode: with no network, cached pages are used even when expired so
            // the app can open offline; otherwise the default cache policy applies.
            if (NetUtils.getNetState(this) == NetUtils.NetState.NET_NO) {
                webControl.ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                webControl.ws.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }
        // 移除滚动条
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webControl.wv.setScrollBarSize(0);
        }
        //监听H5的事件，结束当前界面
        webControl.setOnGetUrlListener(new EventPool().new OperateListener() {
            @Override
            public void onOperate(EventPool.OperateEvent event) {
                // Any event from the page closes the activity; only text containing "cmd:Success"
                // returns RESULT_OK with the whole text under "res", otherwise the caller gets
                // RESULT_CANCELED.
                String params = event.getPara().toString();
                if (params.contains("cmd:Success")) {
                    Intent intent = new Intent();
                    intent.putExtra("res", params);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        setContentView(webControl);

        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        // Navigation bar tint is also turned on from KitKat; before that status bar tint stays
        // off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHelper.setStatusBarTintEnabled(true);
            statusBarHelper.setNavigationBarTintEnabled(true);

        } else {
            statusBarHelper.setStatusBarTintEnabled(false);
        }
        /**
         *  以"tianshan"为名注册JS接口，
         *  在H5中调用window.tianshan.XXX即可
         */
        if (created) {
            // Registering the bridge before loadUrl lets the page loaded here call window.tianshan
            // from the start.
            jsInterface =  new JsBridge(this,webControl.wv);
            webControl.wv.addJavascriptInterface(jsInterface, "tianshan");
            webControl.wv.loadUrl(url);
        } else {
            jsInterface = new JsBridge(this,webControl.wv);
            webControl.wv.addJavascriptInterface(jsInterface, "tianshan");
        }

    }

    public JsBridge getJsInterface() {
        return jsInterface;
    }

    public MyJSWebView getWebView() {
        return webControl.wv;
    }

    public WebControl getWebControl() {
        return webControl;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters webControl from the default EventBus and clears its web view before the
        // activity is torn down.
        EventBus.getDefault().unregister(webControl);
        if (webControl != null) {
            WebViewUtils.clear(webControl.wv);
        }
        super.onDestroy();
    }

    /**
     * Needs onCreate to have run so instance is set. The new intent has no url extra, so the fresh
     * activity opens AppConstants.baseUrl, including a base URL an earlier link set; CLEAR_TOP
     * removes activities above an existing WebMainActivity.
     */
    public static void restartActivity() {
        WebMainActivity act = instance;
        act.finish();

        Intent intent = new Intent(act, WebMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
    }
}
