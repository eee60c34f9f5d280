package com.sybero.desktop;

import com.sybero.SybeRo.NaURL;
import com.sybero.SybeRo.SybeRo;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.config.HintType;
import com.sybero.desktop.demo.DemoServer;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.login.LoginExecutor;
import com.sybero.desktop.naps.PublicationChangeSupport;
import com.sybero.desktop.naps.PublicationProvider;
import com.sybero.desktop.naps.PublicationUpdateListener;
import com.sybero.desktop.naps.logger.ReplayServer;
import com.sybero.desktop.net.Authenticator;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.net.ProxyInfo;
import com.sybero.desktop.net.ProxySelector;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.net.jxbrowser.EngineManager;
import com.sybero.desktop.quasonix.QServer;
import com.sybero.desktop.security.AuthDetector;
import com.sybero.desktop.security.CertSelector;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.ui.GenesisAppContext;
import com.sybero.desktop.ui.ServerConnector;
import com.sybero.desktop.util.DeadlockUtils;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.NamedMap;
import com.sybero.net.ssl.SSLManager;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.PropertySupport;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * This class serves as the entry point for accessing all local server
 * instances known to the application. It may also serve as a container for
 * other global properties.
 *
 */
public class GenesisServerManager extends PropertyChangeSupport
        implements Disposable, PropertySupport, ConfigurationUtilities.Hintable {

    public static final String TYPE_STANDARD = "standard";
    public static final String TYPE_QUASONIX = "quasonix";
    public static final String TYPE_REPLAY = "replay";
    public static final String TYPE_DEMO = "demo";

    /**
     * Returns the implementation type for the server.
     * @param name 
     */
    public static Class<? extends GenesisServer> typeOf(String name){
        // An unrecognized name maps to the standard GenesisServer. A null name throws
        // NullPointerException from the string switch.
        Class type = GenesisServer.class;
        switch (name){
            case TYPE_DEMO:
                type = DemoServer.class;
                break;
            case TYPE_QUASONIX:
                type = QServer.class;
                break;
            case TYPE_REPLAY:
                type = ReplayServer.class;
                break;
        }
        return type;
    }

    /**
     * Returns the server type name.
     * @param clazz
     * @return 
     */
    public static String nameOf(Class<? extends GenesisServer> clazz){
        // Classes are compared by identity. Any other class, including UnknownHostServer and other
        // subclasses, maps to "standard".
        String name = TYPE_STANDARD;
        if (clazz == DemoServer.class){
            name = TYPE_DEMO;
        }else if (clazz == QServer.class){
            name = TYPE_QUASONIX;
        }else if (clazz == ReplayServer.class){
            name = TYPE_REPLAY;
        }
        return name;
    }

    /**
     * A checked signal for known non-server references, such as mailto:, file: or browser-internal
     * hosts. The public lookups turn it into null or false.
     */
    private static class NotServerException extends Exception {

    }

    /* Prefix for creating a replay server instance. */
    public static final String REPLAY_SERVER_PREFIX = "Replay-";
    /* Name identifier for demo server. */
    public static final String DEMO_SERVER = "Demo";
    /* Event names fired when a server is added or removed. */
    public static final String PROPERTY_SERVER_ADD = "serverAdd";
    public static final String PROPERTY_SERVER_REMOVE = "serverRemove";
    /* Event name identifying a change in the network proxy configuration. */
    @HintType(type = PasswordAuthentication.class)
    public static final String PROPERTY_PROXY_INFO = "propertyProxyAuths";
    /* Hint key for linked windows. */
    public static final String HINT_WINDOW_LINK = "hintLinkedWindows";
    /* Set of known ETS MicroWeb hosts; created on first access. */
    @HintType(type = Set.class)
    public static final String HINT_ETS = "hintETSMicroWeb";
    private final NamedMap<GenesisServer> servers = new NamedMap<>();
    /* Servers removed within the last few seconds. */
    private final NamedMap recentlyRemoved = new NamedMap<>();
    /* Shared display hints available to other components without the need to
     * expose a publicly accessible interface to do the same. of course, the key
     * to accessing these hints must be published prior to use. */
    private final Map<String, Object> hints = new HashMap<>();
    /* Guards access to the NamedMap of servers. */
    private final Object syncLock = new Object();
    private final Object demoLock = new Object();
    private boolean disposed = false;
    /* Current network proxy settings. */
    private ProxyInfo info = null;
    /* Indicates when setProxyInfo(...) has completed at least once with the
     * subsequent expectation of notifying all registered observers every time
     * because first-time initialization is not a source of notification. */
    private boolean inited = false;
    /* Application context handed to local connectors. */
    private static GenesisAppContext context = null;

    /**
     * LocalConnector instances built before this call receive a null context. A null argument is
     * rejected.
     */
    public static synchronized void setContext(final GenesisAppContext c) {
        MVSecurityManager.checkAccess(new DeadlockUtils.Explicit(
                GenesisFrame.class, "<init>"));
        context = Objects.requireNonNull(c);
    }
    private static GenesisServerManager singleton = null;

    /**
     * Singleton instance of the main server manager.
     */
    public static synchronized GenesisServerManager getDefault() {
        if (singleton == null) {
            singleton = new GenesisServerManager(GenesisServerManager.class);
            // The listener is attached before setProxyInfo runs. That first call fires nothing
            // because inited is still false.
            singleton.addPropertyChangeListener(EventDispatchThreadHangMonitor.install());
            singleton.setProxyInfo(ProxySelector.getDefault().derive());
        }

        return singleton;
    }

    /**
     * Returns the current GenesisServerManager singleton instance if it has
     * already been constructed.
     *
     * @return
     */
    public static synchronized Optional<GenesisServerManager> getCurrent() {
        return Optional.ofNullable(singleton);
    }

    private GenesisServerManager(Object source) {
        super(source);
    }

    /**
     * Sets the current proxy settings to be used by all outbound connections
     * spawned from the SybeRo application. Any objects affected by this
     * change will be notified when a listener is attached to the {@code
     * PROPERTY_PROXY_INFO} event.
     *
     * @param info
     */
    public void setProxyInfo(ProxyInfo info) {
        // The comparison and the read of the old value happen before the proxy lock is taken. Only
        // the assignment and the selector update run under it.
        if (!Objects.equals(this.info, info)) {
            final ProxyInfo oldInfo = this.info;
            synchronized (ProxySelector.getProxyLock()) {
                this.info = info;
                ProxySelector.getDefault().accept(info);

                /* Regardless of whether the change is accepted by the
                 * ProxySelector instance, the stale authCache must be reset. */
                ExecutorServices.getDefault().getScheduledService()
                        .schedule(() -> {
                            // The auth prompt reset runs 5 seconds later on the Swing thread.
                            SwingUtilities.invokeLater(() -> {
                                Authenticator.getDefault().resetAuthPrompt();
                            });
                        }, 5, TimeUnit.SECONDS);
            }

            // The browser engine is reconfigured on its own executor, independent of the proxy
            // lock.
            ExecutorServices.getDefault().getBrowserService()
                    .submit(() -> {
                        EngineManager.getDefault().configureProxy(info);
                    });

            // The first call, made from getDefault(), never fires. Later changes are fired on a
            // background thread, not the Swing thread, so listeners that touch Swing must hop to
            // it themselves.
            if (this.inited) {
                ExecutorServices.getDefault().getService()
                        .submit(() -> {
                            getDefault()
                                    .firePropertyChange(PROPERTY_PROXY_INFO,
                                            oldInfo, info);
                        });
            }
        }

        // Set even when the value is unchanged, so any later differing call fires an event.
        this.inited = true;
    }

    public ProxyInfo getProxyInfo() {
        synchronized (ProxySelector.getProxyLock()) {
            return this.info;
        }
    }

    @Override
    public void dispose() {
        // This only acts while the application is shutting down; at any other time it does
        // nothing, and disposed stays false. Servers are disposed in parallel on the default
        // service, and this call waits for all of them.
        if (Application.isShuttingDown() && !this.isDisposed()) {
            final ExecutorService service = ExecutorServices.getDefault()
                    .getService();

            final List<CompletableFuture<Void>> futures
                    = new ArrayList<>(this.servers.size());
            for (GenesisServer server : this.servers.getServers()) {
                futures.add(CompletableFuture.runAsync(server::dispose,
                        service));
            }

            try {
                CompletableFuture
                        .allOf(futures.toArray(new CompletableFuture[0]))
                        .join();
            } catch (Exception ex) {
                LogMessageBuilder.create()
                        .operation("dispose")
                        .add("disposing",
                                GenesisServerManager.class)
                        .log(Level.SEVERE);
            }

            // Set even when a server's dispose failed, so a failed shutdown is not retried.
            disposed = true;
        }
    }

    public boolean isDisposed() {
        return this.disposed;
    }

    /**
     * A parameter builder definition that brings together all of the
     * configuration settings required to answer the question "is something else
     * a GenesisServer instance?" This class will be used extensively to locate
     * servers hosted by the GenesisServerManager instance.
     */
    public static class LookupOptions {

        /**
         * Returns an Options parameter easing the look-up of known servers using
         * either the known name or root URL of the hosted web page.
         *
         * @param nameOrURL
         */
        public static LookupOptions byNameOrURL(String nameOrURL) {
            final LookupOptions options = new LookupOptions();
            options.nameOrURL = nameOrURL;
            return options;
        }

        /**
         * Returns an Options parameter easing the look-up of known servers by
         * their IP address.
         *
         * @param address
         */
        public static LookupOptions byAddress(InetAddress address) {
            final LookupOptions options = new LookupOptions();
            options.address = address;
            return options;
        }

        public static LookupOptions byURL(URL url) {
            final LookupOptions options = new LookupOptions();
            options.url = url;
            return options;
        }
        /* Address of the server to look up. */
        private InetAddress address = null;
        /* Name or URL of the server to look up. */
        private String nameOrURL = null;
        private URL url = null;
        /* May be disabled in order to avoid potential lookup hangs but at the
         * cost of accuracy. */
        private boolean dnsLookupPermitted = true;
        /* When true, the host may be probed over the network. Should be used
         * with care due to the time taken to determine if a server host
         * exists. */
        private boolean probeTarget = false;
        /* Executor used during network I/O operations. */
        private Executor executor = ExecutorServices.getDefault().getService();

        public LookupOptions dns(boolean allow) {
            this.dnsLookupPermitted = allow;
            return this;
        }

        public LookupOptions executor(Executor executor) {
            this.executor = Objects.requireNonNull(executor);
            return this;
        }

        public LookupOptions probe(boolean allow) {
            this.probeTarget = allow;
            return this;
        }

        public InetAddress address() {
            return this.address;
        }

        public String name() {
            return this.nameOrURL;
        }

        public URL url() {
            return this.url;
        }

        public boolean dns() {
            return this.dnsLookupPermitted;
        }

        public Executor executor() {
            return this.executor;
        }

        public boolean probe() {
            return this.probeTarget;
        }
    }

    /**
     * Attempts to retrieve a known server instance matching the provided
     * configuration settings. This method is equivalent to retrieving the
     * result of the following expression: {@code findAsync(options).join()}.
     *
     * @param options
     * @return The hosted server or {@code null} if either the host does not
     * exist or it is a known exclusion.
     */
    public GenesisServer find(LookupOptions options) {
        // Returns null for unknown hosts and for known exclusions alike. The
        // IllegalArgumentException for missing name and URL still escapes, wrapped in a
        // CompletionException.
        try {
            return findImpl(options);
        } catch (NotServerException notServer) {
            return null;
        }
    }

    /**
     * Asynchronous version of {@link #find(GenesisServerManager.LookupOptions)
     * }.
     *
     * @param options
     * @return The hosted server or {@code null} if either the host does not
     * exist or it is a known exclusion.
     */
    public CompletableFuture<GenesisServer> findAsync(LookupOptions options) {
        // Runs on the executor chosen in the options, the default service unless changed.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return findImpl(options);
            } catch (NotServerException ex) {
                return null;
            }
        }, options.executor());
    }

    /**
     * Analyzes the provided lookup options and returns the normalized host name
     * of the "likely" target. A known exclusion (eg. a protocol handler like
     * mailto: or file:, or an about: or chrome- reference) results in a
     * NotServerException.
     *
     * @param options
     * @return
     * @throws java.net.MalformedURLException
     * @throws NotServerException
     */
    private String extractLikelyHost(final LookupOptions options)
            throws MalformedURLException, NotServerException {
        String host = options.name();
        URL url = options.url();

        // This is unchecked, so find() does not turn it into null. In findAsync it fails the
        // returned future with this exception.
        if (host == null && url == null) {
            throw new CompletionException(new IllegalArgumentException(
                    "nameOrUrl and url are both null"));
        }

        if (url != null) {
            /* The hostname is exposed by the URL itself. */
            host = NetworkUtils.normalize(url.getHost());
        } else {
            /* Attempt to convert the hostname into a URL for the sake of making
             * it usable when interfacing with known handlers. */
            try {
                // A full spec is tried first, then a bare host. If both fail, url stays null and
                // the raw name is used as the host below.
                try {
                    url = UrlUtils.create().spec(host)
                            .url(UrlUtils.Protocol.http);
                } catch (MalformedURLException ex) {
                    url = UrlUtils.create().host(host).http().url();
                }
            } catch (MalformedURLException ex) {

            }
        }

        if (url != null) {
            /* Attempt to make sense of the resource being loaded. */
            switch (url.getProtocol().toLowerCase()) {
                // These protocols never name a network host, so the lookup ends here with
                // NotServerException rather than null.
                case "file":
                case "mailto":
                case "tel":
                    throw new NotServerException();
                case "jar": {
                    final URL dst = new URL(url.getFile());
                    host = NetworkUtils.normalize(dst.getHost());
                    break;
                }
                default:
                    host = NetworkUtils.normalize(url.getHost());
                    break;
            }
        }

        /* The JxBrowser engine can report certain actions that it performs on
         * resources internal to the Chromium browser. These resources are
         * unlikely to contain servers that the Genesis will be able to
         * communicate with and therefore are excluded. */
        if (this.chromeEntry.or(this.aboutProtocol).test(host)) {
            throw new NotServerException();
        }

        // Only non-blank hosts are normalized. A blank host makes findImpl skip the map lookup and
        // return null.
        if (!ComponentUtils.isBlank(host)) {
            host = NamedMap.normalize(host);
        }

        return host;
    }

    /**
     * With the knowledge that a server does not "answer" to the alias provided
     * just now, but that the address does, then we should be willing to attach
     * that alias name automatically - optimistically assuming that the server's
     * maintainer has gone out of their way to configure the machine's DNS.
     *
     * @param server
     * @param options
     */
    private static void updateNames(final GenesisServer server,
            final LookupOptions options) {
        Optional.ofNullable(server)
                .ifPresent(srv -> {
                    if (options.address() != null) {
                        /* The provided options will not be directly compared to
                         * the listed names because if the name does exist it
                         * should have already been matched and returned up the
                         * call stack. */
                        final Set<String> names = srv.getNames();
                        Set<String> newList = null;

                        URL url = options.url();
                        if (url != null) {
                            if (!names.contains(url.getHost())) {
                                newList = new LinkedHashSet<>(names);
                                newList.add(url.getHost());
                            }
                        }

                        String name = options.name();
                        if (!ComponentUtils.isBlank(name)
                                && !names.contains(name)) {
                            newList = (newList == null
                                    ? new LinkedHashSet<>(names)
                                    : newList);
                            newList.add(name);
                        }

                        if (newList != null && newList.size() != names.size()) {
                            srv.setHint("hintLookupNames", newList);
                        }
                    }
                });
    }

    private GenesisServer findImpl(LookupOptions options) throws NotServerException {
        GenesisServer server = null;

        try {
            // An address takes precedence. When one is set, name and URL are ignored for the
            // lookup itself.
            if (options.address() == null) {
                final String host = this.extractLikelyHost(options);

                if (!ComponentUtils.isBlank(host)) {
                    /* Look the server up by its normalized name first. */
                    final String key = NamedMap.normalize(host);
                    server = this.servers.get(key);

                    // The first get runs without syncLock as a fast path. The same key is read
                    // again under the lock before the address scan, so a server added between the
                    // two reads is still found.
                    if (server == null) {
                        synchronized (this.syncLock) {
                            server = this.servers.get(key);

                            /* The key may be an IP address, so compare it
                             * against the host address of each known
                             * server as well. */
                            final Iterator<GenesisServer> it
                                    = this.servers.getServers().iterator();
                            while (it.hasNext() && server == null) {
                                final GenesisServer s = it.next();
                                /* The host address normalization differs
                                 * depending on ipv4/ipv6 addresses. Need to try
                                 * and ensure the address matches exactly. */
                                if (server == null && key.equals(
                                        s.getInetAddress().getHostAddress())) {
                                    server = s;
                                }
                            }
                        }

                        /* Fall back to resolving the name and looking the
                         * server up by address, without further DNS lookups
                         * or probing. */
                        if (server == null && options.dns()
                                && !DEMO_SERVER.equals(key)) {
                            final LookupOptions opts
                                    = LookupOptions.byAddress(
                                            NetworkUtils.getByName(key));
                            server = this
                                    .findImpl(opts.dns(false).probe(false));
                        }
                    }
                }

                // This receives the caller's original options, not the address-only options used
                // in the recursive lookup.
                GenesisServerManager.updateNames(server, options);
            } else {
                /* Match the requested address against the known servers. The
                 * address verification is a simple approach but will not
                 * capture servers sharing the same address by different name /
                 * path. */
                final InetAddress address = options.address();
                synchronized (this.syncLock) {
                    server = null;
                    final Iterator<GenesisServer> it
                            = this.servers.getServers().iterator();
                    while (it.hasNext() && address != null && server == null) {
                        final GenesisServer s = it.next();
                        if (address.equals(s.getInetAddress())) {
                            server = s;
                        }
                    }
                }
            }
        } catch (MalformedURLException | UnknownHostException ex) {
            server = null;
        }

        return server;
    }

    /**
     * This method will consult the registry of known servers in an attempt to
     * resolve the provided options into a known entity. If the query does not
     * resolve to a known server and probing is enabled, an HTTP request is
     * sent to the host to determine whether it is a SybeRo server.
     *
     * This method is equivalent to retrieving the result of the following
     * expression: {@code isServerAsync(options).join()}.
     *
     * @param options The resource to try to match using the available server
     * instances registered with the GenesisServerManager. If no known server
     * matches the provided options, then a new connection to the host address
     * may be attempted based on the provided configuration. It is important to
     * note that probing may be slow (especially if the caller is using a swing
     * thread for processing).
     * @return
     */
    public boolean isServer(LookupOptions options) {
        return this.isServerImpl(options);
    }

    public CompletableFuture<Boolean>
            isServerAsync(final LookupOptions options) {
        return CompletableFuture
                .supplyAsync(() -> {
                    return this.isServerImpl(options);
                }, options.executor());
    }

    /**
     * A known server answers by its "hintSybeRoServer" hint (default true). A probe runs only
     * when that answer is false and the options allow probing, so a known server whose hint is
     * false can still be probed.
     */
    private boolean isServerImpl(LookupOptions options) {
        boolean answer = false;
        GenesisServer server = null;

        try {
            server = this.findImpl(options);
        } catch (NotServerException ex) {
            /* The host is a known exception, so it is definitely not a server
              * and should be filtered. */
            return false;
        }

        /* A known server answers according to its hint, which defaults to
         * true. */
        if (server != null) {
            answer = server.getHint("hintSybeRoServer", true);
        }

        /* This entry performs a brief probe of the provided address in an
         * effort to determine whether we should treat the entry as a server.
         * This may be a slow operation depending on local firewall settings. */
        if (!answer && options.probe()) {
            try {
                final String host = this.extractLikelyHost(options);

                final WebProbe probe = new WebProbe();

                final CompletableFuture<Boolean> future
                        = probe.probe(host, ExecutorServices.getDefault().getService());

                /* Log probe failures as they occur. */
                future.exceptionally(ex -> {
                    if (ex instanceof UnknownHostException) {
                        LoggingManager.getDefault().standard()
                                .log(Level.WARNING, "Unknown Host: "
                                        + ex.getLocalizedMessage(), ex);
                    } else if (ex instanceof IOException) {
                        /* IO-failure assumes that the host does not resolve or
                         * that it does not allow established connections... too
                         * many possibilities to categorize! */
                        LogMessageBuilder.create(LevelInfo.PING
                                .level(Level.WARNING))
                                .debug()
                                .operation("isServerProbe")
                                .add("host", host)
                                .failure(ex)
                                .log();
                    }
                    return false;
                });

                try {
                    answer = future.get();

                    /* When an alias is returned from the probe, the thread's
                     * locally stored result should be updated to match it. */
                    probeAlias.set(probe.alias);
                } catch (InterruptedException | ExecutionException ex) {
                    LogMessageBuilder.create(LevelInfo.PING
                            .level(Level.WARNING))
                            .operation("isServerProbe")
                            .add("host", host)
                            .failure(ex)
                            .log();
                }

                /* Done with the future object - no more processing needed. */
                future.cancel(true);
            } catch (MalformedURLException | NotServerException ex) {
                answer = false;
            }
        }

        return answer;
    }

    /* Patterns matching browser-internal references. */
    private final Predicate<String> aboutProtocol
            = Pattern.compile("about.*", Pattern.CASE_INSENSITIVE)
                    .asPredicate();

    private final Predicate<String> chromeEntry
            = Pattern.compile("chrome-.*", Pattern.CASE_INSENSITIVE)
                    .asPredicate();

    /**
     * Allows the retrieval of the embedded demo GenesisServer instance.
     *
     * @param add If true, the demo server is created when it does not exist
     * yet. If false, only an existing demo server is returned.
     * @return The demo server, or {@code null} if it does not exist and could
     * not be created.
     */
    public GenesisServer getDemoServer(boolean add) {
        // The demo lock makes find-then-create atomic, so two callers cannot each create a demo
        // server. Any creation failure is swallowed, and the result is null.
        synchronized (this.demoLock) {
            GenesisServer demo = this.find(LookupOptions.byNameOrURL(DEMO_SERVER));
            if (demo == null && add) {
                try {
                    demo = this.createServer(DEMO_SERVER, DemoServer.class, "demo");
                } catch (Exception ex) {
                }
            }

            return demo;
        }
    }

    /**
     * Stores the value and notifies listeners of the change.
     *
     * @param name
     * @param value
     */
    @Override
    public void setValue(String name, Object value) {
        // PropertyChangeSupport does not fire when the old and new values are equal and non-null.
        final Object prior = this.hints.put(name, value);
        this.firePropertyChange(name, prior, value);
    }

    /**
     * Returns the stored value; the ETS set is created on first access.
     *
     * @param name
     */
    @Override
    public Object getValue(String name) {
        Object value = null;

        // The ETS set is created on the first read of that key and stored without firing an event.
        // Any other key that is absent returns null.
        if (HINT_ETS.equals(name) && !this.hints.containsKey(name)) {
            final Set<String> etsHosts = new HashSet<>();
            this.hints.put(name, etsHosts);
            value = etsHosts;
        } else {
            value = this.hints.get(name);
        }

        return value;
    }

    /**
     * Sets a hint value.
     *
     * @param name
     * @param val
     */
    public void setHint(String name, Object val) {
        this.setValue(name, val);
    }

    /**
     * Returns a hint value, or the given default when it is not set.
     *
     * @param <T>
     * @param name
     * @param val
     * @return
     */
    public <T> T getHint(String name, T val) {
        final Object obj = this.getValue(name);
        // The cast is unchecked. A stored value of another type fails only where the caller
        // assigns the result. A null stored value returns the default.
        return (obj == null ? val : (T) obj);
    }

    /**
     * Used to make a server creation request.
     */
    public static class CreationRequest {

        public final String reason;
        public final String hostname;
        public final Class<? extends GenesisServer> type;
        CompletableFuture<GenesisServer> future = null;

        public CreationRequest(final String hostname,
                final Class<? extends GenesisServer> type, boolean localAnswer,
                final String reason) {
            this.reason = reason;
            this.hostname = hostname;
            this.type = type;
        }

        /**
         * Types are compared by identity, so a subclass of a listed type does not match. Checking
         * stops at the first match. No types at all gives false.
         */
        public boolean matches(Class<? extends GenesisServer>... types) {
            boolean check = false;
            for (int i = 0; i < types.length && !check; ++i) {
                check |= types[i] == this.getType();
            }

            return check;
        }

        public Class<? extends GenesisServer> getType() {
            return this.type;
        }

        @Override
        public String toString() {
            return "CreationRequest{" + "hostname=" + hostname
                    + ", type=" + type + ", reason=" + reason + '}';
        }
    }
    private final ReentrantLock creationLock = new ReentrantLock();

    /**
     * Creates servers for all of the given requests in parallel. Returns the
     * servers that were newly added. Exceptions are not handled here and
     * should be expected to "throw" from here upward in the stack.
     *
     * @param requests
     * @return
     * @throws java.lang.InterruptedException
     * @throws java.util.concurrent.ExecutionException
     */
    public Collection<GenesisServer> createServers(CreationRequest... requests)
            throws InterruptedException, ExecutionException {
        return this.createServers(Arrays.asList(requests));
    }

    public Collection<GenesisServer> createServers(Collection<CreationRequest> requests)
            throws InterruptedException, ExecutionException {

        // Returns without taking creationLock or writing the summary log.
        if (requests.isEmpty()) {
            return Collections.emptyList();
        }

        final Instant start = Instant.now();
        final JsonArrayBuilder serverList = Json.createArrayBuilder();

        /* Immediately acquire the creationLock and start a creation task
         * for every request. */
        this.creationLock.lockInterruptibly();
        try {
            final List<CompletableFuture<GenesisServer>> futures = new LinkedList<>();
            for (CreationRequest rq : requests) {
                final CreationResponse response
                        = this.createServer(rq, serverList,
                                ExecutorServices.getDefault().getService());
                futures.add(response.getFuture());
            }

            /* Wait for all futures requests to be completed before checking for
             * whether any made it through successfully. */
            final CompletableFuture<GenesisServer>[] array
                    = futures.toArray(new CompletableFuture[futures.size()]);
            // If any supplier throws, get() throws ExecutionException here and no server from the
            // batch is registered, started or announced.
            CompletableFuture.allOf(array).get();

            /* Now add any successfully created servers, then connect them and
             * notify registered listeners. */
            final List<GenesisServer> available = new LinkedList<>();
            // Futures are paired with requests by position, so requests must iterate in the same
            // order here as in the creation loop.
            final Iterator<CreationRequest> it = requests.iterator();
            for (CompletableFuture<GenesisServer> cf : futures) {
                final CreationRequest request = it.next();
                final GenesisServer newServer = cf.get();

                /* A null result means no server was produced for the
                 * request. */
                if (newServer != null) {
                    synchronized (this.syncLock) {
                        final String hostname = request.hostname;
                        final GenesisServer existing = this.servers
                                .get(hostname);

                        /* Servers are registered under the requested host
                         * name, unless that name is already taken. */
                        if (existing == null) {
                            this.servers.add(hostname, newServer);

                            /* Any newly added server that was previously listed
                             * as a "recently removed entry" are removed from
                             * the recently-removed list so that we don't
                             * "bounce" the server into an inexistent state. */
                            this.recentlyRemoved.remove(newServer);
                            available.add(newServer);
                        }
                    }
                }
            }

            /* Outside the synchronized block, start or connect the newly added
             * servers. */
            for (GenesisServer gs : available) {
                // The connector comes from the server's CONNECTOR hint. A server without that hint
                // is started directly instead.
                final ServerConnector connector = (ServerConnector) gs
                        .getHint(ServerConnector.CONNECTOR);
                if (connector == null) {
                    gs.start();
                } else {
                    connector.connect();
                }

                // Listeners are notified outside syncLock but while creationLock is still held.
                this.firePropertyChange(PROPERTY_SERVER_ADD, null, gs);
            }
            return available;
        } finally {
            this.creationLock.unlock();

            /* Summary of this server creation request. Used to help quantify
             * the speed of our requests when users dump a lot of servers into
             * their server list. */
            final Instant end = Instant.now();
            LogMessageBuilder.create(LevelInfo.DATA)
                    .operation("createServers")
                    .add("requests", Integer.valueOf(requests.size()))
                    .add("servers", serverList)
                    .add("elapsed", Duration.between(start, end))
                    .log();
        }
    }

    /**
     * Primary function for adding a server to the list of managed hosts.
     * Creating the server will result in the server instance being registered
     * with the GenesisServerManager instance and automatically becomes
     * subordinate to the lifecycle of this object.
     *
     * @param request The subject of a request to create a host instance using a
     * provided class implementation.
     * @return Instance of GenesisServer matching the specified descriptor
     * information. This may be an existing instance.
     * @throws java.lang.InterruptedException
     * @throws java.util.concurrent.ExecutionException
     */
    public GenesisServer createServer(final CreationRequest request)
            throws InterruptedException, ExecutionException {
        final Instant start = Instant.now();
        final JsonArrayBuilder serverList = Json.createArrayBuilder();

        /* Immediately acquire the creationLock and start the creation
         * task. */
        this.creationLock.lockInterruptibly();
        try {
            final CreationResponse response = this.createServer(request,
                    serverList, ExecutorServices.getDefault().getService());
            // Blocks this thread, with creationLock held, until the supplier has run.
            final GenesisServer newServer = response.getFuture().get();

            /* The newServer is null when the request carries no host name. */
            if (newServer != null) {
                synchronized (this.syncLock) {
                    // Unlike the batch version, this adds under the requested hostname without
                    // first checking for an existing entry.
                    this.servers.add(request.hostname, newServer);

                    /* Any newly added server that was previously listed as a
                     * "recently removed entry" are removed from the
                     * recently-removed list so that we don't "bounce" the
                     * server into an inexistent state. */
                    this.recentlyRemoved.remove(newServer);
                }

                // The connector is non-null only when the supplier created the server. For a
                // server that already existed, start() is called instead.
                final ServerConnector connector = response.getConnector();
                if (connector != null) {
                    connector.connect();
                } else {
                    newServer.start();
                }
                this.firePropertyChange(PROPERTY_SERVER_ADD, null, newServer);
            }
            return newServer;
        } finally {
            this.creationLock.unlock();

            /* Summary of this server creation request. Used to help quantify
             * the speed of our requests when users dump a lot of servers into
             * their server list. */
            final Instant end = Instant.now();
            LogMessageBuilder.create(LevelInfo.DATA)
                    .operation("createServers")
                    .add("requests", Integer.valueOf(1))
                    .add("servers", serverList)
                    .add("elapsed", Duration.between(start, end))
                    .log();
        }
    }

    public GenesisServer createServer(String hostname,
            Class<? extends GenesisServer> type, String reason)
            throws InterruptedException, ExecutionException {
        return this.createServer(new CreationRequest(hostname, type, false, reason));
    }

    /**
     * Attempts to construct the qualified server identified by a specific
     * {@code CreationRequest}.
     *
     * @param request
     * @param serverList
     * @param executor Executor used to host the background creation task.
     * @return Asynchronous containment of data related to the work just
     * completed.
     */
    private CreationResponse createServer(final CreationRequest request,
            final JsonArrayBuilder serverList,
            final ExecutorService executor) {
        final ServerSupplier supplier = this.new ServerSupplier(request, serverList);

        /* Start of asynchronous behavior. The request CreationRequest contains
         * all of the "source" information needed by this thread to determine
         * whether it is responsible for creating or updating the said server. */
        final CompletableFuture<GenesisServer> future
                = CompletableFuture.supplyAsync(supplier, executor);

        return new CreationResponse(future, supplier);
    }

    public CompletableFuture<Void> removeServer(GenesisServer server) {
        return this.removeServers(Arrays.asList(server));
    }

    /**
     * Attempts to shutdown all of the connections in a given list of servers.
     * This method does not block and returns immediately to make it usable from
     * swing-based applications.
     *
     * @param serverList
     */
    public CompletableFuture<Void>
            removeServers(final Collection<GenesisServer> serverList) {
        // An empty collection completes at once and logs nothing.
        if (serverList.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        } else {
            /* When several servers are removed at once, the individual logout
             * messages are suppressed and a single summary of the ended
             * sessions is shown instead. */
            final boolean multiple = serverList.size() > 1;
            final DesktopUtils.Wrapper triggerMessage = DesktopUtils.Wrapper.of(false);
            final List<CompletableFuture<Void>> futures
                    = new ArrayList<>(serverList.size());

            final List<String> endedSessions = new LinkedList<>();
            final GenesisServerManager manager = GenesisServerManager.getDefault();
            final JsonArrayBuilder destroyed = Json.createArrayBuilder();

            for (GenesisServer server : serverList) {
                if (multiple) {
                    server.setHint("hintShowLogoutMessage",
                            false);
                }

                // State and auth requirement are captured before removal, because the removal
                // disposes the server.
                final AuthDetector.AuthRequirement authRequirement
                        = server.getAuthRequirement();
                final DesktopUtils.ServerState state = server.getState();

                /* Only online servers that may require authentication count
                 * as ended sessions. */
                if (authRequirement.maybe()
                        && state.is(DesktopUtils.ServerState.Online)) {
                    triggerMessage.accept(true);
                }

                final CompletableFuture<Void> future = manager
                        .removeImpl(server)
                        .thenAccept(o -> {
                            o.ifPresent(json -> destroyed.add(json.build()));
                        })
                        .thenRun(() -> {
                            if (multiple && authRequirement.maybe()
                            && state.is(DesktopUtils.ServerState.Online)) {
                        endedSessions.add(server.toString());
                        server.setHint("hintShowLogoutMessage",
                                true);
                            }
                        });
                futures.add(future);
            }

            /* Log and report once all removals have completed. */
            final CompletableFuture<Void>[] array
                    = futures.toArray(new CompletableFuture[0]);
            CompletableFuture.allOf(array)
                    .thenRun(() -> {
                        // During shutdown nothing is logged or shown.
                        if (!Application.isShuttingDown()) {
                            LogMessageBuilder.create(LevelInfo.DATA)
                                    .operation("removeServers")
                                    .add("servers", destroyed.build())
                                    .log();
                        }
                    }).thenRunAsync(() -> {
                        /* Show the ended sessions on the event dispatch
                         * thread. */
                        if (!Application.isShuttingDown()) {
                            if (!endedSessions.isEmpty()) {
                                if (multiple) {
                                    endedSessions.add(0, "User sessions ended:");
                                }
                                VisualLogBuilder.create()
                                        .message(endedSessions.toArray(new String[0]))
                                        .log(Level.INFO);
                            }
                        }
                    }, SwingUtilities::invokeLater);

            /* All logout requests are issued and it is up to the user to
             * continue to wait for an outcome. */
            return CompletableFuture.allOf(array)
                    .thenRunAsync(() -> {

                    }, SwingUtilities::invokeLater);
        }
    }

    private CompletableFuture<Optional<JsonObjectBuilder>>
            removeImpl(final GenesisServer server) {

        CompletableFuture<Optional<JsonObjectBuilder>> innerFuture
                = CompletableFuture.completedFuture(Optional.empty());

        // A null server yields an already completed empty result.
        if (server != null) {
            /* Move the server to the recently removed list. */
            synchronized (this.syncLock) {
                // The server is listed as recently removed before it leaves the live map. Under
                // syncLock, a name is never missing from both maps during the move.
                this.recentlyRemoved.add(server.getHostname(), server);
                this.servers.remove(server);
            }

            final JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder()
                    .add("name", server.toString());
            final Optional<JsonObjectBuilder> retval = Optional.of(builder);
            final ExecutorService service = ExecutorServices.getDefault()
                    .getService();

            /* The JsonObjectBuilder will allow us to safely batch log messages
             * so that only a single output is made regardless of how many
             * servers were just removed. */
            innerFuture
                    = CompletableFuture
                            .supplyAsync(() -> {
                                // dispose runs before the remove event, so listeners see an
                                // already disposed server.
                                server.dispose();
                                if (!Application.isShuttingDown()) {
                                    /* Notify any recipient listening to the
                                     * SERVER_REMOVE event. */
                                    firePropertyChange(GenesisServerManager.PROPERTY_SERVER_REMOVE,
                                            null, server);

                                    /* The server being destroyed was just
                                     * removed from the managed list so it's
                                     * perfectly fine to wait a short duration
                                     * before eviction from the recently removed
                                     * list. */
                                    ExecutorServices.getDefault()
                                            .getScheduledService()
                                            .schedule(() -> {
                                                // Eviction by value happens 5 seconds later. A
                                                // server re-created in the meantime has already been
                                                // taken off this list by createServer(s).
                                                recentlyRemoved.remove(server);
                                            }, 5, TimeUnit.SECONDS);
                                }

                                builder.add("result", "success");
                                        return retval;
                            }, service)
                            .exceptionally(ex -> {
                                builder.add("result", "failure")
                                        .add("error", ex.toString());
                                return retval;
                            });
        }

        return innerFuture;
    }

    /**
     * Determines whether a recently removed entry is associated with the given
     * name.
     *
     * @param name
     * @return
     */
    public boolean isRecentlyRemoved(String name) {
        // Matches by name only for up to about 5 seconds after removal, or until the server is
        // created again.
        return this.recentlyRemoved.containsKey(name);
    }

    public int size() {
        return this.servers.size();
    }

    public boolean isEmpty() {
        return this.servers.isEmpty();
    }

    public Set<String> getHostnames() {
        synchronized (this.syncLock) {
            return this.servers.keySet();
        }
    }

    /**
     * Returns a copy taken under the lock, so callers may iterate it while servers are added or
     * removed.
     */
    public Collection<GenesisServer> getServers() {
        synchronized (this.syncLock) {
            return new LinkedHashSet<>(this.servers.getServers());
        }
    }

    /**
     * Reads and clears the alias in one step, so a second call on the same thread returns null
     * until the next probe.
     */
    public String consumeAlias() {
        final String s = this.probeAlias.get();
        this.probeAlias.remove();
        return s;
    }

    /* Alias created by the last call to isServer() performed by the current
     * thread. */
    private final ThreadLocal<String> probeAlias = new ThreadLocal<String>() {
        @Override
        protected String initialValue() {
            return null;
        }
    };

    class ServerSupplier implements Supplier<GenesisServer> {

        private final CreationRequest request;
        /* Server found or created by this supplier. */
        private GenesisServer server = null;
        /* Connector attached to a newly created server. */
        private ServerConnector connector;
        private final JsonArrayBuilder builder;

        ServerSupplier(CreationRequest rq, JsonArrayBuilder builder) {
            this.request = rq;
            this.builder = builder;
        }

        public CreationRequest getRequest() {
            return this.request;
        }

        public ServerConnector getConnector() {
            return this.connector;
        }

        @Override
        public GenesisServer get() {
            final Instant start = Instant.now();
            boolean created = false;

            // A null hostname leaves server null, so the request yields null. The null check on
            // server means a second call returns the earlier result without another lookup.
            if (this.request.hostname != null && this.server == null) {
                synchronized (GenesisServerManager.this.syncLock) {
                    this.server = GenesisServerManager.this.servers
                            .get(this.request.hostname);
                }

                /* It does not exist yet, so add a new server using the
                  * appropriate creator logic selected by the request type. */
                if (this.server == null) {
                    created = true;
                    if (this.request.matches(DemoServer.class)) {
                        this.server = new DemoServer();
                        this.connector = new LocalConnector(this.server,
                                GenesisServerManager.context);
                        this.server.setValue(ServerConnector.CONNECTOR, this.connector);
                    } else if (this.request.matches(ReplayServer.class)) {
                        this.server
                                = new ReplayServer(this.request.hostname);
                        this.connector = new LocalConnector(this.server,
                                GenesisServerManager.context);
                        this.server.setValue(ServerConnector.CONNECTOR, this.connector);
                    } else if (this.request.matches(GenesisServer.class, QServer.class, UnknownHostServer.class)) {
                        try {
                            this.server = find(LookupOptions.byNameOrURL(request.hostname));
                            /* Must always consult the server list to avoid
                              * creating duplicates when a new entry comes in
                              * hosted on a different alias that resolves to the
                              * same address. */
                            if (this.server == null) {
                                // NetworkUtils.getByName throws UnknownHostException for an
                                // unresolvable name, which the catch below turns into an
                                // UnknownHostServer.
                                if (this.request.matches(GenesisServer.class)) {
                                    this.server = new GenesisServer(this.request.hostname,
                                            NetworkUtils.getByName(this.request.hostname));
                                    this.connector = createConnector(this.server);
                                    this.server.setValue(ServerConnector.CONNECTOR, this.connector);
                                } else {
                                    this.server = new QServer(this.request.hostname,
                                            NetworkUtils.getByName(this.request.hostname));

                                    this.connector = createConnector(this.server);
                                    this.server.setValue(ServerConnector.CONNECTOR, this.connector);
                                }
                            }
                        } catch (UnknownHostException ex) {
                            /* The hostname could not be resolved, so stand in
                              * with a local server that has no address. */
                            this.server = new UnknownHostServer(this.request.hostname, request.getType());

                            this.connector = new LocalConnector(this.server, GenesisServerManager.context);
                            this.server.setValue(ServerConnector.CONNECTOR, this.connector);
                            LoggingManager.getDefault().standard()
                                    .log(Level.WARNING, "Unknown host: {0}", this.request.hostname);
                        }
                    } else {
                        // This fails the supplier's future. In createServers that fails the whole
                        // batch at allOf(...).get().
                        throw new IllegalArgumentException("invalid class type");
                    }
                }
            }

            /* Query the server's names whether it was found or created. */
            if (this.server != null) {
                this.server.getNames();
            }

            /* Only record the server in the summary if it was created here. */
            if (created && !Application.isShuttingDown() && server != null) {
                final Instant end = Instant.now();
                synchronized (this.builder) {
                    this.builder.add(JsonUtils.createObjectBuilder()
                            .add("name", this.server)
                            .add("address", this.server.getInetAddress())
                            .add("reason", this.request.reason)
                            .add("elapsed", Duration.between(start, end).toMillis())
                    );
                }
            }
            return this.server;
        }
    }

    static class CreationResponse {

        private final CompletableFuture<GenesisServer> future;
        private final ServerSupplier supplier;

        CreationResponse(final CompletableFuture<GenesisServer> future,
                final ServerSupplier supplier) {
            this.future = future;
            this.supplier = supplier;
        }

        CompletableFuture<GenesisServer> getFuture() {
            return this.future;
        }

        ServerSupplier getSupplier() {
            return this.supplier;
        }

        /**
         * Null until the supplier has run, and also null when the supplier found an existing
         * server. Read it only after the future completes.
         */
        ServerConnector getConnector() {
            return this.supplier.getConnector();
        }
    }

    private ServerConnector createConnector(final GenesisServer server) {
        final ServerConnector connector = new ServerConnector(server);

        final ServerConnector.LoginHandler loginHandler
                = new ServerConnector.LoginHandler() {
                    public void login(GenesisServer server,
                            Consumer<Boolean> callback) {
                        // A fresh LoginExecutor is made for each login attempt.
                        final LoginExecutor exec = new LoginExecutor(server);
                        exec.login(callback);
                    }

                    @Override
                    public CompletableFuture<com.sybero.util.Authenticator.Permission> login(GenesisServer server) {
                        final LoginExecutor exec = new LoginExecutor(server);
                        return exec.login();
                    }
                };
        connector.setLoginHandler(loginHandler);

        return connector;
    }

    static class LocalConnector extends ServerConnector {

        public LocalConnector(GenesisServer server, final GenesisAppContext context) {
            super(server);

            final ServerConnector.LoginHandler loginHandler
                    = new LoginHandler() {
                        @Override
                        public void login(GenesisServer server,
                                Consumer<Boolean> callback) {
                            // Local servers always log in successfully, with full read, write and
                            // manage permission.
                            callback.accept(true);
                        }

                        @Override
                        public CompletableFuture<com.sybero.util.Authenticator.Permission> login(GenesisServer server) {
                            return CompletableFuture
                                    .completedFuture(com.sybero.util.Authenticator.Permission.READ_WRITE_MANAGE);
                        }
                    };
            this.setLoginHandler(loginHandler);
        }
    }

    /* Local stand-in for a host whose name could not be resolved. It offers no
     * publications. */
    public static class UnknownHostServer extends LocalServer {

        private final PublicationChangeSupport.EmptyPublicationChangeSupport empty
                = new PublicationChangeSupport.EmptyPublicationChangeSupport(this);
        private final Class<? extends GenesisServer> serverClass;

        public UnknownHostServer(String name, Class<? extends GenesisServer> sc) {
            super(name);
            // The instance is disposed as soon as it is built.
            this.setHint("hintUnresolveable", true);
            this.serverClass = sc;
            this.dispose();
        }

        @Override
        public Class<? extends GenesisServer> getServerClass() {
            return this.serverClass;
        }

        @Override
        public java.util.concurrent.CompletableFuture begingConnecting(Runnable runnable) {
            return CompletableFuture
                    .runAsync(() -> {
                        this.setHint("hintLocalState", DesktopUtils.ServerState.Unknown);
                        this.sendStateNotification(DesktopUtils.ServerState.Connecting, DesktopUtils.ServerState.Unknown);
                    }, SwingUtilities::invokeLater);
        }

        @Override
        public void addListener(String name, PublicationUpdateListener listener) {
            /* Should be no listening here. */
        }

        @Override
        public void removeListener(String name, PublicationUpdateListener listener) {

        }

        /**
         * Returns a list containing no names to avoid unnecessary processing.
         *
         * @return
         */
        @Override
        public String[] getPublicationNames() {
            return this.empty.getAvailablePublications();
        }

        @Override
        public PublicationProvider getPublicationProvider() {
            return this.empty;
        }

        @Override
        public PublicationChangeSupport getPublicationProvider(PublicationProvider.ProviderEnum type) {
            return this.empty;
        }

        /**
         * Avoids creating a replay manager for the base class.
         *
         * @return
         */
        @Override
        protected PublicationChangeSupport createReplayManager() {
            return null;
        }

        /**
         * Avoids creating a live manager for the base class.
         *
         * @return
         */
        @Override
        protected PublicationChangeSupport createLiveManager() {
            return null;
        }

        @Override
        protected ScheduledExecutorService createExecutor() {
            return ExecutorServices.getDefault().getScheduledService();
        }

        @Override
        protected PublicationProvider createProvider(PublicationProvider.ProviderEnum type) {
            return new PublicationChangeSupport.EmptyPublicationChangeSupport(this);
        }
    }

    /**
     * Query path that reads the writest register.
     */
    private static final String WRITEST;

    /**
     * Lightweight check for a SybeRo web server on a given host. The host
     * qualifies when the request results in a 401 code whose WWW-Authenticate
     * field contains "sybero", or in a page whose beginning contains
     * "Regedit".
     */
    static class WebProbe {

        private String alias = null;

        public CompletableFuture<Boolean> probe(final String hostname,
                final Executor executor) {
            final CompletableFuture<Boolean> future = new CompletableFuture<>();

            // The probe is completed by hand inside runAsync so that any Throwable, not only
            // exceptions, reaches the returned future. The runAsync stage itself is never returned
            // to callers.
            CompletableFuture
                    .runAsync(() -> {
                        try {
                            /* Run the blocking probe on the executor and hand
                             * its result to the future. */
                            final boolean sybero = this.probe(hostname);
                            future.complete(sybero);
                        } catch (Throwable t) {
                            future.completeExceptionally(t);
                        }
                    }, executor);

            return future;
        }

        private boolean probe(final String hostname)
                throws MalformedURLException, UnknownHostException, IOException {
            boolean sybero = false;
            final HttpURLConnection connection
                    = (HttpURLConnection) NaURL.connect(new URL("http", hostname,
                                    WRITEST));

            /* It is expected that requesting a page loaded with the
             * SybeRo toolkit will result in authentication prompting
             * by the client, which will often stumble across the
             * following header value as it progresses. */
            final int responseCode = connection.getResponseCode();
            // Only a 401 can confirm a server by its header. 403 and the other 4xx codes reject
            // it. Everything else (2xx, 3xx, 5xx) falls through to reading the body. For a 5xx,
            // HttpURLConnection.getInputStream throws an IOException, which fails the probe
            // future.
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                final String auth
                        = connection.getHeaderField("WWW-Authenticate");
                // The header is lower-cased first, so "SybeRo" or "SYBERO" anywhere in the
                // value qualifies. A missing header never qualifies.
                if (auth != null && auth.toLowerCase().matches(".*sybero.*")) {
                    sybero = true;
                }
            } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                sybero = false;
            } else if (responseCode > 399 && responseCode < 500) {
                /* Any other client error is treated as not a server. */
                sybero = false;
            } else {
                final InputStream stream = connection.getInputStream();

                if (stream != null) {
                    /* Look up to 140 characters into the stream and hope that we
                     * at least find something like "TITLE: Regedit" and we can
                     * consider the host a SybeRo server. */
                    final String entry = toString(stream);
                    // The last character is excluded and the window is capped at 140, so
                    // "Regedit\n" (length 8) checks "Regedit" (max 7) and matches. A body of
                    // length 1 gives max 0 and an empty body gives -1; both count as not a server.
                    final int max = Math.min(entry.length() - 1, 140);
                    if (max > 0) {
                        sybero = entry.substring(0, max).contains("Regedit");
                    } else {
                        sybero = false;
                    }
                }
            }

            /* If applicable, the alias must be consumed and stored before
             * returning. It is a one-time operation and should be bundled with
             * the probe itself. */
            if (sybero) {
                final CertSelector selector
                        = (CertSelector) SSLManager.getDefaultAliasSelector();
                this.alias = selector.consumeAlias();
            }
            return sybero;
        }

        /**
         * The whole body is read line by line, with a '\n' after each line, using the platform's
         * default charset.
         */
        private static String toString(final InputStream is) throws IOException {
            /* Digest the input stream using a common BufferedReader -> String
             * Builder approach.*/
            final StringBuilder sb = new StringBuilder();

            if (is != null) {
                final BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String line;
                while (null != (line = reader.readLine())) {
                    sb.append(line).append('\n');
                }
            }

            return sb.toString();
        }
    }

    static {
        /* Begin accumulating the URL required to locate a capable service that
         * will be able to return the WRITEST register if the host is indeed
         * running a SybeRo toolset without any prior knowledge of the URL. */
        final StringBuilder sb = new StringBuilder();
        // URLEncoder encodes '/' as %2F, so the result is
        // "/config/naregedt.htm?RegField=%2Fnetacq%2Fserver%2Fwritest&OperationRadio=Read&RegValue=".
        sb.append("/config/naregedt.htm?RegField=");

        try {
            sb.append(URLEncoder.encode("/netacq/server/writest",
                    SybeRo.ASCII_CHARSET.toString()))
                    .append("&OperationRadio=");

            sb.append(URLEncoder.encode("Read",
                    SybeRo.ASCII_CHARSET.toString()));
        } catch (UnsupportedEncodingException ex) {
        }

        sb.append("&RegValue=");

        WRITEST = sb.toString();
    }
}
