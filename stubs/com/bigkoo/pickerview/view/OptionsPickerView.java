package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Stand-in for pickerview's OptionsPickerView: one to three columns of options.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker[] columns = new NumberPicker[3];

    public OptionsPickerView(Context context, String title, OnOptionsSelectListener listener) {
        super(context, title);
        this.listener = listener;
    }

    public void setPicker(List<T> options) {
        setNPicker(options, null, null);
    }

    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        wheels.removeAllViews();
        List[] lists = {options1, options2, options3};
        for (int i = 0; i < 3; i++) {
            columns[i] = null;
            if (lists[i] != null && !lists[i].isEmpty()) {
                String[] labels = new String[lists[i].size()];
                for (int j = 0; j < labels.length; j++) {
                    // Each option is labelled by String.valueOf. The pickerview library first asks
                    // an option that implements its IPickerViewData for getPickerViewText.
                    labels[j] = String.valueOf(lists[i].get(j));
                }
                columns[i] = new NumberPicker(context);
                columns[i].setMinValue(0);
                columns[i].setMaxValue(labels.length - 1);
                columns[i].setDisplayedValues(labels);
                wheels.addView(columns[i]);
            }
        }
    }

    public void setSelectOptions(int option1) {
        select(0, option1);
    }

    public void setSelectOptions(int option1, int option2) {
        select(0, option1);
        select(1, option2);
    }

    private void select(int column, int index) {
        if (columns[column] != null && index >= 0) {
            columns[column].setValue(index);
        }
    }

    private int selected(int column) {
        return columns[column] == null ? 0 : columns[column].getValue();
    }

    @Override
    protected void onConfirm(View shownFor) {
        listener.onOptionsSelect(selected(0), selected(1), selected(2), shownFor);
    }
}
