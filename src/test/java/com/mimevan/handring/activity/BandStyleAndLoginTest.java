/*
 * Covers the launch path under Robolectric: splash routing, choosing and deleting a band style
 * skin, the login screen's field check, agreement and region picker, and being logged out when the
 * server ends the session. setUp registers the one account the tests log in with, and tearDown
 * stops the AppRunner. Tests move between screens with AppRunner helpers such as chooseStyle,
 * logIn and runUntil, and read screen text through AppRunner.texts.
 */
package com.mimevan.handring.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.handring.AppRunner;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.HandringSelectDto;
import com.mimevan.handring.view.MyWebview;
import com.mimevan.handring.view.WelComeAc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Splash routing, band-style selection and login, from the launcher against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BandStyleAndLoginTest {
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        // Registers the account every test logs in with, using the bare number and secret1.
        AppRunner.call("首次注册", "mobile", "+86 13800000000", "password", "secret1", "headImage", "", "name", "naruto", "handType", "1");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aChosenStyleIsDownloadedAndCanBeDeleted() throws Exception {
        // Choosing the first style downloads its skin: the login image is set, and the Realm style
        // of type 1 points to a file that exists.
        Activity login = app.chooseStyle(0);
        assertTrue(login instanceof LoginFirstAc);
        assertNotNull(((ImageView) login.findViewById(R.id.iv_loginpass)).getDrawable());
        Realm realm = Realm.getDefaultInstance();
        String skin = realm.where(HandringSelectDto.class).equalTo("type", 1).findFirst().getFilePath();
        assertTrue(new File(skin).isFile());

        login.findViewById(R.id.ll_hand).performClick();
        app.runUntil(HandringSelectAc.class);
        ListView styles = app.styleList();
        // The style list shows row 1 marked as downloaded and row 2 with no mark.
        assertEquals("[row 1: [已下载], row 2: []]", AppRunner.texts(app.current()).toString());
        // Tapping the downloaded row asks to delete it; confirming removes both the Realm record
        // and the skin file.
        shadowOf(styles).performItemClick(0);
        assertTrue(AppRunner.texts(app.current()).contains("删除已下载的火影手环皮肤吗？"));
        app.confirmDialog();
        assertEquals(null, realm.where(HandringSelectDto.class).findFirst());
        assertFalse(new File(skin).exists());
        // a storage request the system cut short
        app.current().onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(AppRunner.texts(app.current()).contains(app.current().getString(R.string.permissoninfoWrite)));
        realm.close();
    }

    @Test
    public void loginChecksItsFieldsShowsTheAgreementAndOpensHome() throws Exception {
        Activity login = app.chooseStyle(0);
        // Next with an empty phone field shows a toast, read from the text view of the toast's own
        // layout.
        login.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入手机号码", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        login.findViewById(R.id.tv_contact).performClick();
        Activity agreement = app.runUntil(MyWebview.class);
        // The agreement is loaded as data with a base URL, and only the start of that data is
        // checked.
        assertTrue(shadowOf(((android.webkit.WebView) agreement.findViewById(R.id.webview))).getLastLoadDataWithBaseURL().data.startsWith("用户协议"));
        agreement.finish();
        app.run(100);

        login.findViewById(R.id.tv_region).performClick();
        Activity regions = app.runUntil(RegionSelectAc.class);
        RecyclerView list = (RecyclerView) regions.findViewById(R.id.recyclerView);
        // The region list fills after a request, so the loop waits up to 10 s for rows before
        // tapping the second row, which sets +852 on the login screen.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            app.run(100);
        }
        AppRunner.tap(list, 1);
        app.runUntil(LoginFirstAc.class);
        assertEquals("+852", ((TextView) login.findViewById(R.id.tv_region)).getText().toString());

        assertTrue(app.logIn(login, "13800000000", "secret1") instanceof MainAc);
    }

    @Test
    public void theRegionSearchWaitsForAListThatDidNotCome() throws Exception {
        // With the server stopped, no region list arrives; typing a search must leave the screen
        // open.
        app.server.stop();
        Activity regions = app.open(new Intent(RuntimeEnvironment.getApplication(), RegionSelectAc.class), 1);
        app.run(500);
        ((TextView) regions.findViewById(R.id.search)).setText("香港");
        assertFalse(regions.isFinishing());
    }

    @Test
    public void theSplashShowsTheStartImageThenRoutesByWhatIsStored() throws Exception {
        Activity login = app.chooseStyle(1);
        Realm realm = Realm.getDefaultInstance();
        // Waits until the chosen style's start image bytes are stored, because the splash shows
        // them on the next launch.
        for (int i = 0; i < 100 && realm.where(HandringSelectDto.class).findFirst().getBeginImageByte() == null; i++) {
            app.run(100);
        }
        // Robolectric's Movie decodes no GIF, so the stored start image shows as a still image: 3 s
        app.relaunch();
        // At 2.4 s the splash is still current; by 3.2 s it has routed to login, since no login is
        // stored yet.
        app.run(2400);
        assertTrue(app.current() instanceof WelComeAc);
        assertTrue(app.run(800) instanceof LoginFirstAc);

        app.logIn(app.current(), "13800000000", "secret1");
        // Once a login is stored, the same launch routes to MainAc.
        app.relaunch();
        assertTrue(app.runUntil(MainAc.class) instanceof MainAc);

        Activity splash = app.relaunch();
        // The first back press on the splash is held; only the second one finishes it.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        realm.close();
    }

    @Test
    public void anExpiredLoginLogsTheUserOut() throws Exception {
        app.logIn(app.chooseStyle(0), "13800000000", "secret1");
        // The server session ends while the app still holds its token, so the relaunch meets a
        // stale login.
        AppRunner.call("登出");
        app.relaunch();
        // the home screen's first request is answered "login expired"
        assertTrue(app.runUntil(LoginFirstAc.class) instanceof LoginFirstAc);
        // Both the token and the userId are cleared from preferences.
        assertEquals("", PreferenceUtil.getString("token", ""));
        assertEquals("", PreferenceUtil.getString("userId", ""));
    }
}
