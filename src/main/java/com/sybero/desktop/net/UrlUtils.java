/*
 * Collects the parts of a URL through chained setters and turns them into a java.net.URL, with
 * static helpers that swap between http and https and test protocol names. A full spec string,
 * when set, wins over every other part; otherwise host, protocol, optional file and optional port
 * are put together in tryBuild. The url overloads differ only in where a default protocol comes
 * from: a GenesisServer's base URL, a Protocol constant, a plain string, or none at all. Instances
 * are mutable and every setter returns the same object, so clone gives a separate copy before
 * changing settings.
 */
package com.sybero.desktop.net;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonObject;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * URL utilitiy, specifically for desktop client use.  Helps keep track of Protocol for Genesis Server distinction.
 */
public class UrlUtils implements Cloneable, Serializable {

	private static final long serialVersionUID = 8916472137645L;

	/**
	 * Scheme names that toHttp and toHttps compare, ignoring case, against URL.getProtocol().
	 */
	public static final String PROTOCOL_HTTP = "http";
	public static final String PROTOCOL_HTTPS = "https";
	public static final String PROTOCOL_JAR = "jar";
	public static final String PROTOCOL_FILE = "file";
	public static final String PROTOCOL_MAILTO = "mailto";
	public static final String PROTOCOL_TEL = "tel";

	public static UrlUtils create() {
		return new UrlUtils();
	}

	private UrlUtils() {
	}

	private static final Predicate<String> hasProtocol = Pattern.compile("^[a-zA-Z]+://.*").asPredicate();

	private String spec = null;
	private String host = null;
	private String protocol = null;
	private String file = null;
	/**
	 * -1 means no port was set, so tryBuild lets URL use the protocol's default; any value of zero
	 * or more is passed on.
	 */
	private int port = -1;

	/**
	 * A null server falls back to http; otherwise the scheme of the server's base URL is the
	 * default.
	 */
	public URL url(GenesisServer server) throws MalformedURLException {
		return server != null ?
			url(server.getBaseURL().getProtocol()) :
			url(Protocol.http);
	}

	public URL url(String protocol) throws MalformedURLException {
		return spec != null ?
			(hasProtocol.test(spec) ?
				new URL(NetworkUtils.address(spec)) :
				new URL(protocol + "://" + NetworkUtils.address(spec))
			) :
			tryBuild(protocol);
	}

	public URL url(Protocol protocol) throws MalformedURLException {
		return url(protocol.name());
	}

	/**
	 * With no default protocol, a spec without a scheme is passed on unprefixed, and building from
	 * parts works only if protocol was set.
	 */
	public URL url() throws MalformedURLException {
		return spec != null ?
			new URL(NetworkUtils.address(spec)) :
			tryBuild();
	}

	/**
	 * Returns rather than throws, so callers write throw insufficient(); the message lists every
	 * field.
	 */
	private MalformedURLException insufficient() {
		JsonObject msg = JsonUtils.createObjectBuilder()
			.add("spec", spec)
			.add("host", host)
			.add("protocol", protocol)
			.add("file", file)
			.add("port", port)
			.build();
		return new MalformedURLException("Insufficient path information, " + msg);
	}

	private URL tryBuild() throws MalformedURLException {
		return tryBuild(protocol);
	}

	/**
	 * The file branch is tried first because it needs host and protocol as well; a file of "a/b"
	 * becomes "/a/b" so that it joins the host with one slash.
	 */
	private URL tryBuild(String protocol) throws MalformedURLException {
		final String PROTOCOL = Optional.ofNullable(this.protocol)
			.orElse(protocol);
		if (provided(PROTOCOL, host, file)) {
			var f = file.startsWith("/") ?
				file :
				"/" + file;
			return port >= 0 ?
				new URL(PROTOCOL, NetworkUtils.address(host), port, f) :
				new URL(PROTOCOL, NetworkUtils.address(host), f);
		} else if (provided(host, PROTOCOL)) {
			// Host without file gives an empty path; a file with no host, or no protocol at all,
			// falls through to the exception.
			return port >= 0 ?
				new URL(PROTOCOL, NetworkUtils.address(host), port, "") :
				new URL(PROTOCOL, NetworkUtils.address(host), "");
		} else throw insufficient();
	}

	/**
	 * Every field is a String or an int, so setters on the copy never change the original.
	 */
	@Override
	public UrlUtils clone() {
		try {
			return (UrlUtils)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new UnsupportedOperationException(e);
		}
	}

