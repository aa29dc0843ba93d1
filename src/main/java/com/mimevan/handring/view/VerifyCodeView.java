/*
 * Stacks a numeric EditText above a row of six boxes and mirrors the typed digits into them. A
 * length filter caps the EditText at six characters. After each change a TextWatcher refills every
 * box from the current text and notifies the listener. setEditContent and getEditContent write and
 * read the same EditText, so text set from code fires the same callbacks as typing.
 */
package com.mimevan.handring.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six boxes for an SMS code, typed into one edit field; the listener hears each change and the
 * sixth digit.
 */
public class VerifyCodeView extends LinearLayout {
    /**
     * Drives the filter, the box count and the completion check, so all three change together.
     */
    private static final int LENGTH = 6;

    public interface InputCompleteListener {
        void onInputComplete();

        void onContentChanged();
    }

    private final EditText editText;
    private final TextView[] boxes = new TextView[LENGTH];
    private InputCompleteListener listener;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Typed, pasted or set text past six characters is cut off, so s.length() never exceeds
        // LENGTH and the completion check can use ==.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addView(editText);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setBackgroundResource(android.R.drawable.edit_text);
            // Equal weights split the row evenly across the six boxes.
            row.addView(boxes[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < LENGTH; i++) {
                    // Every box is rewritten, so deleting clears the trailing boxes; e.g. "123"
                    // fills boxes 0 to 2 and blanks 3 to 5.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // With no listener set, the boxes still update but nothing is reported.
                if (listener != null) {
                    listener.onContentChanged();
                    // Fires after onContentChanged, on every change that leaves exactly six
                    // digits, so deleting and retyping the last digit fires it again.
                    if (s.length() == LENGTH) {
                        listener.onInputComplete();
                    }
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Passing more than six digits stores only the first six.
     */
    public void setEditContent(String code) {
        editText.setText(code);
    }

    public String getEditContent() {
        return editText.getText().toString();
    }
}
