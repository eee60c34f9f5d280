/*
 * Client-side CORBA interceptor that checks host security and token credentials on outgoing calls.
 * Before each request, testNAServerSecurity parses the target's IIOP profile into a host and port,
 * finds the matching NAServer (cached per target in byServer), and refuses the call when that
 * server requires security; only then may the default CorbaAuthenticator attach a service context.
 * Replies pass the target's credentials on to object references they return. A server BAD_PARAM
 * carrying the credential-failure minor code expires the token and is rethrown as a session or
 * token failure.
 */
package com.sybero.CORBA.util;

import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NaURL;
import com.sybero.io.ByteUtils;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Level;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.SystemException;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;

/**
 * Extends LocalObject because portable interceptors are local objects registered with the ORB, not
 * remote servants.
 */
public class SecurityClientInterceptor extends LocalObject implements ClientRequestInterceptor { 

    @Override
    public String name() {
        return "SybeRo Security Interceptor"; 
    }

    @Override
    public void destroy() {
        /* NA */
    }

    public static final int serviceContextId = 0x4E414300;
    
    /**
     * Interpreter for IIOP headers
     */
    static class IIOPHeaderParser {
        /**
         * decipher an IIOP header.
         * @param header reference header candidate.
         * @return InetSocketAddress target address or null if not found.
         */
        public static InetSocketAddress getHost(byte[] header) {
            // Returns null on any parse failure, such as a header that is too short or a negative
            // length, because every exception is caught and logged below.
            InetSocketAddress addr = null;
            try {
                byte majorVersion = (byte)0x00;
                // The first byte is the CDR encapsulation flag: 0 means big-endian and anything
                // else little-endian, and every later integer is read in that order.
                boolean bigEndian = (header[0] == majorVersion);
                ByteOrder byteOrder = (bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
                ByteBuffer buffer = ByteBuffer.allocate(header.length).order(byteOrder);
                buffer.put(header); buffer.rewind();
                // translate host
                byte[] tmp = new byte[4];
                java.util.Arrays.fill(tmp, (byte)0x00);
                // Offset 4 holds the host string length, after the flag byte, the two version
                // bytes and one padding byte that aligns the 4-byte length.
                buffer.position(4);
                buffer.get(tmp,0, 4);
                int hlen =  ByteUtils.toInteger(tmp,byteOrder);
                tmp = new byte[hlen];
                java.util.Arrays.fill(tmp, (byte)0x00);
                buffer.position(8);
                // The length counts the terminating NUL, so hlen-1 bytes are copied; for example
                // "host" gives hlen 5 and four bytes read, and the next single get skips the NUL.
                buffer.get(tmp,0,hlen-1);
                String host = new String(tmp).trim();
                buffer.get(); // NULL
                byte high = buffer.get();
                byte low = buffer.get();
                // The two port bytes are padded to four so the value is read as an unsigned 16-bit
                // number in the chosen order; for example big-endian bytes 0x04,0x00 become 1024.
                byte[] port = (bigEndian ?
                    new byte[] { 0x00, 0x00, high, low } : // big endian
                    new byte[] { low, high, 0x00, 0x00 }); // little endian
                int p = ByteUtils.toInteger(port,byteOrder);
                addr = new InetSocketAddress(host,p);
            } catch(Exception any) {
                CORBAUtils.logger.log(Level.WARNING,"IIOPHeaderParser getHost failure {0}",new Object[]{
                    any.getLocalizedMessage(),any
                });
            }
            return addr;
        }
        
        private IIOPHeaderParser() {
            // utility class, not instantiated
        }
    }

    @Override
    public void send_request(ClientRequestInfo clientInfo) {
        CorbaAuthenticator ca = CorbaAuthenticator.getDefault();
        
        try {
            // test security defined on System objects
            testNAServerSecurity(clientInfo);

            // Both the optional supplier and the context it returns may be absent, so each level
            // is checked before adding. Passing false means an existing context with the same id
            // raises an error instead of being replaced.
            Optional<Supplier<ServiceContext>> oss = ca.getContext(clientInfo);
            oss.ifPresent((ss) -> {
                Optional<ServiceContext> osc = Optional.ofNullable(ss.get());
                osc.ifPresent((sc) -> {
                    clientInfo.add_request_service_context(sc, false);
                });
            });
        } catch (ExceptionFactory.TokenExpiredException any) {
            // The expiry is mapped to BAD_PARAM with a session or token minor code and
            // COMPLETED_NO, since nothing was sent. The cause is a new TokenExpiredException with
            // the same message, so callers can recover the credentials.
            TokenCredentials tc = any.getTokenCredentials();
            Exception e = null;
            if (tc instanceof TokenCredentials.SessionCredentials) 
                e = new BAD_PARAM("sessionid=" + ((TokenCredentials.SessionCredentials) tc).getSessionId() + " " +
                    "Unauthorized: Session expired. Log in again."
                    ,ExceptionFactory.OMGVMCID_SESSION_FAILURE,CompletionStatus.COMPLETED_NO);
            else if (tc != null)
                e = new BAD_PARAM(tc.getUsername() + " " + 
                    "Unauthorized: Token invalid. Check for renewal or applicability."
                    ,ExceptionFactory.OMGVMCID_TOKEN_FAILURE,CompletionStatus.COMPLETED_NO);
            else 
                e = new BAD_PARAM("Unauthorized: Token invalid. Check for renewal or applicability."
                    ,ExceptionFactory.OMGVMCID_TOKEN_FAILURE,CompletionStatus.COMPLETED_NO);
            e.initCause(new ExceptionFactory.TokenExpiredException(e.getLocalizedMessage(),tc));
            throw (BAD_PARAM)e;
        } catch(UnknownHostException unknown) {
            // SystemException is abstract, so an anonymous subclass carries the connect-failure
            // minor code.
            SystemException se = new SystemException(unknown.getLocalizedMessage(),ExceptionFactory.OMGVMCID_CONNECT_FAILURE,CompletionStatus.COMPLETED_NO) {};
            se.initCause(unknown);
            throw se;
        } catch(NaURL.ProtocolRequirementException reqEx) {
            BAD_PARAM bp = new BAD_PARAM(reqEx.getLocalizedMessage(), ExceptionFactory.OMGVMCID_SECURITY_FAILURE,CompletionStatus.COMPLETED_NO);
            bp.initCause(reqEx);
            throw bp;
        }
    }
    
