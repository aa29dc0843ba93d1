package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for pickerview's BasePickerView: a dialog holding a title, the picker's wheels and a
 * confirm button, which hands the choice to the listener with the view the picker was shown for.
 */
public abstract class BasePickerView {
    protected final Context context;
    private final Dialog dialog;
    private final LinearLayout container;
    protected final LinearLayout wheels;
    private View shownFor;

    protected BasePickerView(Context context, String title) {
        this.context = context;
        dialog = new Dialog(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        container.addView(titleView);
        wheels = new LinearLayout(context);
        container.addView(wheels);
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onConfirm(shownFor);
            }
        });
        container.addView(confirm);
        FrameLayout root = new FrameLayout(context);
        root.addView(container);
        dialog.setContentView(root);
    }

    protected abstract void onConfirm(View shownFor);

    public void show() {
        show(null);
    }

    public void show(View v) {
        shownFor = v;
        dialog.show();
    }

    /**
     * This is never null here, because the picker is always a dialog. In the pickerview library
     * the dialog exists only when the picker is built as a dialog, and otherwise this gives null.
     */
    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }
}
