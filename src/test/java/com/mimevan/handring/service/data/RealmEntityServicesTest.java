/*
 * Feeds a login reply built from nested TreeMaps into RealmEntityServices and checks that the
 * preferences and Realm rows it writes are read back by getMainInfo and getHistoryInfo. It then
 * checks that binding, unbinding and logout change both stores. Each test gets the default Realm
 * in setUp and closes it in tearDown, and every test starts with a login save so that the later
 * calls have a user and a band to act on. The date fields are fixed when the test instance is
 * made, so the reply's timestamps and the days queried agree.
 */
package com.mimevan.handring.service.data;

import android.content.Context;

import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.handring.entity.HandringDto;
import com.mimevan.handring.entity.UserDto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RealmEntityServicesTest {
    private Realm realm;
    private Context context;
    private final Date now = new Date();
    private final String today = DateUtils.formatDate(now);
    // the night the home screen shows: from 20:00 of this day to 20:00 of the next
    private final String night = DateUtils.formatDate(
            now.after(DateUtils.parseDateTime(today + " 20:00:00")) ? now : DateUtils.addDays(now, -1));
    /**
     * The calendar day after night, used for the sleep record's end. Example: at 21:30 on the
     * 10th, night is the 10th and nextDay the 11th; at 08:00 on the 10th, night is the 9th and
     * nextDay the 10th.
     */
    private final String nextDay = DateUtils.formatDate(DateUtils.addDays(DateUtils.parseDate(night), 1));

    @Before
    public void setUp() {
        // Needed by unHandInfo and logout, which take a Context besides the Realm.
        context = RuntimeEnvironment.getApplication();
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        realm.close();
    }

    /**
     * Pairs up alternating key and value arguments; an odd count throws on the missing value, and
     * a repeated key keeps its last value.
     */
    private static TreeMap<String, Object> map(Object... kv) {
        TreeMap<String, Object> m = new TreeMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A login reply's data, as the server sends it. */
    private TreeMap<String, Object> loginReply() {
        // Two hourly step records on today, of 1200 and 800 steps, so the day's total read back is
        // 2000 and the first one listed is 1200.
        List<Object> steps = new ArrayList<Object>(Arrays.asList(
                map("handRingUUID", "AA:BB", "createDate", today + " 09:00:00", "endDate", today + " 09:59:59", "step", 1200,
                        "distance", 900, "energy", 50, "count", 2, "current", 1, "createtime", today + " 10:00:00"),
                map("handRingUUID", "AA:BB", "createDate", today + " 10:00:00", "endDate", today + " 10:59:59", "step", 800,
                        "distance", 600, "energy", 30, "count", 2, "current", 2, "createtime", today + " 11:00:00")));
        // One sleep span from 23:00 of night to 02:00 of nextDay, so it falls inside the night
        // that getHistoryInfo is later asked for.
        List<Object> sleep = new ArrayList<Object>(Arrays.asList(
                map("handRingUUID", "AA:BB", "beginSleep", night + " 23:00:00", "endSleep", nextDay + " 02:00:00",
                        "sleepPart", 1, "sleepType", 2, "count", 1, "current", 1, "createtime", nextDay + " 07:00:00")));
        // The sleepSum total of 07时30分 is what the home info is expected to split into hours 07
        // and minutes 30, and the userLevel code and name make up the expected display name.
        return map("user", map("id", 7, "name", "naruto", "mobileRegionCode", "86", "mobile", "13800000000", "headImage", "",
                        "targetStep", "8000"),
                "userExtend", map("handRingUUID", "AA:BB", "handRingType", "1", "handRingVersion", "1.0",
                        "handRingName", "NarutoBand01", "isCallPhone", 1),
                "userLevel", map("name", "下忍", "code", "2", "rate", 0.5, "score", 120),
                "userPower", map("handRingUUID", "AA:BB", "power", 300),
                "userFight", map("victory", 3, "flat", 1, "lose", 2),
                "sleepSum", map("sober", "00时10分", "shallow", "03时00分", "depth", "04时30分", "sumSleepTime", "07时30分",
                        "beginTime", "23时00分", "endTime", "06时30分"),
                "step", steps, "sleep", sleep, "token", "tok-1",
                "date", DateUtils.formatDateTime(now), "dateslepp", night + " 21:00:00");
    }

    @Test
    public void loginSaveIsReadBackByHomeAndHistory() {
        RealmEntityServices.logionUpdateDate(realm, loginReply());
        assertEquals("tok-1", PreferenceUtil.getString("token", ""));
        assertEquals("7", PreferenceUtil.getString("userId", ""));
        assertEquals("AA:BB", PreferenceUtil.getString("handRingUUID", ""));
        assertEquals("13800000000", PreferenceUtil.getString("phone", ""));

        TreeMap main = RealmEntityServices.getMainInfo(realm);
        assertEquals(1, main.get("isBand"));
        assertEquals("LV. 2级下忍", main.get("name"));
        assertEquals("07", main.get("hoursTime"));
        assertEquals("30", main.get("minutesTime"));
        // The power goes in as an Integer but is expected back as a Long; assertEquals on objects
        // would not match Integer 300 against 300L.
        assertEquals(300L, main.get("userPower"));
        assertEquals(1, main.get("isCallPhone"));

        TreeMap history = RealmEntityServices.getHistoryInfo(realm, DateUtils.parseDate(today));
        List stepList = (List) history.get("stepList");
        assertEquals(2, stepList.size());
        assertEquals(1200L, ((TreeMap) stepList.get(0)).get("step"));
        assertEquals(2000L, history.get("step"));
        assertEquals(3, ((TreeMap) history.get("fight")).get("victory"));

        // This local shadows the field, so the field is reached as this.night.
        TreeMap night = RealmEntityServices.getHistoryInfo(realm, DateUtils.parseDate(this.night));
        assertEquals("07时30分", night.get("sumSleepTime"));
        assertEquals(1, ((List) night.get("sleepList")).size());

        // logging in again replaces the day's rows instead of adding to them
        RealmEntityServices.logionUpdateDate(realm, loginReply());
        assertEquals(2, ((List) RealmEntityServices.getHistoryInfo(realm, DateUtils.parseDate(today)).get("stepList")).size());
        // a login with no records of its own keeps those stored, linked to the band
        TreeMap<String, Object> later = loginReply();
        later.put("step", new ArrayList<Object>());
        RealmEntityServices.logionUpdateDate(realm, later);
        assertEquals(2, ((List) RealmEntityServices.getHistoryInfo(realm, DateUtils.parseDate(today)).get("stepList")).size());
    }

    @Test
    public void bindUnbindAndLogout() {
        RealmEntityServices.logionUpdateDate(realm, loginReply());
        // Binding is checked in all three places it shows: the band row's key, the user's band
        // name and the stored UUID preference.
        RealmEntityServices.bandHand(realm, "CC:DD", "2.0", "NarutoBand02");
        assertEquals("CC:DD", realm.where(HandringDto.class).findFirst().getKey());
        assertEquals("NarutoBand02", realm.where(UserDto.class).findFirst().getHandRingName());
        assertEquals("CC:DD", PreferenceUtil.getString("handRingUUID", ""));

        // Unbinding must undo each of those: the band row goes, the name becomes empty, the
        // preference empties and the home reports isBand 0.
        RealmEntityServices.unHandInfo(context, realm);
        assertNull(realm.where(HandringDto.class).findFirst());
        assertEquals("", realm.where(UserDto.class).findFirst().getHandRingName());
        assertEquals("", PreferenceUtil.getString("handRingUUID", ""));
        assertEquals(0, RealmEntityServices.getMainInfo(realm).get("isBand"));

        // Logout drops the user row and the token but keeps the phone preference saved at login.
        RealmEntityServices.logout(context, realm);
        assertNull(realm.where(UserDto.class).findFirst());
        assertEquals("", PreferenceUtil.getString("token", ""));
        assertEquals("13800000000", PreferenceUtil.getString("phone", ""));
    }
}
