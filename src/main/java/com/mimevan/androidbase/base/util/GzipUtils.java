/*
 * Inflates a byte array when it starts with the gzip header, and otherwise passes it through.
 */
package com.mimevan.androidbase.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtils {
    /**
     * Inflates gzip data; anything else, or data that fails to inflate, comes back unchanged.
     */
    public static byte[] gunzip(byte[] data) {
        // 0x1f 0x8b are the gzip magic bytes; & 0xff undoes Java's signed bytes so that the
        // comparison with 0x8b can match. Null or one-byte input returns as it came.
        if (data == null || data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) {
            return data;
        }
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtils.logError(e.getMessage());
            return data;
        }
    }
}
