// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.callback.VerifyCertificateCallback):
// asked to judge a server's TLS certificate before the default check.
package com.teamdev.jxbrowser.net.callback;

import com.teamdev.jxbrowser.net.Host;
import com.teamdev.jxbrowser.net.tls.Certificate;

import java.util.List;
import java.util.function.Supplier;

public interface VerifyCertificateCallback {

    Response on(Params params);

    final class Params {
        private final Certificate certificate;
        private final List<Certificate> intermediates;
        private final Supplier<List<String>> statuses;
        private final Host host;

        public Params(Certificate certificate, List<Certificate> intermediates, Supplier<List<String>> statuses, Host host) {
            this.certificate = certificate;
            this.intermediates = intermediates;
            this.statuses = statuses;
            this.host = host;
        }

        public Certificate certificate() {
            return certificate;
        }

        public List<Certificate> intermediateCertificates() {
            return intermediates;
        }

        /** The problems the default check finds with the certificate; empty when it passes. */
        public List<String> verificationStatuses() {
            return statuses.get();
        }

        public Host host() {
            return host;
        }
    }

    final class Response {
        private final boolean valid;

        private Response(boolean valid) {
            this.valid = valid;
        }

        public static Response valid() {
            return new Response(true);
        }

        public static Response defaultAction() {
            return new Response(false);
        }

        /** True when the certificate is accepted without the default check. */
        public boolean isValid() {
            return valid;
        }
    }
}
