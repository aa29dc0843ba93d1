package com.bigkoo.quicksidebar.listener;

/**
 * Stand-in for QuickSideBar's touch listener.
 */
public interface OnQuickSideBarTouchListener {
    void onLetterChanged(String letter, int position, float y);

    void onLetterTouching(boolean touching);
}
