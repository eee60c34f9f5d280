/*
 * Polls one server on a repeating ProbeTask and turns each pass into a server state, hints and
 * property-change events. Each run() loads any stored login once, detects authentication and
 * pre-boot authorization, renews the token and reads registry keys through a KeyHandler. The key
 * callbacks feed hints and values that later steps read, and from them run() derives the version
 * and operating system and checks for software or feature changes. When the server is online it
 * then refreshes SSH, UNC, banner, diagnostics, log-page and publication data. Failures are sorted
 * into offline, security or cancellation paths and finished in completePoll, while PollTracker
 * gathers per-section JSON and logs it only when it differs from the previous poll. schedule()
 * must be called to start polling, and cancel() or dispose() allow it to be scheduled again.
 */
package com.sybero.desktop;

import com.jcraft.jsch.JSchException;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdmin;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_Status;
import com.sybero.CORBA.NaControlStatusProvider;
import com.sybero.CORBA.ObjectSupplier;
import com.sybero.CORBA.util.PasswordAuthenticationHelper;
import com.sybero.CORBA.util.RuntimeCredentialException;
import com.sybero.CORBA.util.SSHTunnelException;
import com.sybero.CORBA.util.NoTunnelException;
import com.sybero.CORBA.util.TokenCredentials;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NaURL;
import com.sybero.SybeRo.SybeRo.NAServiceUnavailableException;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.RemotingException;
import com.sybero.config2.Registry.KeyValue;
import com.sybero.config2.RegistryException;
import com.sybero.config2.status.DefaultStatusCache;
import com.sybero.config2.status.Indicator;
import com.sybero.config2.status.StatusValue;
import com.sybero.desktop.GenesisServer.ServerVersionChangedEvent;
import com.sybero.desktop.config.HintType;
import com.sybero.desktop.config.RegistryUtils;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.naps.Utils;
import com.sybero.desktop.net.HttpsDroppedException;
import com.sybero.desktop.net.KeepAlive;
import com.sybero.desktop.net.OfflineException;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.net.ReaderBase;
import com.sybero.desktop.net.SSHConnectionHandler;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.net.WebResponse;
import com.sybero.desktop.net.jxbrowser.EngineManager;
import com.sybero.desktop.security.AuthDetector;
import com.sybero.desktop.security.AuthDetector.AuthDetectResult;
import com.sybero.desktop.security.AuthDetector.AuthRequirement;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.CertificateCredentials;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.security.ProxyAuthException;
import com.sybero.desktop.security.SecurityRequirementException;
import com.sybero.desktop.util.DeadlockUtils;
import com.sybero.desktop.util.DeadlockUtils.Deadlock7481;
import com.sybero.desktop.util.DeadlockUtils.ProblemInfo;
import com.sybero.desktop.util.DefaultBrowser;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DesktopUtils.SafeCloseable;
import com.sybero.desktop.util.DesktopUtils.ServerState;
import com.sybero.desktop.util.DesktopUtils.Switch;
import com.sybero.desktop.util.DesktopUtils.Wrapper;
import com.sybero.desktop.util.DiagnosticsStatus;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.JsonUtils.SafeJsonObjectBuilder;
import com.sybero.desktop.util.PageLink.PageInfo;
import com.sybero.desktop.util.ProbeTask;
import com.sybero.desktop.util.RegistrylLinkParser;
import com.sybero.desktop.util.RegistrylLinkParser.MenuBuilder;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.naps.Connection;
import com.sybero.util.Authenticator;
import com.sybero.util.Base64;
import com.sybero.util.RTIException;
import com.sybero.util.text.TextUtils.BooleanFormat;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;

import org.omg.CORBA.SystemException;

import static com.sybero.desktop.login.CredentialsStore.isDefaultPasswordAuth;
import static com.sybero.desktop.security.Utils.find;
import static com.sybero.desktop.security.Utils.inspectSecurityFailures;
import static com.sybero.desktop.util.DesktopUtils.safely;
import static com.sybero.desktop.util.DesktopUtils.scheduleSwing;
import static com.sybero.desktop.util.JsonUtils.createObjectBuilder;
import static com.sybero.util.ComponentUtils.NumberUtils.parseInteger;
import static java.lang.Math.abs;

/**
 * Polling observer.
 * @param <ServerType> the type of the polled server
 */
