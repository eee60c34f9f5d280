/*
 * Declares a source that registers an EventListener for one or more ListenerType kinds, each
 * carrying a fixed integer code from getValue.
 */
package com.sybero.desktop.glg;

import java.util.EventListener;

public interface GlgEventSource {
    public void addGlgListener( EventListener l, ListenerType...types );

    static enum ListenerType {
        Input(1),
        Select(2),
        Trace(3),
        Ready(4),
        H(5),
        V(6),
        Hierarchy(9);

        private final int value;

        private ListenerType( final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }


    }
}
