package com.clj.fastble.utils;

/**
 * Stand-in for FastBle's HexUtil.
 */
public class HexUtil {
    private static final String DIGITS = "0123456789abcdef";

    /** Each pair of digits to a byte; a digit that isn't hex counts as -1, so "SS" becomes 0xff. */
    public static byte[] hexStringToBytes(String hex) {
        // FastBle gives null for null or empty text. Here null throws, and empty gives no bytes.
        String s = hex.toLowerCase();
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (DIGITS.indexOf(s.charAt(2 * i)) << 4 | DIGITS.indexOf(s.charAt(2 * i + 1)));
        }
        return bytes;
    }

    /** Lower-case hex, the bytes separated by spaces when asked. */
    public static String formatHexString(byte[] data, boolean addSpace) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (addSpace && sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(DIGITS.charAt((b >> 4) & 0xf)).append(DIGITS.charAt(b & 0xf));
        }
        return sb.toString();
    }
}
