/*
 * Deletes one file, returning false when File.delete fails.
 */
package com.mimevan.androidbase.base.util;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(File file) {
        return file.delete();
    }
}
