// Stand-in for the JxBrowser browser-engine API (the proxy settings of an engine).
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.net.proxy.ProxyConfig;
import com.teamdev.jxbrowser.net.proxy.SystemProxyConfig;

public final class Proxy {

    private volatile ProxyConfig config = SystemProxyConfig.newInstance();

    Proxy() {
    }

    public void config(ProxyConfig config) {
        this.config = config;
    }

    ProxyConfig config() {
        return config;
    }
}
