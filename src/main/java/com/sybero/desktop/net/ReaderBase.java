/*
 * Provides shared plumbing for HTTP readers: a replaceable Connector that opens a URLConnection
 * for a URL and credentials, and a JSON builder helper that log writes key/value pairs into.
 * Static helpers drain a response stream into text and turn a failed HttpURLConnection into a
 * WebException that carries the URL and status code.
 */
package com.sybero.desktop.net;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NaURL;
import com.sybero.SybeRo.SybeRo;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.JsonObjectBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.Certificate;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class ReaderBase {

	@FunctionalInterface
	public interface Connector {

		URLConnection apply(URL url, Credentials cred) throws IOException;

		/**
		 * Ignores the credentials and simply calls url.openConnection().
		 */
		static Connector Generic() {
			return (URL url, Credentials cred) -> url.openConnection();
		}
	}

	/**
	 * This is the default connector; connector(Connector) replaces it and returns this so that
	 * calls can be chained.
	 */
	private Connector configurator = NaURL::connect;
	protected final JsonUtils.JsonObjectBuilderHelper builder = new JsonUtils.JsonObjectBuilderHelper<>();

	public ReaderBase() {
	}

	public ReaderBase(JsonObjectBuilder builder) {
		this.builder.setBuilder(builder);
	}

	public Connector connector() {
		return configurator;
	}

	public ReaderBase connector(Connector configurator) {
		this.configurator = configurator;
		return this;
	}

	protected JsonUtils.JsonObjectBuilderHelper log(String key, Object value) {
		return builder.log(key, value);
	}

	/**
	 * A no-op closeable, for places that need a SafeCloseable when there is nothing to release.
	 */
	protected final DesktopUtils.SafeCloseable Empty = () -> {
	};

	public static class WebException extends IOException {
		private final URL url;
		private final int code;
		/**
		 * Starts as an empty array so that getLocalCertificates never returns null unless a caller
		 * sets null.
		 */
		private Certificate[] localCertificates = new Certificate[0];

		public WebException(URL url, int code, String msg) {
			super(msg);
			this.code = code;
			this.url = url;
		}

		public WebException(URL url, int code, String msg, Throwable cause) {
			super(msg, cause);
			this.code = code;
			this.url = url;
		}

		public URL getUrl() {
			return url;
		}

		public Certificate[] getLocalCertificates() {
			return localCertificates;
		}

		public void setLocalCertificates(Certificate[] localCertificates) {
			this.localCertificates = localCertificates;
		}

		public int getCode() {
			return code;
		}

		@Override
		public String toString() {
			// Prefixes the code only when the message does not already contain it. For example,
			// code 404 with message "Not Found" gives "404 Not Found", while createException's
			// messages already start with the code and stay unchanged.
			String s = getLocalizedMessage() != null ? getLocalizedMessage() : getClass().getSimpleName();
			if (!s.contains(String.valueOf(getCode()))) {
				s = String.valueOf(getCode()) + " " + s;
			}
			return s;
		}

	}

	/**
	 * The message has the form "<code> <reason> <url>", followed by ", <error body>" when the
	 * error stream yields text. For example, 503 with reason "Service Unavailable" and body "busy"
	 * gives "503 Service Unavailable <url>, busy" followed by the line separator that read adds.
	 */
	public static WebException createException(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();

		String msg = Integer.toString(code) + " " + conn.getResponseMessage();

		// HttpURLConnection.getErrorStream can return null. read then gives an empty string, so no
		// comma part is appended.
		String errorMessage = read(conn.getErrorStream(), true);
		errorMessage = errorMessage.isEmpty() ? "" : ", " + errorMessage;
		return new WebException(conn.getURL(), code, msg + " " + conn.getURL() + errorMessage);
	}

	protected static final Certificate[] EMPTY = new Certificate[0];

	/**
	 * Appends a newline after each line. When formatHtmlExceptions is set, once a line containing
	 * "<html>" (matched ignoring case) is seen, that line and every later line get a space
	 * instead, so an HTML error page collapses onto one line. A null stream gives an empty string.
	 */
	public static String read(InputStream is, boolean formatHtmlExceptions) throws IOException {
		Predicate matcher = Pattern.compile(".*<html>.*", Pattern.CASE_INSENSITIVE).asPredicate();
		String lineSeparator = "\n";
		String line;
		StringBuilder ret = new StringBuilder();
		if (is != null) {
			// Decodes with the platform default charset, because no charset is given to
			// InputStreamReader.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			while (null != (line = br.readLine())) {
				if (formatHtmlExceptions && matcher.test(line)) {
					lineSeparator = " ";
				}
				ret.append(line).append(lineSeparator.charAt(0));
			}
		}
		return ret.toString();
	}

	public static String createHttp1Response(int code, String message) {
		return "HTTP/1.0 " + code + " " + message;
	}

	/**
	 * If the factory throws StringIndexOutOfBoundsException, falls back to a plain exception built
	 * from String.valueOf(description), so a null description becomes the text "null".
	 */
	public static SybeRo.NAServiceUnavailableException create(String description) {
		try {
			return SybeRo.NAServiceUnavailableException.create(description);
		} catch (StringIndexOutOfBoundsException ex) {
			return new SybeRo.NAServiceUnavailableException(String.valueOf(description));
		}
	}
}
