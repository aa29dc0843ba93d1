/*
 * Walks sign-up from the login page through phone number, SMS code, account, profile, band match
 * and home, then covers the bind-phone screen and the forgotten-password reset. The helper
 * phoneAndCode carries a number through the phone and code screens, giving the code either typed
 * or as a received message. Band matching needs a band switched on, Bluetooth enabled and GPS on
 * before the match screen scans. tearDown switches every such band off and stops the runner.
 */
package com.mimevan.handring.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.handring.AppRunner;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.HandringDto;
import com.mimevan.handring.entity.UserDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import band.StandInBand;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration by SMS code up to the bound band, and the forgotten password.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Address of the band turned on for matching, later expected as the stored band's key.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:07";
    private AppRunner app;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        StandInBand.turnOffAll();
        app.stop();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** From the phone screen to the screen after the SMS code, typed or taken from the message. */
    private Activity phoneAndCode(Activity phone, String number, Class<? extends Activity> next, boolean typed) throws InterruptedException {
        type(phone, R.id.ed_phone, number);
        phone.findViewById(R.id.btn_next).performClick();
        Activity captcha = app.runUntil(RegCaptchaAc.class);
        ViewGroup code = (ViewGroup) captcha.findViewById(R.id.verify_code_view);
        // Typing puts the code fetched from the runner into the first field of the code view;
        // otherwise the runner delivers it as an incoming message for the screen to read.
        if (typed) {
            ((EditText) code.getChildAt(0)).setText(app.smsCode(number));
        } else {
            app.receiveSmsCode(number);
        }
        return app.runUntil(next);
    }

    @Test
    public void registeringLeadsThroughProfileAndBandToHome() throws Exception {
        Activity login = app.chooseStyle(0);
        login.findViewById(R.id.btn_reg).performClick();
        // Here the code arrives as a message, so no field is typed.
        Activity account = phoneAndCode(app.runUntil(RegPhoneAc.class), "13900000000", RegAccountAc.class, false);
        // a permission request the system cut short answers with no results
        account.onRequestPermissionsResult(1, new String[0], new int[0]);
        account.onRequestPermissionsResult(9991, new String[0], new int[0]);
        type(account, R.id.ed_name, "sakura");
        type(account, R.id.ed_password, "cherry1");
        account.findViewById(R.id.btn_next).performClick();

        Activity profile = app.runUntil(RegPerfectAc.class);
        // a refused camera is told once
        int shown = ShadowDialog.getShownDialogs().size();
        // A result of -1 marks the camera as denied; the count of shown dialogs was taken just
        // before, so exactly one new dialog can be checked.
        profile.onRequestPermissionsResult(9993, new String[]{android.Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // Each field's picker is confirmed at its starting value; the later check finds 男, so that
        // is where the sex picker starts.
        for (int id : new int[]{R.id.tv_sex, R.id.tv_birthday, R.id.tv_height, R.id.tv_weight, R.id.tv_score}) {
            profile.findViewById(id).performClick();
            app.confirmPicker();
        }
        type(profile, R.id.ed_email, "sakura@example.com");
        ((ViewGroup) profile.findViewById(R.id.right_btn)).getChildAt(0).performClick();

        // The band is switched on and Bluetooth and GPS enabled before the match screen opens, so
        // its scan can find it.
        StandInBand band = new StandInBand("NarutoBand07", MAC);
        StandInBand.turnOn(band);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity match = app.runUntil(RegHandMatchAc.class);
        // An empty permission answer comes first, then the runner grants what was asked.
        match.onRequestPermissionsResult(1, new String[0], new int[0]);
        app.grantRequestedPermissions();
        ListView bands = (ListView) match.findViewById(R.id.lv_hand);
        // Scanning fills the list later, so it is polled up to 100 times at 100 ms.
        for (int i = 0; i < 100 && bands.getAdapter().getCount() == 0; i++) {
            app.run(100);
        }
        // Picking the first listed band and binding it must end on the home screen.
        shadowOf(bands).performItemClick(0);
        match.findViewById(R.id.btn_band).performClick();
        assertTrue(app.runUntil(MainAc.class) instanceof MainAc);

        Realm realm = Realm.getDefaultInstance();
        UserDto user = realm.where(UserDto.class).findFirst();
        assertEquals("男", user.getSex());
        assertEquals("sakura@example.com", user.getEmail());
        // The bound band is stored with its address as key.
        assertEquals(MAC, realm.where(HandringDto.class).findFirst().getKey());
        // Binding sets the band's clock and makes it vibrate exactly once.
        assertNotNull(band.time);
        assertEquals(1, band.vibrations);
        realm.close();
    }

    @Test
    public void theBindScreenRegistersThePhoneWithItsSmsCode() throws Exception {
        Activity bind = app.open(new Intent(RuntimeEnvironment.getApplication(), LoginBindPhoneAc.class), 1);
        type(bind, R.id.ed_phone, "13600000000");
        bind.findViewById(R.id.btn_captcha).performClick();
        // The code arrives as a message only after the captcha button requested it.
        app.receiveSmsCode("13600000000");
        bind.findViewById(R.id.btn_register).performClick();
        // Registering finishes the screen after the server answers, so it is polled until
        // finishing.
        for (int i = 0; i < 100 && !bind.isFinishing(); i++) {
            app.run(100);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The number is kept in preferences under the key "phone".
        assertEquals("13600000000", PreferenceUtil.getString("phone", ""));
    }

    @Test
    public void aForgottenPasswordIsResetBySmsCode() throws Exception {
        // The account is created on the server directly with a prefixed number, while the screens
        // below are given the bare number.
        AppRunner.call("首次注册", "mobile", "+86 13800000000", "password", "secret1", "headImage", "", "name", "naruto", "handType", "1");
        Activity login = app.chooseStyle(0);
        login.findViewById(R.id.btn_forget).performClick();
        // Here the code is typed, and the code screen leads to the reset screen instead of the
        // account screen.
        Activity reset = phoneAndCode(app.runUntil(RegPhoneAc.class), "13800000000", ForgetPasswordAc.class, true);
        type(reset, R.id.ed_password, "newpass2");
        reset.findViewById(R.id.btn_next).performClick();
        login = app.runUntil(LoginFirstAc.class);
        // Only the new password is used, and it must reach the home screen.
        assertTrue(app.logIn(login, "13800000000", "newpass2") instanceof MainAc);
    }
}
