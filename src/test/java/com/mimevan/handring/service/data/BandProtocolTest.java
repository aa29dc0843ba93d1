/*
 * Checks HandCommadPackage's command builders and reply parsers against a band object that takes
 * raw command bytes, answers with reply frames and keeps its state in public fields. send turns a
 * hex command into bytes and returns every frame the band answers. reply keeps only the first
 * frame, formatted as the hex text the parsers read. Each test sets the band's fields, sends a
 * command, and checks the parsed map or the band's changed fields.
 */
package com.mimevan.handring.service.data;

import com.clj.fastble.utils.HexUtil;
import com.mimevan.androidbase.base.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.Map;

import band.StandInBand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each reply layout of the band protocol, as HandCommadPackage parses what the band sends.
 */
@RunWith(RobolectricTestRunner.class)
public class BandProtocolTest {
    /**
     * A fresh band for each test instance, so fields set in one test never reach another.
     */
    private final StandInBand band = new StandInBand("NarutoBand01", "AA:BB:CC:DD:EE:01");

    private List<byte[]> send(String command) {
        return band.receive(HexUtil.hexStringToBytes(command));
    }

    private String reply(String command) {
        // Replies of several frames lose all but the first here; those tests use send instead.
        return HexUtil.formatHexString(send(command).get(0), true);
    }

    private static Date at(String dateTime) {
        return DateUtils.parseDateTime(dateTime);
    }

    @Test
    public void settingsFrames() {
        Date now = at("2024-12-15 08:30:05");
        // Commands are built as hex text, so a length counts two characters per byte.
        assertEquals(40, HandCommadPackage.getSetDateTimeCommand(now).length());
        // the band reads frames of 20 bytes, one byte a value
        for (String frame : new String[]{HandCommadPackage.getHistoryStepCommand(), HandCommadPackage.getSetStepCommandV2("12000"),
                HandCommadPackage.getUserInfoCommand(65, 175, "01", 5)}) {
            assertEquals(frame, 40, frame.length());
        }
        assertTrue(HandCommadPackage.getSetDateTimeCommandReturnInfo(reply(HandCommadPackage.getSetDateTimeCommand(now))));
        // The time command also sets the band's clock to the date sent.
        assertEquals(now, band.time);
        assertTrue(HandCommadPackage.getShakeReturnInfo(reply(HandCommadPackage.getShakeCommand())));
        band.version = "1.2.10";
        assertEquals("1.2.10", HandCommadPackage.getVersionCommandReturnInfo(reply(HandCommadPackage.getVersionCommand())));
        assertTrue(HandCommadPackage.getFindCommandReturnInfo(reply(HandCommadPackage.getFindCommand())));
        // The lock command's reply must parse as true, and the band's alarms must start with the
        // expected bytes.
        assertTrue(HandCommadPackage.getLockCommandReturnBoolean(reply(HandCommadPackage.getLockCommand("07:30", "08:00", "09:15", 1, 0, 1))));
        assertTrue(band.alarms.startsWith("fc0100010201020207300800"));
        // the call alert's "SS" goes out as 0xff
        assertEquals((byte) 0xff, HexUtil.hexStringToBytes(HandCommadPackage.getPhoneCommand())[3]);
        assertTrue(HandCommadPackage.getPhoneCommandReturnBoolean(reply(HandCommadPackage.getPhoneCommand())));
        assertEquals(1, band.callAlerts);
        // The step target is sent as text and arrives as the number 12000.
        reply(HandCommadPackage.getSetStepCommandV2("12000"));
        assertEquals(12000, band.targetSteps);
        band.steps = 5;
        // Reset zeroes the step count that was set to 5 just before.
        assertTrue(HandCommadPackage.getResetCommandReturnBoolean(reply(HandCommadPackage.getResetCommand())));
        assertEquals(0, band.steps);
    }

