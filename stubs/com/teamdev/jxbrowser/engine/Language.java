// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.engine.Language): the user-interface language (sent as Accept-Language).
package com.teamdev.jxbrowser.engine;

public enum Language {
    /**
     * Only US English here; JxBrowser's Language has many more.
     */
    ENGLISH_US("en-US");

    private final String tag;

    Language(String tag) {
        this.tag = tag;
    }

    String tag() {
        return tag;
    }
}
