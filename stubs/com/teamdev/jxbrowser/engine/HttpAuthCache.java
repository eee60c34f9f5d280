// Stand-in for the JxBrowser browser-engine API (the HTTP authentication cache of an engine): credentials given
// through the AuthenticateCallback, by host and port, sent again with later requests.
package com.teamdev.jxbrowser.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HttpAuthCache {

    private final Map<String, String> authorizations = new ConcurrentHashMap<>();

    HttpAuthCache() {
    }

    public void clear() {
        authorizations.clear();
    }

    String get(String key) {
        return authorizations.get(key);
    }

    void put(String key, String authorization) {
        authorizations.put(key, authorization);
    }
}
