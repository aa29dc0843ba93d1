/*
 * Fragment base that fixes the build order of a page's view: subclasses supply the content view
 * and three setup hooks, which onCreateView calls in turn.
 */
package com.mimevan.handring.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page fragment built the way BaseAc builds a screen: content view, then title bar, events and
 * data hooks.
 */
public abstract class BaseFm extends Fragment {
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before createContentView so subclasses can inflate through getInflater; it stays
        // null until onCreateView runs.
        this.inflater = inflater;
        View view = createContentView();
        // Runs after the content view exists, so the hooks can find its views; the container and
        // saved state are not passed on.
        initTitleBar();
        initEvent();
        initData();
        return view;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    protected abstract View createContentView();

    public abstract void initTitleBar();

    public abstract void initEvent();

    public abstract void initData();

    /**
     * A message for this page; none by default.
     */
    protected void onMessage(int msgCode, Object data) {
    }

    public abstract String getAnalyticsName();
}
