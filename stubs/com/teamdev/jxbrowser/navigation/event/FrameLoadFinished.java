// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.navigation.event.FrameLoadFinished): a frame's document loaded.
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;

public final class FrameLoadFinished {

    private final String url;
    private final Frame frame;

    public FrameLoadFinished(String url, Frame frame) {
        this.url = url;
        this.frame = frame;
    }

    public String url() {
        return url;
    }

    public Frame frame() {
        return frame;
    }
}
