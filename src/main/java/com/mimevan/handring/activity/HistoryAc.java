/*
 * Shows one day of wristband history: a 24-hour step bar chart, a minute-by-minute sleep bar chart
 * and summary texts for steps, sleep, level and fight results. When online, initData first asks
 * the server for the allowed date range, and its reply loads the newest day. After that,
 * loadHistory either requests a day from the server or reads it from Realm, and both paths end in
 * refreshViews, which fills the texts and draws both charts. Swipes, the arrow icons and the
 * calendar popup all change the day, and each clears the sleep chart before loading. Server
 * replies are also saved to Realm, which is what the offline path reads.
 */
package com.mimevan.handring.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.util.DateUtils;
import com.mimevan.androidbase.base.util.DisplayOptions;
import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.handring.R;
import com.mimevan.handring.adapter.HourLabelFormatter;
import com.mimevan.handring.adapter.SleepValueFormatter;
import com.mimevan.handring.service.data.RealmEntityServices;
import com.mimevan.handring.view.BaseAc;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class HistoryAc extends BaseAc implements View.OnClickListener {
    // #region 字段
    private static Date minDate = new Date();
    /**
     * minDate, maxDate and selectedDate are static, so the date bounds and the popup's choice stay
     * set across instances of this activity until something overwrites them.
     */
    private static Date maxDate = new Date();
    /**
     * Written by CalendarPopup when it is built and on each calendar tap, and read by
     * applySelectedDate when the choice is confirmed.
     */
    private static Date selectedDate = null;
    /**
     * Opened in initView and closed in onDestroy; loadHistory and onSuccessResultHttpData use it
     * in between to read and save history.
     */
    private Realm realm;
    Context context;
    Activity activity;
    /**
     * 手势
     */
    private GestureDetector gestureDetector;
    /**
     * 计步图表
     */
    protected BarChart stepChart;
    /**
     * 睡眠图表
     */
    protected BarChart sleepChart;
    /**
     * 计步时间
     */
    TextView stepText;
    /**
     * 睡眠时间
     */
    TextView sleepText;
    /**
     * 日期
     */
    TextView dateText;
    /**
     * 左右切换箭头
     */
    ImageView leftArrow, rightArrow;
    /**
     * 滚动容器
     */
    ScrollView scrollParent;
    /**
     * 总步数绑定
     */
    TextView sumStepText, userPowerText, distanceNameText, sumSleepTimeText, depthText, shallowText, beginTimeText, endTimeText, victoryText, flatText, loseText, levelText;
    /**
     * 父容器
     */
    LinearLayout titleParent;
    /**
     * 请求码及切换方向
     */
    final int infoRequestCode = 100, historyRequestCode = 101, directionPrev = 0, directionNext = 1;
    /**
     * 历史数据
     */
    TreeMap historyInfo = new TreeMap();
    /**
     * Both lists are replaced by refreshViews with the lists from historyInfo; the sleep chart's
     * tap handler reads records from sleepList by index.
     */
    List<TreeMap> stepList = new ArrayList<>();
    List<TreeMap> sleepList = new ArrayList<>();
    /**
     * Maps each sleep bar's x (stored as a Float key) to the index of its record in sleepList.
     * Keys run 0, 1, 2 … with no gaps, because drawSleepChart hands out x positions one by one.
     */
    TreeMap xToSleepIndex = new TreeMap();
    /**
     * Maps each sleep type to the index of the chart dataset that holds its bars, so every bar of
     * one type goes into one dataset and takes that dataset's color.
     */
    TreeMap sleepTypeStartIndex = new TreeMap();
    /**
     * Holds the last x drawn on the sleep chart, or -1 after a reset or when there are no sleep
     * minutes.
     */
    int lastHighlightIndex = -1;

    final int defaultSleepType = 1;

    // #endregion

    // #region 手势操作 左右滑动切换日期
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // 手指离开屏幕时触发，监听左右滑动
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Only the distance between the press and the release is used; the velocities are
            // ignored.
            float x = e2.getX() - e1.getX();
            float y = e2.getY() - e1.getY();
            // The swipe counts as horizontal only when the x distance is at least the y distance.
            // For example, dx=-120 and dy=30 goes to directionPrev, while dx=40 and dy=90 does
            // nothing. A dx of exactly 0 with a dy of 0 also goes to directionPrev.
            if (Math.abs(x) >= Math.abs(y)) {
                // 左右滑动
                if (x > 0) {
                    // 右滑动
                    changeDate(directionNext);
                } else if (x <= 0) {
                    // 左滑动
                    changeDate(directionPrev);
                }
            }
            return true;
        }

    };

    /**
     * Every touch is shown to the gesture detector before normal dispatch, so a fling is caught
     * even when it starts over the ScrollView or a chart that would take the event. The method
     * returns false whatever super returns.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return false;
    }

    /**
     * Gets only the events that no child view consumed, so most swipes are already handled in
     * dispatchTouchEvent.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    // #endregion

    // region 初始化界面及控件数据
    @Override
    public void initTitleBar() {
        // The back icon in the title bar only closes the activity.
        setLeftButtonRes(R.drawable.back, new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets the layout, opens Realm, binds every view and sets up both charts once. initEvent and
     * initData work on these views, so they need this method to run first.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void initView() {
        this.getTintManager().setStatusBarTintEnabled(false);
        this.getTintManager().setNavigationBarTintEnabled(false);
        this.setStatusBarDarMode(false);
        this.setContentView(R.layout.ac_history);
        // 打开Realm实例
        realm = Realm.getDefaultInstance();
        // 控件初始化
        stepChart = (BarChart) this.findViewById(R.id.chart1);
        sleepChart = (BarChart) this.findViewById(R.id.chart2);
        stepText = (TextView) this.findViewById(R.id.tv_step);
        sleepText = (TextView) this.findViewById(R.id.tv_sleep);
        dateText = (TextView) this.findViewById(R.id.tv_calendar);
        leftArrow = (ImageView) this.findViewById(R.id.iv_left);
        rightArrow = (ImageView) this.findViewById(R.id.iv_right);
        scrollParent = (ScrollView) this.findViewById(R.id.sv_parent);
        sumStepText = (TextView) this.findViewById(R.id.tv_sumstep);
        userPowerText = (TextView) this.findViewById(R.id.tv_userPower);
        distanceNameText = (TextView) this.findViewById(R.id.tv_distanceName);
        sumSleepTimeText = (TextView) this.findViewById(R.id.tv_sumSleepTime);
        depthText = (TextView) this.findViewById(R.id.tv_depth);
        shallowText = (TextView) this.findViewById(R.id.tv_shallow);
        beginTimeText = (TextView) this.findViewById(R.id.tv_beginTime);
        endTimeText = (TextView) this.findViewById(R.id.tv_endTime);
        flatText = (TextView) this.findViewById(R.id.tv_flat);
        victoryText = (TextView) this.findViewById(R.id.tv_victory);
        loseText = (TextView) this.findViewById(R.id.tv_lose);

        levelText = (TextView) this.findViewById(R.id.tv_level);

        titleParent = (LinearLayout) this.findViewById(R.id.ll_parent);
        // context has to be set here, before the GestureDetector is built from it on the next
        // line.
        this.context = this;
        this.activity = this;
        // 定义手势操作
        gestureDetector = new GestureDetector(context, gestureListener);
        // 定义计步图表
        stepChart.setDrawBarShadow(false);
        stepChart.setDrawValueAboveBar(false);
        stepChart.setDrawBorders(false);
        stepChart.getDescription().setEnabled(false);
        stepChart.setDrawGridBackground(false);
        stepChart.setPinchZoom(false);
        // X values are hour indexes 0–23, so granularity 1 with 24 labels gives one label for each
        // hour bar.
        HourLabelFormatter hourFormatter = new HourLabelFormatter(stepChart);
        XAxis xl = stepChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setGranularity(1f);
        xl.setLabelCount(24);
        xl.setTextColor(Color.parseColor("#000000"));
        xl.setValueFormatter(hourFormatter);
        stepChart.setDescription(null);
        stepChart.getAxisLeft().setDrawLabels(false);
        stepChart.getAxisRight().setDrawLabels(false);
        stepChart.getAxisRight().setDrawGridLines(false);
        stepChart.getAxisLeft().setDrawGridLines(false);
        stepChart.getAxisRight().setDrawAxisLine(false);
        stepChart.getAxisLeft().setDrawAxisLine(false);
        stepChart.getXAxis().setDrawAxisLine(false);
        stepChart.getAxisLeft().setDrawZeroLine(false);
        stepChart.getXAxis().setDrawGridLines(false);
        stepChart.setBorderColor(R.color.red);
        stepChart.setDrawMarkers(false);
        stepChart.setDrawGridBackground(false);
        stepChart.setHorizontalScrollBarEnabled(true);
        stepChart.setVisibleXRangeMaximum(100f);
        stepChart.setDoubleTapToZoomEnabled(false);
        stepChart.getLegend().setEnabled(false);

        stepChart.invalidate();

        // 定义睡眠图表
        sleepChart.setDrawBarShadow(false);
        sleepChart.setDrawValueAboveBar(false);
        sleepChart.setDrawBorders(false);
        sleepChart.getDescription().setEnabled(false);
        sleepChart.setDrawGridBackground(false);
        sleepChart.setPinchZoom(false);
        sleepChart.getXAxis().setAvoidFirstLastClipping(true);
        sleepChart.setDescription(null);
        sleepChart.setPadding(0, 0, 0, 0);
        sleepChart.getAxisLeft().setDrawLabels(false);
        sleepChart.getAxisRight().setDrawLabels(false);
        sleepChart.getAxisRight().setDrawGridLines(false);
        sleepChart.getAxisLeft().setDrawGridLines(false);
        sleepChart.getAxisLeft().setDrawZeroLine(false);
        sleepChart.getXAxis().setDrawGridLines(false);
        sleepChart.setBorderColor(R.color.red);
        sleepChart.setDrawMarkers(false);
        // The sleep Y axes are fixed to 0–100, and every sleep bar has a height of 100, so each
        // bar fills the chart's full height.
        sleepChart.getAxisLeft().setAxisMaxValue(100f);
        sleepChart.getAxisLeft().setAxisMinValue(0f);
        sleepChart.getAxisRight().setAxisMaxValue(100f);
        sleepChart.getAxisRight().setAxisMinValue(0f);
        sleepChart.setDrawGridBackground(false);
        sleepChart.setHorizontalScrollBarEnabled(true);
        sleepChart.setVisibleXRangeMaximum(100f);
        sleepChart.setDoubleTapToZoomEnabled(false);
        sleepChart.getLegend().setEnabled(false);
        sleepChart.getAxisRight().setDrawAxisLine(false);
        sleepChart.getAxisLeft().setDrawAxisLine(false);
        sleepChart.getXAxis().setDrawAxisLine(false);
        // Each sleep minute is one bar of width 1, so with fit-bars the minute bars sit side by
        // side as a solid band.
        sleepChart.setFitBars(true);
        sleepChart.invalidate();
    }

    // #endregion

    // region 日期切换事件
    private void changeDate(int direction) {
        // The current day is read back from the text shown in dateText. That text and
        // DateUtils.parseDate must use the same format as DateUtils.formatDate.
        Date date = DateUtils.parseDate(dateText.getText().toString());
        Date setDate;
        // directionPrev moves one day later (nextDay) and directionNext moves one day earlier
        // (previousDay). A right fling and the left arrow send directionNext; a left fling and the
        // right arrow send directionPrev.
        switch (direction) {
            // 向前进一天
            case directionPrev:
                setDate = DateUtils.nextDay(date);
                // The new day is accepted only if both day differences, against maxDate and
                // against minDate, pass. If it is out of range, dateText and the charts stay as
                // they are.
                if (DateUtils.daysBetweenIgnoringTime(setDate, maxDate) >= 0 && DateUtils.daysBetweenIgnoringTime(setDate, minDate) <= 0) {
                    dateText.setText(DateUtils.formatDate(setDate));
                    // 初始化
                    resetSleepChart();
                    loadHistory(setDate);
                } else {
                    // Offline, the range is only the two days set in initData, so the offline
                    // message asks for a network connection rather than saying the date is out of
                    // range.
                    if (DisplayOptions.isOnline(context)) {
                        showToast("时间超出范围");
                    } else {
                        showToast("需要联网查看");
                    }
                }
                break;
            // 向后退一天
            case directionNext:
                // Same check and reload as the other branch, one day earlier.
                setDate = DateUtils.previousDay(date);
                if (DateUtils.daysBetweenIgnoringTime(setDate, maxDate) >= 0 && DateUtils.daysBetweenIgnoringTime(setDate, minDate) <= 0) {
                    dateText.setText(DateUtils.formatDate(setDate));
                    // 初始化
                    resetSleepChart();
                    loadHistory(setDate);
                } else {
                    if (DisplayOptions.isOnline(context)) {
                        showToast("时间超出范围");
                    } else {
                        showToast("需要联网查看");
                    }
                }
                break;
        }
    }

    /**
     * Builds exactly 24 bars, one per hour. Each hour takes the step value of the first record
     * whose createDate falls in that hour, and later records for the same hour are skipped. An
     * hour with no record gets 0. For example, one record in hour 8 with step 350 gives bar 8 a
     * height of 350 and all other bars 0.
     */
    private void drawStepChart(List list) {
        ArrayList<BarEntry> values = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            float val = (float) (0);
            for (int j = 0; j < list.size(); j++) {
                TreeMap entity = (TreeMap) list.get(j);
                Date date = DateUtils.parseDateTime(entity.get("createDate").toString());
                String hour = DateUtils.formatHour(date);
                // If formatHour returns null, the record is counted as hour 0.
                if (i == Integer.parseInt(hour == null ? "0" : hour)) {
                    val = Float.parseFloat(entity.get("step").toString());
                    break;
                }
            }
            values.add(new BarEntry(i, val));
        }

        // On later days the existing dataset is kept and only its values are replaced, so the
        // styling done in the else branch is applied only once.
        if (stepChart.getData() != null &&
                stepChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) stepChart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            stepChart.getData().notifyDataChanged();
            stepChart.notifyDataSetChanged();
            stepChart.invalidate();
        } else {

            BarDataSet set1;

            // This branch runs only when the chart has no data yet, which is the first day loaded.
            set1 = new BarDataSet(values, "The year 2017");
            set1.setDrawIcons(false);
            set1.setBarBorderWidth(0f);
            set1.setBarBorderColor(Color.parseColor("#9b9a9b"));
            set1.setColor(Color.parseColor("#9b9a9b"));
            set1.setHighLightColor(Color.parseColor("#498fe1"));
            set1.setDrawValues(false);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);

            data.setValueTextSize(10f);
            // A bar width of 0.9 x-units leaves a small gap between hour bars.
            data.setBarWidth(0.9f);

            stepChart.setData(data);

            stepChart.invalidate();
        }
    }

    /**
     * Draws one bar per minute of sleep. Each record adds one bar for each minute from beginSleep
     * to endSleep, at the next free x, in the dataset for its sleep type. For example, a 30-minute
     * record of type 1 followed by a 10-minute record of type 2 fills x 0–29 in dataset 0 and x
     * 30–39 in dataset 1. xToSleepIndex then maps 0–29 to record 0 and 30–39 to record 1. The
     * caller must clear the chart first (resetSleepChart), or the new bars are added after the old
     * ones.
     */
    private void drawSleepChart(List list) {
        int currentSleepType;
        int previousSleepType;
        int xPoint = 0;
        long minuteBetween;

        // 获取图表数据
        BarData data = sleepChart.getData();
        // 图表无数据，则先初始化图表数据
        if (data == null) {
            // setData is done first and the data is then read back, so the entries added below go
            // into the object the chart holds.
            data = new BarData();
            data.setValueTextSize(10f);
            data.setBarWidth(1f);
            sleepChart.setData(data);
            data = sleepChart.getData();
        }

        // 1.获取第一条数据
        // 2.获取当前第一个睡眠类型
        // 4.记录当前第一个睡眠类型
        // 5.依次填充数据点（根据当前睡眠类型选择需要填充数值的数据集->即哪种睡眠类型，然后给该睡眠类型添加一个点，
        // 数值为满，因为有数值才显示，该点横坐标在原来的基础上+1）
        if (list.size() > 0) {
            // 获取第一个睡眠类型
            currentSleepType = Integer.parseInt(((TreeMap) list.get(0)).get("sleepType").toString());
            // 获取第一个数据集
            IBarDataSet set = data.getDataSetByIndex(0);
            // 记录睡眠类型对应的数据集下标
            sleepTypeStartIndex.put(currentSleepType, 0);
            // The first record's type is always registered at index 0. A new dataset is created
            // only if dataset 0 is missing, which is the case on first use or after
            // resetSleepChart has emptied the chart.
            if (set == null) {
                set = createSleepDataSet(currentSleepType);
                data.addDataSet(set);
            }
        } else {
            // 无睡眠数据
            currentSleepType = 0;
        }
        // Starting previousSleepType at the first record's type keeps the loop from registering
        // that type a second time.
        previousSleepType = currentSleepType;
        for (int i = 0; i < list.size(); i++) {
            // 获得当前睡眠数据
            TreeMap sleep = (TreeMap) list.get(i);
            // 获得当前睡眠类型
            currentSleepType = Integer.parseInt(sleep.get("sleepType").toString());
            // A dataset is created only the first time a type is seen. If the type returns later,
            // for example 1, 2, 1, its bars go back into the existing dataset for that type.
            if (previousSleepType != currentSleepType) {
                // 创建新数据集
                if (sleepTypeStartIndex.get(currentSleepType) == null) {
                    data.addDataSet(createSleepDataSet(currentSleepType));
                    sleepTypeStartIndex.put(currentSleepType, data.getDataSetCount() - 1);
                }
                // 记录上一个睡眠类型
                previousSleepType = currentSleepType;
            }

            // 获得睡眠时间跨距
            String beginSleep = sleep.get("beginSleep").toString();
            String endSleep = sleep.get("endSleep").toString();
            // A span of zero minutes, or less, adds no bars, and that record then gets no x
            // positions.
            minuteBetween = DateUtils.minutesBetween(beginSleep, endSleep);
            // 填充睡眠类型数据
            for (int j = 0; j < minuteBetween; j++) {

                // By the end of the loop this holds the last x written, which is the total bar
                // count minus one.
                lastHighlightIndex = xPoint;
                // 睡眠数据索引匹配
                xToSleepIndex.put((float) xPoint, i);
                // 填充该时间跨距内的数据
                data.addEntry(new BarEntry(xPoint++, 100f), Integer.parseInt(sleepTypeStartIndex.get(currentSleepType).toString()));
            }
        }


        // 创建值绑定提示
        SleepValueFormatter chartValueFormatter = new SleepValueFormatter(stepChart, list, xToSleepIndex, lastHighlightIndex);
        // 获取X轴
        XAxis xl = sleepChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        xl.setGranularity(1f);
        xl.setLabelCount(24);
        xl.setTextColor(Color.parseColor("#000000"));
        // The value formatter is built fresh on every draw from this day's list, index map and
        // last x, so it never uses the previous day's mapping.
        xl.setValueFormatter(chartValueFormatter);
        // 通知数据改变更新视图
        data.notifyDataChanged();
        sleepChart.notifyDataSetChanged();
        // 刷新视图
        sleepChart.invalidate();
    }

    /**
     * Returns an empty dataset styled for one sleep type: types 1 and 2 get two different grays,
     * and type 3 gets the type-2 gray with an alpha byte in front. Any other type keeps the
     * library's default look. Every styled type shares the same highlight color.
     */
    private BarDataSet createSleepDataSet(int type) {
        BarDataSet set2 = new BarDataSet(new ArrayList<BarEntry>(), "dataset" + type);
        if (type == 1) {
            set2.setDrawIcons(false);
            set2.setBarBorderColor(Color.parseColor("#9b9a9b"));
            set2.setColor(Color.parseColor("#9b9a9b"));
            set2.setHighLightColor(Color.parseColor("#498fe1"));
            set2.setDrawValues(false);
        } else if (type == 2) {
            set2.setDrawIcons(false);
            set2.setBarBorderColor(Color.parseColor("#4a494a"));
            set2.setColor(Color.parseColor("#4a494a"));
            set2.setHighLightColor(Color.parseColor("#498fe1"));
            set2.setDrawValues(false);
        } else if (type == 3) {
            set2.setDrawIcons(false);
            set2.setBarBorderColor(Color.parseColor("#334a494a"));
            set2.setColor(Color.parseColor("#334a494a"));
            set2.setHighLightColor(Color.parseColor("#498fe1"));
            set2.setDrawValues(false);
        }

        return set2;
    }

    /**
     * 数据初始化
     */
    @Override
    public void initData() {
        // Online, only the range request is sent here; the day itself is loaded when the range
        // reply arrives in onSuccessResultHttpData.
        if (DisplayOptions.isOnline(context)) {
            this.getData("获取可查询时间", new TreeMap(), infoRequestCode);
        } else {
            // 加载今日历史
            minDate = DateUtils.todayPlusDays(-1);
            // Offline, the range runs from todayPlusDays(-1) to now, and the current day is shown
            // and loaded from Realm.
            maxDate = new Date();
            dateText.setText(DateUtils.formatDate(maxDate));
            loadHistory(new Date());
        }

    }

    /**
     * The text fields are reset to placeholders first, so the old day's figures do not stay on
     * screen while an online request is pending. levelText and the fight texts are not reset here;
     * refreshViews overwrites them.
     */
    private void loadHistory(Date date) {
        sumStepText.setText("");
        userPowerText.setText("-- --");
        distanceNameText.setText("");
        sumSleepTimeText.setText("00时00分");
        depthText.setText("00时00分");
        shallowText.setText("00时00分");
        beginTimeText.setText("00时00分");
        endTimeText.setText("00时00分");
        // Online, the result comes back later through onSuccessResultHttpData. Offline, the Realm
        // read below redraws the screen right away.
        if (DisplayOptions.isOnline(context)) {
            TreeMap params = new TreeMap();
            // 给数据字典添加属性
            params.put("date", DateUtils.formatDate(date));
            // 发起请求
            this.getData("历史数据", params, historyRequestCode);
        } else {
            // 加载本地历史数据
            historyInfo = RealmEntityServices.getHistoryInfo(realm, date);
            // historyInfo must have the same keys as a server reply, because refreshViews reads
            // both kinds the same way.
            this.refreshViews();
        }
    }

    @Override
    public void initEvent() {
        // A tapped hour bar is shown as a one-hour span with its steps. For example, x=9 and y=350
        // gives "09:00 - 10:00 350步", and x=23 gives an end of "24:00".
        stepChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                LogUtils.logInfo("x:" + e.getX() + " y: " + e.getY());

                // 记录开始小时
                String startTime = String.valueOf((int) e.getX());
                // Hours below 10 get a leading zero, so the labels always have two digits.
                if (startTime.length() < 2) {
                    startTime = "0" + startTime;
                }
                startTime += ":00";
                // 记录结束小时
                String endTime = String.valueOf((int) e.getX() + 1);
                if (endTime.length() < 2) {
                    endTime = "0" + endTime;
                }
                endTime += ":00";
                String result = startTime + " - " + endTime + " " + (int) e.getY() + "步";
                stepText.setText(result);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        sleepChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                LogUtils.logInfo("x:" + e.getX() + " y: " + e.getY());

                // 记录开始及结束时间
                String beginSleep = DateUtils.formatHourMinute(DateUtils.parseDateTime(sleepList.get(Integer.parseInt(xToSleepIndex.get(e.getX()).toString())).get("beginSleep").toString()));
                // e.getX() is boxed to a Float, which matches the Float keys put into
                // xToSleepIndex, and the result is the record index in sleepList for the tapped
                // bar.
                String endSleep = DateUtils.formatHourMinute(DateUtils.parseDateTime(sleepList.get(Integer.parseInt(xToSleepIndex.get(e.getX()).toString())).get("endSleep").toString()));
                int sleepType = Integer.parseInt(sleepList.get(Integer.parseInt(xToSleepIndex.get(e.getX()).toString())).get("sleepType").toString());
                String ts = "";
                // Sleep types 1, 2 and 3 map to the three labels; any other type leaves the label
                // empty.
                if (sleepType == 1) {
                    ts = "浅睡";
                } else if (sleepType == 2) {
                    ts = "深睡";
                } else if (sleepType == 3) {
                    ts = "醒来";
                }
                String result = beginSleep + " - " + endSleep + " " + ts;
                sleepText.setText(result);
                // 获得参考的数据下标
                int refIndex = Integer.parseInt(xToSleepIndex.get(e.getX()).toString());
                // Every bar of the tapped record is highlighted, not just the one tapped, so the
                // whole sleep span shows as selected.
                List selectList = new ArrayList();
                // Looping from 0 to size-1 with (float) i keys works only because the x keys have
                // no gaps. For example, tapping x=12 in a record that covers 0–29 selects all 30
                // bars.
                for (int i = 0; i < xToSleepIndex.size(); i++) {
                    if (Integer.parseInt(xToSleepIndex.get((float) i).toString()) == refIndex) {
                        // The tapped bar's dataset index is reused, because all bars of one record
                        // are in the dataset of its type.
                        Highlight selectValue = new Highlight(i, h.getDataSetIndex(), -1);
                        selectList.add(selectValue);
                    }
                }
                Highlight[] selectArray = new Highlight[selectList.size()];
                // Replaces the chart's highlights with the full list, so the selection of a
                // previously tapped record is cleared.
                sleepChart.highlightValues((Highlight[]) selectList.toArray(selectArray));
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // The left arrow goes one day earlier (directionNext → previousDay).
        leftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeDate(directionNext);
            }
        });

        // The right arrow goes one day later (directionPrev → nextDay).
        rightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeDate(directionPrev);
            }
        });

        // Each tap on the date builds a new popup, which is seeded from the date shown at that
        // moment.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarPopup popup = new CalendarPopup(activity);
                popup.showAtAnchor(titleParent);
            }
        });
    }

    /**
     * The activity is registered as a click listener, but every view above uses its own anonymous
     * listener, so this stays empty.
     */
    @Override
    public void onClick(View v) {
        // 不需要
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object o) {
        super.onSuccessResultHttpData(requestCode, o);
        // 请求历史信息范围返回
        if (requestCode == infoRequestCode) {
            // The range reply gives minDate from "mindate" as a date and maxDate from "nowdate" as
            // a date-time, then shows and loads the maxDate day.
            if (o != null) {
                TreeMap resultMap = (TreeMap) o;
                minDate = DateUtils.parseDate(resultMap.get("mindate").toString());
                // maxDate keeps the time of day from "nowdate"; the range checks in changeDate
                // compare days and ignore the time.
                maxDate = DateUtils.parseDateTime(resultMap.get("nowdate").toString());
                dateText.setText(DateUtils.formatDate(maxDate));
                loadHistory(maxDate);
            }
        }
        // 请求历史信息返回
        if (requestCode == historyRequestCode) {
            // The reply is drawn before it is saved to Realm, so the offline path can show this
            // day later.
            if (o != null) {
                historyInfo = (TreeMap) o;
                // 刷新视图数据
                this.refreshViews();
                // 保存历史数据
                RealmEntityServices.saveHistoryinfo(realm, historyInfo);
            }
        }
    }

    /**
     * Fills every text and both charts from historyInfo. step, userPower, distanceName,
     * sumSleepTime, code, name, depth, fight, stepList and sleepList are read with no null check,
     * so each must be present. Only shallow, beginTime and endTime fall back to "00时00分".
     */
    private void refreshViews() {
        // 刷新视图
        sumStepText.setText(historyInfo.get("step").toString());
        userPowerText.setText(historyInfo.get("userPower").toString());
        distanceNameText.setText(historyInfo.get("distanceName").toString());
        sumSleepTimeText.setText(historyInfo.get("sumSleepTime").toString());
        levelText.setText(historyInfo.get("code").toString() + "级" + historyInfo.get("name").toString());
        depthText.setText(historyInfo.get("depth").toString());
        shallowText.setText(historyInfo.get("shallow") == null ? "00时00分" : historyInfo.get("shallow").toString());
        beginTimeText.setText(historyInfo.get("beginTime") == null ? "00时00分" : historyInfo.get("beginTime").toString());
        endTimeText.setText(historyInfo.get("endTime") == null ? "00时00分" : historyInfo.get("endTime").toString());
        // fight is a nested map that must have the victory, flat and lose keys.
        TreeMap fight = (TreeMap) historyInfo.get("fight");
        victoryText.setText(fight.get("victory").toString());
        flatText.setText(fight.get("flat").toString());
        loseText.setText(fight.get("lose").toString());
        // These field assignments must come before drawSleepChart, because the sleep tap handler
        // later reads records from sleepList by the indexes built from the same list.
        stepList = (List) historyInfo.get("stepList");
        sleepList = (List) historyInfo.get("sleepList");
        // 加载图表
        drawStepChart(stepList);
        drawSleepChart(sleepList);
    }

    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo errorInfo) {
        // Failures get only the base class's handling; the placeholders set by loadHistory stay on
        // screen.
        super.onResponsFailed(requestCode, errorInfo);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows and loads the day chosen in the calendar popup, on a cleared sleep chart as a swipe
     * does.
     */
    private void applySelectedDate() {
        dateText.setText(DateUtils.formatDate(selectedDate));
        resetSleepChart();
        loadHistory(selectedDate);
    }

    /**
     * Empties the sleep chart and its index maps, so the next day's bars don't pile onto these.
     */
    private void resetSleepChart() {
        // All three index structures are replaced together, so the next drawSleepChart starts at x
        // 0 with no leftover types.
        xToSleepIndex = new TreeMap();
        sleepTypeStartIndex = new TreeMap();
        lastHighlightIndex = -1;
        // Removes dataset 0 until the data has none left; after that, drawSleepChart creates new
        // datasets.
        while (sleepChart.getData().getDataSetByIndex(0) != null) {
            sleepChart.getData().removeDataSet(0);
        }
        // Clears any highlight left over from the old day, since those x positions may now point
        // to different records.
        sleepChart.highlightValues(null);
    }

    @Override
    public void onDestroy() {
        LogUtils.logDebug("onDestroy()");
        // Closes the instance opened in initView, after the base teardown.
        super.onDestroy();
        // 关闭realm实例
        realm.close();
    }

    /**
     * A full-screen date picker. Its constructor seeds the static selectedDate, each calendar tap
     * updates it, and confirming calls applySelectedDate on the host, which must be a HistoryAc.
     */
    public class CalendarPopup extends PopupWindow implements OnDateSelectedListener, OnMonthChangedListener {
        Button cancelButton, confirmButton;
        private View popupView;
        /**
         * Keeps a reference to the popup so the inner button listeners can dismiss it.
         */
        private CalendarPopup selfRef = this;
        private Activity hostActivity;

        /**
         * The selectable days are limited to minDate through maxDate, the same bounds changeDate
         * enforces.
         */
        public CalendarPopup(Activity hostActivity) {
            // 设置默认日期
            selectedDate = DateUtils.parseDate(dateText.getText().toString());
            // If the shown text cannot be parsed, the preselected day is maxDate.
            if (selectedDate == null) {
                selectedDate = maxDate;
            }
            LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
            this.hostActivity = hostActivity;
            popupView = inflater.inflate(R.layout.view_dialog_basic, null);

            // 定义控件字段
            MaterialCalendarView calendarView = (MaterialCalendarView) popupView.findViewById(R.id.calendarView);
            cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
            confirmButton = (Button) popupView.findViewById(R.id.btn_confirm);
            // 选择事件
            calendarView.setOnDateChangedListener(this);
            // 绑定默认选中的日期
            calendarView.setDateSelected(selectedDate, true);
            // 设置可选日期范围
            calendarView.state().edit()
                    .setMinimumDate(minDate)
                    .setMaximumDate(maxDate)
                    .commit();

            // cancel按钮事件
            cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel only dismisses the popup. A date tapped before cancelling stays in
                    // selectedDate, but it is not applied, and the next popup seeds it again.
                    selfRef.dismiss();
                }
            });
            // confirm按钮事件
            confirmButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The date is applied before dismissing, so the host has already reloaded when
                    // the popup closes.
                    if (selectedDate == null) {
                        showToast("请选择日期");
                    } else {
                        // 主窗体为当前类型窗体
                        ((HistoryAc) hostActivity).applySelectedDate();
                        selfRef.dismiss();
                    }
                }
            });

            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setContentView(popupView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            // With a background drawable set, a focusable, outside-touchable popup closes when the
            // user touches outside it or presses back.
            this.setOutsideTouchable(true);
            // Semi-transparent black fills the rest of the screen behind the calendar.
            this.setBackgroundDrawable(new ColorDrawable(0x66000000));
            this.setAnimationStyle(R.style.PopupAnimation);
            this.update();

        }

        /**
         * Calling this again while the popup is showing closes it instead of showing it twice.
         */
        public void showAtAnchor(View anchor) {
            if (!this.isShowing()) {
                this.showAtLocation(anchor, Gravity.TOP, 0, 0);
            } else {
                this.dismiss();
            }
        }

        @Override
        public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
            // Only records the tapped day; nothing is loaded until confirm is pressed.
            selectedDate = date.getDate();
            LogUtils.logInfo(DateUtils.formatDate(date.getDate()));
        }

        @Override
        public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

        }
    }
}
