// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.cookie.Cookie): a browser cookie.
package com.teamdev.jxbrowser.cookie;

import com.teamdev.jxbrowser.time.Timestamp;

import java.util.Locale;

public final class Cookie {

    private final String domain;
    private final String name;
    private final String value;
    private final String path;
    private final boolean secure;
    private final boolean httpOnly;
    private final SameSite sameSite;
    private final long created;
    private final long expires;

    private Cookie(Builder b) {
        domain = b.domain;
        name = b.name;
        value = b.value;
        path = b.path;
        secure = b.secure;
        httpOnly = b.httpOnly;
        sameSite = b.sameSite;
        created = System.currentTimeMillis();
        expires = b.expires;
    }

    public static Builder newBuilder(String domain) {
        return new Builder(domain);
    }

    public String name() {
        return name;
    }

    public String value() {
        return value;
    }

    public String path() {
        return path;
    }

    public String domain() {
        return domain;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isHttpOnly() {
        return httpOnly;
    }

    public SameSite sameSite() {
        return sameSite;
    }

    public Timestamp creationTime() {
        return new Timestamp(created);
    }

    /** 0 for a session cookie. */
    public Timestamp expirationTime() {
        return new Timestamp(expires);
    }

    /** Whether the cookie goes with a request to this URL. */
    boolean matches(String scheme, String host, String requestPath) {
        // Matching here checks only the domain suffix, the secure flag, expiry and a plain path
        // prefix. Chromium also applies SameSite and requires a path to end at a slash boundary.
        // So a cookie with path /a is sent here to /ab, but Chromium would not send it.
        final String d = domain.toLowerCase(Locale.ROOT);
        final String h = host.toLowerCase(Locale.ROOT);
        final String bare = d.startsWith(".") ? d.substring(1) : d;
        if (!h.equals(bare) && !h.endsWith("." + bare)) {
            return false;
        }
        if (secure && !"https".equals(scheme)) {
            return false;
        }
        if (expires > 0 && expires < System.currentTimeMillis()) {
            return false;
        }
        return requestPath.startsWith(path);
    }

    boolean sameKey(Cookie other) {
        return domain.equalsIgnoreCase(other.domain) && name.equals(other.name) && path.equals(other.path);
    }

    public static final class Builder {
        private final String domain;
        private String name = "";
        private String value = "";
        private String path = "/";
        private boolean secure;
        private boolean httpOnly;
        private SameSite sameSite = SameSite.NONE;
        private long expires;

        private Builder(String domain) {
            this.domain = domain;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder secure(boolean secure) {
            this.secure = secure;
            return this;
        }

        public Builder httpOnly(boolean httpOnly) {
            this.httpOnly = httpOnly;
            return this;
        }

        public Builder sameSite(SameSite sameSite) {
            this.sameSite = sameSite;
            return this;
        }

        /** Expiry in epoch milliseconds; 0 (the default) makes a session cookie. */
        public Builder expirationTime(long millis) {
            this.expires = millis;
            return this;
        }

        public Cookie build() {
            return new Cookie(this);
        }
    }
}
