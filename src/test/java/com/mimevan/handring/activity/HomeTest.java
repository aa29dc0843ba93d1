/*
 * Tests the home screen with a band bound on the server with the call alert on, and a StandInBand
 * that starts at 4000 steps. One test follows the connection, live steps and a call alert; the
 * other has the server offer a newer app and skin version at login, then checks the update dialog
 * and the skin swap. tearDown turns the bands off before stopping the runner.
 */
package com.mimevan.handring.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.mimevan.handring.AppRunner;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.HandringSelectDto;
import com.mimevan.handring.entity.RealStepDto;
import com.mimevan.handring.service.data.SynHandDataService;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import band.StandInBand;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen with a bound band: its data, live steps, the call alert, and the update checks.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String MAC = "AA:BB:CC:DD:EE:03";
    private AppRunner app;
    private StandInBand band;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        AppRunner.signUp();
        AppRunner.call("更新手环相关信息", "handRingUUID", MAC, "handRingType", "1", "handRingVersion", "1.0.1",
                "handRingName", "NarutoBand03", "isCallPhone", 1);
        band = new StandInBand("NarutoBand03", MAC);
        band.steps = 4000;
        StandInBand.turnOn(band);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        StandInBand.turnOffAll();
        app.stop();
    }

    @Test
    public void theHomeScreenShowsTheBandsLiveStepsAndAlertsItOfCalls() throws Exception {
        Activity home = app.logIn(app.chooseStyle(0), "13800000000", "secret1");
        // Waits up to 300 steps of 100 ms for the connected text.
        for (int i = 0; i < 300 && !AppRunner.text(home, R.id.tv_band).equals("手环已连接"); i++) {
            app.run(100);
        }
        assertTrue(app.isRunning(SynHandDataService.class));
        assertEquals("LV. 1级下忍", AppRunner.text(home, R.id.tv_level));
        assertEquals("目标8000步", AppRunner.text(home, R.id.tv_targetStep));
        assertNotNull(((android.widget.ImageView) home.findViewById(R.id.iv_left_person)).getDrawable());

        band.steps = 6000;
        // 61 s of app time lets the sync store the band's new count in RealStepDto.
        app.run(61000);
        Realm realm = Realm.getDefaultInstance();
        assertEquals(6000L, (long) realm.where(RealStepDto.class).findFirst().getStep());
        // 6 s more lets the count animation settle; the ring shows 6000 / 8000 = 75%.
        app.run(6000);
        assertEquals("6000", AppRunner.text(home, R.id.count_animation_textView));
        assertEquals(75f, ((ColorfulRingProgressView) home.findViewById(R.id.crpv1)).getPercent(), 0.01f);

        // A ringing call reaches the band as one call alert, because isCallPhone was set to 1 in
        // setUp.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        app.run(200);
        assertEquals(1, band.callAlerts);
        realm.close();
    }

    @Test
    public void aNewerAppAndANewSkinAreOffered() throws Exception {
        Activity login = app.chooseStyle(0);
        Realm realm = Realm.getDefaultInstance();
        String oldSkin = realm.where(HandringSelectDto.class).findFirst().getFilePath();
        // From now on the server answers with app 1.1 and skin 2; the loop below waits until the
        // stored style's resource version is no longer 1.
        app.server.setAppVersion("1.1");
        app.server.setSkinVersion("2");
        app.logIn(login, "13800000000", "secret1");
        for (int i = 0; i < 100 && realm.where(HandringSelectDto.class).findFirst().getAndroidResourceVersion().equals("1"); i++) {
            app.run(100);
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title names 1.1; the new skin file exists and the old one has been removed.
        assertEquals("发现新版本 1.1", shadowOf(update).getTitle().toString());
        HandringSelectDto style = realm.where(HandringSelectDto.class).findFirst();
        assertEquals("2", style.getAndroidResourceVersion());
        assertTrue(new File(style.getFilePath()).isFile());
        assertFalse(new File(oldSkin).exists());
        realm.close();
    }
}
