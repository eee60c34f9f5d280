// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.frame.Frame): a frame of a page. The
// stand-in shows a page as one (main) frame and runs no JavaScript: executeJavaScript gives null.
package com.teamdev.jxbrowser.frame;

public final class Frame {

    private final boolean main;

    public Frame(boolean main) {
        this.main = main;
    }

    public boolean isMain() {
        return main;
    }

    /** The stand-in has no script engine; the script is not run and the result is null. */
    public <T> T executeJavaScript(String javaScript) {
        return null;
    }
}
