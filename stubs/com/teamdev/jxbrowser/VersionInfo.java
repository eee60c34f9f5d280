// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.VersionInfo). The stand-in is a plain
// Java page viewer with no Chromium inside; these are its own version strings.
package com.teamdev.jxbrowser;

public final class VersionInfo {

    private VersionInfo() {
    }

    public static String version() {
        return "0.0.0-standin";
    }

    /** The stand-in embeds no Chromium. */
    public static String chromiumVersion() {
        return "none";
    }
}
