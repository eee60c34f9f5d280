/*
 * Logs in to one server by certificate or password, runs the attempt on a background executor, and
 * reports the outcome as a LoginResult. For the callback form, the outcome goes to complete() on
 * the Swing event thread. complete() logs the outcome, may show a dialog, and passes the caller a
 * Boolean that is true only when permissions other than NONE were granted. The future-based login
 * supports passwords only and returns the granted Permission. Each attempt runs inside
 * server.beginLogin() in try-with-resources, and LoginResult carries the type, completion, a hint
 * map and an alias list from the attempt to complete().
 */
package com.sybero.desktop.login;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.SybeRo;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.CertSelector;
import com.sybero.desktop.security.CertificateCredentials;
import com.sybero.desktop.security.Utils;
import com.sybero.desktop.ui.GenesisAppContext;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.net.ssl.SSLManager;
import com.sybero.net.ssl.SessionCache;
import com.sybero.security.CertificateDetailsDialog;
import com.sybero.util.Authenticator.Permission;
import com.sybero.util.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.net.ssl.SSLException;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Performs the authentication on a login.
 */
public class LoginExecutor {

    /**
     * Shared default for the EXCEPTION hint when an Error result has none; because it is a
     * CancellationException, the password branch of complete() logs nothing for it.
     */
    static final CancellationException GENERIC_CANCEL = new CancellationException();

    /**
     * Possible outcome of the authenticaion.
     */
    public enum Completion {
        /**
         * A new LoginResult starts as Complete, so the login paths only set Error explicitly.
         */
        Error, Cancel, Complete;
    }

    public static final String ERROR = "login.error", CANCELLED = "login.cancelled", COMPLETE = "login.complete";
    private final GenesisServer server;
    /**
     * Base log entry holding an id, the login operation and the server address, built once per
     * executor; complete() clones it for each outcome so the shared base is never changed.
     */
    private final LogMessageBuilder initial;

    public LoginExecutor(GenesisServer server) {
        this.server = server;
        initial = LogMessageBuilder.create().id().operation("login").add("server", server.getInetAddress());
    }

    /**
     * The server being authenticated.
     *
     * @return the server
     */
    public GenesisServer getServer() {
        return server;
    }

    /**
     * The hostname used for authentication
     *
     * @return the unique identifier for the server
     */
    public String getHost() {
        return server.getHostname();
    }

    /**
     * Initiates a login for the given server. Note: Performing this may bring
     * up graphical elements such as a Dialog.
     *
     * @param callback on finished
     */
    public void login(Consumer<Boolean> callback) {
        // Any authentication type other than these two runs neither branch, and the callback is
        // then never called.
        switch (server.getAuthenticationType()) {
            case Certificate:
                certLogin(callback);
                break;
            case Password:
                passwordLogin(callback);
                break;
        }
    }

    /**
     * A certificate server throws here, before any future exists; every other type takes the
     * password path, whose future fails with a CompletionException wrapping the login error.
     */
    public CompletableFuture<Permission> login() throws UnsupportedOperationException {
        switch (server.getAuthenticationType()) {
            case Certificate:
                throw new UnsupportedOperationException("Multi-server certificate login unsupported");
        }
        return passwordLogin();
    }

    CompletableFuture<Permission> passwordLogin() {
        // The attempt runs on the server's own pool, not on the calling thread.
        ThreadPoolExecutor e = server.getThreadPoolExecutor();
        LogMessageBuilder lmb = LogMessageBuilder.create(LevelInfo.AUTH.level(Level.INFO)).operation("login").add("type", "password").add("server", server);
        return CompletableFuture.supplyAsync(() -> {
            // The login scope is closed whether login and fetchPermissions succeed or throw.
            try (DesktopUtils.SafeCloseable c = server.beginLogin()) {
                server.login();
                return server.fetchPermissions();
            } catch (Exception ex) {
                // The server's authentication is cleared after a failure; any error from clearing
                // is swallowed so the original exception is the one reported.
                try {
                    server.clearAuth(false);
                } catch (Exception ze) {
                    //ignore potential clearing error
                }
                lmb.failure().error(ex).add("permissions", Permission.NONE);
                // Wrapping makes the future complete exceptionally with ex as its cause.
                throw new CompletionException(ex);
            } finally {
                // Runs on both paths, so each attempt writes exactly one log entry, marked as
                // failed when the catch ran.
                lmb.log();
            }
        }, e);
    }

