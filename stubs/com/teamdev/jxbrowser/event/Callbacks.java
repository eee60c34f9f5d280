// Stand-in for the JxBrowser browser-engine API: the stand-in's own registry of callbacks keyed by callback type,
// used by the network, the browser and the navigation.
package com.teamdev.jxbrowser.event;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class Callbacks {

    private final Map<Class<?>, Object> map = new ConcurrentHashMap<>();

    public <C> void set(Class<C> type, C callback) {
        map.put(type, callback);
    }

    public <C> Optional<C> get(Class<C> type) {
        return Optional.ofNullable(type.cast(map.get(type)));
    }

    public <C> void remove(Class<C> type) {
        map.remove(type);
    }
}
