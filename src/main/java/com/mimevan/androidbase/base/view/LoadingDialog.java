/*
 * Builds a modal progress dialog from a styled layout, starts its rotating image as it is built,
 * and lets callers change the message text later through a text view that is looked up once and
 * then cached.
 */
package com.mimevan.androidbase.base.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.mimevan.androidbase.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Touching outside the dialog never dismisses it, but the dialog stays cancelable in other
     * ways, and the cancel listener adds no extra action.
     */
    public static LoadingDialog buildProgressDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.dialog);
        dialog.setContentView(R.layout.base_progress_layout);
        RotateImage rotateImage = (RotateImage) dialog.findViewById(R.id.rotate_bar);
        rotateImage.start();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        return dialog;
    }

    private TextView progressText;

    /**
     * The first call looks up the text view; it needs the layout that buildProgressDialog sets, or
     * the lookup finds nothing.
     */
    public void setProgressText(String text) {
        if (progressText == null) {
            progressText = (TextView) findViewById(R.id.progress_content);
        }
        progressText.setText(text);
    }
}