    /**
     * Runs on the server's pool with two nested try blocks: the inner one covers the login itself,
     * and the outer one covers getting the selector, beginLogin and the session shutdown. Each of
     * the three outcomes reaches complete() through invokeLater, so the callback runs on the event
     * thread.
     */
    void certLogin(Consumer<Boolean> callback) {
        ThreadPoolExecutor t = server.getThreadPoolExecutor();
        LogMessageBuilder lmb = LogMessageBuilder.create(LevelInfo.AUTH.level(Level.INFO)).operation("login").add("type", "certificate").add("server", server);
        CompletableFuture.runAsync(() -> {
            try {
                final CertSelector cs = CertSelector.getDefault();
                try (DesktopUtils.SafeCloseable c = server.beginLogin()) {
                    lmb.add(server.getInetAddress());
                    // Debug steps log through clones, so these entries do not end up in the main
                    // entry lmb.
                    lmb.clone().debug().add("shutdown", "sessions").log();
                    // Sessions cached for this address are shut down before the login call is
                    // made.
                    SessionCache.getDefault().shutdown(server.getInetAddress());
                    lmb.clone().debug().add("request", "permissions").log();
                    // Declared outside the inner try so the catch can reuse the selector's result,
                    // with its aliases, when it reports an error.
                    Optional<LoginResult> rr = Optional.empty();
                    try (DesktopUtils.SafeCloseable lc = cs.beginLogin()) {
                        // The selector may have no result; a fresh Certificate LoginResult bound
                        // to this server is then used.
                        rr = Optional.ofNullable(cs.getLoginResult());
                        server.login();
                        Permission perm = server.fetchPermissions();
                        server.setHint("hintCertLogin", true);
                        // The permission goes into the selector's result and the log only when
                        // that result exists; a fresh fallback result has no PERMISSION hint, so
                        // complete() reads it as NONE.
                        rr.ifPresent(lr -> {
                            lr.setHint(LoginResult.PERMISSION, perm);
                            lmb.add("result", lr.getResult()).add("permissions", perm);
                        });
                        LoginResult res = rr.orElseGet(() -> new LoginResult(AuthenticationType.Certificate).setServer(server));
                        SwingUtilities.invokeLater(() -> complete(res, callback));
                    } catch (Exception ex) {
                        // This call is not guarded; if it throws, the outer catch reports a fresh
                        // result without the selector's aliases.
                        server.clearAuth(false);
                        LoginResult res = rr.orElseGet(() -> new LoginResult(AuthenticationType.Certificate).setServer(server));
                        res.setHint(LoginResult.PERMISSION, Permission.NONE).
                                setHint(LoginResult.EXCEPTION, ex).
                                setResult(Completion.Error);
                        lmb.failure().error(ex).add("permissions", Permission.NONE);
                        SwingUtilities.invokeLater(() -> complete(res, callback));
                    }
                }
            } catch (Exception ex) {
                // This covers failures outside the inner login attempt, such as getting the
                // selector, beginLogin, or the session shutdown. These are logged at SEVERE and
                // reported to complete() as an error.
                lmb.level(Level.SEVERE).error(ex);
                // A fresh result has no aliases, so complete() treats it as an empty certificate
                // result and shows the "No client certificate(s) found" dialog.
                LoginResult res = new LoginResult(AuthenticationType.Certificate).setServer(server)
                        .setHint(LoginResult.PERMISSION, Permission.NONE)
                        .setHint(LoginResult.EXCEPTION, ex)
                        .setResult(Completion.Error);
                SwingUtilities.invokeLater(() -> complete(res, callback));
            } finally {
                // Writes the single entry for this attempt, at SEVERE when the outer catch ran.
                lmb.log();
            }
        }, t);
    }

