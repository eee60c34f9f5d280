/*
 * Builds JxBrowser cookies from java.net.HttpCookie values, and renders either kind of cookie as
 * JSON. The three-argument session derives a hostname from the cookie's domain and passes it to
 * the four-argument form. That form copies the name, value, flags and path onto a builder. No
 * expiration is ever set, so every result is a session cookie.
 */
package com.sybero.desktop.net.jxbrowser;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.ComponentUtils;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.cookie.SameSite;

import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.net.HttpCookie;
import java.time.Instant;
import java.util.Optional;

public class CookieConverter {
	
	/**
	 * Always true, so both toJson methods replace the value of any secure cookie with
	 * "<restricted>".
	 */
	private static final boolean restrict = true;
	
	private CookieConverter () {
		/*
		 * do-nothing
		 */
	}
	
	public static Cookie session (GenesisServer server, HttpCookie c, SameSite samesite) {
		final String domain = c.getDomain();
		if (ComponentUtils.isBlank(domain)) {
			return session(server, c, samesite, "");
		} else if (domain.endsWith(".local")) {
			return session(server, c, samesite, domain.replace(".local", "").trim());
		} else {
			return session(server, c, samesite, domain);
		}
	}
	
	public static Cookie session (GenesisServer server, HttpCookie c, SameSite samesite, String hostname) {
		Cookie.Builder builder = Cookie.newBuilder(NetworkUtils.address(hostname))
			.name(c.getName())
			.value(c.getValue());
		if (c.isHttpOnly()) {
			builder = builder.httpOnly(true);
		}
		/*
		 * add samesite setting even if null
		 */
		builder.sameSite (samesite);
		
		// Secure is forced for SameSite NONE because browsers reject SameSite=None cookies that
		// are not Secure.
		if (c.getSecure() || samesite == SameSite.NONE) {
			builder = builder.secure(true);
		}
		// A null or empty path is skipped, which leaves the builder's default path in place.
		if (!(Optional.ofNullable(c.getPath()).orElse("")).isEmpty()) {
			builder = builder.path(c.getPath());
		}
		return builder.build();
		
	}
	
	/**
	 * Times are turned into Instant through their millisecond values.
	 */
	public static JsonValue toJson (Cookie cookie) {
		final JsonObjectBuilder job = JsonUtils.createObjectBuilder()
			.add("type", Cookie.class.getName())
			.add("name", cookie.name())
			.add("path", cookie.path())
			.add("domain", cookie.domain())
			.add("secure", cookie.isSecure())
			.add("samesite", cookie.sameSite())
			.add("create", Instant.ofEpochMilli(cookie.creationTime().toMillis()))
			.add("expire", Instant.ofEpochMilli(cookie.expirationTime().toMillis()))
			.add("value", (restrict && cookie.isSecure()) ? "<restricted>":cookie.value())
			.add("http-only", cookie.isHttpOnly());
		return job.build();
	}
	
	public static JsonValue toJson (HttpCookie cookie) {
		final JsonObjectBuilder job = JsonUtils.createObjectBuilder()
			.add("type", HttpCookie.class.getName())
			.add("name", cookie.getName())
			.add("path", cookie.getPath())
			.add("domain", cookie.getDomain())
			.add("secure", cookie.getSecure())
			.add("value", (restrict && cookie.getSecure()) ? "<restricted>":cookie.getValue())
			.add("http-only", cookie.isHttpOnly());
		return job.build();
	}
	
}
