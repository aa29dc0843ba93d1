/*
 * Hashes text with MD5.
 */
package com.mimevan.androidbase.base.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {
    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 digits.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // BigInteger(1, ...) reads the digest as positive, and %032x pads leading zeros, so a
            // digest starting with 0x00 still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // The NullPointerException from null input also ends here, wrapped.
            throw new IllegalStateException(e);
        }
    }
}
