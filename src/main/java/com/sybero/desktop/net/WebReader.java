/*
 * Fetches a URL through the inherited connector and returns the body of a 200 response as a
 * WebResponse, turning other outcomes into specific exceptions. Credentials come from a supplier;
 * without them, authentication prompts are suppressed for the request. Connection failures are
 * checked for proxy-related status text, and other I/O failures for a hostname mismatch, which is
 * reported as an SSL handshake error. JsonReader asks for JSON around the same flow.
 */
package com.sybero.desktop.net;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.desktop.util.DeadlockUtils;
import com.sybero.desktop.util.DesktopUtils;

import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.net.ssl.SSLHandshakeException;

/**
 * Web access usage. Utility for reading network files.
 */
public class WebReader extends ReaderBase {

	public WebReader() {
	}

	private final Predicate<String> httpsPredicate = UrlUtils::isHttps;

	
	public WebReader(JsonObjectBuilder base) {
		super(base);
	}

	@Override
	public WebReader connector(Connector c) {
		super.connector(c);
		return this;
	}

	public WebResponse read(URL url, Supplier<Credentials> supplier) throws SybeRo.NAServiceUnavailableException, SSLHandshakeException, PageReader.HttpException, IOException {
		HttpURLConnection connection = null;
		int code = HttpURLConnection.HTTP_CONFLICT;
		String response;
		// The supplier must not be null; a null result maps to the shared NullCredentials
		// instance, which is compared by identity below.
		var credentials = Optional.ofNullable(supplier.get()).orElseGet(() -> NullCredentials.Singleton);
		log("url", url);
		// Suppression lasts only for this try block; with real credentials the no-op Empty
		// closeable keeps the same try-with-resources shape.
		try (var a = credentials != NullCredentials.Singleton ? Empty : Authenticator.suppress()) {
			try {
				connection = (HttpURLConnection)connector().apply(url, credentials);
			} catch (IOException ex) {
				// Status is recognised only from the exception text: a 503 on an https URL through
				// an HTTP proxy, or a 407 through an HTTP proxy, get their own exceptions;
				// everything else is rethrown.
				final var message = ex.toString();
				log("error", message);
				if (message.contains("503")) {
					if (httpsPredicate.test(url.getProtocol()) && isProxy(url)) {
						throw new HttpsDroppedException(url);
					}
				} else if (message.contains("407")) {
					if (isProxy(url)) {
						throw new WebException(url, HttpURLConnection.HTTP_PROXY_AUTH, message, ex);
					}
				}
				throw ex; // Not handled, throw as normal
			}
			code = connection.getResponseCode();
			// The connection's URL replaces the requested one, so the log and the returned
			// WebResponse show where the request ended.
			url = connection.getURL();
			log("url", url).log("code", code);
			// Only 200 leaves the switch normally, so the returned code is always 200; every other
			// branch throws.
			switch (code) {
				case HttpURLConnection.HTTP_OK ->
					response = read(connection.getInputStream(), false);
				case HttpURLConnection.HTTP_UNAUTHORIZED,
					 HttpURLConnection.HTTP_FORBIDDEN -> {
					var http1Response = createHttp1Response(code, connection.getResponseMessage());
					throw new WebException(connection.getURL(), code, http1Response);
				}
				case HttpURLConnection.HTTP_NOT_FOUND -> {
					var msg = read(connection.getErrorStream(), true);
					// A 404 whose error body mentions "no orb", in any letter case, goes through
					// create like a 503; other 404s get the generic exception.
					if (msg.trim().toLowerCase().contains("no orb")) {
						throw create(msg);
					} else {
						throw createException(connection);
					}
				}
				case HttpURLConnection.HTTP_UNAVAILABLE ->
					throw create(read(connection.getErrorStream(), true));
				default ->
					throw createException(connection);
			}
		} catch (MalformedURLException murle) {
			throw new WebException(connection == null ? url : connection.getURL(), HttpURLConnection.HTTP_NOT_IMPLEMENTED, "Invalid URL " + murle);
		} catch (IOException ex) {
			// Matches the stack trace against the hostname-mismatch causes so such failures
			// surface as SSLHandshakeException; others are rethrown unchanged.
			if (DeadlockUtils.findAny(35, ex.getStackTrace(), hostnameWrong.getCauses())) {
				throw new SSLHandshakeException(ex.getLocalizedMessage());
			} else {
				throw ex;
			}
		} finally {
			// Runs before the return, so the connection given to WebResponse is already
			// disconnected; the body was read into a string by then.
			if (connection != null)
				connection.disconnect();
		}
		return new WebResponse(code, response, url, connection);
	}

	/**
	 * True only when the default selector's first proxy for the URL is of HTTP type; an empty list
	 * or a URL that cannot become a URI gives false.
	 */
	private boolean isProxy(URL url) {
		var ret = false;
		try {
			var proxies = ProxySelector.getDefault().select(url.toURI());
			if (!proxies.isEmpty()) {
				ret = proxies.get(0).type() == Proxy.Type.HTTP;
			}
		} catch (URISyntaxException ex) {
		}
		return ret;
	}

	private final DesktopUtils.SafeCloseable Empty = () -> {
		// nothing to release
	};

	public static class JsonReader extends WebReader {

		public JsonReader() {
		}

		public JsonReader(JsonObjectBuilder base) {
			super(base);
		}

		@Override
		public WebResponse read(URL url, Supplier<Credentials> supplier) throws SybeRo.NAServiceUnavailableException, SSLHandshakeException, WebException, IOException {
			// The Accept setting is held only while super.read runs and is closed afterward.
			try (var a = NetworkUtils.setConfiguration(c -> c.setRequestProperty("Accept", "application/json"))) {
				return super.read(url, supplier);
			}
		}
	}

	private final DeadlockUtils.BasicProblemInfo hostnameWrong = new DeadlockUtils.HttpsClientHostnameWrong();
}
