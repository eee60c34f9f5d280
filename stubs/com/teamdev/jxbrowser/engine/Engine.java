// Stand-in for the JxBrowser browser-engine API (com.teamdev.jxbrowser.engine.Engine). A plain page
// fetcher on java.net: no Chromium, no scripts. It fetches over HTTP(S) through the configured proxy,
// keeps cookies, an HTTP cache and given credentials in memory, and runs the program's network
// callbacks where a browser engine would: URL interception for the registered schemes, request headers
// before sending, cookie checks, server and proxy authentication (401/407), and certificate checks
// (VerifyCertificateCallback first, then the default trust check, then the browser's
// CertificateErrorCallback, whose allowance lasts for the engine's life). It offers no client certificates.
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.CertificateErrorCallback;
import com.teamdev.jxbrowser.cookie.Cookie;
import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Observers;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.net.Host;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.NetError;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.AuthenticateCallback;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;
import com.teamdev.jxbrowser.net.callback.CanGetCookiesCallback;
import com.teamdev.jxbrowser.net.callback.CanSetCookieCallback;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;
import com.teamdev.jxbrowser.net.callback.VerifyCertificateCallback;
import com.teamdev.jxbrowser.net.tls.Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

public final class Engine {

    private static final Authenticator NO_AUTHENTICATOR = new Authenticator() {
    };

    private final EngineOptions options;
    private final Network network = new Network();
    private final Proxy proxy = new Proxy();
    private final HttpCache httpCache = new HttpCache();
    private final HttpAuthCache httpAuthCache = new HttpAuthCache();
    private final CookieStore cookieStore = new CookieStore();
    private final Profiles profiles = new Profiles(new Profile(this));
    private final Observers observers = new Observers();
    private final List<Browser> browsers = new CopyOnWriteArrayList<>();
    /** Certificates allowed through the CertificateErrorCallback, by host, for the engine's life. */
    private final Set<String> allowedCertificates = ConcurrentHashMap.newKeySet();
    private volatile boolean closed;

    private Engine(EngineOptions options) {
        this.options = options;
    }

    /** Makes an engine; its user-data and Chromium directories are created when given. */
    public static Engine newInstance(EngineOptions options) {
        try {
            if (options.userDataDir != null) {
                Files.createDirectories(options.userDataDir);
            }
            if (options.chromiumDir != null) {
                Files.createDirectories(options.chromiumDir);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create the engine directories: " + e.getMessage(), e);
        }
        return new Engine(options);
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closes the engine and its browsers. */
    public void close() {
        closed = true;
        for (Browser browser : browsers) {
            browser.close();
        }
        observers.clear();
    }

    public Profiles profiles() {
        return profiles;
    }

    public HttpCache httpCache() {
        return httpCache;
    }

    public HttpAuthCache httpAuthCache() {
        return httpAuthCache;
    }

    public CookieStore cookieStore() {
        return cookieStore;
    }

    public Network network() {
        return network;
    }

    public Proxy proxy() {
        return proxy;
    }

    public <E> Subscription on(Class<E> type, Observer<E> observer) {
        return observers.on(type, observer);
    }

    Browser newBrowser(Profile profile) {
        if (closed) {
            throw new IllegalStateException("The engine is closed");
        }
        final Browser browser = new Browser(this, profile);
        browsers.add(browser);
        return browser;
    }

    /** Called by a browser that closed. */
    public void closed(Browser browser) {
        browsers.remove(browser);
    }

    /**
     * Fetches a URL for a browser.
     *
     * @param form        urlencoded form data to POST, or null for GET
     * @param ignoreCache whether a cached copy may not be used
     */
    public Page fetch(Browser browser, String url, byte[] form, boolean ignoreCache) throws LoadException {
        if (closed) {
            throw new LoadException(NetError.ABORTED, "The engine is closed", null);
        }
        final String scheme = Scheme.of(url);
        final InterceptUrlRequestCallback interceptor = options.schemes.get(scheme);
        if (interceptor != null) {
            final UrlRequestJob job = interceptor.on(new InterceptUrlRequestCallback.Params(new UrlRequest(url))).job();
            // Here the job must already be complete when the callback returns, or the load fails;
            // JxBrowser also lets a job be written and completed later from another thread.
            if (job != null) {
                if (!job.isComplete()) {
                    throw new LoadException(NetError.FAILED, "The request job for " + url + " was not completed", null);
                }
                String type = null;
                for (HttpHeader h : job.headers()) {
                    if (h.name().equalsIgnoreCase("Content-Type")) {
                        type = h.value();
                    }
                }
                return new Page(url, job.status().code(), type, job.data());
            }
        }
        if (form == null && !ignoreCache) {
            // Any earlier 200 answer to a GET is reused here without looking at Cache-Control,
            // Expires or validators, unlike Chromium's HTTP cache.
            final Page cached = httpCache.get(url);
            if (cached != null) {
                return cached;
            }
        }
        try {
            if (!scheme.equals("http") && !scheme.equals("https")) {
                final URLConnection c = new URI(url).toURL().openConnection();
                try (InputStream in = c.getInputStream()) {
                    return new Page(url, HttpURLConnection.HTTP_OK, c.getContentType(), in.readAllBytes());
                }
            }
            return http(browser, url, form);
        } catch (LoadException e) {
            throw e;
        } catch (IOException | URISyntaxException | IllegalArgumentException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof LoadException) {
                    throw (LoadException) t;
                }
            }
            throw new LoadException(NetError.FAILED, e.getMessage(), e);
        }
    }

