// Stand-in for the JxBrowser browser-engine API (a browsing profile): makes browsers sharing its cookies.
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.cookie.CookieStore;

public final class Profile {

    private final Engine engine;

    Profile(Engine engine) {
        this.engine = engine;
    }

    public Browser newBrowser() {
        return engine.newBrowser(this);
    }

    public CookieStore cookieStore() {
        return engine.cookieStore();
    }
}