    void passwordLogin(Consumer<Boolean> callback) {
        // Off the event thread, the task is posted with invokeLater and so runs on the event
        // thread; on it, an ImmediateExecutor is used instead.
        Executor c = SwingUtilities.isEventDispatchThread() ? new ExecutorServices.ImmediateExecutor() : SwingUtilities::invokeLater;
        // The worker performs the password login; its authentication is copied onto the server
        // only after login() returns.
        ImmediateLoginWorker worker = new ImmediateLoginWorker();
        worker.setServer(server);
        CompletableFuture.runAsync(() -> {
            final LogMessageBuilder result = LogMessageBuilder.create(LevelInfo.AUTH.level(Level.INFO)).operation("login").add("type", "password");
            try (DesktopUtils.SafeCloseable sc = server.beginLogin()) {
                Permission perm = worker.login();
                server.setAuthentication(worker.getAuthentication());
                // Cleared on both success and failure so the password-specific hint does not
                // outlive this attempt.
                server.setHint("hintLoginAuth", null);//end specific auth
                //save results
                LoginResult ret = new LoginResult(AuthenticationType.Password);
                ret.setHint(LoginResult.PERMISSION, perm);
                // Logs at once, inside the login scope, unlike the certificate path, which logs in
                // finally.
                result.add("result", ret.getResult()).add("permissions", perm).log();
                // complete() is posted again rather than called directly, so it runs after the
                // current task finishes and the login scope is closed.
                SwingUtilities.invokeLater(() -> complete(ret, callback));
            } catch (Exception ex) {
                server.setHint("hintLoginAuth", null);//end specific auth
                //save results
                LoginResult ret = new LoginResult(AuthenticationType.Password);
                ret.setHint(LoginResult.PERMISSION, Permission.NONE);
                ret.setHint(LoginResult.EXCEPTION, ex);
                ret.setResult(Completion.Error);
                result.failure().error(ex).add("permissions", Permission.NONE).log();
                SwingUtilities.invokeLater(() -> {
                    complete(ret, callback);
                });
            }
        }, c);
    }

