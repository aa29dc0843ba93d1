/*
 * A Volley HttpClientStack built on a given Apache HttpClient, adding nothing of its own.
 */
package com.mimevan.androidbase.base.network;

import com.android.volley.toolbox.HttpClientStack;

import org.apache.http.client.HttpClient;

/**
 * The HttpClient stack, before API 9.
 */
public class AndroidClientStack extends HttpClientStack {
    public AndroidClientStack(HttpClient client) {
        super(client);
    }
}
