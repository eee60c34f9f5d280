// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.cookie.CookieStore): the cookies of a
// profile. The stand-in keeps them in memory for the engine's life.
package com.teamdev.jxbrowser.cookie;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CookieStore {

    private final List<Cookie> cookies = new ArrayList<>();

    public CookieStore() {
    }

    /** Stores the cookie, replacing one with the same domain, name and path. */
    public synchronized void set(Cookie cookie) {
        cookies.removeIf(c -> c.sameKey(cookie));
        cookies.add(cookie);
    }

    public synchronized List<Cookie> cookies() {
        return new ArrayList<>(cookies);
    }

    /** The cookies sent with a request to the URL. */
    public synchronized List<Cookie> cookies(String url) {
        final List<Cookie> result = new ArrayList<>();
        try {
            final URI uri = new URI(url);
            final String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
            final String host = uri.getHost() == null ? "" : uri.getHost();
            final String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            for (Cookie c : cookies) {
                if (c.matches(scheme, host, path)) {
                    result.add(c);
                }
            }
        } catch (java.net.URISyntaxException e) {
            // no cookies for a malformed URL
        }
        return result;
    }

    public synchronized void delete(Cookie cookie) {
        cookies.removeIf(c -> c.sameKey(cookie));
    }

    public synchronized int deleteAll() {
        final int n = cookies.size();
        cookies.clear();
        return n;
    }

    /** The store lives in memory only, so there is nothing to write. */
    public void persist() {
    }
}
