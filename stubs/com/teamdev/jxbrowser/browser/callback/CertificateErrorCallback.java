// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.browser.callback.CertificateErrorCallback):
// asked when a server's certificate fails the checks; the load waits for allow or deny (or another load).
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.net.tls.Certificate;

import java.util.concurrent.CompletableFuture;

public interface CertificateErrorCallback {

    void on(Params params, Action action);

    final class Params {
        private final Certificate certificate;
        private final String url;

        public Params(Certificate certificate, String url) {
            this.certificate = certificate;
            this.url = url;
        }

        public Certificate certificate() {
            return certificate;
        }

        public String url() {
            return url;
        }
    }

    final class Action {
        private final CompletableFuture<Boolean> decision;

        public Action(CompletableFuture<Boolean> decision) {
            this.decision = decision;
        }

        public void allow() {
            decision.complete(true);
        }

        public void deny() {
            decision.complete(false);
        }
    }
}
