package com.sybero.CORBA.util;

import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.util.Base64;
import com.sybero.util.RTIException;
import com.sybero.util.WeakContainer;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Credentials shared by token or session cookie. Instances are interned in static maps, and
 * next/parent links chain older credentials to their replacements.
 */
public class TokenCredentials extends UsernamePasswordCredentials {
    
    /**
     * Global token lookup
     */
    private static ReentrantLock LOCK = new ReentrantLock(false);
    /**
     * Guarded by LOCK. No entry is ever removed, so every distinct token string stays cached.
     */
    private static final Map<String,TokenCredentials> tokenLookups = new java.util.HashMap<>(); 
    /**
     * singleton creation for tokens, typically shared across many objects.
     * @param token encoded bytes of username and password separated by a colon (:)
     * @return TokenCredentials instance.
     */
    public static TokenCredentials getCredentials(String token) {
        try {
            LOCK.lock();
            // The token decodes to "user:pass" and is split at the first colon, so "u:a:b" gives
            // user "u" and password "a:b". Bad base64 or a missing colon leaves both empty, yet
            // the result is still cached under that token.
            return (tokenLookups.computeIfAbsent(token,(String key) -> {
                String username = "", password = "";
                try {
                    byte[] tokenBytes = Base64.decode(key); 
                    String textPlain = new String(tokenBytes); 
                    int p = textPlain.indexOf(':');
                    username = textPlain.substring(0,p);
                    password  = textPlain.substring(p + 1); 
                } catch(Exception any) {
                    // malformed token: keep empty credentials
                }
                return new UsernameTokenCredentials(username, password);
            }));
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Global session lookup
     */
    private static final Map<String,Map<String,TokenCredentials>> sessionLookups = new java.util.HashMap<>();
    /**
     * A cookie value equal to a known token returns that token's credentials. Otherwise lookup is
     * per cookie domain, then by value; cookies without a domain share the null key.
     */
    public static TokenCredentials getCredentials(HttpCookie cookie) {
        try {
            LOCK.lock();
            String value = cookie.getValue();
            TokenCredentials t = tokenLookups.get(value);
            if (t == null) {
                String domain = cookie.getDomain();
                Map<String, TokenCredentials> creds = sessionLookups.computeIfAbsent(domain, (String k) -> new HashMap<>());
                t = creds.computeIfAbsent(value, (String k) -> new SessionCredentials(cookie));
            }
            return t;
        } finally {
            LOCK.unlock();
        }
    }
    
     /**
     * Find all credentials based on an http session cookie.
     * @param cookie session cookie.
     * @return Collection of TokenCredentials
     */
    public static Collection<TokenCredentials> findCredentials(HttpCookie cookie) {
        // Returns a snapshot copied under the lock of every session in the cookie's domain, not
        // just this value. It is empty when the domain is unknown.
        Optional<Collection<TokenCredentials>> ot = Optional.empty();
        try {
            LOCK.lock();
            String domain = cookie.getDomain();
            Map<String, TokenCredentials> creds = sessionLookups.get(domain);
            if (creds != null) {
                ot = Optional.of(new ArrayList<TokenCredentials>(creds.values()));
            }
        } finally {
            LOCK.unlock();
        }
        return ot.orElseGet(Collections::emptyList);
    }
    /**
     * Transfer ownership to supplied token.
     * @param orig original token.
     * @param replace token used to upgrade access.
     */
    public static void transfer(String orig, String replace) {
        // Both tokens are created and cached if not yet known.
        transfer(TokenCredentials.getCredentials(orig),TokenCredentials.getCredentials(replace));
    }
    /**
     * Transfer all ownership to replace credentials.
     * @param orig session container for existing credentials
     * @param replace session credentials for upgrading
     */
    public static void transferAll(HttpCookie orig, HttpCookie replace) {
        if (orig != null && replace != null) {
            // Every session credential in orig's domain is moved to the single replacement.
            Collection<TokenCredentials> tc = findCredentials(orig);
            TokenCredentials replaceWith = TokenCredentials.getCredentials(replace);
            for(TokenCredentials toConfer : tc)
                transfer(toConfer, replaceWith);
        }
    }
    /**
     * Transfer ownership to supplied token.
     * @param orig original session cookie.
     * @param replace session cookie used to upgrade access.
     */
    public static void transfer(HttpCookie orig, HttpCookie replace) {
        if (orig != null && replace != null) {
            TokenCredentials origTC = TokenCredentials.getCredentials(orig);
            TokenCredentials replaceTC = TokenCredentials.getCredentials(replace);
            transfer(origTC,replaceTC);
        }
    }    
    /**
     * Transfer transferable elements from orig to the replace TokenCredentials. 
     * @param orig
     * @param replace
     */
    public static void transfer(TokenCredentials orig, TokenCredentials replace) {
        if (orig != null && replace != null) {
            // Equality is by username and password. Re-transferring to an equal credential only
            // clears its expired flag.
            if (Objects.equals(orig,replace)) {
                orig.restore();
            } else {
                // Restore first so the replacement is usable once linked.
                if (replace.isExpired()) { replace.restore(); }
                orig.transferOwnership(replace);
                // Keyed objects are copied to replace, then cleared from orig, so each ends up
                // held by one credential.
                orig.flush();
                TokenCredentials i = orig;
                // Walks orig's ancestors. If replace is among them it is spliced out, so linking
                // it after orig cannot form a cycle; clearing its parent ends the walk.
                while(i != null) {
                    if (i == replace) {
                        TokenCredentials prev = i.parent;
                        TokenCredentials succ = i.next;
                        Optional.ofNullable(succ).ifPresent((s) -> s.parent = prev);
                        Optional.ofNullable(prev).ifPresent((s) -> s.next = succ);
                        i.next = null;
                        i.parent = null;
                    }
                    i = i.parent;
                }
                // Any previous successor of orig is dropped; getCurrent now leads to replace.
                orig.next = replace;
                replace.parent = orig;
            }
        }
    } 

    /**
     * list of reachable objects like sessions.
     */
    private final WeakContainer<Object> keyed = new WeakContainer<>();

    /**
     * Flag if token is expired
     */
    private boolean expired = false;
    /**
     * When object created
     */
    private final Instant creation = Instant.now();
    /**
     * returns object creation instant
     * @return Instant
     */
    public Instant getCreation() { return creation; }

    /**
     * Flag token expired.
     */
    public void expire() { expired = true; }
    /**
     * Flag token current.
     */
    void restore() { expired = false; }

    /**
     * return true if token expired
     * @return boolean true is expired.
     */
    public boolean isExpired() { 
        return expired;
    }
    /**
     * Constructor to override and create dependent credentials
     * @param username username to use.
     * @param password password or token to use.
     */
    protected TokenCredentials(String username, String password) {
        super(username,password);
    }

    /**
     * next in chain
     */
    private TokenCredentials next = null;
    /**
     * previous link in chain
     */
    private TokenCredentials parent = null;
    private final Object nextLock = new Object();
    /**
     * Token with most current information
     * @return latest TokenCredentials.
     */
    public TokenCredentials getCurrent() {
        // Follows next links to the last credential, or returns this when it has no successor. A
        // cycle would loop forever.
        synchronized(nextLock) {
            TokenCredentials i = this, t = this;
            while(i != null) {
                t = i;
                i = i.next();
            }
            return t;
        }
    }

    @Override
    public String toString() {
        return super.toString() + " (" + Date.from(getCreation()) + ")";
    }

    @Override
    public boolean equals(Object obj) {
        // Type and expiry are ignored, so a session and a token with the same pair compare equal.
        if (obj == this) return true;
        if (obj instanceof TokenCredentials) {
            return Objects.equals(getUsername(),((TokenCredentials) obj).getUsername()) &&
                   Objects.equals(getPassword(),((TokenCredentials) obj).getPassword());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal objects must hash alike; any change to equals needs a matching hash here.
        return super.hashCode();
    }

    /**
     * Next token in chain or null if current
     * @return TokenCredentials
     */
    protected TokenCredentials next() {
        synchronized(nextLock) {
            return next;
        }
    }

    /**
     * add new keyed object
     * @param object
     */
    protected void key(Object object) {
        keyed.add(object);
    }

    /**
     * clear keyed objects.
     */
    protected void flush() {
        keyed.clear();
    }

    /**
     * when session upgrade, etc
     * @param replacement
     */
    protected void transferOwnership(TokenCredentials replacement) {
        for(Object o : keyed.contents()) {
            replacement.key(o);
        }
    }
    /**
     * Used with HTTP/REST to maintain conversational session.
     */
    public static class SessionCredentials extends TokenCredentials {
        /**
         * http session identifier
         */
        private final HttpCookie session;
        /**
         * Constructor for session credentials 
         * @param cookie HTTP session cookie
         */
        protected SessionCredentials(HttpCookie cookie) {
            // The cookie name becomes the username and its value the password, so getSessionId
            // returns the cookie value.
            super(cookie.getName(),cookie.getValue());
            session = cookie;
        }

        public HttpCookie getSession() { return session; }

        /**
         * returns  if the session is expired
         * @return boolean
         */
        @Override 
        public boolean isExpired() { return getSession().hasExpired() || super.isExpired(); }
        /**
         * returns session id for authorization header.
         * @return String
         */
        @Override
        public String getAuthorization() {
            return getSession().getValue();
        }
        /**
         * returns http session id.
         * @return String
         */
        public String getSessionId() {
            return getPassword();
        }

        @Override
        public String toString() {
            return getSession().toString() + ", expired=" + isExpired();
        }
    }
    /**
     * UserName and Password token.
     */
    public static class UsernameTokenCredentials extends TokenCredentials {
        /**
         * Constructor for Username and Passsword
         * @param username associated user.
         * @param password password used for basic authentication.
         */
        protected UsernameTokenCredentials(String username,String password) {
            super(username,password);
        }

        @Override
        public String toString() {
            return "user=" + getUsername() + ", token=" + getPassword() + ", expired=" + isExpired();
        }

        /**
         * Read token from server
         * @param serv NAServer target.
         * @return TokenCredentials.
         * @throws RTIException.WebException.
         * @throws RTIException.
         * @throws IOException.
         */
        public static TokenCredentials read(NAServer serv) 
                throws RTIException.WebException, RTIException, IOException {
            // Uses the server's own credentials. The trimmed token is interned, and an empty page
            // raises RTIException with HTTP 204.
            String token = SybeRo.NAGetPage(serv.getHostname(),"/token.txt",serv.getCredentials()).trim();
            if (token.length() > 0) return TokenCredentials.getCredentials(token);
            throw new RTIException("Token empty",HttpURLConnection.HTTP_NO_CONTENT);
        }


        /**
         * Read token from server
         * @param serv server hostname.
         * @param creds initial credentials.
         * @return TokenCredentials.
         * @throws RTIException.WebException.
         * @throws RTIException.
         * @throws IOException.
         */
        public static TokenCredentials read(String serv, Credentials creds) 
                throws RTIException.WebException, RTIException, IOException {
            String token = SybeRo.NAGetPage(serv,"/token.txt",creds).trim();
            if (token.length() > 0) return TokenCredentials.getCredentials(token);
            throw new RTIException("Token empty",HttpURLConnection.HTTP_NO_CONTENT);
        }
    }
}
