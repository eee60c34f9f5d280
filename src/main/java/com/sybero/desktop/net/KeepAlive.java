/*
 * Sends a rate-limited HEAD request to one fixed URL. call() reads the target through WebReader
 * with null credentials only once the interval has passed since the last attempt, and returns
 * empty otherwise. KeepAlive passes itself as the connector, so every request uses the HEAD
 * method.
 */
package com.sybero.desktop.net;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.NullCredentials;

import jakarta.json.JsonObjectBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import javax.net.ssl.SSLHandshakeException;

public class KeepAlive implements ReaderBase.Connector {
	private final URL target;
	private Duration interval = Duration.ofSeconds(10);
	/**
	 * Starting at EPOCH makes the first call always send a request.
	 */
	private Instant last = Instant.EPOCH;

	public KeepAlive(URL target) {
		this.target = target;
	}

	public URL getTarget() {
		return target;
	}

	public Duration getInterval() {
		return interval;
	}

	public void setInterval(Duration interval) {
		this.interval = interval;
	}

	@Override
	public URLConnection apply(URL url, Credentials credentials) throws IOException {
		// The cast requires an HTTP or HTTPS URL. The credentials are ignored.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		connection.setRequestMethod("HEAD");

		return connection;
	}

	public Optional<WebResponse> call(final JsonObjectBuilder builder) throws SybeRo.NAServiceUnavailableException, SSLHandshakeException, PageReader.HttpException, IOException {
		WebResponse response = null;

		// With a 10-second interval and calls at 0 s, 4 s and 12 s, the first and third send a
		// request; the second returns empty because only 4 s have passed.
		if(Duration.between(last, Instant.now()).compareTo(getInterval()) >= 0) {
			// The timestamp is updated before the request, so a request that throws still delays
			// the next attempt.
			last = Instant.now();

			response = new WebReader(builder)
					.connector(this)
					.read(getTarget(), () -> NullCredentials.Singleton);
		}

		return Optional.ofNullable(response);
	}
}
