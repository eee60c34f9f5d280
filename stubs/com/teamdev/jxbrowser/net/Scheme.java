// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.Scheme): a URL scheme.
package com.teamdev.jxbrowser.net;

import java.util.Locale;

public final class Scheme {

    public static final Scheme JAR = new Scheme("jar");
    public static final Scheme HTTP = new Scheme("http");
    public static final Scheme HTTPS = new Scheme("https");

    private final String name;

    private Scheme(String name) {
        this.name = name;
    }

    /** The scheme of a URL, e.g. "http" for "http://host/". */
    public static String of(String url) {
        // Takes a URL and returns a string, unlike JxBrowser's Scheme.of.
        final int colon = url.indexOf(':');
        return colon < 0 ? "" : url.substring(0, colon).toLowerCase(Locale.ROOT);
    }

    public String name() {
        return name;
    }
}
