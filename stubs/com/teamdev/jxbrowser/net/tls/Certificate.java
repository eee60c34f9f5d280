// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.net.tls.Certificate): a TLS certificate.
package com.teamdev.jxbrowser.net.tls;

import java.security.cert.X509Certificate;
import java.util.Optional;

public final class Certificate {

    private final X509Certificate certificate;

    public Certificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public Optional<X509Certificate> toX509Certificate() {
        return Optional.ofNullable(certificate);
    }
}
