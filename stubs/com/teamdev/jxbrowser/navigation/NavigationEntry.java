// Stand-in for the JxBrowser browser-engine API (an entry of the navigation history).
package com.teamdev.jxbrowser.navigation;

public final class NavigationEntry {

    private final String url;

    NavigationEntry(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }
}
