package cn.sharesdk.framework;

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

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }
}
