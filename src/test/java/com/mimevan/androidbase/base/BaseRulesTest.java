/*
 * Robolectric tests that pin down the base library's behaviour: date formatting and arithmetic, a
 * captcha countdown that survives reopening, ActivityStack popping, TitleView size units, and
 * request signing, MD5 and gunzip. Each test builds its own views or activities from the
 * Robolectric runtime. The captcha and stack tests rely on state that outlives a single object:
 * the countdown kept under its key, and the shared stack instance.
 */
package com.mimevan.androidbase.base;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mimevan.androidbase.R;

import com.mimevan.androidbase.base.manager.ActivityStack;
import com.mimevan.androidbase.base.manager.CaptchaTimer;
import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.androidbase.base.util.GzipUtils;
import com.mimevan.androidbase.base.util.Md5Util;
import com.mimevan.androidbase.base.util.SignUtils;
import com.mimevan.androidbase.base.view.TitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs the Android classes on the JVM, so views, activities and the main looper are simulated and
 * their time can be advanced by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    @Test
    public void bandAndHistoryDateFormats() {
        // Compact form is two-digit year through seconds: 2024-12-15 08:30:00 gives 241215083000.
        assertEquals("241215083000", DateUtils.formatCompact(DateUtils.parseDateTime("2024-12-15 08:30:00")));
        // a record's start plus its minutes, in the band's 10 digits, and back
        assertEquals("2412160010", DateUtils.addMinutes(DateUtils.parseDateTime("2024-12-15 23:50:00"), 20));
        // The 10-digit form parses back to a full date-time: 2412160010 gives 2024-12-16 00:10:00,
        // after 23:50 plus 20 minutes crossed midnight.
        assertEquals("2024-12-16 00:10:00", DateUtils.convertShortToDateTime("2412160010"));
        // the band counts wall-clock seconds as UTC
        assertEquals("2024-12-15 08:30:00", DateUtils.formatUtcMillis(1734251400000L));
        // Counts calendar days, not 24-hour spans: two minutes apart across midnight is 1 day.
        assertEquals(1, DateUtils.daysBetweenIgnoringTime(DateUtils.parseDateTime("2024-12-15 23:59:00"),
                DateUtils.parseDateTime("2024-12-16 00:01:00")));
        // Order matters, so an earlier second date gives a negative count; 2024 is a leap year, so
        // 29 Feb is one day before 1 Mar.
        assertEquals(-1, DateUtils.daysBetweenIgnoringTime(DateUtils.parseDate("2024-03-01"), DateUtils.parseDate("2024-02-29")));
        // 23:00 to 00:35 the next day is 60 + 35 = 95 minutes.
        assertEquals(95, DateUtils.minutesBetween("2024-12-15 23:00:00", "2024-12-16 00:35:00"));
        // Only completed years count: one day short of the 30th anniversary gives 29.
        assertEquals(29, DateUtils.yearsBetween(DateUtils.parseDate("1995-06-15"), DateUtils.parseDate("2025-06-14")));
        // Hours and minutes are zero-padded to two digits.
        assertEquals("07时05分", DateUtils.formatChineseHourMinute(DateUtils.parseDateTime("2024-12-15 07:05:00")));
        // Input in another pattern returns null rather than throwing.
        assertNull(DateUtils.parseDate("15/12/2024"));
        // A short or non-digit compact string also gives null.
        assertNull(DateUtils.convertShortToDateTime("ab"));
    }

    @Test
    public void captchaCountdownGoesOnWhenTheScreenIsOpenedAgain() {
        Button first = new Button(RuntimeEnvironment.getApplication());
        first.setText("发送");
        CaptchaTimer timer = new CaptchaTimer();
        // The key ties the countdown to the screen rather than to the timer object, so a later
        // timer bound with the same key finds it.
        timer.bind("verify_register", first);
        assertFalse(timer.isCounting());
        timer.start(true);
        // cancel only detaches this timer; the countdown keeps running, as the reopened timer
        // shows.
        timer.cancel();

        // After 20 seconds of main-looper time the count shows 40 left, so the whole countdown is
        // 60 seconds.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        Button again = new Button(RuntimeEnvironment.getApplication());
        again.setText("发送");
        CaptchaTimer reopened = new CaptchaTimer();
        reopened.bind("verify_register", again);
        assertTrue(reopened.isCounting());
        // A button bound mid-count is disabled at once and shows the seconds left.
        assertFalse(again.isEnabled());
        assertEquals("40s", again.getText().toString());

        // The remaining 40 seconds end the count: the button is enabled again and gets its
        // original text back.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        assertFalse(reopened.isCounting());
        assertTrue(again.isEnabled());
        assertEquals("发送", again.getText().toString());
    }

    /**
     * Empty activities that exist only so each stack entry has a distinct class.
     */
    public static class A extends Activity {
    }

    public static class B extends Activity {
    }

    public static class C extends Activity {
    }

    @Test
    public void activityStackPopsToAClassAndFinishesAll() {
        ActivityStack stack = ActivityStack.getInstance();
        Activity a = Robolectric.buildActivity(A.class).create().get();
        Activity b = Robolectric.buildActivity(B.class).create().get();
        Activity c = Robolectric.buildActivity(C.class).create().get();
        stack.addActivity(a);
        stack.addActivity(b);
        // b is added twice and still ends up finishing after popTo.
        stack.addActivity(b);
        stack.addActivity(c);

        // Finishes everything added after A and leaves A itself running.
        stack.popTo(A.class);
        assertFalse(a.isFinishing());
        assertTrue(b.isFinishing());
        assertTrue(c.isFinishing());

        // Then finishes what popTo left, here a.
        stack.finishAllActivities();
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void titleSizesAreTakenOnceInTheirOwnUnit() {
        Activity activity = Robolectric.buildActivity(A.class).create().get();
        // Both sizes are given in sp.
        TitleView title = new TitleView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.topSize, "20sp").addAttribute(R.attr.topTextSize, "12sp").build());
        title.setRightButton("保存", null);
        // At xhdpi the scale is 2, so 20sp becomes 40 px; converting twice would give 80.
        assertEquals(40f, ((TextView) title.findViewById(R.id.title_text)).getTextSize(), 0.01f);
        // topTextSize sets the right button's label, its first child: 12sp becomes 24 px.
        assertEquals(24f, ((TextView) ((ViewGroup) title.findViewById(R.id.right_btn)).getChildAt(0)).getTextSize(), 0.01f);
    }

    @Test
    public void signMd5AndGunzip() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5(""));
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("mobile", "13800000000");
        params.put("age", 3);
        params.put("sign", "left out");
        // Keys sort to age then mobile, sign is dropped, and the integer 3 is appended as the text
        // "3".
        assertEquals(Md5Util.md5("age=3&mobile=13800000000"), SignUtils.sign(params));

        byte[] text = "{\"code\":0}".getBytes("UTF-8");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(text);
        gzip.close();
        // Gzipped input inflates back to the original bytes.
        assertArrayEquals(text, GzipUtils.gunzip(bytes.toByteArray()));
        // Input that is not gzip comes back unchanged rather than failing.
        assertArrayEquals(text, GzipUtils.gunzip(text));
    }
}
