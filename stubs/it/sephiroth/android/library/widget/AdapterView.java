package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

/**
 * Stand-in for HListView's AdapterView, with its own item click listener.
 */
public abstract class AdapterView<T extends Adapter> extends android.widget.AdapterView<T> {
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        // Android's AdapterView also plays the click sound and sends an accessibility event; this
        // stub only calls the listener.
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
