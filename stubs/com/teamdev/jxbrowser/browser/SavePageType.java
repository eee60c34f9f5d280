// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.browser.SavePageType): how a page is saved.
package com.teamdev.jxbrowser.browser;

public enum SavePageType {
    /** The page and, in the asset folder, the images it shows. */
    COMPLETE_HTML
}
