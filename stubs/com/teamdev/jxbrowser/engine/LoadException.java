// Stand-in for the JxBrowser browser-engine API: why a fetch failed (the stand-in's own).
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.net.NetError;

import java.io.IOException;

public final class LoadException extends IOException {

    private static final long serialVersionUID = 1L;

    private final NetError error;

    public LoadException(NetError error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public NetError error() {
        return error;
    }
}