    /**
     * Maps a result to exactly one callback call: Cancel and Error give false, and Complete gives
     * true only when the PERMISSION hint is something other than NONE.
     */
    void complete(LoginResult lr, Consumer<Boolean> callback) {
        GenesisServer server = getServer();
        final Completion result = lr.getResult();
        switch (result) {
            case Cancel:
                initial.clone().result("cancel").log(LevelInfo.SECURITY);
                callback.accept(false);
                break;
            case Error:
                // Falls back to GENERIC_CANCEL when no exception was recorded.
                Throwable t = lr.getHint(LoginResult.EXCEPTION, GENERIC_CANCEL);
                if (lr.getType() == AuthenticationType.Certificate) {
                    // Empty means the alias list is empty; the ALIAS hint is not checked here.
                    if (lr.isEmpty()) {
                        //User cancelled Alias Dialog or no certs found
                        LoggingManager.getDefault().standard().
                                log(LevelInfo.SECURITY.level(Level.WARNING),
                                        "No client certificate(s) found for {0}",
                                        this.server.toString());

                        callback.accept(false);

                        // Posted so the dialog opens after the callback has already returned
                        // false.
                        SwingUtilities.invokeLater(() -> {
                            JOptionPane.showMessageDialog(GenesisFrame.getContext().getRootContext(),
                                    "No client certificate(s) found for " + this.server.toString(),
                                    "Certificate Error",
                                    JOptionPane.ERROR_MESSAGE,
                                    ResourceUtils.lock32Icon);
                        });
                        // The break skips the shared callback call below, so false is sent only
                        // once.
                        break;
                    } else {
                        // Check if this is a 503 Service Unavailable during certificate login
                        // This indicates the server is still initializing
                        Optional<SybeRo.NAServiceUnavailableException> serviceUnavailable =
                                Utils.find(t, SybeRo.NAServiceUnavailableException.class);

                        if (serviceUnavailable.isPresent()) {
                            // Server is unavailable - show user-friendly message
                            LoggingManager.getDefault().standard()
                                .log(Level.INFO, "Server unavailable (503) after successful certificate login for {0}",
                                    new Object[]{server.getHostname(), t});

                            SwingUtilities.invokeLater(() -> {
                                JOptionPane.showMessageDialog(
                                    GenesisFrame.getContext().getRootContext(),
                                    "Server unavailable (HTTP 503).\n\n" +
                                    "Login was accepted, but the server is still initializing.\n" +
                                    "Please wait 15 seconds and try logging in again.",
                                    "Server Unavailable",
                                    JOptionPane.WARNING_MESSAGE);
                            });
                        } else {
                            // handleCertificateLoginFailure will try to notify which
                            // will in turn try a Visual notification if it isn't
                            handleCertificateLoginFailure(lr, t, server);
                        }
                    }
                } else {
                    // Cancellations, including the GENERIC_CANCEL default, are not logged.
                    if (!(t instanceof CancellationException)) {
                        String mesg = t.getLocalizedMessage();
                        // Example: a wrapper whose message is null or the text "null" and whose
                        // cause is an IOException gets the IOException's message and stack logged
                        // instead.
                        if (mesg == null || mesg.toLowerCase().equals("null")) {
                            //The message is null so we want to check if
                            //the cause has anything interresting in it.
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                t = cause;
                            }
                        }
                        LoggingManager.getDefault().standard().
                                log(LevelInfo.SECURITY.level(Level.SEVERE), t.getLocalizedMessage(), t);
                    }
                }
                callback.accept(false);
                break;
            default:
                // A missing PERMISSION hint reads as NONE, which counts as a failed login.
                Permission p = lr.getHint(LoginResult.PERMISSION, Permission.NONE);
                final LogMessageBuilder finalResult = initial.clone().add("authType", lr.getType()).add("permissions", p);
                // A Complete result with NONE permission is still logged as a failure, and the
                // callback gets false.
                if (p == Permission.NONE) {
                    finalResult.failure();
                    finalResult.log(LevelInfo.SECURITY);
                    LoggingManager.getDefault().standard().log(Level.INFO, "Failed login for {0}", new Object[]{server});
                } else {
                    finalResult.success();
                    finalResult.log(LevelInfo.SECURITY);
                    LoggingManager.getDefault().standard().log(Level.INFO, "Successful login for {0}", new Object[]{server});

                    Credentials creds = server.getCredentials();
                    // Refinement runs only for certificate credentials after they have actually
                    // granted permissions; any error from it is ignored and does not change the
                    // outcome.
                    if (creds instanceof CertificateCredentials) {
                        CertificateCredentials cc = (CertificateCredentials) creds;
                        try {
                            //Refine them after we know they can be used
                            cc.refine();
                        } catch (Exception ex) {
                            //do nothing
                        }
                    }
                }
                callback.accept(p != Permission.NONE);
                break;
        }
    }

    /**
     * Uses the ALIAS hint, not the alias list, to decide whether a certificate was selected. If no
     * alias is set, it only logs a warning. Otherwise it tries the certificate dialog, and falls
     * back to a visual log message when the dialog is not shown.
     */
    private void handleCertificateLoginFailure(LoginResult lr, Throwable t,
            GenesisServer server) throws IllegalStateException {
        String aliases = lr.getHint(LoginResult.ALIAS, "");
        if (aliases.isEmpty()) {
            LoggingManager.getDefault().standard().log(LevelInfo.SECURITY.level(Level.WARNING), "No client certificate selected for {0}", this.server.toString());
        } else {
            boolean notified = false;

            // && binds tighter than ||, so this reads as (a certificate
            // AuthenticationFailureException) or (any SSLException).
            if (t instanceof AuthenticationType.AuthenticationFailureException
                    && ((AuthenticationType.AuthenticationFailureException) t).getAuthenticationType() == AuthenticationType.Certificate
                    || t instanceof SSLException) {
                LogMessageBuilder.create(LevelInfo.SECURITY.level(Level.SEVERE)).debug().error(t).operation("handleCertificateLoginFailure").log();
                notified = notify(lr, server);
            }
            if (!notified) {
                //Last ditch effort, try to notify user that we didn't get
                //a sensible error message
                VisualLogBuilder.create().message("Authentication Failed", t.getLocalizedMessage()).log(Level.WARNING);
            }

        }
    }

    /**
     * Returns true only when the key store holds an X509 identity certificate for the alias and
     * the dialog has been queued; a null or non-X509 certificate, or any exception on the way,
     * gives false.
     */
    private boolean notify(LoginResult lr, GenesisServer server) {
        try {
            final GenesisAppContext context = GenesisFrame.getContext();
            final Certificate cert = SSLManager.getSingletonInstance().getKeyStoreManager().getIdentityCertificate(lr.getHint(LoginResult.ALIAS, ""));
            if (cert instanceof X509Certificate) {
                LoggingManager.getDefault().standard().log(LevelInfo.SECURITY.level(Level.WARNING), "Authentication Failed for {0}. Check server for proper configuration.", server.getHostname());
                // The dialog is built and shown on the event thread; notify returns before it
                // appears.
                SwingUtilities.invokeLater(() -> {
                    Window w = DialogUtils.getWindowForComponent(context.getRootContext());
                    CertificateDetailsDialog dia = new CertificateDetailsDialog(w, new X509Certificate[]{(X509Certificate) cert});
                    Container contentPane = dia.getContentPane();
                    dia.setTitle("Authentication Failure");
                    dia.setLocationRelativeTo(context.getRootContext());
                    JLabel text = new JLabel("Authentication Failed for " + server.getHostname() + ". Check server for proper configuration.");
                    text.setBorder(BorderFactory.createEmptyBorder(7, 3, 7, 3));
                    text.setIconTextGap(15);
                    Font font = text.getFont();
                    // Example: a 12-point label font becomes 14 points.
                    text.setFont(font.deriveFont(font.getSize2D() + 2F));
                    text.setIcon(ResourceUtils.shield32Icon);
                    contentPane.add(text, BorderLayout.NORTH);
                    dia.setVisible(true);
                });
                return true;
            }
        } catch (Exception ex) {
            //do nothing
        }
        return false;
    }

    /**
     * Mutable carrier filled on a worker thread and handed to complete() through invokeLater.
     * Setters return this, so calls can be chained.
     */
    public static class LoginResult {

        public static final String ALIAS = "alias";
        public static final String EXCEPTION = "exception";
        public static final String PERMISSION = "permission";
        private final AuthenticationType type;
        /**
         * Keyed by ALIAS, EXCEPTION and PERMISSION in this class's callers; values are stored
         * untyped and cast on read.
         */
        private final Map<String, Object> hints = new HashMap<>();
        private GenesisServer server = null;
        private final List<String> aliases = new ArrayList<>();
        private Completion result = Completion.Complete;

        public LoginResult(AuthenticationType type) {
            this.type = type;
        }

        public AuthenticationType getType() {
            return type;
        }

        public LoginResult setHint(String key, Object o) {
            hints.put(key, o);
            return this;
        }

        public Object getHint(String key) {
            return hints.get(key);
        }

        /**
         * A missing or null value returns def, for example "" for getHint(ALIAS, ""); the cast is
         * unchecked, so a value of the wrong type fails at the caller's assignment.
         */
        public <T> T getHint(String key, T def) {
            Object o = getHint(key);
            return o == null ? def : (T) o;
        }

        @SuppressWarnings("unchecked")
        public <T> T computeHint(String key, Supplier<T> con) {
            // When the supplier returns null, HashMap.computeIfAbsent stores nothing and this
            // returns null.
            return (T) hints.computeIfAbsent(key, s -> (Object) con.get());
        }

        public GenesisServer getServer() {
            return server;
        }

        public LoginResult setServer(GenesisServer server) {
            this.server = server;
            return this;
        }

        public Completion getResult() {
            return result;
        }

        public LoginResult setResult(Completion result) {
            this.result = result;
            return this;
        }

        public Collection<String> getAliases() {
            // Returns a copy, so callers cannot change the stored aliases.
            return new ArrayList<>(aliases);
        }

        public int size() {
            return aliases.size();
        }

        public boolean isEmpty() {
            return aliases.isEmpty();
        }

        public LoginResult addAliases(String... alias) {
            aliases.addAll(Arrays.asList(alias));
            return this;
        }
    }
}