    private Page http(Browser browser, String startUrl, byte[] startForm) throws IOException, URISyntaxException {
        String url = startUrl;
        byte[] form = startForm;
        int redirects = 0;
        int challenges = 0;
        while (true) {
            final URI uri = new URI(url);
            final java.net.Proxy via = proxy.config().proxyFor(uri);
            final HttpURLConnection c = (HttpURLConnection) uri.toURL().openConnection(via);
            c.setInstanceFollowRedirects(false);
            c.setAuthenticator(NO_AUTHENTICATOR);
            c.setUseCaches(false);
            if (c instanceof HttpsURLConnection) {
                ((HttpsURLConnection) c).setSSLSocketFactory(tls(browser, url, uri.getHost()).getSocketFactory());
            }
            List<HttpHeader> headers = new ArrayList<>();
            headers.add(HttpHeader.of("User-Agent", browser.userAgent()));
            headers.add(HttpHeader.of("Accept-Language", options.language.tag()));
            final List<Cookie> cookies = cookieStore.cookies(url);
            if (!cookies.isEmpty()) {
                // The callback's answer is dropped, so cookies are sent even when it refuses; in
                // JxBrowser a cannot response keeps them back.
                network.get(CanGetCookiesCallback.class).ifPresent(cb -> cb.on(new CanGetCookiesCallback.Params()));
                final StringBuilder sb = new StringBuilder();
                for (Cookie cookie : cookies) {
                    sb.append(sb.length() == 0 ? "" : "; ").append(cookie.name()).append('=').append(cookie.value());
                }
                headers.add(HttpHeader.of("Cookie", sb.toString()));
            }
            final String authorization = httpAuthCache.get(authKey(uri));
            if (authorization != null) {
                headers.add(HttpHeader.of("Authorization", authorization));
            }
            final String proxyAuthorization = httpAuthCache.get("proxy " + via.address());
            if (proxyAuthorization != null) {
                headers.add(HttpHeader.of("Proxy-Authorization", proxyAuthorization));
            }
            final Optional<BeforeStartTransactionCallback> before = network.get(BeforeStartTransactionCallback.class);
            if (before.isPresent()) {
                final List<HttpHeader> override = before.get().on(
                        new BeforeStartTransactionCallback.Params(new UrlRequest(url), Collections.unmodifiableList(headers))).headers();
                if (override != null) {
                    headers = override;
                }
            }
            for (HttpHeader h : headers) {
                c.addRequestProperty(h.name(), h.value());
            }
            if (form != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                if (c.getRequestProperty("Content-Type") == null) {
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form);
                }
            }
            final int status = c.getResponseCode();
            storeCookies(uri, c.getHeaderFields());

            // Only Basic credentials are built, and at most three challenges per load are
            // answered; Chromium also handles Digest, NTLM and Negotiate.
            if ((status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_PROXY_AUTH) && challenges++ < 3) {
                final boolean isProxy = status == HttpURLConnection.HTTP_PROXY_AUTH;
                final Optional<AuthenticateCallback> auth = network.get(AuthenticateCallback.class);
                if (auth.isPresent()) {
                    final CompletableFuture<String[]> answer = new CompletableFuture<>();
                    auth.get().on(new AuthenticateCallback.Params(url, isProxy), new AuthenticateCallback.Action(answer));
                    final String[] credentials = browser.await(answer);
                    if (credentials != null) {
                        final String basic = "Basic " + Base64.getEncoder().encodeToString(
                                (credentials[0] + ":" + credentials[1]).getBytes(StandardCharsets.UTF_8));
                        httpAuthCache.put(isProxy ? "proxy " + via.address() : authKey(uri), basic);
                        c.disconnect();
                        continue;
                    }
                }
            }
            final String location = c.getHeaderField("Location");
            // At most ten redirects are followed here, where Chromium allows twenty; past the
            // limit the 3xx response itself comes back as the page.
            if (status >= 300 && status < 400 && status != HttpURLConnection.HTTP_NOT_MODIFIED && location != null && redirects++ < 10) {
                url = uri.resolve(location.trim()).toString();
                if (status == HttpURLConnection.HTTP_SEE_OTHER || (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP) && form != null) {
                    form = null;
                }
                c.disconnect();
                continue;
            }
            final byte[] data;
            try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                data = in == null ? new byte[0] : in.readAllBytes();
            }
            final Page page = new Page(url, status, c.getContentType(), data);
            if (form == null && status == HttpURLConnection.HTTP_OK) {
                httpCache.put(url, page);
            }
            return page;
        }
    }

    private static String authKey(URI uri) {
        return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
    }

    private void storeCookies(URI uri, Map<String, List<String>> fields) {
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            if (field.getKey() == null || !field.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String header : field.getValue()) {
                final List<HttpCookie> parsed;
                try {
                    parsed = HttpCookie.parse(header);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                for (HttpCookie hc : parsed) {
                    final String path = hc.getPath() != null ? hc.getPath()
                            : uri.getPath() == null || uri.getPath().lastIndexOf('/') <= 0 ? "/" : uri.getPath().substring(0, uri.getPath().lastIndexOf('/'));
                    // A cookie with no Domain attribute gets the request host as its domain, so
                    // Cookie.matches also sends it to subdomains; Chromium keeps such a host-only
                    // cookie to the exact host.
                    final Cookie cookie = Cookie.newBuilder(hc.getDomain() != null ? hc.getDomain() : uri.getHost())
                            .name(hc.getName()).value(hc.getValue()).path(path)
                            .secure(hc.getSecure()).httpOnly(hc.isHttpOnly())
                            .expirationTime(hc.getMaxAge() > 0 ? System.currentTimeMillis() + hc.getMaxAge() * 1000 : 0)
                            .build();
                    if (hc.getMaxAge() == 0) {
                        cookieStore.delete(cookie);
                    } else {
                        // The callback's answer is dropped, so the cookie is stored even when it
                        // refuses; in JxBrowser a cannot response keeps it out.
                        network.get(CanSetCookieCallback.class).ifPresent(cb -> cb.on(new CanSetCookieCallback.Params()));
                        cookieStore.set(cookie);
                    }
                }
            }
        }
    }

    private interface Check {
        void run() throws CertificateException;
    }

    private SSLContext tls(Browser browser, String url, String host) throws IOException {
        try {
            final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509ExtendedTrustManager found = null;
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509ExtendedTrustManager) {
                    found = (X509ExtendedTrustManager) tm;
                }
            }
            final X509ExtendedTrustManager defaults = found;
            final TrustManager trust = new X509ExtendedTrustManager() {
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                    verify(browser, url, host, chain, () -> defaults.checkServerTrusted(chain, authType, socket));
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
                    verify(browser, url, host, chain, () -> defaults.checkServerTrusted(chain, authType, engine));
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    verify(browser, url, host, chain, () -> defaults.checkServerTrusted(chain, authType));
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                    throw new CertificateException("A browser checks no clients");
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
                    throw new CertificateException("A browser checks no clients");
                }

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    throw new CertificateException("A browser checks no clients");
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaults.getAcceptedIssuers();
                }
            };
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {trust}, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot set up TLS: " + e.getMessage(), e);
        }
    }

    private void verify(Browser browser, String url, String host, X509Certificate[] chain, Check check) throws CertificateException {
        final Optional<VerifyCertificateCallback> verifier = network.get(VerifyCertificateCallback.class);
        if (verifier.isPresent()) {
            final List<Certificate> intermediates = new ArrayList<>();
            for (int i = 1; i < chain.length; i++) {
                intermediates.add(new Certificate(chain[i]));
            }
            final VerifyCertificateCallback.Params params = new VerifyCertificateCallback.Params(new Certificate(chain[0]), intermediates, () -> {
                try {
                    check.run();
                    return Collections.emptyList();
                } catch (CertificateException e) {
                    return Collections.singletonList(String.valueOf(e.getMessage()));
                }
            }, new Host(host));
            if (verifier.get().on(params).isValid()) {
                return;
            }
        }
        try {
            check.run();
        } catch (CertificateException e) {
            final String allowance = host + " " + Base64.getEncoder().encodeToString(chain[0].getSignature());
            if (allowedCertificates.contains(allowance)) {
                return;
            }
            final Optional<CertificateErrorCallback> onError = browser.get(CertificateErrorCallback.class);
            if (onError.isEmpty()) {
                throw e;
            }
            final CompletableFuture<Boolean> decision = new CompletableFuture<>();
            onError.get().on(new CertificateErrorCallback.Params(new Certificate(chain[0]), url),
                    new CertificateErrorCallback.Action(decision));
            final Boolean allowed;
            try {
                allowed = browser.await(decision);
            } catch (LoadException aborted) {
                throw (CertificateException) new CertificateException(aborted.getMessage()).initCause(aborted);
            }
            if (!Boolean.TRUE.equals(allowed)) {
                throw e;
            }
            allowedCertificates.add(allowance);
        }
    }
}
