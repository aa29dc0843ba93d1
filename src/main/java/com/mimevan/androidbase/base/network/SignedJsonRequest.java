/*
 * Sends the params TreeMap as a JSON body with token, sign and optional gzip headers, then decodes
 * and caches the response by its own rules. The RequestInfo decides both gzip handling and
 * caching: getHeaders asks for gzip, parseNetworkResponse unzips and adjusts cache times, and
 * getCacheKey builds the key. The same params map feeds the body, the signature and the cache key.
 */
package com.mimevan.androidbase.base.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.entity.RequestInfo;
import com.mimevan.androidbase.base.util.GzipUtils;
import com.mimevan.androidbase.base.util.LogUtils;
import com.mimevan.androidbase.base.util.Md5Util;
import com.mimevan.androidbase.base.util.PreferenceUtil;
import com.mimevan.androidbase.base.util.SignUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SignedJsonRequest extends StringRequest {

    /**
     * A TreeMap iterates in key order, so the JSON body, the signature input and the cache key all
     * list keys in one fixed order.
     */
    private TreeMap params;
    private RequestInfo requestInfo;
    private String cacheKey;

    public SignedJsonRequest(int method, String url,
                             Response.Listener<String> listener, Response.ErrorListener errorListener, RequestInfo requestInfo, TreeMap params) {
        super(method, url, listener, errorListener);
        this.requestInfo = requestInfo;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Round-trips params through Gson JSON to get a plain Map; it returns null when params is
        // null or empty, or when the conversion throws.
        Map<String, String> toReturn = null;
        try {
            if (params != null && !params.isEmpty()) {
                Gson g = new Gson();
                String json = g.toJson(params);
                toReturn = g.fromJson(json, Map.class);
            }
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
        return toReturn;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The raw TreeMap field is read through a Map<String,String> view without checks; a null
        // or empty map gives a null body.
        Map<String, String> params = this.params;
        if (params != null && params.size() > 0) {
            return encodeBody(params, getParamsEncoding());
        }
        return null;
    }

    private byte[] encodeBody(Map<String, String> params, String paramsEncoding) {
        try {
            Gson g = new Gson();
            String data = g.toJson(params);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bos.write(data.getBytes(paramsEncoding));
            byte[] body = bos.toByteArray();
            bos.close();
            // The JSON body is logged only when the run mode is not PRO.
            if (RunConstant.RunModel.PRO != RunConstant.runModel) {
                LogUtils.logDebug("-->NetWork ParamsMap Post JSON ==" + new String(body));
            }
            return body;
        } catch (Exception e) {
            LogUtils.logError("Error Post Request Body Byte!");
            if (e != null && e.getMessage() != null)
                LogUtils.logError("Error Message " + e.getMessage());
        }
        // Reached only when encoding threw, so the request then goes out with no body.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<String, String>();
        if (requestInfo.isNeedGZIPBack()) {
            header.put("Accept-Encoding", "gzip");
        }
        String token = PreferenceUtil.getString("token", "");
        header.put("token", token);
        // The signature is computed over the same params that form the body.
        String sign = SignUtils.sign(params);
        header.put("sign", sign);
        return header;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        byte[] respByte;
        // Decoding follows the same flag that set Accept-Encoding, not the response's
        // Content-Encoding header.
        if (requestInfo.isNeedGZIPBack()) {
            respByte = GzipUtils.gunzip(response.data);
        } else {
            respByte = response.data;
        }
        try {
            // The charset comes from the Content-Type header, and Volley's parser falls back to
            // ISO-8859-1 when none is given. The platform default is used only if that charset
            // name is unsupported.
            parsed = new String(respByte, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(respByte);
        }
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        if (cacheEntry == null) {
            //如果为空，不处理缓存
        } else if (requestInfo.isNeedCache() && cacheEntry.isExpired()) {
            long now = System.currentTimeMillis();
            cacheEntry.ttl = requestInfo.getTimeToLive() * 1000 + now;
            cacheEntry.softTtl = now + requestInfo.getSoftTimeToLive() * 1000;
        }
        return Response.success(parsed, cacheEntry);
    }

    @Override
    public String getCacheKey() {
        // The key is the MD5 of the URL plus each param other than current_time and sign, computed
        // once and then reused. For example, URL u with params a=1 and b=2 hashes "u#a=1#b=2".
        if (requestInfo.isNeedCache()) {
            if (cacheKey != null) {
                return cacheKey;
            }
            StringBuffer sb = new StringBuffer(getUrl());
            if (params != null && !params.isEmpty()) {
                for (Object key : params.keySet()) {
                    if (!"current_time".equals(key) && !"sign".equals(key)) {
                        sb.append("#" + key + "=" + params.get(key));
                    }
                }
            }
            cacheKey = Md5Util.md5(sb.toString());
            return cacheKey;
        } else {
            return super.getCacheKey();
        }
    }

}
