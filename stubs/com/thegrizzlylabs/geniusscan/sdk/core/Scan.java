package com.thegrizzlylabs.geniusscan.sdk.core;

import android.content.Context;

/**
 * Stand-in for Genius Scan SDK's scan: a scanned image stored as a file.
 */
public interface Scan {
    String getAbsolutePath(Context context);
}
