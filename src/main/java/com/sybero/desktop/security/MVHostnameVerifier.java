package com.sybero.desktop.security;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.net.NetworkUtilities;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.swing.SwingUtilities;

/**
 * Hostname verifier singleton for override support.
 */
public class MVHostnameVerifier implements HostnameVerifier {

    /**
     * A simple function interface around the HostnameChecker.match call.
     */
    @FunctionalInterface
    interface Checker {

        void match(String target, X509Certificate cert) throws CertificateException;
    }
    /**
     * A static function reference to our check method.
     */
    static Checker checkUtil = null;

    /**
     * Returns the first suitable system checker.
     *
     * @return the resolved function reference
     */
    static synchronized Checker getChecker() {
        // Resolves the checker again on every call and replaces checkUtil each time. It reaches
        // the platform's TLS hostname checker by reflection. Any failure, such as a missing class
        // or denied access, falls back to the NetworkUtilities TLS comparison.
        try {
            Class<?> clazz = Class.forName("sun.security.util.HostnameChecker");
            Method getInstance = clazz.getDeclaredMethod("getInstance", byte.class);
            Method match = clazz.getDeclaredMethod("match", String.class, X509Certificate.class);

            // checker type 1 is the TLS checker
            Object checker = getInstance.invoke(null, (byte) 1);
            // Reflection wraps the checker's exception. A CertificateException is unwrapped so
            // callers see it directly, and other reflection failures are only logged.
            checkUtil = (target, cert) -> {
                try {
                    match.invoke(checker, target, cert);
                } catch (IllegalAccessException | IllegalArgumentException iax) {
                    LogMessageBuilder.create(Level.SEVERE).debug().error(iax).log();
                } catch (InvocationTargetException itx) {
                    Throwable t = itx.getCause();
                    if (t instanceof CertificateException) {
                        throw (CertificateException) t;
                    } else {
                        LogMessageBuilder.create(Level.SEVERE).debug().error(itx).log();
                    }
                }
            };

        } catch (Exception ncdfx) {
            NetworkUtilities nu = NetworkUtilities.getTLSInstance();
            checkUtil = (target, cert) -> {
                nu.compare(target, cert, true);
            };
        }
        return checkUtil;
    }
    /**
     * A re-entrant lock to limit access to a single thread.
     */
    private final Utils.KeyedRenentrantLocks<String> vault = new Utils.KeyedRenentrantLocks<>();

    /**
     * Returns normally when the certificate matches the target. Throws CertificateException when
     * it does not.
     */
    public void match(String target, X509Certificate cert) throws CertificateException {
        getChecker().match(target, cert);
    }

