/*
 * Builds one evenly weighted text tab per adapter page and keeps the tab colours in step with the
 * pager's selection, both when a tab is tapped and when the page is swiped.
 */
package com.mimevan.androidbase.base.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager: a tap shows that page, and the page shown is marked.
 */
public class PagerSlidingTabStrip extends LinearLayout {
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(final ViewPager pager) {
        // Clears earlier tabs, so a second call rebuilds the row from the adapter's current count.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Copied to a final local so each click listener keeps its own page index.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 splits the strip evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mark(position);
            }
        });
        // Marks the current page at once, since onPageSelected fires only on later changes.
        mark(pager.getCurrentItem());
    }

    private void mark(int selected) {
        // Every child is a TextView because setViewPager adds nothing else; the selected index
        // gets the rgb colour and all others dark grey.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? Color.rgb(0xE8, 0x55, 0x2F) : Color.DKGRAY);
        }
    }
}
