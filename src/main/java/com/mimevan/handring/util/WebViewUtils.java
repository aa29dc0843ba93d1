/*
 * Stops, empties and destroys a web view in one call, ignoring null.
 */
package com.mimevan.handring.util;

import com.tencent.smtt.sdk.WebView;

/**
 * Tears a web view down when its screen closes.
 */
public class WebViewUtils {
    public static void clear(WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            // destroy comes last, after the child views are removed; the web view cannot be used
            // after this.
            webView.destroy();
        }
    }
}
