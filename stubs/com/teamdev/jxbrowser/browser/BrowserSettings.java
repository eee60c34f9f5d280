// Stand-in for the JxBrowser browser-engine API (the settings of a Browser). The stand-in has no settings to change.
package com.teamdev.jxbrowser.browser;

public final class BrowserSettings {

    BrowserSettings() {
    }
}