    /**
     * Add (or replace) a hostname verification action.
     *
     * @param hostname the hostname being verified
     * @param verify the verification action to record
     */
    public void addException(String hostname, Verification verify) {
        /**
         * We look if the GenesisServerManager knows about this server.
         */
        GenesisServer server = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(hostname));
        // Decisions for servers the GenesisServerManager knows are kept as the server hint
        // "hintHostnameVerified", and all others go in otherVerifications. getVerification uses
        // the same lookup, so both must stay in step.
        if (server == null) {
            this.otherVerifications.put(hostname, verify);
        } else {
            server.setHint("hintHostnameVerified", verify);
        }
    }

    /**
     * A map to capture verifications of a non-GenesisServer.
     */
    private final Map<String, Verification> otherVerifications = new HashMap();

    /**
     * Returns a result for the hostname verification override.
     *
     * @param hostname the hostname being verified
     * @return the effective verification result
     */
    public Verification getVerification(String hostname) {
        /**
         * We look if the GenesisServerManager knows about this server.
         */
        GenesisServer server = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(hostname));
        // Null means no decision has been recorded for this hostname.
        if (server == null) {
            return this.otherVerifications.get(hostname);
        } else {
            return (Verification) server.getHint("hintHostnameVerified");
        }
    }

    /**
     * Returns a result for the hostname verification override.
     *
     * @param hostname the hostname being verified
     * @param defaultTo the fall back result if none is explicitly found
     * @return the effective verification result
     */
    public Verification getVerification(String hostname, Verification defaultTo) {
        Verification v = this.getVerification(hostname);
        return (v == null) ? defaultTo : v;
    }

    /**
     * The possible results for a user selection.
     */
    public enum Verification {
        /**
         * The hostname is accepted despite the failed verification.
         */
        Accept,
        /**
         * The hostname is rejected.
         */
        Reject
    }

    @Override
    public boolean verify(String hostname, SSLSession ssls) {
        // Checks only the peer's own (leaf) certificate, the first in the chain. A non-X509 leaf
        // is not verified.
        boolean verified = false;
        try {
            Iterator<Certificate> it = Arrays.asList(ssls.getPeerCertificates()).iterator();
            if (it.hasNext()) {
                Certificate cert = it.next();
                if (cert instanceof X509Certificate) {
                    try {
                        this.match(hostname, (X509Certificate) cert);
                        verified = true;
                    } catch (CertificateException certError) {
                        // Per-hostname lock, so concurrent handshakes to one host do not each
                        // raise a prompt. The stored decision is read only after the lock is held.
                        try (DesktopUtils.SafeCloseable c = this.vault.open(hostname)) {
                            Verification result = this.getVerification(hostname);
                            if (result == null) {
                                // The whole X509 chain is collected for display in the panel.
                                Certificate[] certs = ssls.getPeerCertificates();
                                List<X509Certificate> x509s = new ArrayList();
                                for (Certificate c2 : certs) {
                                    if (c2 instanceof X509Certificate) {
                                        x509s.add((X509Certificate) c2);
                                    }
                                }
                                X509Certificate[] x509Chain = x509s.toArray(new X509Certificate[x509s.size()]);
                                // Carries the result out of the lambda, which can only capture
                                // effectively final values.
                                final AtomicBoolean accepted = new AtomicBoolean(false);
                                Runnable checkAcceptance = () -> {
                                    try {
                                        // Checked again because another handshake may have
                                        // recorded a decision while this one waited.
                                        Verification v = this.getVerification(hostname);
                                        if (v == null) {
                                            MVCertificatePanel panel = new MVCertificatePanel(() -> {
                                                return LogMessageBuilder.create().user().add("operation", "hostnameVerify").add("reason", certError.getLocalizedMessage());
                                            });
                                            if (panel.getHostnameAcceptance(certError, hostname, x509Chain,
                                                    DesktopTrustStoreInfo.getDefault().getTrustStore()).Accepted) {
                                                // Both Accept and Reject are recorded, so later
                                                // handshakes to this host reuse the answer without
                                                // prompting.
                                                MVHostnameVerifier.this.addException(hostname, Verification.Accept);
                                                accepted.set(true);
                                            } else {
                                                MVHostnameVerifier.this.addException(hostname, Verification.Reject);
                                                accepted.set(false);
                                            }
                                        } else {
                                            accepted.set(Verification.Accept.equals(v));
                                        }
                                    } catch (IOException | GeneralSecurityException ex) {
                                        // If the panel cannot be shown, accepted stays false.
                                        LoggingManager.getDefault().standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                                    }
                                };
                                // invokeAndWait throws an Error when called on the event dispatch
                                // thread, so the check runs directly there.
                                if (SwingUtilities.isEventDispatchThread()) {
                                    checkAcceptance.run();
                                } else {
                                    SwingUtilities.invokeAndWait(checkAcceptance);
                                }
                                verified = accepted.get();
                            } else {
                                // A stored Accept passes the hostname without asking again.
                                verified = !Verification.Reject.equals(result);
                            }
                        }
                    }
                }
            }
        } catch (SSLPeerUnverifiedException spex) {
            // No peer certificates are available, so verified stays false.
            LogMessageBuilder.create(Level.SEVERE).debug().error(spex).log();
        } catch (InterruptedException | InvocationTargetException itx) {
        }
        // An interrupted or failed prompt returns whatever verified held at that point, which is
        // false unless a certificate already matched.
        return verified;
    }



    @Override
    public String toString() {
        return "MissionView Hostname Verifier";
    }

    /**
     * Only getSingleton creates instances.
     */
    private MVHostnameVerifier() {
    }

    /**
     * A singleton instance.
     */
    private static MVHostnameVerifier instance = null;

    /**
     * Retrieves the singleton instance.
     *
     * @return the instance to work with
     */
    public static synchronized MVHostnameVerifier getSingleton() {
        if (instance == null) {
            instance = new MVHostnameVerifier();
        }
        return instance;
    }

}
