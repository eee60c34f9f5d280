package com.sybero.desktop.net;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.util.net.SocketEndpoint;
import com.sybero.util.text.InetSocketAddressFormat;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;

public class ProxySelector extends java.net.ProxySelector implements Consumer<ProxyInfo> {

	private static final Object lock = new Object();
	/**
	 * Checked by identity in select and connectFailed, so "no proxy" must be stored as this exact
	 * list, not an equal copy.
	 */
	private static final List<Proxy> NONE = Arrays.asList(Proxy.NO_PROXY);

	public static Object getProxyLock() {
		return lock;
	}

	/**
	 * Captured when the singleton is built, so delegation goes to whatever default was installed
	 * at that moment.
	 */
	private final java.net.ProxySelector defaultSelector = java.net.ProxySelector.getDefault();
	private List<Proxy> proxies = NONE;
	private ProxyInfo settingsProxy = null;

	public static synchronized ProxySelector getDefault() {
		if (singleton == null) {
			singleton = new ProxySelector();
		}
		return singleton;
	}

	private static ProxySelector singleton = null;

	/**
	 * A missing or unparsable "Network.Proxylist" setting leaves NONE, so requests go through the
	 * captured default selector.
	 */
	private ProxySelector() {
		String property = GlobalSettings.getSetting("Network.Proxylist");
		synchronized (lock) {
			proxies = NONE;
			try {
				SocketEndpoint parsedIPEndpoint = InetSocketAddressFormat.parseIPEndpoint(property);
				if (parsedIPEndpoint != null) {
					settingsProxy = new ProxyInfo(parsedIPEndpoint);
					InetSocketAddress address = parsedIPEndpoint.toInetSocketAddress();
					proxies = Arrays.asList(new Proxy(Proxy.Type.HTTP, address));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Hands out the proxy parsed from settings once; later calls return null.
	 */
	public ProxyInfo derive() {
		ProxyInfo cp = settingsProxy;
		settingsProxy = null;
		return cp;
	}

	@Override
	public void accept(ProxyInfo proxyInfo) {
		synchronized (getProxyLock()) {
			if (proxyInfo == null) {
				proxies = NONE;
			} else {
				InetSocketAddress address = new InetSocketAddress(proxyInfo.Endpoint.getAddress(), proxyInfo.Endpoint.getPort());
				proxies = Arrays.asList(new Proxy(Proxy.Type.HTTP, address));
			}
		}
	}

	/**
	 *
	 * @param uri The URI to which a connection must be established.
	 *
	 * @return A List of Proxy instances. Each element in the List is a Proxy
	 * instance that represent the location of a proxy.
	 */
	@Override
	public List<Proxy> select(URI uri) {
		synchronized (getProxyLock()) {
			if (proxies == NONE) {
				return defaultSelector == null ? NONE : defaultSelector.select(uri);
			} else {
				return proxies;
			}
		}
	}

	/**
	 * Method called by the handlers when it failed to connect to one of the
	 * proxies returned by the select() method.
	 *
	 * @param uri The URI that the proxy at sa failed to serve.
	 * @param sa The socket address of the proxy.
	 * @param ioe The I/O exception thrown when the connect failed.
	 * @see IOException
	 */
	@Override
	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		synchronized (getProxyLock()) {
			// Failures of a configured proxy are only logged; only the default selector gets them
			// passed on.
			if (proxies == NONE && defaultSelector != null) {
				defaultSelector.connectFailed(uri, sa, ioe);
			} else {
				LoggingManager.getDefault().standard().log(LevelInfo.PROXY.level(Level.SEVERE), "Proxy {0} failed due to {1}", new Object[]{uri, ioe.getLocalizedMessage(), ioe});
			}
		}
	}
}
