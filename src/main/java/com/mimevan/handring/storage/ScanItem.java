/*
 * Wraps a single StoredScanFile and has no setter, so a new item returns null.
 */
package com.mimevan.handring.storage;

/**
 * A scanned page: its enhanced image.
 */
public class ScanItem {
    private StoredScanFile enhancedImage;

    public StoredScanFile getEnhancedImage() {
        return enhancedImage;
    }
}
