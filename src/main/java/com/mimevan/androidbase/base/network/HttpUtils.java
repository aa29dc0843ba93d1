/*
 * Sends one JSON POST per call on a new background thread using HttpURLConnection, and hands the
 * outcome back through a Handler on the context's main looper. Any HTTP status, error statuses
 * included, reaches ResponseCallback.onSuccess with the body read from the input or error stream.
 * Only an exception while connecting, writing or reading reaches onFailure. Callers subclass
 * ResponseCallback, implementing okCallBack and optionally overriding the two hooks.
 */
package com.mimevan.androidbase.base.network;

import android.content.Context;
import android.os.Handler;

import com.mimevan.androidbase.base.util.LogUtils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON posts made outside a screen (the sync service); answers come on the main thread.
 */
public class HttpUtils {

    public abstract static class ResponseCallback {
        public abstract void okCallBack(String s) throws Exception;

        /** Any HTTP status; the body handed on to okCallBack. */
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded as UTF-8; anything okCallBack throws is logged and goes no
                // further.
                okCallBack(new String(responseBody, "UTF-8"));
            } catch (Exception e) {
                LogUtils.logError(e.getMessage());
            }
        }

        /** No answer from the server. */
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            LogUtils.logError("post failed: " + throwable);
        }
    }

    public static void postJson(Context context, final String url, final String token, final String json,
                                final ResponseCallback callback) {
        // Built on the calling thread so the worker can post back to the main thread.
        final Handler main = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    // The token travels in a request header named token, not in the body.
                    conn.setRequestProperty("token", token);
                    OutputStream out = conn.getOutputStream();
                    out.write(json.getBytes("UTF-8"));
                    out.close();
                    final int status = conn.getResponseCode();
                    // Statuses from 400 up use the error stream, which can be null when there is
                    // no body; the loop below then leaves the body empty.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // read returns -1 at the end of the stream, which stops the loop.
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    final List<Header> headers = new ArrayList<Header>();
                    for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                        // The status line comes back under a null key and is skipped; each header
                        // keeps only its first value.
                        if (e.getKey() != null) {
                            headers.add(new BasicHeader(e.getKey(), e.getValue().get(0)));
                        }
                    }
                    // Copied into a final local so the main-thread runnable can read it.
                    final byte[] bytes = body.toByteArray();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(status, headers.toArray(new Header[0]), bytes);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Status 0 and null headers mark that no response was read.
                            callback.onFailure(0, null, e.getMessage(), e);
                        }
                    });
                }
            }
        }).start();
    }
}
