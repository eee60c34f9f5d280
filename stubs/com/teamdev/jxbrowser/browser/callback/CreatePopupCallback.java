// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.browser.callback.CreatePopupCallback):
// asked when a link opens a new window (target="_blank").
package com.teamdev.jxbrowser.browser.callback;

public interface CreatePopupCallback {

    Response on(Params params);

    final class Params {
        private final String targetUrl;

        public Params(String targetUrl) {
            this.targetUrl = targetUrl;
        }

        public String targetUrl() {
            return targetUrl;
        }
    }

    /** The program always suppresses the engine's own popup. */
    final class Response {
        private Response() {
        }

        /**
         * Only suppress exists here; JxBrowser's Response also has create, which lets the popup
         * open.
         */
        public static Response suppress() {
            return new Response();
        }
    }
}
