/*
 * Subclasses the SDK's WebView with only a Context constructor, so it is built in code.
 */
package com.mimevan.handring.view;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * The web container's web view, which pages reach through the "tianshan" JS interface.
 */
public class MyJSWebView extends WebView {
    public MyJSWebView(Context context) {
        super(context);
    }
}
