/*
 * Public static fields, not final, so any code can change them at run time.
 */
package com.mimevan.androidbase.base.config;

public class AppSettings {
    /**
     * The server's code for an expired login: BaseAc logs the user out on it.
     */
    public static String statusCode = "401";

    /**
     * Prefix of the preference keys under which captcha countdowns keep their start.
     */
    public static String verifyRecordPrefName = "verify_record_";
}