    @Override
    public void send_poll(ClientRequestInfo clientInfo) {
        /* NA */
    }

    @Override
    public void receive_reply(ClientRequestInfo clientInfo) {
        // catch all errors and exceptions
        try { 
            // Copies the target's credentials onto an object reference returned by the call; any
            // failure, such as a result that holds no object reference, is ignored so the reply
            // still reaches the caller.
            CORBAUtils.conferCredentials(clientInfo.target(), clientInfo.result().extract_Object());
        } catch(Exception catchAll) { 
            // no-op
        }
    }

    @Override
    public void receive_exception(ClientRequestInfo clientInfo) throws ForwardRequest {
        // turn a server-side token expiry into a client-side token exception
        if (clientInfo.received_exception_id().equals("IDL:omg.org/CORBA/BAD_PARAM:1.0")) {
            // Only token credentials are handled; with any other credentials the server's
            // exception passes through unchanged.
            Credentials credentials = CORBAUtils.getCredentials(clientInfo.target());
            if (credentials instanceof TokenCredentials) {
                TokenCredentials tc = (TokenCredentials) credentials;
                long minorExceptionCode = getMinorExceptionCode(clientInfo);                
                if (minorExceptionCode == ExceptionFactory.OMGVMCID_CREDENTIAL_FAILURE) {
                    Exception e = null;
                    // The shared credentials object is marked expired before throwing, so every
                    // holder of that same instance sees it expired.
                    tc.expire();
                    if (tc instanceof TokenCredentials.SessionCredentials)
                        e = new BAD_PARAM("sessionid=" + ((TokenCredentials.SessionCredentials) tc).getSessionId() + " " +
                            "Unauthorized: Session expired. Log in again."
                            ,ExceptionFactory.OMGVMCID_SESSION_FAILURE,CompletionStatus.COMPLETED_NO);
                    else e = new BAD_PARAM(tc.getUsername() + " " + 
                        "Unauthorized: Token invalid. Check for renewal or applicability."
                        ,ExceptionFactory.OMGVMCID_TOKEN_FAILURE,CompletionStatus.COMPLETED_NO);
                    e.initCause(new ExceptionFactory.TokenExpiredException(e.getLocalizedMessage(),tc));
                    throw (BAD_PARAM)e;
                }
            }
        }
    }

    /**
     * A marshalled system exception begins with its repository id string and then the minor code.
     * The id is therefore skipped and the 32-bit minor is read and widened; Long.MIN_VALUE is
     * returned when the stream cannot be read.
     */
    private static long getMinorExceptionCode(ClientRequestInfo clientInfo) {
        long mc = Long.MIN_VALUE;
        try {
            org.omg.CORBA.portable.InputStream isInput = clientInfo.received_exception().create_input_stream();
            isInput.read_string();
            mc = isInput.read_long();
        } catch(Exception nullPointer) {
            // knowingly not handled
        }
        return mc;
    }
    
    @Override
    public void receive_other(ClientRequestInfo clientInfo) {
        /* NA */
    }
    
    /**
     * Caches the NAServer found for each target reference. Keys are weak so entries vanish once
     * the reference is collected, and values are weak so the cache does not keep servers alive. It
     * is touched only from the synchronized security test.
     */
    private static  final java.util.WeakHashMap<org.omg.CORBA.Object,java.lang.ref.WeakReference<NAServer>> byServer
    = new java.util.WeakHashMap<>();

    private static NAServer find(ClientRequestInfo cri) {
        java.lang.ref.WeakReference<NAServer> s = byServer.get(cri.target());
        return (s == null ? null : s.get());
    }

    /**
     * Synchronized because the WeakHashMap is not thread-safe and requests may be sent from
     * several threads.
     */
    private static synchronized void testNAServerSecurity(ClientRequestInfo info) 
            throws UnknownHostException, NaURL.ProtocolRequirementException {
        NAServer naServer = find(info);
        InetSocketAddress target = IIOPHeaderParser.getHost(info.effective_profile().profile_data);
        // An unresolved host name aborts the call as UnknownHostException, which send_request
        // turns into a connect failure.
        if (target != null && target.isUnresolved()) {
            throw new UnknownHostException(target.getHostString());
        }
        // Loopback targets and targets already cached skip the lookup by address; a server found
        // there is cached against the target reference.
        if ((target != null && !target.getAddress().isLoopbackAddress()) && naServer == null) {
            Optional<NAServer> ons = NAServer.find(target.getAddress());
            if ((naServer = ons.orElse(null)) != null) {
                final NAServer finalServer = naServer;
                byServer.computeIfAbsent(info.target(), (x) -> new java.lang.ref.WeakReference<>(finalServer));
            }
        }
        // A server that requires security refuses this path, and send_request reports the refusal
        // as a security-failure BAD_PARAM.
        if (target != null && naServer != null && naServer.isSecurityRequired()) {
            throw new NaURL.ProtocolRequirementException(target == null ? naServer.getHostname() : target.getHostString(), "Encryption not enabled.");
        }
    }    
}
