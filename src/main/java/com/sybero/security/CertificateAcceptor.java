package com.sybero.security;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.CompletableFuture;

/**
 * Interface used to determine whether or not to accept untrusted
 * {@link java.security.cert.X509Certificate} certificates.
 */
public interface CertificateAcceptor {

    /**
     * "com.sybero.net.ssl.certificateVerifier"
     * Name of the system property used to set the name of the class implementing
     * {@link CertificateAcceptor}.
     */
    String PROPERTY_CERTIFICATE_VERIFIER = "com.sybero.net.ssl.certificateVerifier";

    /**
     * Acceptance: Encapsulates the result of a certificate acceptance check.
     * <p>
     * This class contains two properties <code>Accepted</code> and <code>Store</code>.
     * The <code>Accepted</code> property contains a true/false value indicating
     * whether or not to trust the certificate provided. The <code>Store</code>
     * property indicates whether or not to store the provided certificate.
     * </p>
     */
    class Acceptance {

        /**
         * Acceptance: Constructor; initializing both properties to the provided
         * values.
         * @param accepted Value for the acceptance status
         * @param store Value for the store status
         */
        public Acceptance(boolean accepted, boolean store) {
            // Both flags are final, so an Acceptance cannot change after construction; a different
            // answer needs a new instance.
            this.Accepted = accepted;
            // Store is set independently of Accepted, and nothing here forbids store=true with
            // accepted=false, so readers should check each flag on its own.
            this.Store = store;
        }

        /**
         * Accepted: A value indicating the acceptance of the certificate. 
         */
        public final boolean Accepted;

        /**
         * Store: A value indicating the desire to store the certificate locally.
         */
        public final boolean Store;
    }

    /**
     * getAcceptance: Gets a value indicating whether or not to accept the
     * provided list of certificates.
     * If it is acceptable, this should return a new
     * {@link Acceptance} object with the <code>Accepted</code> property set to
     * <i>true</i>; otherwise with the <code>Accepted</code> property set to
     * <i>false</i>.
     * @param host Remote host.
     * @param x509Certificates Remote certificates.
     * @param store The certificate store.
     * @return An acceptance value: {@link CertificateAcceptor.Acceptance}
     */
    Acceptance getAcceptance(String host, X509Certificate[] x509Certificates, KeyStore store);

    /**
     * CompletableCertificateAcceptor:
     *  Class implementing this interface may accept certificates asynchronously.
     */
    interface CompletableCertificateAcceptor extends CertificateAcceptor {

        /**
         * Get a completable future for a given certificate acceptance.
         * @param host Remote host.
         * @param x509Certificates Remote certificates.
         * @param store The certificate store.
         * @return A completable future for a certificate acceptance.
         */
        CompletableFuture<Acceptance> getCompletableFuture(String host, X509Certificate[] x509Certificates, KeyStore store);
    }

}
