/*
 * Exercises WebMainActivity against a page served by the runner's local server: what it loads, its
 * WebViewClient and WebChromeClient callbacks, and the JsBridge registered under "tianshan".
 * Answers to the page are read back from the engine's last loaded URL, which carries each event
 * name and its data as JSON nested inside a string. That is why the expected fragments hold
 * backslash-escaped quotes. Most checks run the runner for 100 ms before reading that URL.
 * Scanning and the start after boot are tested on their own, the latter in real time.
 */
package com.mimevan.handring.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.mimevan.handring.AppRunner;
import com.mimevan.handring.bridge.JsBridge;
import com.mimevan.handring.constant.AppConstants;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web container on a page this machine serves: what it loads, the page's calls to the app
 * through "tianshan" and the answers to its onTsEvent, files, QR codes and the start after boot.
 */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {
    private AppRunner app;
    /**
     * The page under files/index.html on the runner's server; the container falls back to the
     * server's base address when given no usable page.
     */
    private String page;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        page = app.server.baseUrl() + "/files/index.html";
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Sets WebMainActivity as the target, so callers build only extras, action and data.
     */
    private WebMainActivity open(Intent intent) {
        return (WebMainActivity) app.open(intent.setClass(RuntimeEnvironment.getApplication(), WebMainActivity.class), 0);
    }

    /** The engine's own view: what it loaded, its clients and the interfaces the page sees. */
    private static ShadowWebView engine(WebMainActivity web) {
        // getView of the activity's web view yields the android WebView, whose shadow records
        // loads, clients and interfaces.
        return shadowOf((WebView) web.getWebView().getView());
    }

    private static WebView view(WebMainActivity web) {
        return (WebView) web.getWebView().getView();
    }

    @Test
    public void theContainerLoadsItsPageOrTheLinkedOneDialsAndReportsOffline() throws Exception {
        WebMainActivity web = open(new Intent().putExtra(AppConstants.urlKey, page));
        assertEquals(page, engine(web).getLastLoadedUrl());
        // The client takes over a tel: link, returning true, and starts a dial intent with the
        // same data.
        assertTrue(engine(web).getWebViewClient().shouldOverrideUrlLoading(view(web), "tel:10086"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // With no active network, the intercepted request makes the container send SYS_RESULT with
        // code 306 to the page.
        shadowOf((ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        engine(web).getWebViewClient().shouldInterceptRequest(view(web), page);
        app.run(100);
        assertTrue(engine(web).getLastLoadedUrl(), engine(web).getLastLoadedUrl().contains("SYS_RESULT\\\",\\\"data\\\":{\\\"code\\\":306"));

        // a page that fails is loaded again once; failing again, it is reported
        String down = page + "?down";
        engine(web).getWebViewClient().onReceivedError(view(web), -6, "refused", down);
        assertEquals(down, engine(web).getLastLoadedUrl());
        // The page is loaded in between, so a second reload of the failing address would show as
        // the last load.
        view(web).loadUrl(page);
        // The same address failing again is not reloaded: the last load stays the page, and a
        // toast reports the failure.
        engine(web).getWebViewClient().onReceivedError(view(web), -6, "refused", down);
        app.run(100);
        assertEquals(page, engine(web).getLastLoadedUrl());
        assertEquals("页面加载失败", ShadowToast.getTextOfLatestToast());

        // the page's alert and confirm get their answers, so its script goes on
        final boolean[] alerted = new boolean[1];
        JsResult.ResultReceiver script = new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult result) {
                alerted[0] = result.getResult();
            }
        };
        // The alert is answered as confirmed, so the receiver sees a true result.
        engine(web).getWebChromeClient().onJsAlert(view(web), page, "hi", new JsResult(script));
        assertTrue(alerted[0]);
        JsResult confirm = new JsResult(script);
        engine(web).getWebChromeClient().onJsConfirm(view(web), page, "ok?", confirm);
        // The confirm is answered by cancelling it.
        assertTrue(shadowOf(confirm).wasCancelled());

        // Without an address extra, the server's base address is loaded.
        assertEquals(app.server.baseUrl(), engine(open(new Intent())).getLastLoadedUrl());
        // a link to a page elsewhere is not taken
        Intent elsewhere = new Intent(Intent.ACTION_VIEW, Uri.parse("handring://open#http://example.org/page"));
        assertEquals(app.server.baseUrl(), engine(open(elsewhere)).getLastLoadedUrl());
        String linked = page + "?from=link";
        // The part after # is the address to load; the browsable category marks the intent as
        // coming from a link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("handring://open#" + linked)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The link resolves to the container through its declared intent filter.
        assertEquals(WebMainActivity.class.getName(), web.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        WebMainActivity fromLink = open(link);
        assertEquals(linked, engine(fromLink).getLastLoadedUrl());
        // a restart asked by the page opens the linked page again
        ((JsBridge) engine(fromLink).getJavascriptInterface("tianshan")).restartApp();
        // run returns the current activity, which after restartApp is a fresh container.
        WebMainActivity restarted = (WebMainActivity) app.run(100);
        assertTrue(restarted != fromLink);
        assertEquals(linked, engine(restarted).getLastLoadedUrl());
    }

    @Test
    public void thePagesCallsReachTheirServicesAndTheAnswersReachThePage() throws Exception {
        WebMainActivity web = open(new Intent().putExtra(AppConstants.urlKey, page));
        JsBridge tianshan = (JsBridge) engine(web).getJavascriptInterface("tianshan");

        // Buttons come as a JSON list of code and text; the last argument names the event the
        // choice is sent back under.
        tianshan.dialog("提示", "确定吗？", "[{\"code\":\"ok\",\"text\":\"好\"}]", "DIALOG_RESULT");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("好", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(100);
        // The clicked button's code comes back under DIALOG_RESULT.
        assertTrue(engine(web).getLastLoadedUrl().contains("DIALOG_RESULT\\\",\\\"data\\\":{\\\"buttonCode\\\":\\\"ok"));

        tianshan.share("{\"title\":\"Handring\",\"content\":\"走了一万步\",\"url\":\"" + page + "\"}");
        // Sharing offers a list with at least one item.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length > 0);

        tianshan.login("WXOpen");
        app.run(100);
        // With no token stored for the platform, login reports AUTH_ABORT.
        assertTrue(engine(web).getLastLoadedUrl().contains("AUTH_ABORT"));
        // A stored token and user name make the same call report AUTH_GET with that name.
        ShareSDK.getPlatform("Wechat").getDb().put("token", "t0");
        ShareSDK.getPlatform("Wechat").getDb().put("userName", "naruto");
        tianshan.login("WXOpen");
        app.run(100);
        assertTrue(engine(web).getLastLoadedUrl().contains("AUTH_GET") && engine(web).getLastLoadedUrl().contains("naruto"));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.5);
        here.setLongitude(121.25);
        // The simulated fix is sent under LOCATION_GET, longitude before latitude.
        shadowOf((LocationManager) web.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        tianshan.getLocation();
        app.run(100);
        assertTrue(engine(web).getLastLoadedUrl(), engine(web).getLastLoadedUrl().contains("LOCATION_GET\\\",\\\"data\\\":{\\\"lng\\\":121.25,\\\"lat\\\":31.5"));

        // getNetwork both returns the state and sends NETWORK_CHANGE to the page.
        assertTrue(tianshan.getNetwork().contains("\"available\":true"));
        app.run(100);
        assertTrue(engine(web).getLastLoadedUrl().contains("NETWORK_CHANGE"));
        assertTrue(tianshan.getSystemInfo().contains("\"availRam\""));
    }

    @Test
    public void aPickedFileReturnsToThePageAndASuccessTitleAnswersTheCaller() throws Exception {
        WebMainActivity web = open(new Intent().putExtra(AppConstants.urlKey, page));
        final Uri[][] picked = new Uri[1][];
        // The chooser is started for a result; its callback receives the returned data as a
        // one-element array.
        engine(web).getWebChromeClient().onShowFileChooser(view(web), new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Returning RESULT_OK with the picked address as data delivers it to the page's callback.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0][0]);

        // A title beginning with cmd:Success closes the container with RESULT_OK and the whole
        // title under "res".
        engine(web).getWebChromeClient().onReceivedTitle(view(web), "cmd:Success&order=42");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("cmd:Success&order=42", shadowOf(web).getResultIntent().getStringExtra("res"));
    }

    @Test
    public void aScannedCodeIsReturnedInContent() {
        // The code is set before the scanner is built, so its scan on setup finds it; idling the
        // main looper then delivers the result.
        QRCodeView.showCode("HR-2026-0042");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(scan.isFinishing());
        assertEquals("HR-2026-0042", shadowOf(scan).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void afterBootTheContainerOpensThirtySecondsLater() throws Exception {
        // Timing here is real: each round runs the runner and sleeps 100 ms, for up to 45 s of
        // wall time, until the application starts an activity.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        long start = System.currentTimeMillis();
        Intent opened = null;
        while (opened == null && System.currentTimeMillis() - start < 45000) {
            app.run(100);
            Thread.sleep(100);
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        long waited = System.currentTimeMillis() - start;
        assertEquals(WebMainActivity.class.getName(), opened.getComponent().getClassName());
        // The container must open between 29 and 40 seconds after the broadcast, leaving slack
        // around the 30 seconds the test name gives.
        assertTrue("waited " + waited, waited >= 29000 && waited < 40000);
        String home = engine(open(opened)).getLastLoadedUrl();
        assertEquals(app.server.baseUrl(), home);
        // The base page is fetched over HTTP and must mention the bridge name.
        assertTrue(new Scanner(new URL(home).openStream(), "UTF-8").useDelimiter("\\A").next().contains("tianshan"));
    }
}
