// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.callback.CanGetCookiesCallback):
// asked before stored cookies are sent with a request.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.cookie.Cookie;

import java.util.List;

public interface CanGetCookiesCallback {

    Response on(Params params);

    final class Params {
        private final String url;
        private final List<Cookie> cookies;

        public Params(String url, List<Cookie> cookies) {
            this.url = url;
            this.cookies = cookies;
        }

        public String url() {
            return url;
        }

        public List<Cookie> cookies() {
            return cookies;
        }
    }

    /** Allows the cookies. */
    final class Response {
        private Response() {
        }

        public static Response can() {
            return new Response();
        }
    }
}
