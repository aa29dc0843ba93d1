/*
 * Read-only description of the newest app version: whether this one is already latest, the newer
 * version's name, notes and download URL, and whether updating is forced.
 */
package com.mimevan.handring.entity;

/**
 * The reply to the update check.
 */
public class VersionEntity {
    private boolean latest;
    private String latestVersion;
    private String desc;
    private String url;
    /**
     * A fresh instance reads false here and for latest, and null for the strings.
     */
    private boolean force;

    public boolean isLatest() {
        return latest;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }
}
