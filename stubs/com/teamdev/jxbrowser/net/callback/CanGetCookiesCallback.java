// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.callback.CanGetCookiesCallback):
// asked before stored cookies are sent with a request.
package com.teamdev.jxbrowser.net.callback;



public interface CanGetCookiesCallback {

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
