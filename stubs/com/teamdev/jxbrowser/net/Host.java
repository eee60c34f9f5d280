// Stand-in for the JxBrowser browser-engine API (a host name, as returned by VerifyCertificateCallback.Params.host()).
package com.teamdev.jxbrowser.net;

public final class Host {

    private final String value;

    public Host(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
