// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.callback.AuthenticateCallback):
// asked when a server (HTTP 401) or proxy (HTTP 407) wants credentials.
package com.teamdev.jxbrowser.net.callback;

import java.util.concurrent.CompletableFuture;

public interface AuthenticateCallback {

    void on(Params params, Action action);

    final class Params {
        private final String url;
        private final boolean proxy;

        public Params(String url, boolean proxy) {
            this.url = url;
            this.proxy = proxy;
        }

        public String url() {
            return url;
        }

        public boolean isProxy() {
            return proxy;
        }
    }

    /** The answer; completes with {user, password}, or null when cancelled. */
    final class Action {
        private final CompletableFuture<String[]> answer;

        public Action(CompletableFuture<String[]> answer) {
            this.answer = answer;
        }

        public void authenticate(String user, String password) {
            answer.complete(new String[] {user, password});
        }

        public void cancel() {
            answer.complete(null);
        }
    }
}
