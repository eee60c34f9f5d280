// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.UrlRequest): a request the engine is about to make.
package com.teamdev.jxbrowser.net;

public final class UrlRequest {

    private final String url;

    public UrlRequest(String url) {
        this.url = url;
    }

    public String url() {
        return url;
    }
}
