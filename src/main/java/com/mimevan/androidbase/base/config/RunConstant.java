/*
 * Holds run-wide server settings: the run model, and a base URL read lazily from the JSON request
 * table in the app's assets, which needs App.onCreate to have run first.
 */
package com.mimevan.androidbase.base.config;

import com.mimevan.androidbase.base.application.App;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class RunConstant {
    public enum RunModel {
        DEV, UAT, PRO
    }

    public static RunModel runModel = RunModel.DEV;

    /**
     * The server's base URL; null until read from the request table, or set where a run starts
     * its own server.
     */
    public static String baseUrl;

    public static String buildBaseUrl() {
        // Read only once and then cached; a table without baseUrl caches the empty string that
        // optString gives.
        if (baseUrl == null) {
            baseUrl = requestTable().optString("baseUrl");
        }
        return baseUrl;
    }

    /**
     * The request table shipped as assets/requests.json.
     */
    public static JSONObject requestTable() {
        try {
            InputStream in = App.getInstance().getAssets().open("requests.json");
            try {
                // The \A delimiter makes next() return the whole stream as one token; an empty
                // file throws, which ends in the exception below.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/requests.json", e);
        }
    }
}
