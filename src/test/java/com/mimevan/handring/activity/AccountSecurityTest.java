/*
 * Each test starts from the account security screen. setUp registers an account directly on the
 * server, goes through style choice and login, and opens the person centre from the home screen's
 * left button, then its account entry. The tests walk the app's verification screens, delivering
 * SMS codes as received texts. They check the result both on screen and by logging in straight
 * against the server.
 */
package com.mimevan.handring.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.handring.AppRunner;
import com.mimevan.handring.R;
import com.mimevan.handring.service.data.RealmEntityServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account security screens, from the person centre's account entry.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    private AppRunner app;
    private Activity security;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        // Registered through the request API, with no SMS check, so the app's login below can use
        // it.
        AppRunner.call("首次注册", "mobile", "+86 13800000000", "password", "secret1", "headImage", "", "name", "naruto", "handType", "1");
        Activity home = app.logIn(app.chooseStyle(0), "13800000000", "secret1");
        ((ViewGroup) home.findViewById(R.id.left_btn)).getChildAt(0).performClick();
        Activity centre = app.runUntil(PersonCenterAc.class);
        // Waits until the centre shows a name before opening the account entry, for up to 100
        // rounds of run(100).
        for (int i = 0; i < 100 && ((TextView) centre.findViewById(R.id.tv_name)).getText().length() == 0; i++) {
            app.run(100);
        }
        centre.findViewById(R.id.ll_account).performClick();
        security = app.runUntil(AccountSecurtiyAc.class);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void next(Activity screen) {
        ((ViewGroup) screen.findViewById(R.id.right_btn)).getChildAt(0).performClick();
    }

    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_value)).setText(text);
    }

    private static String phone(Activity security) {
        return ((TextView) security.findViewById(R.id.tv_phone)).getText().toString();
    }

    @Test
    public void thePasswordIsChangedAfterAnSmsCode() throws Exception {
        security.findViewById(R.id.ll_password).performClick();
        // Verifying by SMS opens the code screen; the code then arrives as a received text rather
        // than being typed.
        app.runUntil(AccountVerfityAc.class).findViewById(R.id.ll_sms).performClick();
        Activity sms = app.runUntil(AccountSmsAc.class);
        app.receiveSmsCode("13800000000");
        next(sms);
        Activity edit = app.runUntil(AccountEditPasswordAc.class);
        type(edit, "newpass3");
        next(edit);
        // The same security instance must come back in front, so the flow closed its screens
        // instead of opening a new one.
        assertTrue(app.runUntil(AccountSecurtiyAc.class) == security);
        // A successful login answers with a Map, a refused one with HttpErrorInfo.
        assertTrue(AppRunner.call("手机密码登录", "mobile", "13800000000", "password", "newpass3") instanceof Map);
    }

    @Test
    public void thePhoneIsChangedAfterThePasswordAndAnSmsCodeForTheNewNumber() throws Exception {
        // The screen shows the number with its "+86 " prefix.
        assertEquals("+86 13800000000", phone(security));
        security.findViewById(R.id.ll_phone).performClick();
        app.runUntil(AccountVerfityAc.class).findViewById(R.id.ll_password).performClick();
        Activity check = app.runUntil(AccountInputPasswordAc.class);
        type(check, "secret1");
        next(check);
        Activity edit = app.runUntil(AccountEditPhoneAc.class);
        type(edit, "13700000000");
        next(edit);
        Activity sms = app.runUntil(AccountSmsPhoneAc.class);
        app.receiveSmsCode("13700000000");
        next(sms);
        assertTrue(app.runUntil(AccountSecurtiyAc.class) == security);
        assertEquals("+86 13700000000", phone(security));
        // The password is unchanged; only the number it goes with has moved.
        assertTrue(AppRunner.call("手机密码登录", "mobile", "13700000000", "password", "secret1") instanceof Map);
    }

    @Test
    public void deletingTheAccountLogsOutForGood() throws Exception {
        security.findViewById(R.id.ll_logoff).performClick();
        Activity unreg = app.runUntil(AccountUnRegAc.class);
        // The test expects two taps of the same button before the account is deleted.
        unreg.findViewById(R.id.btn_confirm).performClick();
        unreg.findViewById(R.id.btn_confirm).performClick();
        assertTrue(app.runUntil(LoginFirstAc.class) instanceof LoginFirstAc);
        // The stored token is cleared and no local Realm user remains.
        assertEquals("", PreferenceUtil.getString("token", ""));
        assertNull(RealmEntityServices.getPersonUserInfo(Realm.getDefaultInstance()));
        // The old credentials no longer log in.
        assertTrue(AppRunner.call("手机密码登录", "mobile", "13800000000", "password", "secret1") instanceof HttpErrorInfo);
    }
}
