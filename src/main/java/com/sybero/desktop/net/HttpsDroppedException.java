package com.sybero.desktop.net;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Exception to indicate that for an HTTPS request, the target server replied
 * with a switch to HTTP.
 */
public class HttpsDroppedException extends PageReader.HttpException {

	/**
	 * Always reports status 301 for the given URL.
	 */
	public HttpsDroppedException(URL url) {
		super(url, HttpURLConnection.HTTP_MOVED_PERM, "Protocol changed to HTTP");
	}
}
