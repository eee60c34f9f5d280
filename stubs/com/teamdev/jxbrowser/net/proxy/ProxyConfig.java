// Stand-in for the JxBrowser browser-engine API (a proxy configuration, as given to Engine.proxy().config(..)).
package com.teamdev.jxbrowser.net.proxy;

import java.net.Proxy;
import java.net.URI;

public interface ProxyConfig {

    /** The proxy to reach the given URI through. */
    Proxy proxyFor(URI uri);
}
