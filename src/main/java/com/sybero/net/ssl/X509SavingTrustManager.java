package com.sybero.net.ssl;

import java.net.Socket;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * In order to save (and make available) certificate chains validated by a
 * trust manager, we wrap the TrustManager being used. Use the wrap() static
 * method to wrap a TrustManager to save the chain.
 *
 * Use the static {@link #getChain()} method to get an array of certificates
 * last validated on the <b>same thread</b>.
 */
class X509SavingTrustManager {

    /**
     * Only static members are used, so this class is never instantiated; only the nested delegate
     * classes are created.
     */
    private X509SavingTrustManager() {}

    /**
     * Empty array of certificates.
     */
    private final static X509Certificate[] NONE = {};

    /**
     * Thread-based cache of certificate chains.
     */
    private final static ThreadLocal<X509Certificate[]> CertChains;

    /**
     * Global lock object, protects access to CertChains.
     */
    private final static Object ChainLock = new Object();

    static {
        // Each thread keeps its own chain, so getChain returns only what a server check on the
        // calling thread saved; other threads never see it.
        CertChains = new ThreadLocal<X509Certificate[]>() {
            @Override
            protected X509Certificate[] initialValue() {
                // A thread that has never checked a server gets the shared empty array rather than
                // null.
                return NONE;
            }
        };
    }

    /**
     * Gets an array of X509Certificate objects that represents the certificate
     * chain of the last certificate set on this thread.
     * @return A copy of the certificate chain last set on this thread. If
     * there was no chain, this returns an array of size 0.
     */
    static X509Certificate[] getChain() {
        synchronized (ChainLock) {
            X509Certificate[] certs = CertChains.get();
            // Null and empty both map to the shared NONE, so callers never receive null.
            if (certs == null || certs.length < 1) {
                return NONE;
            }
            // Returns a copy so callers cannot change the stored array; the certificate objects
            // themselves are shared.
            X509Certificate[] copy = new X509Certificate[certs.length];
            System.arraycopy(certs, 0, copy, 0, copy.length);
            return copy;
        }
    }

    /**
     * Set the current certificate chain to x. A null chain is ignored.
     * @param x Array of X509Certificates set on the server, and
     * possibly any intermediary certificates.
     */
    private static void setChain(X509Certificate[] x) {
        // A null chain leaves the previous one in place, so the last non-null chain stays until
        // another replaces it; nothing here clears it.
        if (x == null) {
            return;
        }
        synchronized (ChainLock) {
            CertChains.set(x);
        }
    }

    /**
     * Wrapper method that enables saving the certificate issuer chain of the
     * certificates validated by the given trust managers.
     * @param in Trust managers to wrap.
     * @return The wrapped trust managers; managers that are not X509 trust
     * managers are returned unchanged.
     */
    static TrustManager[] wrap(TrustManager[] in) {
        // The result has the same length and order as the input; a null entry fails both
        // instanceof tests and passes through as null.
        TrustManager[] out = new TrustManager[in.length];
        for (int i = 0; i < in.length; i++) {
            TrustManager tm = in[i];
            // The extended type is tested first because it is also an X509TrustManager; reversing
            // the tests would use the plain wrapper and drop the Socket and SSLEngine overloads.
            if (tm instanceof X509ExtendedTrustManager) {
                out[i] = new X509ExtendedTrustManagerEx((X509ExtendedTrustManager) tm);
            } else if (tm instanceof X509TrustManager) {
                out[i] = new X509TrustManagerEx((X509TrustManager) tm);
            } else {
                out[i] = in[i]; //unknown subtype of TrustManager
            }
        }
        return out;
    }

    /**
     * Delegate X509TrustManager implementation. Tracks accepted certificate
     * chains. Use the static X509SavingTrustManager.getChain() method to get the last
     * set of certificates validated by this trust manager.
     */
    static class X509TrustManagerEx implements X509TrustManager {

        /**
         * Delegate TrustManager.
         */
        private final X509TrustManager delegate;

        public X509TrustManagerEx(X509TrustManager delegate) {
            this.delegate = delegate;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Client chains go straight to the delegate and are never saved.
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Saved before delegating, so the chain stays available even when the delegate throws
            // CertificateException for an untrusted chain.
            setChain(chain);
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }

    /**
     * Delegate X509ExtendedTrustManager implementation. Tracks accepted
     * certificate chains.
     *  Use the static X509SavingTrustManager.getChain() method to get the
     *  last set of certificates validated by this trust manager.
     */
    static class X509ExtendedTrustManagerEx extends X509ExtendedTrustManager {

        public X509ExtendedTrustManagerEx(X509ExtendedTrustManager delegate) {
            this.delegate = delegate;
        }

        /**
         * Delegate TrustManager.
         */
        private final X509ExtendedTrustManager delegate;

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            delegate.checkClientTrusted(chain, authType, socket);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
            // Saved before delegating, so a rejected chain can still be read back with getChain.
            setChain(chain);
            delegate.checkServerTrusted(chain, authType, socket);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) throws CertificateException {
            delegate.checkClientTrusted(chain, authType, sslEngine);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine sslEngine) throws CertificateException {
            setChain(chain);
            delegate.checkServerTrusted(chain, authType, sslEngine);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // This overload delegates without saving; only the Socket and SSLEngine overloads
            // record the chain.
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }
}
