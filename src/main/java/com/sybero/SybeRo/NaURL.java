package com.sybero.SybeRo;

import com.sybero.net.ssl.SSLManager;
import com.sybero.util.AppletUtilities;
import com.sybero.util.Base64;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * Opens the program's HTTP(S) connections. Every connection made here first runs the default
 * connection setup handler and then the default authorization setup handler with the
 * credentials given. Specs are taken relative to the host spec default, when one is set.
 */
public final class NaURL {

	private static Consumer<HttpURLConnection> connectionSetupHandler = null;
	/** Until the program sets its own: Basic credentials but NullCredentials go out as a Basic header. */
	private static BiConsumer<HttpURLConnection, Credentials> authConnectionSetupHandler = (connection, credentials) -> {
		if (credentials instanceof Credentials.BasicAuthCredentials && !NullCredentials.isNullCredentials(credentials))
			connection.setRequestProperty("Authorization", "Basic " + ((Credentials.BasicAuthCredentials) credentials).getAuthorization());
	};
	private static URL hostSpecDefault = null;

	/** Collects what SSLManager reports while this thread is in {@link #connect(URL, Credentials)}. */
	private static final ThreadLocal<JsonObjectBuilder> context = new ThreadLocal<>();

	/** Redirects followed by {@link #resolve(URL, Credentials)}. */
	private static final int MAX_REDIRECTS = 5;

	private NaURL() {
	}

	public static synchronized void setDefaultConnectionSetupHandler(Consumer<HttpURLConnection> handler) {
		connectionSetupHandler = handler;
	}

	public static synchronized void setDefaultAuthConnectionSetupHandler(BiConsumer<HttpURLConnection, Credentials> handler) {
		authConnectionSetupHandler = handler;
	}

	public static synchronized void setHostSpecDefault(URL url) {
		hostSpecDefault = url;
	}

	private static synchronized URL getHostSpecDefault() {
		return hostSpecDefault;
	}

	/**
	 * @return the builder collecting the SSL record of the connect running on this thread, if any
	 */
	public static Optional<JsonObjectBuilder> getContextBuilder() {
		return Optional.ofNullable(context.get());
	}

	/**
	 * Puts brackets around an IPv6 address given as the host of a URL spec, so
	 * "https://fe80::1/x" gives "https://[fe80::1]/x".
	 */
	public static String fixIpv6URL(String spec) {
		int start = spec.indexOf("://");
		if (start < 0)
			return spec;
		start += 3;
		int end = start;
		while (end < spec.length() && "/?#".indexOf(spec.charAt(end)) < 0)
			end++;
		final String host = spec.substring(start, end);
		return (AppletUtilities.isIpV6(host) && !host.startsWith("["))
			? spec.substring(0, start) + "[" + host + "]" + spec.substring(end)
			: spec;
	}

	/**
	 * @return the URL of the spec, taken relative to the host spec default when one is set
	 */
	public static URL createURL(String spec) throws MalformedURLException {
		return new URL(getHostSpecDefault(), fixIpv6URL(spec));
	}

	/**
	 * @return the value for a Basic Authorization header
	 */
	public static String encodeBasicAuth(String username, String password) {
		return Base64.encode((username + ":" + password).getBytes());
	}

	public static URLConnection connect(String spec, Credentials credentials) throws IOException {
		return connect(createURL(spec), credentials);
	}

	public static URLConnection connect(URL url) throws IOException {
		return connect(url, null);
	}

	/**
	 * Opens and connects a connection to the URL. An HTTPS connection that fails in the SSL layer
	 * has SSLManager configure SSL for the URL (asking the user to trust an unknown server
	 * certificate) and is then tried once more. An HTTP redirect to HTTPS is followed.
	 * @return the connected connection
	 */
	public static URLConnection connect(URL url, Credentials credentials) throws IOException {
		final boolean outer = context.get() == null;
		if (outer)
			context.set(Json.createObjectBuilder().add("operation", "connect").add("url", url.toString()));
		boolean ssl = false;
		try {
			URLConnection connection = open(url, credentials);
			try {
				connection.connect();
			} catch (SSLException failed) {
				if (!(connection instanceof HttpsURLConnection))
					throw failed;
				ssl = true;
				try {
					SSLManager.getSingletonInstance().configure((HttpURLConnection) open(url, credentials)).disconnect();
				} catch (IOException trouble) {
					throw trouble;
				} catch (Exception trouble) {
					throw new IOException(trouble);
				}
				connection = open(url, credentials);
				connection.connect();
			}
			if (connection instanceof HttpsURLConnection)
				SSLManager.getSingletonInstance().update((HttpURLConnection) connection);
			else if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() / 100 == 3
				&& String.valueOf(connection.getHeaderField("Location")).startsWith("https:"))
				// a server with an encrypted API moves its pages to HTTPS, a redirect HttpURLConnection does not follow
				return connect(new URL(url, connection.getHeaderField("Location")), credentials);
			return connection;
		} finally {
			if (outer) {
				final JsonObject record = context.get().build();
				context.remove();
				if (ssl)
					SSLManager.getLogger().log(Level.INFO, "{0}", record);
			}
		}
	}

	private static URLConnection open(URL url, Credentials credentials) throws IOException {
		final URLConnection connection = url.openConnection();
		if (connection instanceof HttpURLConnection) {
			final Consumer<HttpURLConnection> setup;
			final BiConsumer<HttpURLConnection, Credentials> auth;
			synchronized (NaURL.class) {
				setup = connectionSetupHandler;
				auth = authConnectionSetupHandler;
			}
			if (setup != null)
				setup.accept((HttpURLConnection) connection);
			if (auth != null)
				auth.accept((HttpURLConnection) connection, credentials);
		}
		return connection;
	}

	public static URL resolve(String spec) throws IOException {
		return resolve(createURL(spec));
	}

	public static URL resolve(URL url) throws IOException {
		return resolve(url, null);
	}

	/**
	 * @return the URL the server finally serves for the given one, following its redirects,
	 *         also from HTTP to HTTPS; the URL itself when it is no HTTP URL
	 */
	public static URL resolve(URL url, Credentials credentials) throws IOException {
		URL current = url;
		for (int i = 0; i <= MAX_REDIRECTS; i++) {
			final URLConnection connection = connect(current, credentials);
			if (!(connection instanceof HttpURLConnection))
				return current;
			final HttpURLConnection http = (HttpURLConnection) connection;
			try {
				final int code = http.getResponseCode();
				final String location = http.getHeaderField("Location");
				if (code / 100 != 3 || location == null)
					return http.getURL();
				current = new URL(current, location);
			} finally {
				http.disconnect();
			}
		}
		return current;
	}

	/**
	 * Raised when a server or connection needs a protocol (HTTPS, a tunnel) that is not in use.
	 */
	public static class ProtocolRequirementException extends IOException {
		public ProtocolRequirementException(URL url) {
			super("Protocol requirement not met for " + url);
		}

		public ProtocolRequirementException(String host, String msg) {
			super(host + ": " + msg);
		}
	}
}
