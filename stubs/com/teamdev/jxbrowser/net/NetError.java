// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.NetError): how a load ended.
package com.teamdev.jxbrowser.net;

/**
 * Three values here; JxBrowser's NetError has many codes.
 */
public enum NetError {
    /** Loaded. */
    OK,
    /** Stopped before it finished: refused by a callback or replaced by another load. */
    ABORTED,
    /** The page could not be fetched. */
    FAILED
}
