/*
 * Drives the band settings screen end to end under Robolectric, with an AppRunner that runs the
 * app and its clock and a StandInBand that answers as the band with MAC. setUp creates an account,
 * turns the band on and enables the default Bluetooth adapter; each test then reaches the settings
 * screen through login, home and the person centre with openSettings. Server state is written
 * through bind before a screen opens and read back through band(), so assertions check both the
 * screen and what the server kept. tearDown turns every band off before stopping the runner, so no
 * band or service is left on for the next test.
 */
package com.mimevan.handring.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.clj.fastble.BleManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.mimevan.handring.AppRunner;
import com.mimevan.handring.R;
import com.mimevan.handring.entity.HandringDto;
import com.mimevan.handring.service.data.DfuService;
import com.mimevan.handring.service.data.SynHandDataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import band.StandInBand;
import io.realm.Realm;
import no.nordicsemi.android.dfu.DfuBaseService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The band settings from the person centre: the bound band, pairing a new one, and its firmware.
 */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {
    /**
     * Shared by the band turned on in setUp, the server record bind writes and the DFU extras the
     * firmware test expects, so all three always agree.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:05";
    private AppRunner app;
    private StandInBand band;

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        // Every test relies on the account this creates, because openSettings logs in with a fixed
        // phone number and password.
        AppRunner.signUp();
        band = new StandInBand("NarutoBand05", MAC);
        StandInBand.turnOn(band);
        // Bluetooth starts enabled in every test; the first test switches it off for a while and
        // then back on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        StandInBand.turnOffAll();
        app.stop();
    }

    /**
     * Logs in with the first style and waits up to 70 s of the app's clock for the level text,
     * which shows that the home data has loaded. It then opens the person centre from the first
     * child of the left button, and the band entry there, and returns the HandSettingAc that
     * results.
     */
    private Activity openSettings() throws Exception {
        Activity home = app.logIn(app.chooseStyle(0), "13800000000", "secret1");
        app.waitFor(home, R.id.tv_level, "LV. 1级下忍", 70000);
        ((ViewGroup) home.findViewById(R.id.left_btn)).getChildAt(0).performClick();
        app.runUntil(PersonCenterAc.class).findViewById(R.id.ll_hand).performClick();
        return app.runUntil(HandSettingAc.class);
    }

    private static Map band() throws Exception {
        // The answer is a map whose "extend" entry holds the band fields the tests compare, such
        // as handRingUUID, handRingVersion, alarm1 and isCallPhone. It is fetched fresh on each
        // call, so every assertion sees the server record as it is at that moment.
        return (Map) ((Map) AppRunner.call("得到手环相关信息V1")).get("extend");
    }

    private void bind(String version) throws Exception {
        // Stores the band MAC, type 1, the given firmware version and the band name on the
        // account, so the settings screen opens with a bound band.
        AppRunner.call("更新手环相关信息", "handRingUUID", MAC, "handRingType", "1", "handRingVersion", version, "handRingName", "NarutoBand05");
    }

    @Test
    public void settingsShowTheBandAndSendItsAlarmsCallAlertFindAndUnbind() throws Exception {
        // Binding 1.0.1 offers no firmware update; the firmware test binds 1.0.0 instead.
        bind("1.0.1");
        Activity settings = openSettings();
        app.waitFor(settings, R.id.tv_hand_uuid, MAC, 70000);
        assertEquals("火影手环", AppRunner.text(settings, R.id.tv_hand_name));
        // The band reports this level at its next sync, so the screen text changes only after a
        // sync round.
        band.battery = 55;
        // up to 70 s of the app's clock: past one sync round of the band
        app.waitFor(settings, R.id.tv_name, "电量：55%", 70000);

        // Opens the time picker for the first alarm; its dialog holds two NumberPickers, found in
        // view order: hour first, then minute, as the saved "07:05" confirms.
        settings.findViewById(R.id.tv_lock1).performClick();
        View[] pickers = new View[2];
        collectPickers(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pickers, 0);
        ((NumberPicker) pickers[0]).setValue(7);
        ((NumberPicker) pickers[1]).setValue(5);
        app.confirmPicker();
        ((SwitchButton) settings.findViewById(R.id.sb_lock1)).setChecked(true);
        // Half a second lets the write reach both the band and the server.
        app.run(500);
        // Only the start of the last alarm frame the band received is compared; on failure, the
        // message shows the whole frame.
        assertTrue(band.alarms, band.alarms.startsWith("fc010001020202020705"));
        assertEquals("07:05", band().get("alarm1"));
        assertEquals(1, ((Number) band().get("alarm1Status")).intValue());
        ((SwitchButton) settings.findViewById(R.id.sb_phone)).setChecked(true);
        app.run(500);
        // Turning on the call switch is saved on the server as isCallPhone 1, which the pairing
        // test and HomeTest also rely on for call alerts.
        assertEquals(1, ((Number) band().get("isCallPhone")).intValue());
        // with Bluetooth off an alarm switch stays as it was left; coming back loads the saved
        // value without a write
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ((SwitchButton) settings.findViewById(R.id.sb_lock2)).setChecked(true);
        // The toast count is cleared so the check below only counts toasts shown while leaving and
        // coming back.
        ShadowToast.reset();
        app.leave();
        app.comeBack();
        app.run(1000);
        // The second alarm switch reads unchecked again after the return, and no toast was shown.
        assertFalse(((SwitchButton) settings.findViewById(R.id.sb_lock2)).isChecked());
        assertEquals(0, ShadowToast.shownToastCount());
        // Bluetooth is enabled again so the rest of the test runs against a reachable band.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        settings.findViewById(R.id.ll_find).performClick();
        app.run(500);
        // A tap on find makes the band count exactly one find request, and the screen shows the
        // success string.
        assertEquals(1, band.finds);
        assertTrue(AppRunner.texts(settings).contains(settings.getString(R.string.hand_finding_sucess)));

        // Unbinding asks for confirmation first. Afterwards the pairing entry shows, the server's
        // UUID is empty, Realm holds no HandringDto and the sync service has stopped.
        settings.findViewById(R.id.tv_bind).performClick();
        app.confirmDialog();
        app.run(500);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_unband).getVisibility());
        assertEquals("", band().get("handRingUUID"));
        Realm realm = Realm.getDefaultInstance();
        assertNull(realm.where(HandringDto.class).findFirst());
        // Each getDefaultInstance opens a counted Realm reference, so it is closed once the query
        // is done.
        realm.close();
        assertFalse(app.isRunning(SynHandDataService.class));
    }

    @Test
    public void pairingListsKnownBandsAndRunsTheBindChain() throws Exception {
        // A second band with another name is turned on as well; the match list later holds one
        // row, so this band is left out.
        StandInBand.turnOn(new StandInBand("OtherWatch", "AA:BB:CC:DD:EE:99"));
        Activity settings = openSettings();
        // No band is bound in this test, so the loop waits up to 100 steps of 100 ms for the
        // pairing entry to show.
        for (int i = 0; i < 100 && settings.findViewById(R.id.ll_unband).getVisibility() != View.VISIBLE; i++) {
            app.run(100);
        }
        // Location permission is granted but GPS is off, so confirming the pairing entry leads
        // first to the location settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) settings.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        settings.findViewById(R.id.ll_unband).performClick();
        app.confirmDialog();
        // the user turns on GPS in the location settings and comes back
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Delivers the result of the location settings request; with GPS now on, the app moves on
        // to HandMatchAc.
        shadowOf(settings).receiveResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_OK, null);
        Activity match = app.runUntil(HandMatchAc.class);
        ListView bands = (ListView) match.findViewById(R.id.lv_hand);
        app.run(1000);
        // After 1 s of scanning, exactly one band is listed.
        assertEquals(1, bands.getAdapter().getCount());
        // Choosing the first row and pressing the bind button runs the bind chain, which ends back
        // on HandSettingAc.
        shadowOf(bands).performItemClick(0);
        match.findViewById(R.id.btn_band).performClick();
        app.runUntil(HandSettingAc.class);
        app.waitFor(settings, R.id.tv_hand_uuid, MAC, 70000);
        // The chain stores the MAC and the version the band reports on the server, vibrates the
        // band once, sets a 10000-step target and the time, and starts the sync service.
        assertEquals(MAC, band().get("handRingUUID"));
        assertEquals("1.0.1", band().get("handRingVersion"));
        assertEquals(1, band.vibrations);
        assertEquals(10000, band.targetSteps);
        assertTrue(band.time != null && app.isRunning(SynHandDataService.class));

        ((SwitchButton) settings.findViewById(R.id.sb_phone)).setChecked(true);
        // the sync service connects to the band again
        for (int i = 0; i < 300 && BleManager.getInstance().getAllConnectedDevice().isEmpty(); i++) {
            app.run(100);
        }
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING, "10086");
        // The ringing call reaches the band as one call alert, because the call switch was turned
        // on just above.
        app.run(500);
        assertEquals(1, band.callAlerts);
    }

    @Test
    public void theFirmwareIsDownloadedHandedToDfuAndItsVersionSaved() throws Exception {
        // Server and band are both at 1.0.0, so the settings screen marks an update as available.
        bind("1.0.0");
        band.version = "1.0.0";
        Activity settings = openSettings();
        // Waits up to 10 s of app time for the update marker icon.
        for (int i = 0; i < 100 && settings.findViewById(R.id.iv_updatehand).getVisibility() != View.VISIBLE; i++) {
            app.run(100);
        }
        settings.findViewById(R.id.ll_hand_update).performClick();
        Activity update = app.runUntil(HandUpdateAc.class);
        // The update screen offers 1.0.1 as the new version.
        assertEquals("1.0.1", AppRunner.text(update, R.id.tv_new));
        update.findViewById(R.id.tv_desc).performClick();
        // Nordic's DFU service talks to the band over Android's own GATT, which the stand-in band
        // is not: its start is taken here and its progress sent as the service sends it.
        Intent dfu = null;
        // Each round idles the main looper for 20 ms and sleeps 10 ms of real time, so work off
        // the main thread can progress; after up to 500 rounds the DFU start intent is taken.
        for (int i = 0; i < 500 && dfu == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            dfu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        assertEquals(MAC, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        File firmware = new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        // The file handed to DFU must match the server's firmware.zip byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/files/firmware.zip").toPath()), Files.readAllBytes(firmware.toPath())));
        // Progress at 50 puts the uploading status on the screen.
        dfuProgress(50);
        assertTrue(AppRunner.texts(update).contains(update.getString(R.string.dfu_status_uploading)));
        // the update ends while the user is away
        app.leave();
        dfuProgress(DfuBaseService.PROGRESS_COMPLETED);
        app.comeBack();
        // On return the screen shows 1.0.1 as current and the finished text, and the server holds
        // the new version.
        app.waitFor(update, R.id.tv_current, "1.0.1", 70000);
        assertEquals(update.getString(R.string.down_and_update_new), AppRunner.text(update, R.id.tv_desc));
        assertEquals("1.0.1", band().get("handRingVersion"));
    }

    /**
     * Sends one progress broadcast as DfuBaseService would, for MAC with one part in total,
     * through LocalBroadcastManager, then runs the app for 300 ms so the update screen can handle
     * it; PROGRESS_COMPLETED marks the end.
     */
    private void dfuProgress(int progress) throws InterruptedException {
        Intent broadcast = new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, progress)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, MAC).putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(broadcast);
        app.run(300);
    }

    /**
     * Walks the view tree depth first and stores each NumberPicker into found from index n, in
     * view order, returning the next free index. It does not search inside a picker. found must
     * have room for every picker in the tree, or the store throws; the alarm dialog holds two.
     */
    private static int collectPickers(View view, View[] found, int n) {
        if (view instanceof NumberPicker) {
            found[n++] = view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n = collectPickers(((ViewGroup) view).getChildAt(i), found, n);
            }
        }
        return n;
    }
}
