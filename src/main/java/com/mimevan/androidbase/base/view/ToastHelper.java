/*
 * Shows long-duration toasts in four styles: a restyled plain text toast and three variants that
 * inflate one shared layout with different backgrounds and text colors. All four share the toast
 * field. showToast replaces that toast with a new text toast, while the custom variants set a new
 * view on whichever toast the field currently holds. So the bottom gravity set by a warning stays
 * on that toast for later custom calls until showToast replaces it. Null or empty text shows
 * nothing.
 */
package com.mimevan.androidbase.base.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimevan.androidbase.R;
import com.mimevan.androidbase.base.util.DisplayUtils;

public class ToastHelper {
    private Toast toast;
    private Context context;

    public ToastHelper(Context context) {
        if (toast == null) {
            // The context is kept because every show method inflates layouts or builds toasts with
            // it.
            this.context = context;
            // Created with empty text. Each show method sets the text later.
            toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        }
    }

    public void showToast(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            // A fresh text toast, since the shared one may hold a custom view by now. Its default
            // view, where the system gives it one, is restyled with the helper background.
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            View view = toast.getView();
            if (view != null) {
                view.setBackgroundResource(R.drawable.base_toast_background);
                toast.setView(view);
            }
            toast.setText(text);
            if (view != null && view.isShown()) {
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.show();
        }
    }

    /**
     * Inflates a new view on every call and swaps it into the shared toast, with white text on the
     * helper background.
     */
    public void showCustomToast(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is given because the view is attached only when the toast window shows it.
            View viewRoot = inflater.inflate(R.layout.custom_toast, null);
            LinearLayout linearLayoutRoot = (LinearLayout) viewRoot.findViewById(R.id.custom_toast_container);
            linearLayoutRoot.setBackgroundResource(R.drawable.base_toast_background);
            TextView textView = (TextView) viewRoot.findViewById(R.id.text);
            textView.setText(text);
            textView.setTextColor(Color.parseColor("#ffffff"));
            // Setting a view makes the shared toast a custom one, which is why showToast builds a
            // fresh toast instead of reusing it.
            toast.setView(viewRoot);
            // A freshly inflated view with no parent is not shown, so this branch is skipped and
            // the duration stays LENGTH_LONG from creation.
            if (viewRoot.isShown()) {
                toast.setDuration(Toast.LENGTH_LONG);

            }
            toast.show();
        }
    }

    /**
     * Same steps as showCustomToast, using the success background.
     */
    public void showSuccessToast(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewRoot = inflater.inflate(R.layout.custom_toast, null);
            LinearLayout linearLayoutRoot = (LinearLayout) viewRoot.findViewById(R.id.custom_toast_container);
            linearLayoutRoot.setBackgroundResource(R.drawable.success_toast_background);
            TextView textView = (TextView) viewRoot.findViewById(R.id.text);
            textView.setText(text);
            textView.setTextColor(Color.parseColor("#ffffff"));
            toast.setView(viewRoot);
            if (viewRoot.isShown()) {
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.show();
        }
    }

    public void showWarningToast(CharSequence text){
        if(!TextUtils.isEmpty(text)){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewRoot = inflater.inflate(R.layout.custom_toast, null);
            LinearLayout linearLayoutRoot = (LinearLayout) viewRoot.findViewById(R.id.custom_toast_container);
            // Uses the yellow background with black text.
            linearLayoutRoot.setBackgroundResource(R.drawable.yellow_toast_background);
            TextView textView = (TextView) viewRoot.findViewById(R.id.text);
            textView.setText(text);
            textView.setTextColor(Color.parseColor("#000000"));
            toast.setView(viewRoot);
            if (viewRoot.isShown()) {
                toast.setDuration(Toast.LENGTH_LONG);
            }
            // The y offset is 130 passed through dpToPx, and this gravity stays on the shared
            // toast for later custom toasts.
            toast.setGravity(Gravity.BOTTOM, 0, DisplayUtils.dpToPx(130.0F));
            toast.show();
        }
    }

}
