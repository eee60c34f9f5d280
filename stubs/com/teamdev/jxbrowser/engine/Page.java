// Stand-in for the JxBrowser browser-engine API: a fetched response (the stand-in's own).
package com.teamdev.jxbrowser.engine;

public final class Page {

    private final String url;
    private final int status;
    private final String contentType;
    private final byte[] data;

    Page(String url, int status, String contentType, byte[] data) {
        this.url = url;
        this.status = status;
        this.contentType = contentType;
        this.data = data;
    }

    /** The URL the response came from, after redirects. */
    public String url() {
        return url;
    }

    public int status() {
        return status;
    }

    /** e.g. "text/html; charset=UTF-8"; may be null. */
    public String contentType() {
        return contentType;
    }

    public byte[] data() {
        return data;
    }
}
