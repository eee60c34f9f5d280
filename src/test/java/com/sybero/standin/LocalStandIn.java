/*
 * Holds one lazily built StandIn server for every test in the JVM and sends plain http URLs with
 * no port to its loopback port. get() builds the server under the class lock, asking for port 3000
 * only if a probe shows it free (0 otherwise), then routes 127.0.0.1. route() installs a URL
 * stream handler factory on its first call and records host ports in a map the handler reads on
 * each connection.
 */
package com.sybero.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One stand-in server per test run, on 127.0.0.1 and free ports. The client always reaches a
 * server's web pages at http://&lt;host&gt;/ (port 80), so requests for http://127.0.0.1/ are sent
 * to the stand-in's port instead ({@link #route} does the same for other stand-ins). Its pipe
 * service takes the client's fixed port 3000 when that is free (see {@link #hasDefaultIoPort()}).
 */
public final class LocalStandIn {

	/** The client's fixed pipe port (NAServer.DEFAULT_IO_PORT). */
	public static final int DEFAULT_IO_PORT = 3000;

	private static StandIn standIn;
	/**
	 * Read by the handler on whatever thread opens a URL, outside the class lock, hence a
	 * concurrent map.
	 */
	private static final Map<String, Integer> ports = new ConcurrentHashMap<>();

	private LocalStandIn() {
	}

	public static synchronized StandIn get() throws Exception {
		if (standIn == null) {
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			standIn = new StandIn(loopback, 0, -1, isFree(loopback, DEFAULT_IO_PORT) ? DEFAULT_IO_PORT : 0, 0, "admin", 100);
			route("127.0.0.1", standIn.getHttpPort());
		}
		return standIn;
	}

	/** Sends requests for http://&lt;host&gt;/ (no port given) to the given port on 127.0.0.1. */
	public static synchronized void route(String host, int port) {
		// The JVM accepts setURLStreamHandlerFactory only once and throws an Error on a second
		// call, so it is installed only while the map is still empty.
		if (ports.isEmpty())
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") ? null : new sun.net.www.protocol.http.Handler() {
				private URL local(URL url) throws IOException {
					Integer local = ports.get(url.getHost());
					return (url.getPort() == -1 && local != null)
						? new URL("http", "127.0.0.1", local, url.getFile())
						: url;
				}
				@Override protected URLConnection openConnection(URL url) throws IOException {
					return super.openConnection(local(url));
				}
				@Override protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
					return super.openConnection(local(url), proxy);
				}
			});
		ports.put(host, port);
	}

	public static boolean hasDefaultIoPort() throws Exception {
		return get().getIoPort() == DEFAULT_IO_PORT;
	}

	private static boolean isFree(InetAddress address, int port) {
		// The probe socket is closed by try-with-resources, releasing the port before the StandIn
		// binds it.
		try (ServerSocket probe = new ServerSocket(port, 1, address)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
