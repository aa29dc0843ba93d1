/*
 * Holds the URL returned for an uploaded file; nothing here sets it.
 */
package com.mimevan.handring.entity;

/**
 * The reply to an upload: where the server keeps the file.
 */
public class FileUploadResult {
    private String url;

    public String getUrl() {
        return url;
    }
}
