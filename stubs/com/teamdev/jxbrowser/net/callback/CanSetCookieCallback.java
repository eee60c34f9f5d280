// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.callback.CanSetCookieCallback):
// asked before a cookie a server sends is stored.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.cookie.Cookie;

public interface CanSetCookieCallback {

    Response on(Params params);

    final class Params {
        private final String url;
        private final Cookie cookie;

        public Params(String url, Cookie cookie) {
            this.url = url;
            this.cookie = cookie;
        }

        public String url() {
            return url;
        }

        public Cookie cookie() {
            return cookie;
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