public class GenesisPollingObserver<ServerType extends GenesisServer> 
    extends PropertyChangeSupport
    implements PollingObserver.ServerPollingObserver
{
    /**
     * Property names passed to firePropertyChange, with HintType giving the value type; the
     * listener source is the server, because the constructor passes it to PropertyChangeSupport.
     */
    @HintType(type = ServerVersion.class)
    public static final String PROPERTY_VERSION = "propertyVersionUpdate";
    
    /**
     * Fired by updatePublicationNames with a null old value, so every non-null list reaches
     * listeners even when it matches the last one.
     */
    @HintType(type = String[].class)
    public static final String PROPERTY_PUBLICATIONS = "propertyPublicationUpdate";
    
    /**
     * Also read as a server hint by isPreBootAuthorizationDetected and updateVersion, where an
     * empty or absent value means the operating system is not known yet.
     */
    @HintType(type=String.class)
    public static final String PROPERTY_OPERATING_SYSTEM = "propertyOperatingSystem";
    
    /**
     * Keys accepted by update(String); any other key is ignored there.
     */
    public static final String UPDATE_LINKS = "updateLinks";
    public static final String RECONFIGURE_LINKS = "reconfigureLinks";

    /**
     * Keys answered by the hintLookups suppliers in getValue before the lookup falls back to the
     * server.
     */
    @HintType(type = Boolean.class)
    public static final String VALUE_SAFE_MODE =  "valueSafeMode";
    @HintType(type = Boolean.class)
    public static final String VALUE_CPU_LOAD = "valueCPULoad";
    @HintType(type = Collection.class)
    public static final String VALUE_LINKS = "valueLinks";
    @HintType(type = java.util.function.Function.class)
    public static final String VALUE_LINK_LOOKUP = "valueLinkLookup";
    @HintType(type = Collection.class)
    public static final String VALUE_QUICK_LINKS = "valueQuickLinks";
    
    /**
     * Server hint that limits resolveCachedAuth to loading stored credentials at most once per
     * server, even when decoding fails.
     */
    private static final String HINT_LOAD_CACHED_AUTH = "cachedAuthLoaded";
    
    /**
     * Reset by run() at the start of every poll; each update step adds its findings to one of its
     * sections.
     */
    protected final PollTracker tracker = new PollTracker();
    
    /**
     * Problem descriptor that probeDeadlocks checks against the probe thread.
     */
    private final DeadlockUtils.ProblemInfo deadlock;
    private final Predicate<String> httpsPredicate = UrlUtils::isHttps;
    private final ServerType server;
    private final RegistrylLinkParser parser;
    private final ProbeTask task;
    /**
     * Gates updateKeepAlive; the initializer sets it to one minute.
     */
    private final TimeUtils.StopWatch keepalive = new TimeUtils.StopWatch();
    /**
     * Gates the periodic publication refresh in run(); the initializer sets it to ten seconds.
     */
    private final TimeUtils.StopWatch naps = new TimeUtils.StopWatch();
    /**
     * Read and then flipped at the start of each run; the value read becomes the initial flag,
     * which decides whether updatePublicationNames fetches the full list.
     */
    private final DesktopUtils.Switch firstPollIteration = DesktopUtils.Switch.once(true);
    /**
     * Ensures schedule() starts the deadlock probe only once, even after cancel() lets the task be
     * scheduled again.
     */
    private final DesktopUtils.Switch monitoring = DesktopUtils.Switch.of(false);
    /**
     * Stops overlapping link refreshes between the poll thread and update(UPDATE_LINKS); a second
     * caller returns at once without refreshing.
     */
    private final AtomicBoolean linkUpdateInProgress = new AtomicBoolean(false);
    private final NaControlStatusProvider systemProvider;
    private final DefaultStatusCache systemCache;
    /**
     * Set by setComingOnline on every successful auth pass; true when the previous poll's state
     * was not Online.
     */
    private boolean comingOnline = false;
    /**
     * Compared and set by schedule() so the task is scheduled only once; cancel() and dispose()
     * clear it.
     */
    private AtomicBoolean scheduled = new AtomicBoolean(false);
    /**
     * JSON from the last poll, compared with the new one so unchanged polls are not logged.
     */
    private JsonObject pollData = null;
    /**
     * BOM string seen on the previous poll; processFeatureChange compares it with the new one to
     * detect software skew.
     */
    private String serverBOM = null;
    /**
     * The access-mode and three banner keys, switched on or off together by updateRegistryKeys.
     */
    private final RegistryUtils.KeyHandler.Group securityKeys;
    private final RegistryUtils.KeyHandler keyHandler = new RegistryUtils.KeyHandler();
    /**
     * Suppliers for computed values, called each time getValue asks, so they reflect the current
     * parser and status cache.
     */
    private final Map<String, Supplier<Object>> hintLookups = new HashMap();
    
    {
        // The instance initializer runs after the PropertyChangeSupport constructor and before the
        // constructor body, and the lambdas only capture this, so the fields they use are set
        // before any lookup can run.
        hintLookups.put(VALUE_SAFE_MODE, () -> isSafeMode());
        hintLookups.put(VALUE_CPU_LOAD, () -> getCPULoad());
        hintLookups.put(VALUE_LINKS, () -> getLinks());
        hintLookups.put(VALUE_QUICK_LINKS, () -> getQuickLinks());
        // The stored value is a function rather than a page, so callers receive a resolver that
        // defers to getLink for each id.
        hintLookups.put(VALUE_LINK_LOOKUP, ()->new java.util.function.Function<String, PageInfo>()
            {

                @Override
                public PageInfo apply(String t)
                {
                    return getLink(t);
                }
            });
        
        // Fixed intervals: publications are refreshed at most every ten seconds unless forced, and
        // keepalive calls go out at most once a minute.
        naps.setDuration(Duration.ofSeconds(10));
        keepalive.setDuration(Duration.ofMinutes(1));
    }
    
    /**
     * Wires the server into the status provider, registry key callbacks and probe task, so polling
     * only begins once schedule() is called.
     */
    public GenesisPollingObserver(ServerType server)
    {
        super(server);
        this.server = server;
        this.deadlock = new Deadlock7481(server::getLIFOClassLoader);
        this.parser = new RegistrylLinkParser(server);
        // Inside the anonymous supplier, toString() refers to the supplier itself, so
        // getDynamicStatus is always asked for "/system".
        this.systemProvider = new NaControlStatusProvider(new ObjectSupplier<NA_DynamicStatus>()
        {
            @Override
            public NA_DynamicStatus get()
                throws RemotingException
            {
                return server.getDynamicStatus(toString());
            }

            @Override
            public String toString()
            {
                return "/system";
            }
        });
        // Refreshed by systemCache.update() in run(); isSafeMode, getCPULoad and updateDiagnostics
        // read its Status and Load entries.
        this.systemCache = new DefaultStatusCache(server.getHostname(), systemProvider, 0);
        
        // Kept as a group so updateRegistryKeys can skip all four keys on servers that reject
        // them.
        this.securityKeys = keyHandler.group("/netacq/server/security_access_mode",
            "/netacq/server/security/banner/enable",
            "/netacq/server/security/banner/text_bottom",
            "/netacq/server/security/banner/text_top");
        
        // Version, BOM and RHEL keys are stored without a callback; updateVersion and
        // processFeatureChange read them back with keyHandler.get after each call.
        keyHandler.register("/netacq/server/build/full_version", true);
        keyHandler.register("/netacq/server/build/bom", true);
        keyHandler.register("/netacq/server/build/rhelver", true);
        
        // Moves the current advanced-menu HTML into the previous slot before storing the new
        // value, so processFeatureChange can compare the two and detect changed software URLs.
        keyHandler.register("/netacq/server/dispatch/www/homepage/adv_menu_html",
            true,
            (value)->{
                setHint("links:previous_adv_links_menu_html", 
                    getValue("links:current_adv_links_menu_html"));
                setHint("links:current_adv_links_menu_html", value.getValue().toString());
            });
        
        // Any runtime failure, such as a null value, is swallowed and the time zone stays as it
        // was; an unknown zone id does not throw, because TimeZone.getTimeZone returns GMT for it.
        keyHandler.register("/netacq/server/dispatch/p_time/tzfull", 
            true,
            (value)->{
                try
                {
                    server.setTimeZone(TimeZone.getTimeZone(value.getValue().toString().trim()));
                } catch(RuntimeException ex)
                {
                }
            });
        
        // Shared by the systemid and SNMP name keys, of which updateVersion enables only one;
        // empty names and names equal to the current friendly name are skipped, so setValue runs
        // only on a real change.
        Consumer<KeyValue> setSystemFriendlyName = (value) -> {
            final String name = value.getValue().toString();
            if(!name.isEmpty() && !Objects.equals(name, getValue("serverFriendlyName")))
                setValue("serverFriendlyName", name);
        };
        keyHandler.register("/netacq/server/systemid", true, setSystemFriendlyName);
        keyHandler.register("/rtos/SNMP/SystemName", false, setSystemFriendlyName);
        
        // When the key value is missing, the given fallback string is parsed instead.
        keyHandler.register("/netacq/server/security_access_mode", false, (value)->{
            setHint("hintRestricted", parseInteger(extract(value, "-8765")));
        });
        
        // Creates one BooleanFormat on first use and publishes it as a hint, then parses the
        // enable flag on every call, treating a missing key as "false".
        final Consumer<KeyValue> bannerEnabled = new Consumer<KeyValue>()
        {
            BooleanFormat bf = null;
            @Override
            public void accept(KeyValue value)
            {
                if(bf == null) {
                    bf = new BooleanFormat();
                    setHint("booleanformat", bf);
                }
                
                setHint("hintBannerEnabled", bf.parse(extract(value, Boolean.FALSE.toString())));
            }
        };        
        keyHandler.register("/netacq/server/security/banner/enable", false, bannerEnabled);
        
        // Banner text hints become null when the key is missing.
        keyHandler.register("/netacq/server/security/banner/text_bottom", false, 
            (value)->setHint("hintBannerBottom", extract(value)));
        
        keyHandler.register("/netacq/server/security/banner/text_top", false, 
            (value)->setHint("hintBannerTop", extract(value)));
        
        
        // The task calls run() for each poll, and its name follows this observer's getName.
        this.task = new ProbeTask(server.getService(), this::run)
        {
            @Override
            public String getName()
            {
                return GenesisPollingObserver.this.getName();
            }
        };
    }
    
    @Override
    public ServerType getServer()
    {
        return server;
    }
    
    /**
     * Also clears scheduled, though a disposed task makes restart() return false.
     */
    @Override
    public void dispose()
    {
        getTask().dispose();
        scheduled.set(false);
    }

    public boolean isDisposed()
    {
        return getTask().isDisposed();        
    }
    
    /**
     * The compare-and-set makes repeated calls harmless until cancel() or dispose(). The deadlock
     * probe starts at once and repeats every two ping timeouts, so a 5 s ping timeout gives a
     * probe every 10 s.
     */
    @Override
    public void schedule(long value, TimeUnit unit)
    {
        if(scheduled.compareAndSet(false, true)) {

            getTask().schedule(value, unit);

            if(monitoring.off()) {
                //start monitoring for deadlocks
                Duration ud = getServer().getPingTimeout().multipliedBy(2);
                getServer().getService().scheduleWithFixedDelay(this::probeDeadlocks,
                    0L, ud.toMillis(), TimeUnit.MILLISECONDS);
                monitoring.flip();
            }
        }
    }

    /**
     * Completes with false when the task is disposed or still active. Otherwise it waits for the
     * task's current run to finish and then completes with true, including when that run failed.
     */
    @Override
    public CompletableFuture<Boolean> restart()
    {
        final CompletableFuture<Boolean> retval;
        if(isDisposed()) {
            retval = CompletableFuture.completedFuture(false);
        } else if(!getTask().isCancelled()) {
            retval = CompletableFuture.completedFuture(false);
        } else {
            retval = new CompletableFuture<>();
            final Runnable r = ()-> {
                final CompletableFuture current = getTask().current();
                try
                {
                    // Blocks until the last run ends; failures are only logged, so the returned
                    // future still completes with true.
                    current.get();
                } catch(ExecutionException ex)
                {
                    LogMessageBuilder.create(Level.WARNING).debug().error(ex)
                            .add(getServer()).log();
                }
                catch(InterruptedException ex)
                {
                    LogMessageBuilder.create(Level.WARNING).debug().error(ex)
                            .add(getServer()).log();
                    // Restores the interrupt flag that the catch cleared, so code further up the
                    // thread still sees it.
                    Thread.currentThread().interrupt();
                }
                
                retval.complete(true);
            };
            
            // Waiting for the current run on the task's own thread would wait on itself, so in
            // that case the wait is handed to the server's thread pool.
            if(getTask().isTaskThread()) {
                getServer().getThreadPoolExecutor().submit(r);
            } else {
                r.run();
            }
        }
        
        return retval;
    }

    @Override
    public void cancel()
    {
        // Clearing scheduled lets a later schedule() call start the task again.
        getTask().cancel();
        scheduled.set(false);
    }

    @Override
    public boolean isCancelled()
    {
        return getTask().isCancelled();
    }

    @Override
    public Object getValue(String key)
    {
        // A null key skips the lookups. A lookup that returns null, or a key with no lookup, falls
        // through to the server's value. isSafeMode and getCPULoad never return null, so their
        // keys never reach the server.
        Object retval = null;
        if(key != null) {
            retval = hintLookups.getOrDefault(key, ()->(Object)null).get();
        }
        if(retval == null) {
            retval = getServer().getValue(key);
        }
        return retval;
    }

    @Override
    public void update(String key)
    {
        // UPDATE_LINKS passes false so no cancellation test runs, since this call may come from
        // outside the poll thread.
        if(key != null) {
            switch(key) {
                case UPDATE_LINKS:
                    safely(()->updateLinks(false));
                    break;
                case RECONFIGURE_LINKS:
                    safely(parser::reconfigureLinks);
                    break;
            }
        }
    }
    
    /**
     * Main poll loop.
     */
    @Override
    public void run()
    {
        // pollFailure is handed to completePoll; oldState is the state from before this poll, used
        // for transitions and log-off decisions.
        Exception pollFailure = null;
        final Instant startTime = Instant.now();
        final DesktopUtils.ServerState oldState = getServer().getState();
        // Stays empty until auth detection succeeds, and completePoll maps empty to Unknown.
        final Wrapper<DesktopUtils.ServerState> currentState = Wrapper.empty();
        
        // Opening resets every tracker section for this poll; closing runs the chain that builds
        // the poll JSON, before the outer finally logs it.
        try(SafeCloseable pt = tracker.open(startTime)) {
            
            // This throw happens before the inner try, so completePoll does not run and the state
            // stays unchanged while a login is in progress.
            if(getServer().getHint("hintLoginInProcess", false)) {
                tracker.main().add("logging-in", "true");
                throw new CancellationException("Logging In");
            }
            
            try {
                boolean initial = firstPollIteration.on();
                firstPollIteration.flip();

                // Stored credentials must be loaded first, because the auto-login switch they set
                // is consumed by updateAuthentication.
                resolveCachedAuth();
                
                final PolledAuthDetectResult pollAuthDetectResult = updateAuthentication();
                
                // PBA is only probed when auth detection got no response, i.e. on a timeout.
                // PBAOnline is an OfflineException, so handleOfflineFailure marks the server
                // offline with hintPBAOnline true.
                if(!pollAuthDetectResult.AuthResponse && isPreBootAuthorizationDetected())
                    throw new PBAOnline();
                
                if(pollAuthDetectResult.Timeout)
                    throw new OfflineException("Timeout from auth-detect and no PBA active");
                
                // Reaching this point means a real auth response was received, so any earlier PBA
                // flag is cleared.
                setHint("hintPBAOnline", false);

                // Must run before any state change so comingOnline compares against the state from
                // before this poll.
                setComingOnline(oldState);

                // The old version and BOM are captured before updateRegistryKeys and updateVersion
                // replace them, so processFeatureChange can compare before and after.
                final ServerVersion oldServerVersion = getServer().getVersion();

                final String oldBom = serverBOM;
                
                // Set optimistically; the offline and security handlers replace it if a later step
                // fails.
                currentState.accept(DesktopUtils.ServerState.Online);

                updateToken();

                updateRegistryKeys();
                
                final ServerVersion serverVersion = updateVersion(oldServerVersion);
                
                // Any credentials other than the default password auth mark the server as
                // requiring authentication.
                if(!isDefaultPasswordAuth(server.getCredentials()))
                    setHint("hintAuthRequirement", AuthDetector.AuthRequirement.Yes);

                // Restarting the stopwatch on the way online delays the first keepalive by a full
                // minute.
                if(isComingOnline())
                    keepalive.reset();
                updateKeepAlive();

                if(currentState.optionally().orElse(DesktopUtils.ServerState.Offline) == DesktopUtils.ServerState.Online)
                {
                    // A true result means a software revision change was processed, so listeners
                    // on the server are told to reset class loaders.
                    if(processFeatureChange(oldServerVersion, oldBom))
                        getServer().firePropertyChange(new PropertyChangeEvent(this, "hintClassLoaderReset", true, false));

                    // Detailed data is only gathered once the version key resolved to a defined
                    // version.
                    if(serverVersion.isDefined()) {

                        resolveSSHConnection(pollAuthDetectResult);

                        udpateUncReader();

                        updateSecurityBanners();

                        // Cancellation checkpoint before the slower remote reads that follow.
                        getTask().test();

                        // Refreshes Status and Load, which updateDiagnostics and later value
                        // lookups read from the cache.
                        systemCache.update();

                        updateDiagnostics();

                        //intialize log page handler
                        getTask().test();
                        getServer().getLogPageHandler().update();

                        updateCustomData();
                    }

                    // Publications refresh on the first poll, on every transition to online, and
                    // otherwise once the ten-second stopwatch has expired.
                    if(initial || isComingOnline() || naps.isExpired()) {
                        updatePublicationNames(initial);
                        naps.reset();
                        getTask().test();
                    }

                    // These one-shot hints are cleared only after a full online pass, so a failed
                    // pass leaves a pending version-change event for the next poll.
                    setHint("hintSecurityViolationProtocol", null);
                    setHint("propertyServerVersionChanged", null);
                }
            } catch(CancellationException ex) {
                // Recorded so completePoll skips the state update, then rethrown for the outer
                // catch to log as a cancelled poll.
                pollFailure = ex;
                setHint("hintPBAOnline", false);
                throw ex;
            } catch(ConcurrentModificationException ex) {
                //ignored
                pollFailure = ex;
                setHint("hintPBAOnline", false);
            } catch(OfflineException ex) {
                // Includes PBAOnline and every OfflineException raised by propagateOffline in the
                // update steps.
                pollFailure = ex;
                handleOfflineFailure(ex, currentState);
            } catch(RuntimeCredentialException | LoginException | SecurityRequirementException | SSHTunnelException ex) {
                // handleSecurityFailure chooses Locked or Connecting and may add a protocol hint
                // and log out.
                pollFailure = ex;
                handleSecurityFailure(ex, currentState, oldState);
            } finally {
                // Runs on every inner exit. An exception type not caught above, such as a plain
                // RuntimeException before the Online step, leaves pollFailure null, so
                // completePoll still applies the refactored Unknown state.
                completePoll(oldState, currentState.optionally().orElse(DesktopUtils.ServerState.Unknown),
                    Optional.ofNullable(pollFailure));
            }        
        } catch (NullPointerException ex) {
            // Null pointers get a special check for an ORB that has shut down.
            process(ex);
        } catch(CancellationException ex) {
            // Cancellations are recorded in the log entry but not reported as failures.
            tracker.builder().add("cancel-poll", ex);
        } catch(Exception ex) {
            // Any other failure is logged as severe, and a short notice is shown once per
            // exception class.
            capture(tracker.builder(), ex);
        } finally {
            // Writes the log entry only when the poll's JSON differs from the previous poll.
            tracker.log();            
        }
    }

    @Override
    public String toString()
    {
        return getServer().toString();
    }

    private void resolveCachedAuth()
        throws CancellationException
    {
        getTask().test();
        
        //one time loading of user auth
        final GenesisServer gs = getServer();
        // The hint is set before decoding, so a decoding failure is not retried on later polls.
        if(!gs.getHint(HINT_LOAD_CACHED_AUTH, false))
        {
            gs.setHint(HINT_LOAD_CACHED_AUTH, true);
            CredentialsStore.UserEntry ue = CredentialsStore.getDefault().getDefaultUser(gs.getHostname());
            if(ue != null && ue.isLoggedIn())
            {
                String username = ue.getName();
                String passwd = ue.getPassword();
                try
                {
                    // Stored name and password are Base64-encoded; an empty decoded password
                    // selects certificate credentials instead of username and password.
                    username = new String(Base64.decode(username));
                    passwd = new String(Base64.decode(passwd));
                    Credentials credential;
                    if(passwd.isEmpty())
                        credential = new CertificateCredentials(username);
                    else
                        credential = new UsernamePasswordCredentials(username, passwd);
                    gs.setCredentials(credential);
                    gs.setValue("hintCertLogin", true);
                    tracker.security().add("auto-login", true);
                    // Arms auto-login once unless a switch already exists; updateAuthentication
                    // flips it and calls login.
                    if(getHint("hintAutoLoginEnabled") == null)
                        setHint("hintAutoLoginEnabled", Switch.once(true));
                }
                catch(IOException ex)
                {
                    gs.getLogger().log(com.sybero.desktop.logging.LevelInfo.AUTH.level(Level.WARNING), "{0}, error decoding credentials {1}", new Object[] {
                        this, ex.getLocalizedMessage(), ex
                    });
                }
            }
        }
    }
    
    private boolean isPreBootAuthorizationDetected()
        throws CancellationException
    {
        getTask().test();
        
        final GenesisServer sp = getServer();
        boolean probe;
        // ETS and RHEL are never probed, NDL only from version 8.7, and an unknown or empty OS, as
        // on a first poll before updateVersion fires, is always probed.
        switch(sp.getHint(PROPERTY_OPERATING_SYSTEM, ""))
        {
            case "ETS":
            case "RHEL":
                probe = false;
                break;
            case "NDL":
                probe = sp.getVersion().compareTo(ServerVersion.of(8, 7)) >= 0;
                break;
            default:
                probe = true;
                break;
        }

        boolean retval = false;

        if(probe) {
            JsonObjectBuilder jobb = JsonUtils.createObjectBuilder();
            try {
                final PageReader pr = new PageReader(sp, "/pba-probe", false, jobb);
                // Uses the ping timeout, so a silent server fails quickly instead of stalling the
                // poll.
                final WebResponse webResponse = pr.read(sp.getPingTimeout());
                if(webResponse != null) {

                    // Only HTTP 200 counts, and a password-change page is excluded; any other code
                    // leaves the result false.
                    switch(webResponse.ResponseCode) {
                        case HttpURLConnection.HTTP_OK:
                            retval = !PasswordAuthenticationHelper.isPasswordChangePage(webResponse.Response);
                            break;
                    }

                    jobb.add("response", webResponse.toString());
                }
            } catch(Exception ex) {
                // Probe errors are recorded and the result stays false, so the caller treats the
                // server as offline through the auth timeout instead.
                attachErrorInfo(jobb, "pba-detect", ex);
            } finally {
                jobb.add("result", retval);
                tracker.security().add("pre-boot-auth", jobb);
            }
        }

        return retval;
    }
    
    private PolledAuthDetectResult updateAuthentication()
        throws LoginException, OfflineException, CancellationException, SecurityRequirementException
    {
        getTask().test();
        
        boolean isTimeout = false;
        boolean isAuthResponse = false;
        boolean isSessionInitiated = false;
        AuthDetectResult ar = null;
        
        final GenesisServer sp = getServer();
        try {
            
            try {
                //auto login
                final Switch autoLogin = getHint("hintAutoLoginEnabled", Switch.never(false));
                // The switch is flipped before login, so auto-login is tried once even if login
                // throws.
                if(autoLogin.on()) {
                    boolean isSession = sp.session().isPresent();
                    autoLogin.flip();
                    sp.login();
                    // The XOR is true only when login created a session where none existed before;
                    // an existing session or a failed login gives false.
                    isSessionInitiated = isSession ^ sp.session().isPresent();
                }

                ar = AuthDetector.detect(sp, sp.getBaseURL(), getTask());
                
                // A session that was just opened rebuilds the result with its three leading flags
                // set true, keeping level, URL and type.
                if(isSessionInitiated) {                    
                    ar = new AuthDetectResult(true,
                        true,
                        true,
                        ar.Level,
                        ar.Url,
                        ar.Type);
                }
                
                // Cleared only on the direct path; the HTTPS fallback path leaves the earlier
                // proxy flag as it was.
                setHint("hintProxyAuthFailure", false);
            } catch(HttpsDroppedException ex) {
                // HTTPS was dropped by the server, so the base URL and host default move to HTTP
                // and detection runs once more; a second failure is not caught here.
                tracker.main().add("protocol", ex);
                
                //fall back to HTTP and set
                URL URL = UrlUtils.toHttp(ex.getUrl());
                sp.updateBaseURL(URL);
                NaURL.setHostSpecDefault(URL);

                //retry
                ar = AuthDetector.detect(sp, sp.getBaseURL(), getTask());
            } catch(PageReader.HttpException ex) {
                // Security and offline conditions take precedence, and any other HTTP error
                // becomes a LoginException.
                propagateSecurity(ex);
                propagateOffline(ex);
                throw new LoginException("Unable to detect authentication form. "+ex.toString());
            }
            
            // An auth response ends any PBA condition.
            setHint("hintPBAOnline", false);
                
            tracker.auth().add("detected", ar.getJsonValue());
            sp.setPermissions(ar.Level);
            isAuthResponse = true;
            
            // NONE permissions end the poll as an authentication failure after the level has been
            // recorded on the server.
            if(Authenticator.Permission.NONE.equals(sp.getPermissions()) )
                throw new AuthenticationType.AuthenticationFailureException(sp);

            // When the server requires no auth but other credentials are held, they are cleared so
            // defaults apply.
            if(ar.Requirement == AuthDetector.AuthRequirement.No && !isDefaultPasswordAuth(server.getAuthentication()))
            {
                server.clearAuth(false);
            }

            tracker.auth().add("requirement", sp.getAuthRequirement().toString());
                
        } catch (NaURL.ProtocolRequirementException ex) {
            // A protocol requirement becomes an HTTPS requirement with an empty message for the
            // security handler.
            throw new SecurityRequirementException.HttpsRequirement("", sp);
        } catch (IOException ex) {
            // I/O failures end up as OfflineException unless a security or offline cause is found
            // first.
            propagateSecurity(ex);
            propagateOffline(ex);
            throw new OfflineException(ex);
        } catch (TimeoutException ex) {
            // A timeout yields an Unknown result with Timeout true and AuthResponse false, which
            // makes run() probe for PBA.
            ar = AuthDetectResult.Unknown;
            isTimeout = true;
        }
        
        return new PolledAuthDetectResult(ar, isTimeout, isAuthResponse, isSessionInitiated);
    }

    private void updateToken()
        throws CancellationException, LoginException, SecurityRequirementException
    {
        getTask().test();
        
        // On the way online, when auth may be required, a soft renewal is tried and its failures
        // are swallowed. If no token exists afterwards, a forced renewal runs and its failures
        // propagate.
        final GenesisServer sp = getServer();

        final TokenCredentials token;
        
        //update and see what we have
        if(isComingOnline() && sp.getAuthRequirement().maybe())
            safely(()->sp.tryRenewToken(false));
        // The token is read under the server's token lock so it is consistent with concurrent
        // renewals.
        synchronized(sp.getTokenLock()) {
            token = sp.getToken();
        }
        //get a new token
        if(token == null)
            sp.tryRenewToken(true);
        
    }
    
    private void updateRegistryKeys()
        throws OfflineException, CancellationException, LoginException, SecurityRequirementException
    {
        getTask().test(); 
        
        try {
            final GenesisServer sp = getServer();
            final RegistryUtils.CorbaRegistry registry = sp.getCorbaRegistry();

            try {
                final ServerVersion version = sp.getVersion();
                // Banner keys are requested for defined versions from 8.9, or while the legal hint
                // is still its default true, as on a first poll.
                final boolean isBanner = (version.isDefined() && version.compareTo(ServerVersion.of(8, 9)) >= 0)
                    || getHint("legal:security_access_mode",true);
                securityKeys.setEnabled(isBanner);

                // Runs every registered callback in one pass, so the hints and values set by the
                // constructor's handlers are current after this line.
                keyHandler.call(registry);                
            } catch(RegistryException ex) {
                final Throwable cause = ex.getCause();
                if(cause instanceof NA_Exception) {                    
                    // An NA_Exception code of 7400 or -7400 marks the banner keys as rejected: the
                    // legal hint is set false and the call is retried once without them, so later
                    // polls below 8.9 skip them. Failure of the retry becomes offline.
                    if(abs(((NA_Exception) cause).lErrorCode) == 7400) {                        
                        setHint("legal:security_access_mode", false);                        
                        securityKeys.setEnabled(false);
                        keyHandler.call(registry);
                    } else {
                        throw ex;
                    }
                } else {
                    // Any other registry failure goes through the outer catch and becomes
                    // OfflineException.
                    propagateSecurity(ex);
                    throw ex;
                }
            }
            
        } catch (RemotingException | RegistryException ex) {
            propagateSecurity(ex);
            propagateOffline(ex);
            throw new OfflineException(ex);
        }
    }
    
    private ServerVersion updateVersion(final ServerVersion oldVersion)
        throws CancellationException
    {
        getTask().test();
        
        final ServerVersion retval;
        // A missing version key gives NotApplicable.
        final KeyValue value = keyHandler.get("/netacq/server/build/full_version");
        if(value == null) {
            LogMessageBuilder.create(Level.SEVERE).debug()
                .add("server", this)
                .message("unable to find key").add("key", "/netacq/server/build/full_version");
            retval = ServerVersion.NotApplicable;
        } else {
            // The fired PROPERTY_VERSION event is dropped by PropertyChangeSupport when old and
            // new versions are equal and non-null.
            retval = ServerVersion.getVersion(getServer(), value.getValue().toString());
        }

        //notify change
        firePropertyChange(PROPERTY_VERSION, oldVersion, retval);
        tracker.version().add("value", retval.toString());

        // From version 8 the friendly name comes from systemid, before that from the SNMP name;
        // the switch takes effect on the next registry call.
        final boolean postV7 = retval.compareTo(ServerVersion.of(8)) >= 0;
        keyHandler.setEnabled("/netacq/server/systemid", postV7);
        keyHandler.setEnabled("/rtos/SNMP/SystemName", !postV7);
        
        final String oldOS = (String) server.getHint(PROPERTY_OPERATING_SYSTEM);
        final String newOS;
        // Versions up to 7 map to ETS and versions below 9 to NDL; from 9 the OS is RHEL only when
        // the rhelver key exists, so 8.7 gives NDL.
        if(retval.compareTo(ServerVersion.of(7)) <= 0) {
            newOS = "ETS";
        } else if(retval.compareTo(ServerVersion.of(9)) < 0) {
            newOS = "NDL";
        } else {
            newOS = keyHandler.get("/netacq/server/build/rhelver") == null ? "NDL" : "RHEL";
        }
        
        firePropertyChange(PROPERTY_OPERATING_SYSTEM, oldOS, newOS);
        
        return retval;
    }

    private void updateKeepAlive()
        throws OfflineException, CancellationException, LoginException, SecurityRequirementException
    {
        getTask().test();
        
        // Runs at most once a minute. The stopwatch is reset even when no call is made, such as
        // for versions below 9 or without a session.
        if(keepalive.isExpired()) {
            try {
                final GenesisServer sp = getServer();

                if(sp.getVersion().compareTo(ServerVersion.of(9)) >= 0
                    && sp.session().isPresent()) {
                    // One KeepAlive per base URL is obtained through computeHint keyed by the
                    // class's simple name.
                    final KeepAlive ka = computeHint(KeepAlive.class.getSimpleName(),
                        ()->new KeepAlive(sp.getBaseURL()));
                    final SafeJsonObjectBuilder sjob = JsonUtils.createObjectBuilder();
                    ka.call(sjob);
                    tracker.security().add("keepalive", sjob);
                }

                keepalive.reset();
            } catch (IOException ex) {
                propagateSecurity(ex);
                propagateOffline(ex);
                // A failed keepalive is mapped through security and offline checks and otherwise
                // makes the server offline.
                throw new OfflineException(ex);
            }
        }
    }
    
    /**
     * Compares version, BOM and advanced-menu HTML with the previous poll and stores a change
     * event in the hint. A real revision change flushes engine resources, refreshes links, resets
     * class loaders and fires the event; true is returned only then. An initial change or unparsed
     * links just refreshes links.
     */
    private boolean processFeatureChange(final ServerVersion oldSV, final String oldBOM)
        throws OfflineException, LoginException, SecurityRequirementException
    {                    
        //examine BOM for changes
        final KeyValue kv = keyHandler.get("/netacq/server/build/bom");
        // Updated on every call, so the next poll compares against this BOM.
        serverBOM = (kv == null ? null : kv.getValue().toString());
        
        final GenesisServer sp = getServer();
        final ServerVersionChangedEvent svce = new ServerVersionChangedEvent(sp, oldSV, sp.getVersion());
        boolean reset = false;
        
        if(svce.isDifferent())
        {
            // An existing change or initial-change event is not overwritten, so an unprocessed
            // upgrade survives later polls.
            ServerVersionChangedEvent psvce = (ServerVersionChangedEvent) getHint("propertyServerVersionChanged");
            //don't overwrite change events with initial change events
            if(psvce == null || !(psvce.isChange() || psvce.isInitialChange()))
                setHint("propertyServerVersionChanged", svce);
            
            //detect BOM skew
        } else if(oldBOM != null && serverBOM != null && !Objects.equals(oldBOM, serverBOM)) {
            
            final Supplier<JsonValue> cs = ()->JsonUtils.createObjectBuilder()
                .add("cause", "software BOM changed")
                .add("previous", oldBOM)
                .add("current", serverBOM)
                .build();

            // The event's old version is the current one and its new version is fixed at
            // 999.999.999, so the two always differ.
            sp.setHint("propertyServerVersionChanged", new ServerFeatureChange(sp, "Software BOM updated to "+serverBOM, cs));
            
            // Mid-session, a feature change ends the poll as offline. The next poll sees
            // comingOnline true and the stored event, and processes it.
            if(!isComingOnline())
                throw new OfflineException("Detected server feature change");
        }
        
        //detect software version upgrades
        final ServerVersionChangedEvent psvsce = (ServerVersionChangedEvent) getHint("propertyServerVersionChanged");
        // Menu HTML is only compared when no differing event is pending; an empty previous value,
        // as on the first read, never counts as a change.
        if(psvsce == null || !psvsce.isDifferent()) {

            //This detects versions which have not had their version info changed
            final String oldlinks = getHint("links:previous_adv_links_menu_html", "");
            final String currlinks = getHint("links:current_adv_links_menu_html", "");

            if(!oldlinks.isEmpty() && !oldlinks.equals(currlinks)) {
                final Supplier<JsonValue> cs = ()->JsonUtils.createObjectBuilder()
                    .add("cause", "software URLs changed")
                    .build();

                sp.setHint("propertyServerVersionChanged", new ServerFeatureChange(sp, "Software URLs Changed", cs));

                if(!isComingOnline())
                    throw new OfflineException("Detected server feature change");
            }
        }
        
        //update links
        if(psvsce != null) {
            
            // The pending event is recorded on every poll until a full online pass clears it.
            tracker.version().add("event", psvsce.getJsonValue());
            
            // Order matters: the engine is flushed before links are reparsed, and the class loader
            // is reset before listeners hear of the change.
            if(psvsce.isChange()) {
                sp.getLogger().log(Level.INFO, "{0}", psvsce.toString());

                /// We've found a software revision change, so reset engine CL resources
                EngineManager.getDefault().flushAndReload(sp);

                reset = true;

                updateLinks();

                /// Reset server class loader resources
                sp.hardClassLoaderReset(false);

                // inform listeners that the software has changed
                sp.firePropertyChange(psvsce);

            } else if(psvsce.isInitialChange() || !parser.isParsed()) {
                // Links are also parsed whenever the parser has never parsed them, such as after a
                // failed earlier refresh.
                updateLinks();
            }
            
            //reconfigure quick links

                final boolean version8OrLater = sp.getVersion().compareTo(ServerVersion.of(8)) >= 0;
            // Quick links are reconfigured only on version 8 or later.
            if((psvsce.isChange() || psvsce.isInitialChange()) && version8OrLater) {
                for(MenuBuilder mb : sp.getQuickLinks()) {
                    mb.getLink().ifPresent((hl)->hl.reconfigureLink(sp));
                }
            }
        }
        
        return reset;
    }

    private void resolveSSHConnection(final PolledAuthDetectResult pada)
        throws CancellationException
    {
        getTask().test();
        
        //obtain SSH connection
        if(SSHConnectionHandler.isSshConnectionPersistent() && getValue("hintSSHAuthException") == null) {
            // Runs only while persistent SSH is configured and no auth failure has been recorded;
            // success clears both hints.
            try {
                getServer().getSSHConnectionHandler().getConnection();
                setValue("hintSSHException", null);
                setValue("hintSSHAuthException", null);
            } catch(JSchException ex) {
                // An auth failure is made sticky only when no auth is required or default password
                // auth is in use, which blocks further attempts.
                if(pada.Requirement == AuthDetector.AuthRequirement.No
                    || isDefaultPasswordAuth(getServer().getAuthentication()))
                    setValue("hintSSHAuthException", ex);

                // The visual error appears only for the first failure in a row, while the warning
                // log is written every time.
                if(getValue("hintSSHException") == null)
                    VisualLogBuilder.create().error(ex).message("Unable to connect SSH",
                        "System: "+toString()).log(Level.SEVERE);
                
                LogMessageBuilder.create(Level.WARNING).error(ex)
                    .add(getServer().getInetAddress())
                    .message("Unable to connect SSH").log();
                
                setValue("hintSSHException", ex);
            }
        }
    }
    
    private void udpateUncReader()
        throws CancellationException, LoginException, SecurityRequirementException, OfflineException
    {
        getTask().test();
        
        try {
            // UNC data exists only from version 9.0.8; other failures are recorded without ending
            // the poll.
            if(getServer().getVersion().compareTo(ServerVersion.of(9, 0, 8)) >= 0) {
                getServer().getUncReader().update();
            }
        } catch (RemotingException | SystemException ex) {
            propagateSecurity(ex);
            propagateOffline(ex);
            attachErrorInfo(tracker.data(), "read-uncs", ex);
        }
    }

    private void updateSecurityBanners()
        throws CancellationException, LoginException, SecurityRequirementException, OfflineException
    {
        getTask().test();
        
        // Styles are fetched until one read succeeds. After a failure the default CSS is stored
        // but the read flag stays false, so the fetch is retried next poll.
        if(getHint("hintBannerStyles") == null || !getHint("hintBannerStylesRead", false)) {
            try {
                setHint("hintBannerStyles", getServer().readAsynchronously(new PageReader(getServer(), "css/banner.css")
                                                                    .connector(ReaderBase.Connector.Generic()),
                                                          getServer().getPingTimeout()));

                //set to avoid running again next time
                setHint("hintBannerStylesRead", true);
            } catch (IOException | InterruptedException | TimeoutException ex) {
                propagateSecurity(ex);
                propagateOffline(ex);
                //use default
                setHint("hintBannerStyles", ".securityBanner {\n" +
                                            "            background: #FFFFE0;\n" +
                                            "            font-size: x-large;\n" +
                                            "            padding: 4px 0;\n" +
                                            "            text-align: center;\n" +
                                            "            width: 100%;\n" +
                                            "            z-index: 1;\n" +
                                            "        }\n" +
                                            "\n" +
                                            "        #bannerTop {\n" +
                                            "            border-bottom: 1px #4F4F2F solid;\n" +
                                            "        }\n" +
                                            "\n" +
                                            "        #bannerBottom {\n" +
                                            "            border-top: 1px #4F4F2F solid;\n" +
                                            "        }");
                
                // The default CSS is kept even when the failure was recorded.
                attachErrorInfo(tracker.data(), "banners", ex);
            }            
        }
    }

    private void updateDiagnostics()
        throws CancellationException, LoginException, SecurityRequirementException, OfflineException
    {
        getTask().test();
        
        DiagnosticsStatus status;
        // In safe mode the server is not queried; a warning is built from the cached Status
        // description, or "Safe Mode" when nothing is cached.
        if(isSafeMode()) {
            //use cached server state if available
            final Indicator indicator;
            final StatusValue sv = systemCache.getStatus(GenesisServer.Status);
            if(sv == null) {
                indicator = null;
            } else {
                indicator = (Indicator) sv.getValue();
            }

            if(indicator == null)
                status = DiagnosticsStatus.create(DiagnosticsStatus.TestStatus.create("System",
                    "Safe Mode", DiagnosticsStatus.TestResult.Warning));
            else
                status = DiagnosticsStatus.create(DiagnosticsStatus.TestStatus.create("System",
                    indicator.getDescription(), DiagnosticsStatus.TestResult.Warning));

        } else {
            try {
                getTask().test();
                final NA_DiagnosticsAdmin admin = getServer().getDiagnostics();                

                getTask().test();
                // Each remote call is preceded by a cancellation check because both may block.
                final NA_Status stat = admin.GetStatus();
                status = new DiagnosticsStatus(stat);

            } catch (NA_Exception | SystemException | RuntimeCredentialException | RemotingException ex) {
                // Failures show as UNKNOWN unless a security or offline cause ends the poll.
                status = DiagnosticsStatus.UNKNOWN;
                propagateSecurity(ex);
                propagateOffline(ex);
                attachErrorInfo(tracker.data(), "diagnostics", ex);
            }
        }

        //must be set on EDT
        final DiagnosticsStatus finalStatus = status;
        // Published on the Swing thread, so readers may see the previous status until it runs.
        scheduleSwing(()->setValue("hintServerDiagnostics", finalStatus));
    }
    
    /**
     * Hook for subclasses, called last in the detailed online steps; here it only tests for
     * cancellation.
     */
    protected void updateCustomData()
        throws CancellationException, LoginException, SecurityRequirementException
    {
        getTask().test();
    }
    
    private void updatePublicationNames(boolean initial)
        throws CancellationException, LoginException, SecurityRequirementException, OfflineException
    {
        getTask().test();

        try {
            final Connection conn = getServer().getConnection();
            // On the initial poll the full list is read; otherwise only a changed list is returned
            // and null means nothing to fire.
            final String[] publications = (initial ? conn.getAvailablePublications() : conn
                .getAvailablePublicationsIfChanged());
            if(publications != null) {
                // Sorted case-insensitively in place, so ["b","A"] is fired as ["A","b"].
                Arrays.sort(publications, Utils::compareCaseInsensitive);
                firePropertyChange(PROPERTY_PUBLICATIONS, null, publications);
            }
        } catch (RTIException | RuntimeException ex) {
            propagateSecurity(ex);
            propagateOffline(ex);
            attachErrorInfo(tracker.data(), "publicationNames", ex);
        }
    }

    private void updateLinks()
        throws CancellationException, LoginException, SecurityRequirementException, OfflineException
    {
        updateLinks(true);
    }
    
    /**
     * testCancel is false for calls from update(), which may not run on the task thread.
     */
    private void updateLinks(boolean testCancel)
        throws CancellationException, LoginException, SecurityRequirementException, OfflineException
    {        
        if(testCancel)
            getTask().test();

        // Only one refresh runs at a time, and a concurrent caller skips rather than waits.
        if(linkUpdateInProgress.compareAndSet(false, true)) {
        
            //touch the server version
            final GenesisServer sp = getServer();
            sp.getVersion();
        
            try {
                
                // After the parser refreshes, every quick link and link is reconfigured for this
                // server and recorded, and applet class names are listed only when the browser is
                // a DefaultBrowser.
                parser.refresh()
                    .andThen(()-> {
                        //reconfigure links and record them
                        final MenuBuilder.JsonArrayExtractor jaeq = new MenuBuilder.JsonArrayExtractor();
                        sp.getQuickLinks().forEach((mb) -> {
                            mb.getLink().ifPresent((h) -> h.reconfigureLink(sp));
                            jaeq.accept(mb);

                        });
                        tracker.data().add("quicklinks", jaeq.getJsonValue());

                        MenuBuilder.JsonArrayExtractor jael = new MenuBuilder.JsonArrayExtractor();
                        sp.getLinks().forEach((mb) -> {
                            mb.getLink().ifPresent((hl) -> hl.reconfigureLink(sp));
                            jael.accept(mb);
                        });
                        tracker.data().add("links", jael.getJsonValue());

                        //applets
                        final JsonArrayBuilder applets = Json.createArrayBuilder();
                        DesktopUtils.forType(sp.getBrowser(), DefaultBrowser.class, (db) -> {
                            db.getDescriptors().forEach((ad) -> {
                                final String clsName = ad.getClassName();
                                if(clsName != null)
                                    applets.add(clsName);
                            });
                        });
                        JsonArray jarray = applets.build();
                        // Applets are recorded only when present, so their absence adds nothing to
                        // the poll JSON.
                        if(!jarray.isEmpty())
                            tracker.data().add("applets", jarray);
                    }).execute();
            } catch (RegistryException | RemotingException | IOException | TimeoutException | InterruptedException ex) {
                propagateSecurity(ex);
                propagateOffline(ex);
                attachErrorInfo(tracker.data(), "links", ex);
            } finally {
                // Released on every exit, so a failed refresh does not block later ones.
                linkUpdateInProgress.set(false);
            }
            
        }
    }

    protected ProbeTask getTask()
    {
        return task;
    }

    /**
     * Cancellation and ConcurrentModificationException leave the server state and notifications
     * untouched; any other outcome applies the server's refactored state and sends a transition
     * notification.
     */
    protected void completePoll(final DesktopUtils.ServerState oldState, final DesktopUtils.ServerState cs,
        final Optional<Exception> ex) throws CancellationException
    {
        getTask().test();
        Exception e = ex.orElse(null);
        boolean cancelled = e instanceof CancellationException;
        ConcurrentModificationException cme = e instanceof ConcurrentModificationException ? (ConcurrentModificationException) e : null;
        DesktopUtils.ServerState newState = cs;
        if(cme == null && !cancelled) {
            newState = server.getRefactoredState(cs);
            setState(newState);
            getServer().sendStateNotification(oldState, newState);
        }
        // A null refactored state is recorded as Unknown.
        final DesktopUtils.ServerState rs = Optional.ofNullable(newState).orElse(DesktopUtils.ServerState.Unknown);
        
        // An unchanged state is only noted, while a transition also records the previous state and
        // raises the log level so it is logged.
        if(Objects.equals(oldState, rs)) {
            tracker.state().add("state", rs);
        } else {
            tracker.state()
                .add("previous", oldState)
                .add("state", rs);
            tracker.level(LevelInfo.PING.level(Level.INFO));
        }
    }

    protected RegistryUtils.KeyHandler getKeyHandler()
    {
        return keyHandler;
    }
    
    /**
     * A NullPointerException thrown from the ORB's shutdown check means the ORB is gone, so
     * communications are reset instead of the error being reported.
     */
    private void process(final NullPointerException ex)
    {
        boolean handled = false;
        
        final StackTraceElement[] trace = ex.getStackTrace();
        if(trace.length > 0 && trace[0].getClassName().matches("com.sun.corba.se.impl.orb.ORBImpl")
            && trace[0].getMethodName().equalsIgnoreCase("checkShutdownState")) {
            tracker.builder().add("problem", "7946")
                .add("dispose", "comms")
                .add("orb", getServer().getOrb())
                .error(ex);
            getServer().resetComms();
            handled = true;
        }
        
        if(!handled) {
            capture(tracker.builder(), ex);
        }
    }
    
    /**
     * Maps a failure to the security requirement shown to the user, and gives empty when none
     * applies. A login failure maps to HTTPS only when encryption is requested and the base URL
     * protocol is not HTTPS.
     */
    protected Optional<Exception> processSecurityRequirements(final Exception ex)
    {
        boolean isLogin = ex instanceof LoginException;
        Exception value = null;
        final URL bURL = getServer().getBaseURL();
        if(isLogin && MVSecurityManager.getDefault().isEncryptRequested()
            && httpsPredicate.negate().test(bURL.getProtocol())) {
            value = new SecurityRequirementException.HttpsRequirement("authentication required", getServer());        
        } else if( ex instanceof NoTunnelException) {
            value = new SecurityRequirementException.HttpsRequirement("encryption not enabled", getServer());
        } else if( ex instanceof  NaURL.ProtocolRequirementException) {
            value = new SecurityRequirementException.HttpsRequirement("", getServer());
        } else if(ex instanceof SecurityRequirementException){
            value = ex;
        } else if(ex instanceof SSHTunnelException) {
            value = new SecurityRequirementException.TunnelRequirement(getServer(), 
                ex.getLocalizedMessage(), ex);
        }
        
        return Optional.ofNullable(value);
    }
    
    private void capture(final LogMessageBuilder lmb, final Throwable t)
    {
        if(t != null) {
            lmb.error(t).message("poll failure").level(Level.SEVERE).file();
            // One standard-log notice per exception class per server, tracked by a server hint
            // named after the class.
            final String key = t.getClass().getName()+"::outerLoopGenericExceptionCatchWarned";
            if(!server.getHint(key, false)) {
                getServer().setHint(key, true);
                LoggingManager.getDefault().standard().log(Level.SEVERE, "Critical polling error {0}, see application log for more details.", t.getLocalizedMessage());
            }
        }        
    }

    private boolean isComingOnline()
    {
        return comingOnline;
    }

    private void setComingOnline(final DesktopUtils.ServerState oldState)
    {
        // Any previous state other than Online counts as coming online.
        comingOnline = !oldState.is(DesktopUtils.ServerState.Online);
        
        // A Locked server moves to Connecting at once while credentials are retried.
        if(comingOnline && (oldState.is(DesktopUtils.ServerState.Locked)))
            getServer().setState(DesktopUtils.ServerState.Connecting);
    }
    
    private void setState(final DesktopUtils.ServerState newState)
    {
        getServer().setState(newState);
    }

    private double getCPULoad()
    {
        final StatusValue sv;
        // Load is reported only while Online; otherwise, or with nothing cached, the result is
        // NaN.
        if(DesktopUtils.ServerState.Online.equals(getServer().getState()))
            sv = systemCache.getStatus(GenesisServer.Load);
        else
            sv = null;
        
        return (sv == null ? Double.NaN : (double) sv.getValue());
    }
    
    private boolean isSafeMode()
    {
        boolean safeMode = false;
        final StatusValue status = systemCache.getStatus(GenesisServer.Status);
        if(status != null) {
            // Safe mode means the lowercased Status description starts with "safe", so "Safe Mode"
            // gives true and "Normal" gives false.
            safeMode = ((Indicator) status.getValue()).getDescription().toLowerCase().matches("safe.*");
        }

        return safeMode;
    }
    
    private Collection<MenuBuilder> getLinks()
    {
        return parser.getLinks();
    }
    
    private Collection<MenuBuilder> getQuickLinks()
    {
        return parser.getQuickLinks();
    }

    private PageInfo getLink(String id)
    {
        final Map<String, PageInfo> links = parser.getLinkLookup();
        // Ids are matched lowercased and trimmed, with a leading slash added on a miss, so "
        // Status " tries "status" and then "/status".
        id = id.toLowerCase().trim();
        PageInfo pi = links.get(id);
        if(pi == null && !id.startsWith("/")) {
            id = "/"+id;
            pi = links.get(id);
        }

        return pi;
    }

    private void probeDeadlocks()
    {
        final Thread taskThread = getTask().getProbeThread();
        // Skipped while no probe thread exists, as between runs.
        if(taskThread != null) {
            final DeadlockUtils dlu = DeadlockUtils.getDefault();
            if(dlu.isProblemPresent(deadlock, taskThread))
                dlu.resolveDeadlocks(taskThread, Arrays.asList(new ProblemInfo[]{deadlock}));
        }
    }
    
    protected void handleOfflineFailure(
        final Exception ex,
        final Wrapper<DesktopUtils.ServerState> currentState
    ) {
        attachErrorInfo(tracker.state(), "cause", ex);
        // hintPBAOnline is true only for PBAOnline, and the proxy flag only for proxy auth
        // failures.
        setHint("hintPBAOnline", ex instanceof PBAOnline);
        setHint("hintProxyAuthFailure", ex instanceof ProxyAuthException);
        currentState.accept(DesktopUtils.ServerState.Offline);
        
        // Communications are reset only when an ORB exists, so the next online poll reconnects
        // from scratch.
        getServer().orb().ifPresent((orb)->getServer().resetComms());
        setState(DesktopUtils.ServerState.Offline);        
    }
    
    protected void handleSecurityFailure(
        final Exception ex,
        final Wrapper<DesktopUtils.ServerState> currentState,
        final DesktopUtils.ServerState oldState
    ) {
        attachErrorInfo(tracker.state(), "cause", ex);
        tracker.security().add("failure", ex.toString());
        setHint("hintPBAOnline", false);
        setHint("hintCertLogin", false);
        final AuthDetector.AuthRequirement ar = getServer().getAuthRequirement();
        // An indeterminate requirement with non-default credentials gives Connecting, anything
        // else Locked.
        final boolean connecting = (ar == AuthRequirement.Indeterminate)
            && !isDefaultPasswordAuth(server.getCredentials());
        final ServerState targetState;
        targetState = (connecting ? DesktopUtils.ServerState.Connecting : DesktopUtils.ServerState.Locked);
        currentState.accept(targetState);
        // When a protocol requirement applies, the hint is set and the poll's final state becomes
        // Offline, although Locked or Connecting is set right away.
        processSecurityRequirements(ex).ifPresent((hint)-> {
            tracker.security().add("securityHint", hint.toString());
            setHint("hintSecurityViolationProtocol", hint);
            currentState.accept(DesktopUtils.ServerState.Offline);
        });

        setState(targetState);

        // For example, requirement Yes with a plain LoginException gives Locked, clears auth and,
        // if the server was Online, shows the log-off message.
        final boolean required = AuthRequirement.Yes.equals(ar);
        
        //auth probably not required or invalid
        if(connecting || required) {

            if(connecting) {
                tracker.auth().add("logout", "auth probably not required, logging out for defaults");
            } else {
                tracker.auth().add("logout", "auth invalid, logging out for defaults");

                if(DesktopUtils.ServerState.Online.equals(oldState) && required)
                    getServer().doLogOffMessage();
            }

            // Clears auth in both branches so the next poll retries with defaults.
            server.clearAuth(false);
        }
        
    }
    
    /**
     * Throws LoginException or SecurityRequirementException when the failure holds a security
     * cause, otherwise returns normally.
     */
    protected void propagateSecurity(final Exception ex)
        throws LoginException, SecurityRequirementException
    {
        inspectSecurityFailures(ex, getServer());
    }

    /**
     * Nests the flattened exception as {"failure": ...} under the key.
     */
    void attachErrorInfo(
        final JsonObjectBuilder builder,
        final String key,
        final Exception ex
    ) {
        builder.add(key, JsonUtils.createObjectBuilder().add("failure", DesktopUtils.flatten(ex)).build());
    }
    
    /**
     * Rethrows only CancellationException; any other runtime exception is left to the caller.
     */
    protected static void propagateCancellation(final RuntimeException e) throws CancellationException
    {
        if (e instanceof CancellationException) {
            throw e;
        }
    }

    /**
     * Checks run in order: a service-unavailable cause, then HTTP 503, then a refused connection;
     * any match becomes OfflineException. Callers run propagateSecurity first, so security causes
     * take precedence.
     */
    protected static void propagateOffline(final Exception ex) throws OfflineException
    {
        //service unavailable
        {
            final Optional<NAServiceUnavailableException> unavail = find(ex, NAServiceUnavailableException.class);
            if (unavail.isPresent()) {
                throw new OfflineException(unavail.get());
            }
        }

        //HTTP
        {
            final Optional<PageReader.HttpException> opt = find(ex, PageReader.HttpException.class);

            if (opt.isPresent()) {
                int code = opt.get().getCode();
                // Other HTTP codes are not treated as offline here.
                if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
                    throw new OfflineException("Service Unavailable");
                }
            }
        }

        {
            final Optional<ConnectException> opt = find(ex, ConnectException.class);
            if (opt.isPresent()) {
                //connection refused, treat as offline
                throw new OfflineException(opt.get());
            }
        }
    }
    
    static <E extends Exception> void safeGet(Optional<E> opt)
    {
        if(opt.isPresent())
            opt.get();
    }
    
    /**
     * A missing KeyValue yields null, or the given default in the two-argument form.
     */
    private static String extract(KeyValue value) {
      return value == null ? null : String.valueOf(value.getValue());
    }
    
    private static String extract(KeyValue value, String deflt) {
      return value == null ? deflt : String.valueOf(value.getValue());
    }

    /**
     * Copies the detection result and adds the poll's own flags: whether detection timed out,
     * whether an auth response arrived, and whether auto-login opened a session.
     */
    private static class PolledAuthDetectResult extends AuthDetectResult
    {
        public final boolean Timeout;
        public final boolean AuthResponse;
        public final boolean SessionInitiated;
        
        public PolledAuthDetectResult(
            final AuthDetectResult adr,
            final boolean timeout,
            final boolean ar,
            final boolean si
        ) {
            super(adr.Requirement, adr.Level, adr.Url, adr.Type, adr.AuthAttached);
            Timeout = timeout;
            AuthResponse = ar;
            SessionInitiated = si;
        }
    }
    
    /**
     * Per-poll log collector. open() resets all sections and registers the step that joins them;
     * closing the returned handle builds the JSON; log() writes only when that JSON changed.
     */
    protected class PollTracker
    {
        /**
         * Steps run in order when the handle from open() is closed.
         */
        private final List<Runnable> chain = new LinkedList<>();
        /**
         * Whether this poll's entry is written, decided when the JSON is built.
         */
        private final Wrapper<Boolean> log = Wrapper.of(true);

        private LogMessageBuilder builder = null;
        private SafeJsonObjectBuilder mainBuilder = createObjectBuilder();
        private SafeJsonObjectBuilder versionBuilder = createObjectBuilder();
        private SafeJsonObjectBuilder authBuilder = createObjectBuilder();
        private SafeJsonObjectBuilder stateBuilder = createObjectBuilder();
        private SafeJsonObjectBuilder securityBuilder = createObjectBuilder();
        private SafeJsonObjectBuilder data = createObjectBuilder();
        
        /**
         * Must be called at the start of each poll, since the builders from the previous poll were
         * already built and compared.
         */
        SafeCloseable open(final Instant startTime) {
            builder = LogMessageBuilder.create(LevelInfo.PING).debug();

            log.accept(true);
            chain.clear();
            
            mainBuilder = createObjectBuilder();
            versionBuilder = createObjectBuilder(); 
            authBuilder = createObjectBuilder();
            stateBuilder = createObjectBuilder();
            securityBuilder = createObjectBuilder();
            data = createObjectBuilder();

            mainBuilder.add("server", GenesisPollingObserver.this);
            add(()->{
                
                mainBuilder.add("version", versionBuilder);
                mainBuilder.add("auth", authBuilder);
                mainBuilder.add("state", stateBuilder);
                mainBuilder.add("security", securityBuilder);
                mainBuilder.add("data", data);
                
                // The comparison uses only the section data, so differing timings alone never make
                // a poll log.
                final JsonObject jo = mainBuilder.build();
                
                //log only changes
                log.accept(!Objects.equals(jo, pollData));
                pollData = jo;
                
                if(log.get()) {
                    
                    // Start, end and elapsed time are added only to the logged copy, not to
                    // pollData.
                    final SafeJsonObjectBuilder sjob = createObjectBuilder(pollData);
                    final Instant endTime = Instant.now();
                    sjob.add("duration", createObjectBuilder()
                        .add("start", startTime.toString())
                        .add("end", endTime.toString())
                        .add("duration", Duration.between(startTime, endTime).toString())
                    );
                    builder.add("poll", sjob);
                }
            });
            
            // The returned close runs every chained step, so the poll JSON exists before run()
            // calls log() in its finally.
            return ()-> {
                chain.forEach(Runnable::run);
            };
        }
        
        void add(final Runnable r) { chain.add(r); }
        public SafeJsonObjectBuilder main() { return mainBuilder; }
        public SafeJsonObjectBuilder version() {return versionBuilder;}
        public SafeJsonObjectBuilder auth() {return authBuilder;}
        public SafeJsonObjectBuilder state() {return stateBuilder;}
        public SafeJsonObjectBuilder security() {return securityBuilder;}
        public SafeJsonObjectBuilder data() {return data;}

        public LogMessageBuilder builder() { return builder; }
        public LogMessageBuilder level(final Level l) { return builder.level(l); }
        /**
         * Skips writing when the JSON matched the previous poll, unless nothing has been compared
         * yet.
         */
        public void log() { if(log.get()) { builder().log(); } }
    }
    
    
    /**
     * Version-change event for BOM or URL changes, whose JSON comes from the supplier and whose
     * text is the given description.
     */
    private static class ServerFeatureChange
        extends ServerVersionChangedEvent
    {

        private final Supplier<JsonValue> changeSupplier;
        private final String friendlyChangeType;
        
        public ServerFeatureChange(final GenesisServer gs, final String changeType, final Supplier<JsonValue> supplier) {
            super(gs, gs.getVersion(), ServerVersion.of(999,999,999), changeType);
            friendlyChangeType = changeType;
            changeSupplier = supplier;
        }

        @Override
        public JsonValue getJsonValue()
        {
            return changeSupplier.get();
        }

        @Override
        public String toString()
        {
            return friendlyChangeType;
        }
        
    }
    
    /**
     * An OfflineException subtype, so PBA detection travels the offline path, where
     * handleOfflineFailure sets hintPBAOnline from its type.
     */
    private static class PBAOnline extends OfflineException
    {
        public PBAOnline()
        {
            super("PBA Online");
        }        
    }
}
