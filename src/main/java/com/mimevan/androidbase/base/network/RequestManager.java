/*
 * Turns a request name into a Volley request built from its row in the request table, tags it with
 * its owner and request code, and records it as in flight until a listener answers. The shared
 * Listener parses the reply, converts data to the row's result type, calls the optional
 * DataCallback and then the owner. On every path it ends by untracking and calling
 * onResponsFinished. The singleton is built lazily and needs App.onCreate to have run, because
 * both its queue and its table are read through the App instance.
 */
package com.mimevan.androidbase.base.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.mimevan.androidbase.base.application.App;
import com.mimevan.androidbase.base.callback.DataCallback;
import com.mimevan.androidbase.base.callback.RequestOwner;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.entity.RequestInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Sends requests by their name in the request table and answers their owner: success or failure,
 * then always finished. Replies are {"code":0,"msg":"...","data":...}; code 0 is success, and data
 * becomes what the table's result type says.
 */
public class RequestManager {
    private static RequestManager instance;
    /**
     * Made once with the singleton, so all requests share one queue.
     */
    private final RequestQueue queue = VolleyQueueFactory.newQueue(App.getInstance());
    /**
     * The requests object of assets/requests.json; if that key is missing this is null, and info()
     * fails for every name.
     */
    private final JSONObject table = RunConstant.requestTable().optJSONObject("requests");
    private final Gson gson = new Gson();

    /**
     * synchronized so that two threads cannot each build a manager and its queue.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    private RequestInfo info(String name) {
        JSONObject row = table.optJSONObject(name);
        if (row == null) {
            throw new IllegalArgumentException("No request named " + name + " in requests.json");
        }
        // The row is parsed again on each call; nothing is cached.
        return gson.fromJson(row.toString(), RequestInfo.class);
    }

    /**
     * what is the caller's request code, echoed back in every answer and used with the owner to
     * tag, track and cancel; callback may be null.
     */
    public void request(RequestOwner owner, int what, String name, TreeMap params, DataCallback callback) {
        RequestInfo info = info(name);
        Listener listener = new Listener(owner, what, info, callback);
        // Always a POST to the base URL followed directly by the row's path, with no separator
        // added between them.
        send(owner, what, new SignedJsonRequest(Request.Method.POST, RunConstant.buildBaseUrl() + info.getPath(),
                listener, listener, info, params));
    }

    public void upload(RequestOwner owner, int what, String name, EntityProvider entity, DataCallback callback) {
        RequestInfo info = info(name);
        Listener listener = new Listener(owner, what, info, callback);
        // Uploads take no params; of the row, only its path and, in the listener, its result type
        // apply.
        send(owner, what, new EntityRequest(entity, RunConstant.buildBaseUrl() + info.getPath(), listener, listener));
    }

    private void send(RequestOwner owner, int what, Request<String> request) {
        // The tag lets cancelRequest find this request in the queue by equality of the text.
        request.setTag(tag(owner, what));
        // Tracked before queuing, so isInQueue is already true when send returns; the listener's
        // finished() untracks it.
        InFlightRequestTracker.getInstance().track(owner, what);
        queue.add(request);
    }

    private static String tag(RequestOwner owner, int what) {
        // Built from the owner's identity hash and the code; for example, hash 12345 and code 3
        // give 12345#3. Two requests with the same owner and code share a tag, so one cancel stops
        // both.
        return System.identityHashCode(owner) + "#" + what;
    }

    public void cancelRequest(RequestOwner owner, int what) {
        // Volley delivers nothing for a cancelled request, so untracking here stands in for the
        // listener's finished(), and the owner hears no onResponsFinished.
        queue.cancelAll(tag(owner, what));
        InFlightRequestTracker.getInstance().untrack(owner, what);
    }

    public boolean isInQueue(RequestOwner owner, int what) {
        // Reads only the tracker, not the Volley queue.
        return InFlightRequestTracker.getInstance().isTracked(owner, what);
    }

    /**
     * One object serves as both the success and the error listener, carrying the owner, code, row
     * and callback of its request.
     */
    private class Listener implements Response.Listener<String>, Response.ErrorListener {
        private final RequestOwner owner;
        private final int what;
        private final RequestInfo info;
        private final DataCallback callback;

        Listener(RequestOwner owner, int what, RequestInfo info, DataCallback callback) {
            this.owner = owner;
            this.what = what;
            this.info = info;
            this.callback = callback;
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject reply = new JSONObject(response);
                // optString renders a numeric 0 as "0", so both 0 and "0" count as success; a
                // missing code gives the empty string and fails.
                String code = reply.optString("code");
                if ("0".equals(code)) {
                    Object result = result(reply.opt("data"));
                    // The request's own hook runs first, then the owner, with the same converted
                    // result.
                    if (callback != null) {
                        callback.onData(what, result);
                    }
                    owner.onResponsSuccess(what, result);
                } else {
                    // A server-side failure keeps the server's code and msg.
                    owner.onResponsFailed(what, new HttpErrorInfo(code, reply.optString("msg")));
                }
            } catch (Exception e) {
                owner.onResponsFailed(what, new HttpErrorInfo("-1", "数据解析错误"));
            }
            // Runs after success, failure or a caught exception alike, so the owner always hears
            // finished last.
            finished();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The HTTP status when the server answered, so 500 gives "500"; -1 when no response
            // arrived.
            String code = error.networkResponse == null ? "-1" : String.valueOf(error.networkResponse.statusCode);
            owner.onResponsFailed(what, new HttpErrorInfo(code, "网络连接失败，请稍后再试"));
            finished();
        }

        private void finished() {
            // Untracked before the owner hears finished, so isInQueue is already false inside
            // onResponsFinished.
            InFlightRequestTracker.getInstance().untrack(owner, what);
            owner.onResponsFinished(what);
        }

        private Object result(Object data) throws Exception {
            // Absent data and JSON null both give null, whatever the result type.
            if (data == null || data == JSONObject.NULL) {
                return null;
            }
            String type = info.getResultType();
            if ("map".equals(type)) {
                return plain(data);
            }
            if ("string".equals(type)) {
                // An object or array gives its JSON text.
                return data.toString();
            }
            // Any other type is a class name loaded by reflection and filled by Gson; an unknown
            // name throws, and the reply counts as a failure.
            return gson.fromJson(data.toString(), Class.forName(type));
        }
    }

    /** JSON as plain Java: objects to TreeMap, arrays to ArrayList, whole numbers kept whole. */
    static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            // A TreeMap keeps the keys sorted, so {"b":1,"a":[2,null]} becomes {a=[2, null], b=1}.
            TreeMap<String, Object> map = new TreeMap<String, Object>();
            JSONObject o = (JSONObject) json;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(o.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) {
                list.add(plain(a.get(i)));
            }
            return list;
        }
        // JSONObject.NULL inside objects or arrays becomes null; strings, numbers and booleans
        // pass through as org.json parsed them.
        return json == JSONObject.NULL ? null : json;
    }
}
