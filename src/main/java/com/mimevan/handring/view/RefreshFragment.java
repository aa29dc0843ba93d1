/*
 * The simplest BaseFm: its content is one TextView holding the "title" argument, and every hook is
 * empty.
 */
package com.mimevan.handring.view;

import android.view.View;
import android.widget.TextView;

/**
 * A page showing the title it was given in its arguments.
 */
public class RefreshFragment extends BaseFm {
    @Override
    protected View createContentView() {
        TextView text = new TextView(getActivity());
        // No arguments gives an empty text; arguments without "title" give null, which a TextView
        // shows as empty.
        text.setText(getArguments() == null ? "" : getArguments().getString("title"));
        return text;
    }

    @Override
    public void initTitleBar() {
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void initData() {
    }

    @Override
    public String getAnalyticsName() {
        // Reports the full class name.
        return getClass().getName();
    }
}
