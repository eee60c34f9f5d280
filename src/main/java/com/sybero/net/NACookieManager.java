/*
 * Chooses and installs the process-wide cookie handler and gives static access to the cookie store
 * behind it. getDefault decides once which handler to use. It installs its own manager, whose
 * in-memory store and policy filter session cookies, when none is set, and swaps in a handler that
 * keeps no cookies for one handler kind. Otherwise it keeps a handler that can expose a
 * CookieStore, found by reflection when the handler is not a CookieManager. findCookieStore
 * repeats that reflective search against whatever handler is current, and the find methods search
 * its cookies by name.
 */
package com.sybero.net;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

public class NACookieManager extends CookieManager {

    /**
     * Cached choice of getDefault; once set, getDefault returns it without checking CookieHandler
     * again.
     */
    private static CookieHandler defaultCookieHandler = null;

    public static synchronized void setDefault(CookieHandler handler) {

        defaultCookieHandler = handler;

        // Null only clears the cache and leaves the JVM default as it is, so the next getDefault
        // chooses again from that default.
        if (defaultCookieHandler != null) {
            CookieHandler.setDefault(defaultCookieHandler);
        }
    }

    public static synchronized CookieHandler getDefault() throws IllegalStateException {

        if (defaultCookieHandler == null) {

            CookieHandler handler = CookieHandler.getDefault();
            if (handler == null) {
                defaultCookieHandler = new NACookieManager();
                CookieHandler.setDefault(defaultCookieHandler);
            } else if (handler.getClass().getSimpleName().contains("PluginCookieSelector")) {
                defaultCookieHandler = VoidCookieHandler.Handler;
                CookieHandler.setDefault(defaultCookieHandler);
            } else if (CookieManager.class.isInstance(handler)) {
                defaultCookieHandler = handler;
            } else {
                Method m = null;
                Class<? extends CookieHandler> handlerClass = handler.getClass();
                try {
                    try {
                        // A public no-argument getCookieStore is accepted from its return type
                        // alone, without calling it. If one exists but returns some other type, no
                        // other method is tried and the exception below follows.
                        m = handlerClass.getMethod("getCookieStore");
                        if (m != null && CookieStore.class.isAssignableFrom(m.getReturnType())) {
                            defaultCookieHandler = handler;
                        }
                    } catch (NoSuchMethodException ex) {
                        // When there is no getCookieStore, the first public no-argument method
                        // returning a CookieStore is called once, and the handler is kept if the
                        // call succeeds. A call that throws ends the search through the catch
                        // below.
                        Method[] methods = handlerClass.getMethods();
                        for (int i = 0; i < methods.length && defaultCookieHandler == null; i++) {
                            m = methods[i];
                            if (CookieStore.class.isAssignableFrom(m.getReturnType()) && m.getParameterCount() == 0) {
                                 m.invoke(handler);
                                 defaultCookieHandler = handler;
                            }
                        }
                    }
                } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {

                }

                // Reached with no choice when no method qualified or when reflection failed, since
                // those exceptions are swallowed above.
                if (defaultCookieHandler == null)
                    throw new IllegalStateException("The default " + CookieHandler.class + " must provide a means to get the " +  CookieStore.class);
            }
        }

        return defaultCookieHandler;
    }

    /**
     * Rejects a null cookie and any cookie named exactly "session", accepts "sessionid" only with
     * a non-empty value, and accepts every other cookie. Names are compared case-sensitively and
     * the URI plays no part. Example: "sessionid=" is refused, while "sessionid=abc" and
     * "SESSION=x" are kept.
     */
    public static final CookiePolicy NACookiePolicy = (uri, cx) -> {

        boolean accept = true;

        if (cx == null) {
            accept = false;

        } else {
            String name = cx.getName();
            if (name.equals("session")) {
                accept = false;

            } else if (name.equals("sessionid")) {
                accept = !cx.getValue().isEmpty();
            }
        }

        return accept;
    };

    /**
     * get returns no headers, so no Cookie header is added to requests, and put discards every
     * response's cookies.
     */
    static class VoidCookieHandler extends CookieHandler {

        static final CookieHandler Handler = new VoidCookieHandler();

        private final Map<String, List<String>> EMPTY = Collections.emptyMap();

        public Map<String, List<String>> get(URI uri, Map<String, List<String>> rqstHeaders) throws IOException {
            return EMPTY;
        }

        public void put(URI uri, Map<String, List<String>> rspnHeaders) throws IOException {}
    }

    /**
     * Returned by findCookieStore when no store can be reached: it keeps nothing, every query
     * returns an empty list and every removal reports false.
     */
    static class EmptyCookieStore implements CookieStore {

        static final EmptyCookieStore Empty = new EmptyCookieStore();

