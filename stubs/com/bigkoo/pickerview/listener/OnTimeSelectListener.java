package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for pickerview's date listener.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
