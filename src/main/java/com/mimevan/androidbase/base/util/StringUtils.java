/*
 * Null-tolerant string checks and left zero padding.
 */
package com.mimevan.androidbase.base.util;

public class StringUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isValid(String s) {
        // A value that trims to the word "null" counts as invalid, e.g. " null " fails while "0"
        // passes.
        return !isBlank(s) && !"null".equals(s.trim());
    }

    public static boolean equalsTrimmed(String a, String b) {
        // Two nulls are not equal here.
        return a != null && b != null && a.trim().equals(b.trim());
    }

    public static String padLeftWithZeros(String s, int length) {
        StringBuilder sb = new StringBuilder(s);
        // Never truncates: a string already at or past length comes back unchanged, and "7" padded
        // to 3 gives "007".
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
