// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.navigation.event.NavigationFinished): a navigation ended.
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.net.NetError;

public final class NavigationFinished {

    private final String url;
    private final NetError error;
    private final Frame frame;
    private final Navigation navigation;

    public NavigationFinished(String url, NetError error, Frame frame, Navigation navigation) {
        this.url = url;
        this.error = error;
        this.frame = frame;
        this.navigation = navigation;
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

    public Navigation navigation() {
        return navigation;
    }
}
