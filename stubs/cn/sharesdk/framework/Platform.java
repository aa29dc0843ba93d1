/*
 * Holds a named platform whose authorisation and showUser answer depend only on its PlatformDb
 * token.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform (a sign-in and share service, not rebuilt): authorised only
 * while its store holds a token.
 */
public class Platform {
    public static class ShareParams {
        private String url;
        private String text;

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in and reads the user: a cancel, unless a test has signed the platform in (its store holds a token). */
    public void showUser(String account) {
        if (!isAuthValid()) {
            listener.onCancel(this, 8);
            return;
        }
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("nickname", db.getUserName());
        listener.onComplete(this, 8, user);
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }
}