    @Test
    public void batteryStepsAndTheRecordsTheBandAnnounces() {
        band.battery = 77;
        band.charging = true;
        band.steps = 1234;
        band.distance = 900;
        band.calories = 56;
        band.stepRecords.add(new StandInBand.StepRecord(at("2024-12-15 09:00:00"), 45, 800, 600, 30));
        // The change command is answered with three frames in fixed order: battery, live steps,
        // then the step-record announcement.
        List<byte[]> frames = send(HandCommadPackage.getChangeCommand());
        assertEquals(3, frames.size());
        Map battery = HandCommadPackage.getChangeCommandReturnInfo(HexUtil.formatHexString(frames.get(0), true));
        assertEquals(77, battery.get("change"));
        // The charging flag comes back as hex text "01", while the battery level is a number.
        assertEquals("01", battery.get("ischange"));
        Map steps = HandCommadPackage.getRealStepCommandReturnInfo(HexUtil.formatHexString(frames.get(1), true));
        // Step, distance and calorie values are Longs, so the expected values carry L; an Integer
        // would not be equal.
        assertEquals(1234L, steps.get("step"));
        assertEquals(900L, steps.get("distance"));
        assertEquals(56L, steps.get("kallilus"));
        assertTrue(HandCommadPackage.getSelectionStepCommandReturnBoolean(HexUtil.formatHexString(frames.get(2), true)));

        // The count reflects the single record added above.
        assertEquals(1, HandCommadPackage.getHistoryStepCountCommandReturnInfo(reply(HandCommadPackage.getHistoryStepCountCommand())));
        String record = reply(HandCommadPackage.getHistoryStepCommand());
        assertTrue(HandCommadPackage.getHistoryStepCommandReturnBoolean(record));
        Map history = HandCommadPackage.getHistoryStepCommandReturnInfo(record);
        assertEquals(1, history.get("count"));
        assertEquals(800L, history.get("step"));
        assertEquals(600L, history.get("distance"));
        assertEquals(30L, history.get("kallilus"));
        assertEquals("2024-12-15 09:00:00", history.get("startDate"));
        // The end is the start plus the record's 45 minutes, so 09:00 becomes 09:45.
        assertEquals("2024-12-15 09:45:00", history.get("endDate"));
        // once read, the band has no record left to send
        assertFalse(HandCommadPackage.getHistoryStepCommandReturnBoolean(reply(HandCommadPackage.getHistoryStepCommand())));
    }

    @Test
    public void sleepSummaryCountAndRecords() {
        band.sleepRecords.add(new StandInBand.SleepRecord(at("2024-12-14 23:00:00"), at("2024-12-15 01:30:00"), 1));
        band.sleepRecords.add(new StandInBand.SleepRecord(at("2024-12-15 01:30:00"), at("2024-12-15 05:00:00"), 2));
        band.sleepRecords.add(new StandInBand.SleepRecord(at("2024-12-15 05:00:00"), at("2024-12-15 05:20:00"), 3));
        // With sleep records present, the third frame of the change reply is read as the sleep
        // announcement.
        assertTrue(HandCommadPackage.getSleepUpCommandReturnBoolean(HexUtil.formatHexString(send(HandCommadPackage.getChangeCommand()).get(2), true)));

        Map sum = HandCommadPackage.getSumSleepCommandReturnInfo(reply(HandCommadPackage.getSumSleepCommand()));
        assertEquals("2024-12-14 23:00:00", sum.get("startDate"));
        assertEquals("2024-12-15 05:20:00", sum.get("endDate"));
        // The span runs from the first start to the last end, 380 minutes, but sum is deep plus
        // qian, 210 + 150 = 360, leaving out the 20 minutes of type 3 given as week.
        assertEquals(360L, sum.get("sum"));
        assertEquals(210L, sum.get("deep"));
        assertEquals(150L, sum.get("qian"));
        assertEquals(20L, sum.get("week"));

        assertEquals(3, HandCommadPackage.getCountSleepCommandReturnInfo(reply(HandCommadPackage.getCountSleepCommand())));
        String segment = reply(HandCommadPackage.getHistorySleepCommand());
        assertTrue(HandCommadPackage.getHistorySleepCommandReturnBoolean(segment));
        Map first = HandCommadPackage.getHistorySleepCommandReturnInfo(segment);
        // Each record reply carries the total count, 3, and the first record's own span, 23:00 to
        // 01:30, as 150 minutes in CN.
        assertEquals(3, first.get("count"));
        assertEquals("2024-12-14 23:00:00", first.get("startDate"));
        assertEquals("2024-12-15 01:30:00", first.get("endDate"));
        assertEquals(150, first.get("CN"));
        assertEquals(1, first.get("type"));
    }
}
