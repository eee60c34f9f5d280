/*
 * Holds the outcome of a web read: status code, body text, final URL, the connection if any and
 * optional local certificates, all fixed at construction. As a JsonSupplier it gives a short JSON
 * summary that toString reuses.
 */
package com.sybero.desktop.net;

import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.JsonValue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.Optional;

public class WebResponse implements JsonSupplier {

	public final int ResponseCode;

	public final String Response;

	public final URL Url;

	public final Optional<HttpURLConnection> Connection;

	public WebResponse(int code, String response, URL url, HttpURLConnection connection, Certificate...certificates) {
		ResponseCode = code;
		Response = response;
		Url = url;
		Connection = Optional.ofNullable(connection);
		this.localCertificates = certificates;
	}

	private final Certificate[] localCertificates;

	public Certificate[] getLocalCertificates() {
		return localCertificates;
	}

	@Override
	public JsonValue getJsonValue() {
		// A body longer than 20 characters keeps only its first 20, which are then trimmed at both
		// ends; a null body stays null.
		var resp = Response == null ?
			null :
			Response.length() > 20 ? Response.substring(0, 20).trim() : Response.trim();
		return JsonUtils.createObjectBuilder()
			.add("code", ResponseCode)
			.add("response", resp)
			.add("url", Url)
			.build();
	}

	@Override
	public String toString() {
		return getJsonValue().toString();
	}

}
