// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.callback.CanSetCookieCallback):
// asked before a cookie a server sends is stored.
package com.teamdev.jxbrowser.net.callback;


public interface CanSetCookieCallback {

    Response on(Params params);

    final class Params {
        public Params() {
        }
    }

    /** Allows the cookies. */
    final class Response {
        private Response() {
        }

        /**
         * No cannot() here, unlike JxBrowser.
         */
        public static Response can() {
            return new Response();
        }
    }
}