        @Override
        public void add(URI uri, HttpCookie cookie) {}

        @Override
        public List<HttpCookie> get(URI uri) {
            return Collections.emptyList();
        }

        @Override
        public List<HttpCookie> getCookies() {
            return Collections.emptyList();
        }

        @Override
        public List<URI> getURIs() {
            return Collections.emptyList();
        }

        @Override
        public boolean remove(URI uri, HttpCookie cookie) {
            return false;
        }

        @Override
        public boolean removeAll() {
            return false;
        }
    }

    static class InMemoryCookieStore implements CookieStore {

        /**
         * The store of a plain CookieManager holds the cookies in memory. Every method passes
         * through to it; only add changes the cookie first.
         */
        private final CookieStore delegate = new CookieManager().getCookieStore();

        public InMemoryCookieStore() {}

        @Override
        public boolean remove(URI uri, HttpCookie cookie) {
            return delegate.remove(uri, cookie);
        }

        @Override
        public List<HttpCookie> get(URI uri) {
            return delegate.get(uri);
        }

        @Override
        public void add(URI uri, HttpCookie cookie) {
            delegate.add(uri, ensureVersion0(cookie));
        }

        @Override
        public List<HttpCookie> getCookies() {
            return delegate.getCookies();
        }

        @Override
        public List<URI> getURIs() {
            return delegate.getURIs();
        }

        @Override
        public boolean removeAll() {
            return delegate.removeAll();
        }

        /**
         * Sets version 0 on a cookie whose name is "sessionid" in any letter case, so HttpCookie
         * treats it as a Netscape-style cookie; other cookies and null pass through unchanged. The
         * cookie object itself is modified, not copied.
         */
        static HttpCookie ensureVersion0(HttpCookie cookie) {
            Optional.ofNullable(cookie).ifPresent(c -> {
                if (c == null) {
                    return;
                }
                if (c.getName().equalsIgnoreCase("sessionid")) {
                    c.setVersion(0);
                }
            });

            return cookie;
        }
    }

    /**
     * Only getDefault creates an instance, pairing the in-memory store with NACookiePolicy.
     */
    private NACookieManager() {
        super(new InMemoryCookieStore(), NACookiePolicy);
    }

    public static HttpCookie find(String cookieName, URI...uris) {
        Objects.requireNonNull(cookieName, "cookieName cannot be null");
        HttpCookie cookie = null;
        // Each URI is tried in order against the store of the handler current at that moment, and
        // the first cookie with the exact name wins; with no URIs the result is null.
        for (int i = 0; i < uris.length && cookie == null; i++) {
            cookie = find(cookieName, findCookieStore().get(uris[i]));
        }

        return cookie;
    }

    public static HttpCookie find(String cookieName, Supplier<List<HttpCookie>> cookieSupplier) {
        Objects.requireNonNull(cookieName, "cookieName cannot be null");
        return find(cookieName, cookieSupplier.get());
    }

    public static HttpCookie find(String cookieName, List<HttpCookie> cookies) {
        Objects.requireNonNull(cookieName, "cookieName cannot be null");
        HttpCookie cookie = null;
        // Stops at the first match, so with duplicate names the earlier list entry is returned;
        // with no match the result is null.
        for (Iterator<HttpCookie> c = cookies.iterator(); c.hasNext() && cookie == null;) {
            HttpCookie next = c.next();
            if (cookieName.equals(next.getName())) {
                cookie = next;
            }
        }

        return cookie;
    }

    public static CookieStore findCookieStore() {
        // Reads the JVM default directly rather than the cache that getDefault uses, so it
        // reflects a handler set elsewhere.
        CookieHandler handler = CookieHandler.getDefault();
        if (CookieManager.class.isInstance(handler)) {
            return CookieManager.class.cast(handler).getCookieStore();
        } else if (handler != null) {
            Class<? extends CookieHandler> handlerClass = handler.getClass();
            try {
                try {
                    Method m = handlerClass.getMethod("getCookieStore");
                    // Here the method is called and its result returned. A getCookieStore with
                    // another return type falls through to the empty store without trying other
                    // methods.
                    if (m != null && CookieStore.class.isAssignableFrom(m.getReturnType())) {
                        return (CookieStore)m.invoke(handler);
                    }
                } catch (NoSuchMethodException ex) {
                    Method[] methods = handlerClass.getMethods();
                    for (Method m : methods) {
                        if (CookieStore.class.isAssignableFrom(m.getReturnType()) && m.getParameterCount() == 0) {
                            return (CookieStore)m.invoke(handler);
                        }
                    }
                }
            } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {

            }
        }

        // No handler, no suitable method and a failed reflective call all end here, so callers get
        // an empty store rather than null.
        return EmptyCookieStore.Empty;
    }
}
