// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.Network): the network callbacks of an engine.
package com.teamdev.jxbrowser.net;

import com.teamdev.jxbrowser.event.Callbacks;

import java.util.Optional;

public final class Network {

    private final Callbacks callbacks = new Callbacks();

    public Network() {
    }

    public <C> void set(Class<C> type, C callback) {
        callbacks.set(type, callback);
    }

    public <C> void remove(Class<C> type) {
        callbacks.remove(type);
    }

    public <C> Optional<C> get(Class<C> type) {
        return callbacks.get(type);
    }
}
