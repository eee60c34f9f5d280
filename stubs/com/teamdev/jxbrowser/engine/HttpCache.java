// Stand-in for the JxBrowser browser-engine API (the HTTP cache of an engine): pages fetched with GET and status
// 200, by URL, in memory.
package com.teamdev.jxbrowser.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HttpCache {

    private final Map<String, Page> pages = new ConcurrentHashMap<>();

    HttpCache() {
    }

    public void clear() {
        pages.clear();
    }

    Page get(String url) {
        return pages.get(url);
    }

    void put(String url, Page page) {
        pages.put(url, page);
    }
}
