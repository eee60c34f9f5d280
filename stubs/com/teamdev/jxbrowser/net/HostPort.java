// Stand-in for the JxBrowser browser-engine API (a host and port, as returned by SelectClientCertificateCallback.Params.hostPort()).
package com.teamdev.jxbrowser.net;

public final class HostPort {

    private final Host host;
    private final int port;

    public HostPort(Host host, int port) {
        this.host = host;
        this.port = port;
    }

    public Host host() {
        return host;
    }

    public int port() {
        return port;
    }
}
