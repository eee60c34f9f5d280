/*
 * Turns failures from remote calls into authentication or transport-security exceptions, with
 * related credential and key-store helpers. findSecurityFailures unwraps a CompletionException and
 * then tries, in order: direct type matches, a search of the cause chain for tunnel or protocol
 * requirements, and finally a numeric code. That code comes from findErrorCode or a
 * SystemException minor code and decides which AuthenticationFailureException to throw. find and
 * isTokenExpiry walk cause chains. The remaining helpers map HTTP 401/403 to password or
 * certificate authentication, decode base64 user:password pairs, look up a client certificate's
 * key-store alias, and serialise work per key.
 */
package com.sybero.desktop.security;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.CORBA.util.RuntimeCredentialException;
import com.sybero.CORBA.util.NoTunnelException;
import com.sybero.CORBA.util.UnauthorizedCredentialException;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NaURL;
import com.sybero.RemotingException;
import com.sybero.config2.RegistryException;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.config.HintType;
import com.sybero.desktop.net.ReaderBase;
import com.sybero.desktop.security.AuthenticationType.AuthenticationFailureException;
import com.sybero.desktop.security.SecurityRequirementException.HttpsRequirement;
import com.sybero.desktop.security.SecurityRequirementException.TunnelRequirement;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.net.ssl.SSLManager;
import com.sybero.util.Base64;
import com.sybero.util.RTIException;

import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletionException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.omg.CORBA.SystemException;

public class Utils {

    /**
     * Keeps one ReentrantLock per key, created on first use. Work under equal keys runs one thread
     * at a time, while different keys don't block each other. Entries are never removed, so the
     * map holds one lock for each distinct key ever used.
     */
    public static class KeyedRenentrantLocks<T> {
        private final Map<T, ReentrantLock> locks = Collections.synchronizedMap(new HashMap<>());

        public void lock(T key, Runnable block) {
            locks.computeIfAbsent(key, k -> new ReentrantLock()).lock();
            // Reading the entry again yields the lock that was just acquired, because entries are
            // never replaced or removed.
            ReentrantLock l = locks.get(key);
            try {
                block.run();
            } finally {
                l.unlock();
            }
        }

        /**
         * Locks the key and hands back a handle whose close releases it. Close it on the locking
         * thread, since ReentrantLock.unlock from any other thread throws
         * IllegalMonitorStateException. Because the lock is reentrant, the same thread may nest
         * opens on one key if it closes each one.
         */
        public DesktopUtils.SafeCloseable open(T key) {
            locks.computeIfAbsent(key, k -> new ReentrantLock()).lock();
            ReentrantLock l = locks.get(key);
            return () -> l.unlock();
        }
    }

    @HintType(type = Boolean.class)
    public static final String PROPERTY_ID_STORE_PERSISTENT = "IdStorePersistent";

    private Utils() {
    }

    /**
     * Decode base64-encoded values of user:password
     *
     * @param credentials the base64 encoded credentials as "user:password"
     * @return a PasswordAuthentication object decoded and repackaged for the caller
     */
    public static PasswordAuthentication decode(String credentials) {
        // Both fields stay empty on any failure. With no colon, indexOf gives -1 and the first
        // substring throws before either field is set. The split is at the first colon, so
        // "alice:se:cret" yields user "alice" and password "se:cret".
        String user = "";
        String password = "";

        try {
            byte[] dec = Base64.decode(credentials);
            // Bytes are turned into text with the platform default charset.
            String userPass = new String(dec);
            int keyIndex = userPass.indexOf(':');
            user = userPass.substring(0, keyIndex);
            password = userPass.substring(keyIndex + 1);
        } catch (Exception e) {
            // nothing to do, will be returned as empty
        }
        return new PasswordAuthentication(user, password.toCharArray());
    }

    /**
     * asPredicate searches rather than matching the whole string. "HTTP/1.1 401 Unauthorized"
     * therefore matches case-insensitively, but a bare "401" with no preceding "http" does not.
     */
    private static final Predicate<String> http401 = Pattern.compile("http.*401.*", Pattern.CASE_INSENSITIVE).asPredicate();
    private static final Predicate<String> http403 = Pattern.compile("http.*403.*", Pattern.CASE_INSENSITIVE).asPredicate();
    private static final Predicate<String> authHttp = http401.or(http403);

    /**
     * The message must not be null, because Pattern.matcher throws NullPointerException on null
     * input.
     */
    public static boolean isAuthFailure(final String message) {
        return authHttp.test(message);
    }

    public static boolean isAuthFailure(final int error) {
        return error == HttpURLConnection.HTTP_UNAUTHORIZED || error == HttpURLConnection.HTTP_FORBIDDEN;
    }


