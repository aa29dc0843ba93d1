/*
 * Gson fills it from one table row through the implicit no-argument constructor, so field
 * initialisers act as defaults: a row without resultType stays map, missing flags stay false and
 * lifetimes stay zero.
 */
package com.mimevan.androidbase.base.entity;

/**
 * One row of the request table (assets/requests.json): the server path, the type the caller casts
 * the result to ("map", "string" or an entity class), and the cache and gzip settings; lifetimes
 * are in seconds.
 */
public class RequestInfo {
    /**
     * Appended to RunConstant.buildBaseUrl() to form the request URL.
     */
    private String path;
    private String resultType = "map";
    private boolean needCache;
    private boolean needGZIPBack;
    private long timeToLive;
    private long softTimeToLive;

    public String getPath() {
        return path;
    }

    public String getResultType() {
        return resultType;
    }

    public boolean isNeedCache() {
        return needCache;
    }

    public boolean isNeedGZIPBack() {
        return needGZIPBack;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public long getSoftTimeToLive() {
        return softTimeToLive;
    }
}
