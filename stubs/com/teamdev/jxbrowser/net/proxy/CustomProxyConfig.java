// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.proxy.CustomProxyConfig): fixed proxies.
// Rules are "scheme=[proto://][user@]host:port" separated by ';' (scheme http, https, ftp or socks;
// socks is used for schemes with no rule of their own). Bypass rules are separated by ',' or ';':
// "<local>" means host names without a dot and loopback hosts, other entries are host names or
// "*.domain" suffixes.
package com.teamdev.jxbrowser.net.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CustomProxyConfig implements ProxyConfig {

    private final Map<String, Proxy> rules = new HashMap<>();
    private final String[] bypass;

    private CustomProxyConfig(String proxyRules, String bypassRules) {
        for (String rule : proxyRules.split(";")) {
            final int eq = rule.indexOf('=');
            // Entries with no "scheme=" prefix are dropped here, whereas Chromium, the engine
            // behind JxBrowser, applies a bare "host:port" rule to every scheme.
            if (eq > 0) {
                final String scheme = rule.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                final Proxy proxy = parse(rule.substring(eq + 1).trim(), scheme.equals("socks") ? Proxy.Type.SOCKS : Proxy.Type.HTTP);
                if (proxy != null) {
                    rules.put(scheme, proxy);
                }
            }
        }
        bypass = bypassRules == null ? new String[0] : bypassRules.toLowerCase(Locale.ROOT).split("[,;]");
    }

    public static CustomProxyConfig newInstance(String proxyRules, String bypassRules) {
        return new CustomProxyConfig(proxyRules, bypassRules);
    }

    private static Proxy parse(String spec, Proxy.Type type) {
        String s = spec;
        final int scheme = s.indexOf("://");
        if (scheme >= 0) {
            s = s.substring(scheme + 3);
        }
        final int at = s.lastIndexOf('@');
        if (at >= 0) {
            s = s.substring(at + 1);
        }
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        final int colon = s.lastIndexOf(':');
        if (s.isEmpty()) {
            return null;
        }
        try {
            final String host = colon < 0 ? s : s.substring(0, colon);
            final int port = colon < 0 ? (type == Proxy.Type.SOCKS ? 1080 : 80) : Integer.parseInt(s.substring(colon + 1));
            return new Proxy(type, InetSocketAddress.createUnresolved(host, port));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public Proxy proxyFor(URI uri) {
        final String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
        for (String rule : bypass) {
            final String r = rule.trim();
            if (r.equals("<local>") ? !host.contains(".") || host.equals("127.0.0.1") || host.equals("localhost") || host.equals("[::1]")
                    : r.startsWith("*.") ? host.endsWith(r.substring(1)) : !r.isEmpty() && host.equals(r)) {
                return Proxy.NO_PROXY;
            }
        }
        final String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
        Proxy proxy = rules.get(scheme);
        if (proxy == null) {
            proxy = rules.get("socks");
        }
        return proxy == null ? Proxy.NO_PROXY : proxy;
    }
}