    /**
     * Throws the mapped security exception if there is one; otherwise it discards the failure that
     * findSecurityFailures would return.
     */
    public static void inspectSecurityFailures(final Throwable failure, final GenesisServer server)
            throws AuthenticationFailureException, SecurityRequirementException {
        findSecurityFailures(failure, server);
    }

    /**
     * Strips exactly one CompletionException layer and no other wrapper type. When that layer has
     * no cause, the CompletionException itself is returned, and null input returns null.
     */
    public static Throwable unwrap(final Throwable failure) {
        Throwable it = failure;
        if (failure instanceof CompletionException) {
            it = Optional.ofNullable(failure.getCause()).orElse(failure);
        }
        return it;
    }

    /**
     * Returns the caller's original failure, not the unwrapped one, when nothing matches, so it
     * can be rethrown unchanged. A null server turns off every check.
     */
    public static <T extends Throwable> T findSecurityFailures(final T failure, final GenesisServer server)
            throws AuthenticationFailureException, SecurityRequirementException {
        final Throwable underlying = unwrap(failure);
        if (underlying == null || server == null) {
            return failure;
        }
        // Exact type matches are checked first, so a failure that is already a security exception
        // is rethrown as is. Credential exceptions are rewrapped together with the server.
        if (underlying instanceof AuthenticationFailureException) {
            throw (AuthenticationFailureException) underlying;
        } else if (underlying instanceof RuntimeCredentialException) {
            throw new AuthenticationFailureException(underlying, server);
        } else if (underlying instanceof UnauthorizedCredentialException) {
            throw new AuthenticationFailureException(underlying, server);
        } else if (underlying instanceof NaURL.ProtocolRequirementException) {
            throw new HttpsRequirement(underlying.getLocalizedMessage(), server);
        } else if (underlying instanceof HttpsRequirement) {
            throw (HttpsRequirement) underlying;
        } else if (underlying instanceof NoTunnelException) {
            throw new TunnelRequirement(server, underlying.getLocalizedMessage(), underlying);
        } else if (underlying instanceof TunnelRequirement) {
            throw (TunnelRequirement) underlying;
        } else {
            // Only runs when the top exception matched nothing. A NoTunnelException anywhere in
            // the chain takes precedence over a protocol requirement deeper down.
            Optional<NoTunnelException> tunnel = find(underlying, NoTunnelException.class);
            if (tunnel.isPresent()) {
                throw new TunnelRequirement(server, tunnel.get().getLocalizedMessage(), underlying);
            }
            Optional<NaURL.ProtocolRequirementException> https = find(underlying, NaURL.ProtocolRequirementException.class);
            if (https.isPresent()) {
                throw new HttpsRequirement(https.get().getLocalizedMessage(), server);
            }
            // findErrorCode stops at the first typed exception in the chain. If there is none, any
            // SystemException further down supplies its minor code. ERROR_CODE_UNKNOWN matches no case below, so
            // it falls through to returning the failure.
            int errorCode = findErrorCode(underlying).orElseGet(() -> {
                // fallback when no error code is found
                int value = RemotingException.ERROR_CODE_UNKNOWN;
                Optional<SystemException> system = find(underlying, SystemException.class);
                if (system.isPresent()) {
                    final SystemException e = system.get();
                    value = e.minor;
                }
                return value;
            });

            // 401 always means password authentication and 403 always means certificate
            // authentication. The three OMGVMCID codes keep the server's own authentication type
            // and attach, respectively, its credentials, its token, or its session (null when
            // there is none).
            switch (errorCode) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw new AuthenticationFailureException(underlying, AuthenticationType.Password, server.getCredentials());
                case HttpURLConnection.HTTP_FORBIDDEN:
                    throw new AuthenticationFailureException(underlying, AuthenticationType.Certificate, server.getCredentials());
                case ExceptionFactory.OMGVMCID_CREDENTIAL_FAILURE: // credentials rejected
                    throw new AuthenticationFailureException(underlying, server.getAuthenticationType(), server.getCredentials());
                case ExceptionFactory.OMGVMCID_TOKEN_FAILURE: // token expired
                    throw new AuthenticationFailureException(underlying, server.getAuthenticationType(), server.getToken());
                case ExceptionFactory.OMGVMCID_SESSION_FAILURE: // session expired
                    throw new AuthenticationFailureException(underlying, server.getAuthenticationType(), server.getSession().orElse(null));
                default:
                    break;
            }
        }
        return failure;
    }

    /**
     * Recurses through the cause chain, unwrapping CompletionException at each step. It stops at
     * the first exception of a listed type even when that code isn't an auth code, so a deeper 401
     * below a RemotingException is never seen. It returns empty once the chain ends.
     */
    public static Optional<Integer> findErrorCode(Throwable failure) {
        Optional<Integer> code = Optional.empty();
        final Throwable underlying = unwrap(failure);
        if (underlying == null) {
            return code;
        }

        // Type order matters for any exception that extends more than one of the listed types: the
        // first branch that matches supplies the code.
        if (underlying instanceof NA_Exception) {
            code = Optional.of(((NA_Exception) underlying).lErrorCode);
        } else if (underlying instanceof RemotingException) {
            code = Optional.of(((RemotingException) underlying).getErrorCode());
        } else if (underlying instanceof RegistryException) {
            code = Optional.of(((RegistryException) underlying).getErrorCode());
        } else if (underlying instanceof ReaderBase.WebException) {
            code = Optional.of(((ReaderBase.WebException) underlying).getCode());
        } else if (underlying instanceof RTIException) {
            code = Optional.of(((RTIException) underlying).getNumber());
        } else if (underlying instanceof SystemException) {
            code = Optional.of(((SystemException) underlying).minor);
        } else {
            code = findErrorCode(underlying.getCause());
        }
        return code;
    }

    /**
     * 401 is tested before 403, so text containing both maps to password authentication. As in
     * isAuthFailure, response must be non-null.
     */
    public static void testResponse(final String response, final Credentials credentials) throws AuthenticationFailureException {
        if (http401.test(response)) {
            throw new AuthenticationFailureException(AuthenticationType.Password, credentials);
        } else if (http403.test(response)) {
            throw new AuthenticationFailureException(AuthenticationType.Certificate, credentials);
        }
    }

    /**
     * Returns null for every code other than 401 and 403.
     */
    public static AuthenticationType getAuthenticationType(final int error) {
        AuthenticationType type = null;
        switch (error) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                type = AuthenticationType.Password;
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                type = AuthenticationType.Certificate;
                break;
        }
        return type;
    }

    /**
     * Returns the alias of the first private-key entry whose certificate equals the given one, or
     * null if there is none. Each entry is read with the identity store password from SSLManager,
     * or an empty password when none is configured.
     */
    public static String getClientCertificateAlias(final Certificate certificate, final KeyStore store) throws KeyStoreException {
        String alias = null;
        final String clientStorePassword = SSLManager.get(SSLManager.StoreParam.IdentityStorePassword, null);
        final Enumeration<String> aliases = store.aliases();
        while (aliases.hasMoreElements() && alias == null) {
            final String name = aliases.nextElement();
            if (store.isKeyEntry(name)) {
                try {
                    KeyStore.Entry entry = store.getEntry(name, clientStorePassword == null
                            ? new KeyStore.PasswordProtection(new char[0])
                            : new KeyStore.PasswordProtection(clientStorePassword.toCharArray()));
                    if (entry instanceof KeyStore.PrivateKeyEntry) {
                        if (certificate.equals(store.getCertificate(name))) {
                            alias = name;
                        }
                    }
                } catch (final NoSuchAlgorithmException | UnrecoverableEntryException | UnsupportedOperationException ignored) {
                }
            }
        }
        return alias;
    }

    /**
     * Walks the cause chain from the exception itself and stops at the first match. A match is
     * either a SystemException whose minor code is the token failure code or a
     * TokenExpiredException. A CompletionException needs no special handling, because its cause is
     * reached through getCause.
     */
    public static boolean isTokenExpiry(final Exception exception) {
        boolean isExpiry = false;
        Throwable ex = exception;
        while (ex != null && !isExpiry) {
            if (ex instanceof SystemException) {
                SystemException s = (SystemException) ex;
                // token expired
                isExpiry = s.minor == ExceptionFactory.OMGVMCID_TOKEN_FAILURE;
            } else if (ex instanceof ExceptionFactory.TokenExpiredException) {
                isExpiry = true;
            }
            if (!isExpiry) {
                ex = ex.getCause();
            }
        }
        return isExpiry;
    }

    /**
     * Returns the first exception in the chain, starting with failure itself, that is an instance
     * of type or of one of its subclasses. Returns empty for null input or when nothing matches.
     */
    public static <T extends Throwable> Optional<T> find(final Throwable failure, final Class<T> type) {
        Throwable throwable = failure;
        while (throwable != null) {
            if (type.isInstance(throwable)) {
                return Optional.of(type.cast(throwable));
            }
            throwable = throwable.getCause();
        }
        return Optional.empty();
    }
}
