/*
 * A single eager instance whose reset() has an empty body, so calling it has no effect.
 */
package com.mimevan.androidbase.base.helper;

/**
 * The login session. Nothing in the tree keeps session state beside the stored preferences, so a
 * new login has nothing of its own to reset.
 */
public class SessionHelper {
    private static final SessionHelper instance = new SessionHelper();

    public static SessionHelper getInstance() {
        return instance;
    }

    public void reset() {
    }
}
