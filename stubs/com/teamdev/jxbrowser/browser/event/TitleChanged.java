// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.browser.event.TitleChanged): the page title changed.
package com.teamdev.jxbrowser.browser.event;

public final class TitleChanged {

    private final String title;

    public TitleChanged(String title) {
        this.title = title;
    }

    public String title() {
        return title;
    }
}
