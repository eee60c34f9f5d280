// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback):
// asked before an HTTP request is sent; it may replace the request headers.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.UrlRequest;

import java.util.List;

public interface BeforeStartTransactionCallback {

    Response on(Params params);

    final class Params {
        private final UrlRequest urlRequest;
        private final List<HttpHeader> httpHeaders;

        public Params(UrlRequest urlRequest, List<HttpHeader> httpHeaders) {
            this.urlRequest = urlRequest;
            this.httpHeaders = httpHeaders;
        }

        public UrlRequest urlRequest() {
            return urlRequest;
        }

        public List<HttpHeader> httpHeaders() {
            return httpHeaders;
        }
    }

    final class Response {
        private final List<HttpHeader> headers;

        private Response(List<HttpHeader> headers) {
            this.headers = headers;
        }

        public static Response proceed() {
            return new Response(null);
        }

        public static Response override(List<HttpHeader> headers) {
            return new Response(headers);
        }

        /** The headers to send instead, or null to send the request's own. */
        public List<HttpHeader> headers() {
            return headers;
        }
    }
}
