/*
 * Runs one foreground sync round of SynHandDataService against a StandInBand and the app's server.
 * It registers and logs in through AppRunner.call, stores the token and the band MAC in
 * preferences, and seeds Realm with a user and a band row keyed by that MAC. It then switches the
 * band on, starts the service, and pumps the app until the records appear in Realm and on the
 * server. The band list and the AppRunner are torn down after each run.
 */
package com.mimevan.handring.service.data;

import android.content.Intent;

import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.handring.AppRunner;
import com.mimevan.handring.entity.HandringDto;
import com.mimevan.handring.entity.HistorySleepDto;
import com.mimevan.handring.entity.HistoryStepDto;
import com.mimevan.handring.entity.RealStepDto;
import com.mimevan.handring.entity.RealSumSleepDto;
import com.mimevan.handring.entity.UserDto;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Date;
import java.util.TreeMap;

import band.StandInBand;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A sync round of the foreground service with the stand-in band: what the band holds lands in
 * Realm and is uploaded to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRoundTest {
    /**
     * The same MAC is used for the preference, the Realm band row, the band that answers and the
     * intent extra, so all four agree.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private AppRunner app;

    @After
    public void tearDown() {
        // The in-range list is static, so a band left on would stay listed for later tests.
        StandInBand.turnOffAll();
        app.stop();
    }

    @Test
    public void aRoundStoresAndUploadsTheBandsRecords() throws Exception {
        app = new AppRunner();
        // The account must exist before the login below can return a token.
        AppRunner.call("首次注册", "mobile", "+86 13800000000", "password", "secret1", "headImage", "", "name", "naruto", "handType", "1");
        TreeMap login = (TreeMap) AppRunner.call("手机密码登录", "mobile", "13800000000", "password", "secret1");
        PreferenceUtil.putString("token", (String) login.get("token"));
        PreferenceUtil.putString("handRingUUID", MAC);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        UserDto user = realm.createObject(UserDto.class);
        user.setHeight("175.5cm");
        user.setWeight("65.5kg");
        user.setBirthday("1995-06-15");
        user.setSex("男");
        // The target of 12000 is what the band is expected to receive, checked later as
        // band.targetSteps.
        user.setTargetStep("12000");
        realm.createObject(HandringDto.class).setKey(MAC);
        realm.commitTransaction();

        StandInBand band = new StandInBand("NarutoBand01", MAC);
        band.battery = 66;
        band.steps = 4321;
        // Ten past midnight today. The sleep record runs from 23:00 the day before to 06:00 today,
        // which is 420 minutes and matches the 07时00分 total asserted below.
        Date start = DateUtils.parseDateTime(DateUtils.formatDate(new Date()) + " 00:10:00");
        // Thirty minutes with 700 steps, 500 distance and 20 calories; the 700 is expected in
        // Realm and, as the string "700", on the server.
        band.stepRecords.add(new StandInBand.StepRecord(start, 30, 700, 500, 20));
        Date night = DateUtils.addDays(start, -1);
        band.sleepRecords.add(new StandInBand.SleepRecord(DateUtils.parseDateTime(DateUtils.formatDate(night) + " 23:00:00"),
                DateUtils.parseDateTime(DateUtils.formatDate(start) + " 06:00:00"), 2));
        StandInBand.turnOn(band);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SynHandDataService.class)
                .setAction("com.mimevan.handring.action.startforeground").putExtra("mac", MAC);
        ServiceController<SynHandDataService> service = Robolectric.buildService(SynHandDataService.class, intent).create();
        service.startCommand(0, 1);
        // Polls at most 600 times until the first sleep history row is stored.
        for (int i = 0; i < 600 && realm.where(HistorySleepDto.class).findFirst() == null; i++) {
            app.run(50);
        }
        // the upload timer runs on the wall clock: its first tick comes 5 s after the start
        for (int i = 0; i < 500 && (app.server.sleeps("13800000000").isEmpty() || app.server.steps("13800000000").isEmpty()); i++) {
            app.run(50);
            // The real sleep lets wall time pass for the upload timer; the loop gives up after 500
            // tries.
            Thread.sleep(20);
        }
        app.run(500);
        HandringDto handring = realm.where(HandringDto.class).findFirst();
        assertEquals(66, (int) handring.getChange());
        assertEquals(1, handring.getIsConnection());
        assertEquals(4321L, (long) realm.where(RealStepDto.class).findFirst().getStep());
        assertEquals(700L, (long) realm.where(HistoryStepDto.class).findFirst().getStep());
        assertEquals("07时00分", realm.where(RealSumSleepDto.class).findFirst().getSumSleepTime());
        assertNotNull(realm.where(HistorySleepDto.class).findFirst());
        assertEquals(12000, band.targetSteps);
        assertEquals("700", app.server.steps("13800000000").get(0).get("step"));
        assertEquals(1, app.server.sleeps("13800000000").size());
        assertEquals(1, (int) realm.where(HistoryStepDto.class).findFirst().getIsUpload());
        realm.close();
        service.destroy();
    }
}
