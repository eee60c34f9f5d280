// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.proxy.SystemProxyConfig): use the
// proxies the Java runtime is set up with (java.net.ProxySelector).
package com.teamdev.jxbrowser.net.proxy;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

public final class SystemProxyConfig implements ProxyConfig {

    private SystemProxyConfig() {
    }

    public static SystemProxyConfig newInstance() {
        return new SystemProxyConfig();
    }

    @Override
    public Proxy proxyFor(URI uri) {
        // Java's selector uses the OS proxy settings only when java.net.useSystemProxies is set,
        // unlike JxBrowser's system config.
        final ProxySelector selector = ProxySelector.getDefault();
        if (selector == null) {
            return Proxy.NO_PROXY;
        }
        final List<Proxy> proxies = selector.select(uri);
        return proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
    }
}
