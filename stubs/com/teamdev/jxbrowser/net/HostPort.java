// Stand-in for the JxBrowser browser-engine API (a host and port, as returned by SelectClientCertificateCallback.Params.hostPort()).
package com.teamdev.jxbrowser.net;

public final class HostPort {

    private final Host host;

    public HostPort(Host host) {
        this.host = host;
    }

    public Host host() {
        return host;
    }
}
