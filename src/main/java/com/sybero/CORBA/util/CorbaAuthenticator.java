package com.sybero.CORBA.util;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.UsernamePasswordCredentials;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;

/**
 * A helper class to house service context headers to outbound CORBA requests.
 * <p>
 * Store and associate {@link Credentials} with their associated service contexts, whereby the contexts are loaded into the
 * request information headers (from the outbound
 * {@link org.omg.PortableInterceptor.ClientRequestInterceptorOperations#send_request(ClientRequestInfo) ClientRequestInfo}).
 * </p>
 */
public class CorbaAuthenticator {
    /**
     * Caches the header per credentials. Lookups depend on the equals and hashCode of Credentials.
     * Access is guarded by synchronizing on this map. The expiry tests remove the entry for a
     * token or session once it has expired.
     */
    private static final Map<Credentials,Supplier<ServiceContext>> auths = new HashMap<>();
    private static final Map<Class<? extends Credentials>,Function<Credentials,byte[]>> extractors;
    private static final Map<Class<? extends Credentials>,ExpiryTest> expiry;
    static {
        Map<Class<? extends Credentials>,Function<Credentials,byte[]>> delegates = new HashMap<>();
        // NullCredentials yield no bytes. getContext(Credentials) then returns empty, no header is
        // sent and nothing is cached.
        delegates.put(NullCredentials.class, (c) -> null);
        // Lookup is by exact class. An unlisted subclass of BasicAuthCredentials falls through to
        // the instanceof branch in getContext(Credentials), which gives the same result.
        delegates.put(UsernamePasswordCredentials.class, (c) -> getAuth((Credentials.BasicAuthCredentials) c));
        delegates.put(TokenCredentials.UsernameTokenCredentials.class, (c) -> getAuth((Credentials.BasicAuthCredentials) c));
        delegates.put(TokenCredentials.SessionCredentials.class, (c) -> getAuth((Credentials.BasicAuthCredentials) c));
        extractors = Collections.unmodifiableMap(delegates);
        Map<Class<? extends Credentials>,ExpiryTest> tests = new HashMap<>();
        // Only token and session credentials are checked for expiry. Every other class gets
        // none().
        tests.put(TokenCredentials.UsernameTokenCredentials.class, o -> testToken((TokenCredentials) o));
        tests.put(TokenCredentials.SessionCredentials.class, o -> testSession((TokenCredentials) o));
        expiry = Collections.unmodifiableMap(tests);
    }
    
    private static CorbaAuthenticator theAuthenticator = null;
    
    /**
     * Lazily creates the shared instance. If setDefault(null) was called, the next call builds a
     * fresh one.
     */
    public synchronized static CorbaAuthenticator getDefault() {
        if(theAuthenticator == null) theAuthenticator = new CorbaAuthenticator();
        return theAuthenticator;
    }
    
    public synchronized static void setDefault(CorbaAuthenticator theAuthenticator) {
        CorbaAuthenticator.theAuthenticator = theAuthenticator;
    }
    
    /**
     * Returns the service context to be added to the ORB header
     * @param info the outbound request whose target carries the credentials
     * @return the Optional ServiceContext that may be added to the ORB header
     * @throws TokenExpiredException if the token or session of the credentials has expired
     */
    public Optional<Supplier<ServiceContext>> getContext(ClientRequestInfo info) throws ExceptionFactory.TokenExpiredException {
        Supplier<ServiceContext> id = null;
        org.omg.CORBA.Object tgt = info.target();
        Credentials creds = tgt == null ? null : CORBAUtils.getCredentials(tgt);
        if(creds != null) {
            synchronized(auths) {
                // The expiry check runs before the cache lookup, so an expired token throws and
                // its cached header is dropped instead of reused. The test's auths.remove runs
                // while this thread already holds the reentrant lock.
                expiry.getOrDefault(creds.getClass(), CorbaAuthenticator::none).test(creds);
                id = auths.get(creds);
                if(id == null) {
                    id = getContext(creds).orElse(null);
                    // Only non-empty results are cached. Credentials that produce no header are
                    // evaluated again on every request.
                    Optional.ofNullable(id).ifPresent(v -> auths.put(creds, v));
                }
            }
        }
        // Empty when the target is null, when it carries no credentials, or when no header applies
        // to them.
        return Optional.ofNullable(id);
    }
    
    /**
     * Returns the service context for the provided credentials
     * @param cred used for authentication/authorization/call association and output
     * @return the Optional ServiceContext that may be added to the ORB header
     */
    public Optional<Supplier<ServiceContext>> getContext(Credentials cred) {
        CorbaAuthentication id = null;
        Function<Credentials,byte[]> func = extractors.get(cred.getClass());
        if(func == null) {
            if(cred instanceof Credentials.BasicAuthCredentials) {
                // Covers BasicAuthCredentials subclasses missing from extractors, using the same
                // context id and payload. Any other unregistered class yields empty.
                ServiceContext sc = new ServiceContext(SecurityClientInterceptor.serviceContextId, getAuth((Credentials.BasicAuthCredentials) cred));
                id = new CorbaAuthentication(cred, sc);
            }
        } else {
            byte[] b = func.apply(cred);
            if(b != null) {
                ServiceContext sc = new ServiceContext(SecurityClientInterceptor.serviceContextId, b);
                id = new CorbaAuthentication(cred, sc);
            }
        }
        return Optional.ofNullable(id);
    }
    
    private static byte[] getAuth(Credentials.BasicAuthCredentials ups) {
        // Payload is the authorization string plus a NUL terminator, encoded in the platform
        // default charset. For example "abc" becomes 4 bytes, the last being 0.
        return (ups.getAuthorization() + "\0").getBytes();
    }

    @FunctionalInterface
    interface ExpiryTest {
        void test(Credentials creds) throws ExceptionFactory.TokenExpiredException;
    }

    private static void none(Credentials c) throws ExceptionFactory.TokenExpiredException {}
    
    private static void testSession(Credentials c) throws ExceptionFactory.TokenExpiredException {
        TokenCredentials token = (TokenCredentials) c;
        if(token.isExpired()) {
            auths.remove(c);
            String msg = "sessionid=" + ((TokenCredentials.SessionCredentials) c).getSessionId() + " " + "Unauthorized: Session expired. Log in again.";
            throw new ExceptionFactory.TokenExpiredException(msg, token);
        }
    }
    
    private static void testToken(Credentials c) throws ExceptionFactory.TokenExpiredException {
        TokenCredentials token = (TokenCredentials) c;
        if(token.isExpired()) {
            auths.remove(c);
            String msg = token.getUsername() + " " + "Unauthorized: Token invalid. Check for renewal or applicability.";
            throw new ExceptionFactory.TokenExpiredException(msg, token);
        }
    }
    
    /**
    * Creates a tuple of a credentials and service context header for service invocation
    */
   protected static class CorbaAuthentication implements Supplier<ServiceContext> {
       private final Credentials credentials;
       private final ServiceContext context;
       
       /**
        * Associate the credentials with the service context header for authenticated ORBs
        * @param creds used for authentication/authorization/call association and output
        * @param sc the service context header associated with the provided credentials
        */
       public CorbaAuthentication(Credentials creds, ServiceContext sc) {
           credentials = creds;
           context = sc;
       }

       @Override
       public ServiceContext get() {return context;}
       
       public Credentials getCredentials() {return credentials;}
   }
}
