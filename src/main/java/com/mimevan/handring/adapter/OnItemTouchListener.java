/*
 * Turns touches on a RecyclerView into item callbacks. Every event is fed to a
 * GestureDetectorCompat; when it sees a single tap or a long press, the child view under the touch
 * point is found and its ViewHolder is passed to the subclass's onItemClick.
 */
package com.mimevan.handring.adapter;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnItemTouchListener implements RecyclerView.OnItemTouchListener{

    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;

    public OnItemTouchListener(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemGestureListener());
    }
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false never takes the gesture from the RecyclerView, so scrolling and child
        // views keep working while the detector only watches.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // findChildViewUnder gives null when the touch lands between or past the items; then
            // nothing is reported.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder viewHolder=recyclerView.getChildViewHolder(view);
                onItemClick(viewHolder);
            }
            // The tap is reported as handled even when no item was hit.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press goes to the same onItemClick as a tap, so subclasses cannot tell the
            // two apart.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder viewHolder=recyclerView.getChildViewHolder(view);
                onItemClick(viewHolder);
            }
        }
    }

    /**
     * Receives the ViewHolder of the touched row for both taps and long presses.
     */
    public abstract void onItemClick(RecyclerView.ViewHolder itemViewHolder);
}
