package com.mimevan.androidbase.base.network;

import com.android.volley.toolbox.HurlStack;

/**
 * The HttpURLConnection stack, from API 9 on.
 */
public class UrlConnectionStack extends HurlStack {
}
