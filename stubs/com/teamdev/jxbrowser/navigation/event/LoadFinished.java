// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.navigation.event.LoadFinished): the page and its parts loaded.
package com.teamdev.jxbrowser.navigation.event;

public final class LoadFinished {

    public LoadFinished() {
    }
}
