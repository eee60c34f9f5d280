// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.HttpStatus): an HTTP response status.
package com.teamdev.jxbrowser.net;

public enum HttpStatus {
    /**
     * Only OK here; JxBrowser's HttpStatus has many codes.
     */
    OK(200);

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
