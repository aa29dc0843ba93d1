package com.bigkoo.quicksidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for QuickSideBar's tip: the touched letter, shown beside it.
 */
public class QuickSideBarTipsView extends TextView {
    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String letter, int position, float y) {
        setText(letter);
        setTranslationY(y);
    }
}
