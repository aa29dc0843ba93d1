/*
 * Collects file parts in one multipart builder and builds the request body from every part added
 * so far.
 */
package com.mimevan.androidbase.base.network;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;

/**
 * The multipart body of an upload.
 */
public class EntityProvider {
    private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

    /**
     * Parts accumulate, and the builder is never reset.
     */
    public void addFile(String name, File file) {
        builder.addBinaryBody(name, file);
    }

    public HttpEntity getEntity() {
        return builder.build();
    }
}
