// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.navigation.event.FrameLoadFailed): a frame's document failed to load.
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.net.NetError;

public final class FrameLoadFailed {

    private final String url;
    private final NetError error;
    private final Frame frame;

    public FrameLoadFailed(String url, NetError error, Frame frame) {
        this.url = url;
        this.error = error;
        this.frame = frame;
    }

    public String url() {
        return url;
    }

    public NetError error() {
        return error;
    }

    public Frame frame() {
        return frame;
    }
}
