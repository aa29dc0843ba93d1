/*
 * Tests the history screen against records posted straight to the server: two step records today
 * that add up to 1200, one yesterday of 500, and two sleep records for last night. setUp registers
 * an account, keeps its token and sends each record to the dataSync endpoints. The test opens
 * history from home, steps back a day and then tries again, checking totals, bar taps, the range
 * limit and the calendar popup's return to today.
 */
package com.mimevan.handring.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.handring.AppRunner;
import com.mimevan.handring.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history screen: a day's steps and sleep from the server, the bars, and moving between days.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private static final String MAC = "AA:BB:CC:DD:EE:04";
    private AppRunner app;
    /**
     * Both dates use the app's own DateUtils format, so they compare directly with the screen
     * text.
     */
    private final String today = DateUtils.formatDate(new Date());
    private final String yesterday = DateUtils.formatDate(DateUtils.addDays(new Date(), -1));

    @Before
    public void setUp() throws Exception {
        app = new AppRunner();
        TreeMap account = (TreeMap) AppRunner.call("首次注册", "mobile", "+86 13800000000", "password", "secret1", "headImage", "", "name", "naruto", "handType", "1");
        String token = (String) account.get("token");
        // Today's two records add up to 876 + 324 = 1200 steps, both in the 9 o'clock hour.
        upload(token, "historyStep", "createDate", today + " 09:00:00", "endDate", today + " 09:29:00", "step", 876, "distance", 650, "energy", 30);
        upload(token, "historyStep", "createDate", today + " 09:30:00", "endDate", today + " 09:59:00", "step", 324, "distance", 250, "energy", 10);
        upload(token, "historyStep", "createDate", yesterday + " 15:00:00", "endDate", yesterday + " 15:30:00", "step", 500, "distance", 300, "energy", 20);
        // 23:00 to 01:30 as type 1 (150 min), then 01:30 to 05:00 as type 2 (210 min): 360 min in
        // all, 6 h, of which 3 h 30 is type 2.
        upload(token, "historySleep", "beginSleep", yesterday + " 23:00:00", "endSleep", today + " 01:30:00", "sleepType", 1, "sleepPart", 150);
        upload(token, "historySleep", "beginSleep", today + " 01:30:00", "endSleep", today + " 05:00:00", "sleepType", 2, "sleepPart", 210);
    }

    /** What the band's sync service uploads. */
    private static void upload(String token, String what, Object... kv) throws Exception {
        // Every body names the band and marks itself as part 1 of 1; kv then adds the record's
        // fields as alternating keys and values, so it must have an even length with String keys.
        JSONObject json = new JSONObject().put("handRingUUID", MAC).put("handRingType", 1).put("count", 1).put("index", 1);
        for (int i = 0; i < kv.length; i += 2) {
            json.put((String) kv[i], kv[i + 1]);
        }
        // Sends the JSON to baseUrl/dataSync/ plus what, with the token header; setDoOutput with a
        // written body makes the request a POST, and any answer other than 200 fails setUp.
        HttpURLConnection conn = (HttpURLConnection) new URL(RunConstant.baseUrl + "/dataSync/" + what).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("token", token);
        OutputStream out = conn.getOutputStream();
        out.write(json.toString().getBytes("UTF-8"));
        out.close();
        assertEquals(200, conn.getResponseCode());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A finger taps the chart over the bar at x. */
    private static void tapBar(BarChart chart, float x, int bars) {
        float px = (x + 0.5f) * chart.getWidth() / bars;
        long now = android.os.SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, px, 10, 0));
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, px, 10, 0));
    }

    @Test
    public void daysOfStepsAndSleepWithTheirBars() throws Exception {
        Activity home = app.logIn(app.chooseStyle(0), "13800000000", "secret1");
        ((ViewGroup) home.findViewById(R.id.right_btn)).getChildAt(0).performClick();
        Activity history = app.runUntil(HistoryAc.class);
        // Today's total is 876 + 324.
        app.waitFor(history, R.id.tv_sumstep, "1200", 10000);
        assertEquals(today, AppRunner.text(history, R.id.tv_calendar));
        // The bar for hour 9 holds both of today's records.
        tapBar((BarChart) history.findViewById(R.id.chart1), 9, 24);
        assertEquals("09:00 - 10:00 1200步", AppRunner.text(history, R.id.tv_step));

        // One day back shows yesterday's 500 steps and the night that began at 23:00.
        history.findViewById(R.id.iv_left).performClick();
        app.waitFor(history, R.id.tv_sumstep, "500", 10000);
        assertEquals("06时00分", AppRunner.text(history, R.id.tv_sumSleepTime));
        assertEquals("03时30分", AppRunner.text(history, R.id.tv_depth));
        assertEquals("23时00分", AppRunner.text(history, R.id.tv_beginTime));
        BarChart sleep = (BarChart) history.findViewById(R.id.chart2);
        assertEquals(2, sleep.getData().getDataSetCount());
        // The sleep chart has one dataset per sleep type. Bar 200 of 360 minutes after 23:00 is
        // 02:20, which falls in the 01:30 to 05:00 record.
        tapBar(sleep, 200, 360);
        assertEquals("01:30 - 05:00 深睡", AppRunner.text(history, R.id.tv_sleep));

        // A second step back leaves the date on yesterday and shows a range toast instead.
        history.findViewById(R.id.iv_left).performClick();
        app.run(100);
        assertEquals(yesterday, AppRunner.text(history, R.id.tv_calendar));
        assertEquals("时间超出范围", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

        // back to today through the calendar: the night before's bars are cleared
        history.findViewById(R.id.tv_calendar).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View calendar = popup.getContentView();
        MaterialCalendarView days = (MaterialCalendarView) calendar.findViewById(R.id.calendarView);
        // The calendar's latest selectable day is today.
        assertEquals(DateUtils.parseDate(today), days.getMaximumDate().getDate());
        // the tap on today's cell, as the calendar reports it
        ((OnDateSelectedListener) popup).onDateSelected(days, CalendarDay.from(new Date()), true);
        ((Button) calendar.findViewById(R.id.btn_confirm)).performClick();
        app.waitFor(history, R.id.tv_sumstep, "1200", 10000);
        // Today's steps show again, and the sleep chart now holds no datasets.
        assertEquals(0, sleep.getData().getDataSetCount());
    }
}
