// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.engine.event.EngineCrashed): the engine process ended.
// The stand-in runs in the Java process, so it never sends this event.
package com.teamdev.jxbrowser.engine.event;

import com.teamdev.jxbrowser.engine.Engine;

public final class EngineCrashed {

    private final Engine engine;
    private final int exitCode;

    public EngineCrashed(Engine engine, int exitCode) {
        this.engine = engine;
        this.exitCode = exitCode;
    }

    public int exitCode() {
        return exitCode;
    }

    public Engine engine() {
        return engine;
    }
}
