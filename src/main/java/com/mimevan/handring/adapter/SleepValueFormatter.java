/*
 * Labels a sleep chart's X axis with the time sleep began at 0 and the wake time at the tick that
 * ends the sleep span. Because it is called tick by tick, lastPosition carries the previous value
 * between calls and the end tick is worked out from duration and that previous value. Begin and
 * end times come from the first indexed and last sleepRecords entries, parsed and formatted as
 * hour and minute by DateUtils.
 */
package com.mimevan.handring.adapter;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.mimevan.androidbase.base.util.DateUtils;

import java.util.List;
import java.util.TreeMap;

public class SleepValueFormatter implements IAxisValueFormatter {
    private BarLineChartBase<?> chart;
    private List<TreeMap> sleepRecords;
    /**
     * Looked up with the boxed float axis value, so it must hold the key for 0 and map it to an
     * index into sleepRecords.
     */
    private TreeMap indexMap;
    private int duration;
    private boolean sleepEnded = true;
    /**
     * Last axis value seen; while it is 0 the wake-time check is skipped.
     */
    private int lastPosition = 0;

    public SleepValueFormatter(BarLineChartBase<?> chart, List<TreeMap> sleepRecords, TreeMap indexMap, int duration) {
        this.chart = chart;
        this.sleepRecords = sleepRecords;
        this.indexMap = indexMap;
        this.duration = duration;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String date = "";
        // The start label needs at least one record and the record index stored under key 0.
        if (value == 0 && sleepRecords.size() > 0) {
            date = "入睡"+DateUtils.formatHourMinute(DateUtils.parseDateTime(sleepRecords.get((int) indexMap.get(value)).get("beginSleep").toString() ));
        } else {
            if (lastPosition != 0) {
                String sleepDuration = String.valueOf(duration - ((int) value - lastPosition));
                // The last digit of the remaining duration is replaced by 0; with duration 120,
                // lastPosition 20 and value 70, 120 - 50 = 70 gives "70", which equals the value,
                // so the wake label is shown.
                String endTimeStr = sleepDuration.substring(0, sleepDuration.length() - 1) + "0";
                if (Integer.parseInt(endTimeStr) == (int) value) {
                    sleepEnded = false;
                    if (sleepRecords.size() > 0) {
                        return DateUtils.formatHourMinute(DateUtils.parseDateTime(sleepRecords.get(sleepRecords.size() - 1).get("endSleep").toString() )) + "醒来";
                    }
                }
            }
            if (lastPosition != value) {
                // Updated after the check, so the next call measures its step from this value.
                lastPosition = (int) value;
            }
            date = "";
        }
        return date;
    }

}
