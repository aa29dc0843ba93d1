/*
 * Wraps a com.tencent.smtt WebView in a RelativeLayout and handles its page events for
 * WebMainActivity. Only the constructor taking WebMainActivity builds the WebView, its settings
 * and its two clients, then lays a WelcomeView over it; the other constructors leave wv, ws and
 * context null. ViewClient handles load errors, offline requests, tel: and alipays: links,
 * certificate errors and finished pages. ChromeClient handles file pickers, JavaScript dialogs and
 * titles. Error and offline notices go through handler.
 */
package com.mimevan.handring.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mimevan.handring.activity.WebMainActivity;
import com.mimevan.handring.constant.RunConstants;
import com.mimevan.handring.util.NetUtils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 主页面 webView上传时
 */
@TargetApi(8)
public class  WebControl extends RelativeLayout {

    public MyJSWebView wv = null;
    public WebSettings ws = null;
    private WebMainActivity context;
    private WelcomeView welcomeView;

    private EventPool.OperateListener titleListener; // 获取到页面title的回调
    private EventPool.OperateListener urlListener; // 获取到页面url改变的回调

    private static final int MSG_404 = 0;
    private static final int MSG_NOT_NET = 1;
    private static final int MSG_RELOAD = 3;

    /**
     * Last URL that was retried after an error. It is never cleared, so any later failure of that
     * same URL goes straight to the failure toast.
     */
    private String reloadedUrl;

    /**
     * Pending file-picker callbacks, one per WebView API. They are stored when a picker opens, and
     * nothing in this class calls onReceiveValue on them.
     */
    public ValueCallback<Uri> uploadFile;
    public ValueCallback<Uri[]> uploadFiles;
    public static final int CODE_FILECHOOSER = 1005;

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the control, and
     * every message below runs there whichever thread the WebView callback came from.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RELOAD:
                    String url = msg.getData().getString("url");
                    wv.loadUrl(url);
                    break;
                case MSG_404:
                    Toast.makeText(context, "页面加载失败", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_NOT_NET:
                    // Passes result code 306 and the text "无网络" to the activity's
                    // getJsInterface().sendResult.
                    context.getJsInterface().sendResult("SYS_RESULT", 306, "无网络");
                    break;
                default:
                    break;
            }

        }
    };

    public void setOnGetTitleListener(EventPool.OperateListener l) {
        titleListener = l;
    }

    public void setOnUrlChangedListener(EventPool.OperateListener l) {
        urlListener = l;
    }

    public void setOnGetUrlListener(EventPool.OperateListener l) {
        titleListener = l;
    }

    public WebControl(Context context) {
        super(context, null);
    }

    public WebControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WebControl(WebMainActivity context, LayoutParams layoutParams) {
        super(context);
        this.context = context;
        // Layout params must be set before initUI, since WelcomeView copies them from this layout.
        setLayoutParams(layoutParams);
        // The WebView gets the application context, while dialer, payment and file-picker intents
        // are started from the activity held in context.
        wv = new MyJSWebView(getContext().getApplicationContext());
        initWebSettings();
        wv.setWebViewClient(new ViewClient());
        wv.setWebChromeClient(new ChromeClient());
        wv.requestFocus();
        addView(wv, new RelativeLayout.LayoutParams(layoutParams.width,
                layoutParams.height));
        initUI();
    }

    private void initUI() {

        // WelcomeView adds itself to this layout after the WebView, so it is drawn above it.
        welcomeView = new WelcomeView(context, this);
        if (RunConstants.environment == RunConstants.Environment.DEV) {
        }

    }

    private void initWebSettings() {
        wv.setWebContentsDebuggingEnabled(RunConstants.debugEnabled);
        ws = wv.getSettings();
        ws.setAllowFileAccess(true);
        // A failure to turn JavaScript on is swallowed, leaving the view without scripts.
        try {
            ws.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }
        ws.setBuiltInZoomControls(false);
        // Network images stay blocked until onPageFinished lifts the block, so images are fetched
        // only after the page has finished loading.
        ws.setBlockNetworkImage(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置不使用任何缓存，完全从网络获得资源
        ws.setDomStorageEnabled(true);
    }

    private class ViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Error code -2, or a second failure of the URL already retried, stops and clears the
            // view and posts MSG_404 for a toast. Example: page A fails with a code other than -2,
            // so it is reloaded once; when A fails again, the toast appears.
            if (-2 == errorCode || failingUrl.equals(reloadedUrl)) {
                view.stopLoading();
                view.clearView();
                handler.sendEmptyMessage(MSG_404);
            } else {
                // For any error code other than -2 the view stops and requests the same URL again,
                // once; a second failure of that URL is handled as above.
                reloadedUrl = failingUrl;
                view.stopLoading();
                view.clearView();
                view.loadUrl(failingUrl);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {
            // Every request intercepted while offline posts MSG_NOT_NET, so one page with several
            // resources can send the notice several times; the response itself is left to the
            // default.
            if (NetUtils.getNetState(context) == NetUtils.NetState.NET_NO) {
                handler.sendEmptyMessage(MSG_NOT_NET);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView this URL was handled here and must not be loaded;
            // only tel: and alipays: links take that path.
            boolean override = true;
            if (url.startsWith("tel:")) {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call.
                Intent i = new Intent(
                        Intent.ACTION_DIAL, Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (url.startsWith("alipays:")) {
                // Any failure to start an app for the alipays: link, such as none being installed,
                // is swallowed, and the URL is still reported as handled.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                override = false;
            }
            return override;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels the load rather than proceeding.
            handler.cancel();

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Lifts the image block set in initWebSettings now that the page is done.
            ws.setBlockNetworkImage(false);

            // trigger url changed event
            EventPool.EventDispatcher dispatcher = new EventPool().new EventDispatcher();
            dispatcher.addListener(urlListener);
            dispatcher.dispatch(url);
            super.onPageFinished(view, url);
        }
    }

    private class ChromeClient extends WebChromeClient {

        // For Android > 4.1.1
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            Log.i("kaiwen", "openFileChooser api>4.1.1");
            // The older API passes a single-Uri callback, which is kept in uploadFile before the
            // picker opens.
            uploadFile = uploadMsg;
            launchFileChooser();
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            Log.i("kaiwen", "openFileChooser >= 5.0");
            uploadFiles = filePathCallback;
            launchFileChooser();
            // Returning true tells the WebView this class took over the chooser, so the callback
            // in uploadFiles is now held here.
            return true;
        }

        private void launchFileChooser() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Accepts any openable file type, and the result comes back to the activity under
            // request code CODE_FILECHOOSER.
            i.setType("*/*");
            context.startActivityForResult(Intent.createChooser(i, "chooser"),
                    CODE_FILECHOOSER);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // Returning true suppresses the default alert dialog; the page goes on as if it was
            // closed.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            // No dialog is shown, so the page hears that nothing was confirmed.
            result.cancel();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage arg0) {
            return super.onConsoleMessage(arg0);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (title == null) {
                title = "";
            }
            // Only titles containing "cmd:" anywhere are forwarded to titleListener; null titles were
            // turned into "" just above.
            if (null != title && title.indexOf("cmd:") != -1) {
                EventPool ep = new EventPool();
                EventPool.EventDispatcher dispatcher = ep.new EventDispatcher();
                dispatcher.addListener(titleListener);
                dispatcher.dispatch(title);
            }
            super.onReceivedTitle(view, title);
        }
    }

}
