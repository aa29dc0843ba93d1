/*
 * A BaseAc screen that takes a title and content from its launching intent and shows the content
 * in a WebView.
 */
package com.mimevan.handring.view;

import android.view.View;
import android.webkit.WebView;

import com.mimevan.handring.R;

/**
 * Shows a text the server sent (the user agreement) under the title it came with.
 */
public class MyWebview extends BaseAc {
    private WebView webView;

    @Override
    public void initView() {
        setContentView(R.layout.ac_my_webview);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void initTitleBar() {
        setTitleText(getIntent().getStringExtra("title"));
        // The back arrow only finishes the screen.
        setLeftButtonRes(R.drawable.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void initData() {
        // Loaded as text/plain, so any markup in the content shows as literal text; with a null
        // base URL, no relative link resolves.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/plain", "utf-8", null);
    }
}