	@Override
	public String toString() {
		// Never throws: a state that cannot be built is reported as text naming each field.
		try {
			return url().toString();
		} catch (MalformedURLException e) {
			return "MalformedURLException: " + LogMessageBuilder.create()
				.add("spec", spec)
				.add("host", host)
				.add("protocol", protocol)
				.add("file", file)
				.add("port", port)
				.toString();
		}
	}

	public UrlUtils spec(String spec) {
		this.spec = spec;
		return this;
	}

	/**
	 * @see NetworkUtils#address(String)
	 */
	public UrlUtils host(String host) {
		this.host = host;
		return this;
	}

	public UrlUtils host(URL url) {
		return host(Objects.requireNonNull(url, "source URL cannot be null").getHost());
	}


	public UrlUtils host(GenesisServer server) {
		return host(Objects.requireNonNull(server, "server cannot be null").getHostname());
	}

	/**
	 * Unlike protocol(Protocol), takes the scheme as the URL reports it, which need not match a
	 * Protocol constant.
	 */
	public UrlUtils protocol(URL url) {
		protocol = Objects.requireNonNull(url, "source URL cannot be null").getProtocol();
		return this;
	}

	public UrlUtils protocol(GenesisServer server) {
		return protocol(Objects.requireNonNull(server, "server cannot be null").getBaseURL());
	}

	public UrlUtils protocol(Protocol protocol) {
		this.protocol = protocol.name();
		return this;
	}

	public UrlUtils http() {
		return protocol(Protocol.http);
	}

	public UrlUtils https() {
		return protocol(Protocol.https);
	}

	public UrlUtils file() {
		return protocol(Protocol.file);
	}

	public UrlUtils jar() {
		return protocol(Protocol.jar);
	}

	public UrlUtils mailto() {
		return protocol(Protocol.mailto);
	}

	public UrlUtils tel() {
		return protocol(Protocol.tel);
	}

	public UrlUtils file(String file) {
		this.file = file;
		return this;
	}

	public UrlUtils port(int port) {
		this.port = port;
		return this;
	}

	/**
	 * True only when every item is non-null, stopping at the first null; no items gives true.
	 */
	private boolean provided(Object... items) {
		var ret = true;
		for (var i = 0; i < items.length && ret; i++)
			ret = items[i] != null;
		return ret;
	}

	public static URL toHttp(URL source) throws MalformedURLException {
		if (PROTOCOL_HTTPS.equalsIgnoreCase(source.getProtocol())) {
			return ComponentUtils.isBlank(source.getFile()) ?
				new URL(Protocol.http + "://" + source.getHost()) :
				new URL(Protocol.http + "://" + NaPathUtils.build(source.getHost(), source.getFile()));
		}
		return source;
	}

	/**
	 * Mirror of toHttp for http sources; other protocols are returned unchanged.
	 */
	public static URL toHttps(URL source) throws MalformedURLException {
		if (PROTOCOL_HTTP.equalsIgnoreCase(source.getProtocol())) {
			return ComponentUtils.isBlank(source.getFile()) ?
				new URL(Protocol.https + "://" + source.getHost()) :
				new URL(Protocol.https + "://" + NaPathUtils.build(source.getHost(), source.getFile()));
		}
		return source;
	}

	/**
	 * Both patterns search anywhere in the text, ignoring case: "http" and "HTTP" match httpPred
	 * while "https" does not because a following s is excluded, and httpsPred matches "https" and
	 * "HTTPS".
	 */
	static final Predicate<String> httpPred = Pattern.compile("http([^s]|$)", Pattern.CASE_INSENSITIVE).asPredicate();
	static final Predicate<String> httpsPred = Pattern.compile("https.*", Pattern.CASE_INSENSITIVE).asPredicate();

	/**
	 * A null protocol or URL counts as not http; the URL overloads test its getProtocol().
	 */
	public static boolean isHttp(String protocol) {
		return protocol != null ? httpPred.test(protocol) : false;
	}

	public static boolean isHttp(URL source) {
		return source != null ? httpPred.test(source.getProtocol()) : false;
	}

	public static boolean isHttps(String protocol) {
		return protocol != null ? httpsPred.test(protocol) : false;
	}

	public static boolean isHttps(URL source) {
		return source != null ? httpsPred.test(source.getProtocol()) : false;
	}

	/**
	 * Known protocols
	 */
	public static enum Protocol {
		/**
		 * Names are lower case so name() gives the scheme text used when building URLs.
		 */
		http, https, jar, file, mailto, tel
	}
}
