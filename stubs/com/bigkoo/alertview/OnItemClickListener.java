package com.bigkoo.alertview;

/**
 * Stand-in for Bigkoo AlertView's click listener: the cancel button is position -1, the other
 * buttons count from 0 in the order given (destructive ones first).
 */
public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
