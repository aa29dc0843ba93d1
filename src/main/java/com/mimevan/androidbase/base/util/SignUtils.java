/*
 * Builds a request signature from a sorted parameter map by joining the qualifying key=value pairs
 * and hashing the result with Md5Util.
 */
package com.mimevan.androidbase.base.util;

import java.util.Map;
import java.util.TreeMap;

public class SignUtils {
    /**
     * MD5 of "k1=v1&k2=v2..." over the params in key order, leaving out "sign" and values that
     * aren't text, numbers or booleans; the server checks the same.
     */
    public static String sign(TreeMap params) {
        StringBuilder sb = new StringBuilder();
        // A null map signs the empty string.
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                Object v = entry.getValue();
                if (!"sign".equals(entry.getKey()) && (v instanceof CharSequence || v instanceof Number || v instanceof Boolean)) {
                    // The first pair gets no separator, e.g. {age=3, mobile=13800000000, sign=x}
                    // gives "age=3&mobile=13800000000".
                    sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
                }
            }
        }
        return Md5Util.md5(sb.toString());
    }
}
