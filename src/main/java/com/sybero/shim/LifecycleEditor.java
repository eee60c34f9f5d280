package com.sybero.shim;

import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.CommandExecutor;
import com.sybero.CORBA.recovery.Stub;
import com.sybero.CORBA.recovery.SystemStub;
import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.config.AbstractLifecycleEditor;
import com.sybero.config2.Configurable;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.Registry;
import com.sybero.config2.TextComponentLogHandler;
import com.sybero.util.AppletCompatibilityUtils;
import com.sybero.util.AppletUtilities;
import com.sybero.util.Authenticator;
import com.sybero.util.ComponentUtils;
import com.sybero.util.DualExecutor;
import com.sybero.util.RegistryCache;
import com.sybero.util.SecurityUtils;
import com.sybero.util.concurrent.DaemonThreadFactory;
import com.sybero.util.cookies.CookieManager;
import com.sybero.util.logging.LoggingSupport;
import com.sybero.util.ui.ReconfigurationHandler;
import com.sybero.util.ui.ReconfigurationPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.omg.CORBA.ORB;

/**
 * Encapsulates the basic elements of a container-neutral content editor (e.g., applet, full-featured dialog, or application frame) as well
 * as the application lifecycle management duties expected from an editor. By convention an editor exposes an
 * {@link #init() initialization}, {@link #start() startup}, {@link #stop() shutdown}, and {@link #destroy() destruction} phase.
 * Instances of this class also implement {@link RootPaneContainer}, {@link FrameworkSupport} and {@link ConfigurationUtilities} interfaces
 * including, but not limited to, {@link Authenticator} management, {@link ReconfigurationHandler} tasks, operation modes,
 * {@link Logger logging}, {@link CookieManager cookie} persistence, CORBA services, document display,
 * and other common utility services.
 */
public class LifecycleEditor extends NestedContentPanel implements RootPaneContainer, FrameworkSupport, CookieManager.Persistence,
        FrameworkSupport.CorbaAccess, ConfigurationUtilities.Remotable, ConfigurationUtilities.Loggable, ConfigurationUtilities.Browsable,
        AppletCompatibilityUtils.LiveConnectDelegation, ConfigurationUtilities.Hintable {
    static {
        // Default UI settings are applied once per class load, only in the plugin environment or
        // when the netdev.laf system property parses as true (case is ignored).
        if (AppletUtilities.isPluginEnvironment() || Boolean.parseBoolean(System.getProperty("netdev.laf", Boolean.FALSE.toString())))
            ComponentUtils.configureUIDefaults();
    }

    /**
     * Identifies the lifecycle stages of this editor.
     */
    public enum LifeStage {
        Uninitialized, Initialized, Started, Stopped, Destroyed;

        /**
         * Convenience method to determine if the specified stages match the stage defined by this instance.
         *
         * @param states The stages of interest
         * @return {@code true} if any of the specified stages match the stage defined by this instance; {@code false} otherwise
         */
        public boolean is(LifeStage... states) {
            // An empty argument list never matches, so is() with no stages returns false; the loop
            // stops at the first match.
            boolean found = false;
            for (int i = 0; i < states.length && !found; ++i)
                found = equals(states[i]);
            return found;
        }
    }

    /**
     * The leading slash makes this an absolute classpath path, looked up through
     * AbstractLifecycleEditor's class loader.
     */
    protected static final ImageIcon shield = new ImageIcon(AbstractLifecycleEditor.class.getResource("/com/sybero/config2/resource/shield_s.png"));

    public static final String COOKIE_INSTANCE = "inst";

    /**
     * Property defining the flag used to indicate if this editor has been modified.
     */
    public static final String MODIFIED = "editorContentModified";

    /**
     * Property defining the reconfiguration flag used to indicate if all reconfiguration tasks have completed.
     */
    public static final String RECONFIGURATION_COMPLETE = "reconfigurationTasksCompleted";

    /**
     * Guards the lazy creation of every collaborator below, so each is built at most once while it
     * stays non-null.
     */
    private final Object initLock = new Object();
    protected final LoggingSupport.LogHandlerHelper helper = new LoggingSupport.LogHandlerHelper();
    private ContentContainer shim = null;
    private ReconfigurationHandler reCfgHandler = null;
    private SecurityUtils.UserModesHandler userModeHandler = null;
    private AppletCompatibilityUtils.LiveConnectMutationDelegate liveConnect = null;
    private CookieManager cookieMgr = null;
    private TextComponentLogHandler textComponentHandler = null;
    private ORB orb = null;
    private Authenticator authenticator = null;
    private CORBARecovery recovery = null;
    private CommandExecutor executor = null;
    private Registry registry = null;
    private NaUNCManagerEx provider = null;
    private ExecutorService service = null;
    private RegistryCache cache = null;
    private final ConfigurationUtilities.HintableAdatper hints = new ConfigurationUtilities.HintableAdatper();
    private LifeStage stage = LifeStage.Uninitialized;
    private boolean modified = false;

    /**
     * Provides access to this instance's lifecycle reference.
     *
     * @return The lifecycle reference value
     */
    public LifeStage getStage() {
        return stage;
    }

    private void setStage(LifeStage stage) {
        this.stage = stage;
    }

    /**
     * Initializes this instance, installing the key binding that toggles the editor's system property and logging the
     * initialization. Must be called before {@link #start()}.
     *
     * @throws IOException          If an I/O error occurs
     * @throws IllegalStateException If this instance has already been initialized, started, stopped or destroyed
     */
    public void init() throws IOException {
        // Only the Uninitialized stage may proceed; every other stage is rejected.
        if (getStage().is(LifeStage.Initialized, LifeStage.Started))
            throw new IllegalStateException("already initialized");
        if (getStage().is(LifeStage.Stopped, LifeStage.Destroyed))
            throw new IllegalStateException("already shut down");

        // key binding that toggles the editor's boolean system property
        final String key = Configurable.getDefaultSupportedKey(this);
        final AbstractAction action = new AbstractAction(key) {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // A missing or non-"true" property counts as false, so the first toggle always
                // sets it to "true".
                final Boolean flipped = !Boolean.valueOf(System.getProperty(key, Boolean.FALSE.toString()));
                System.setProperty(key, flipped.toString());
                updateSystemPropertyBindings();
            }
        };

        // Alt+D is bound on this editor and, when present, on the enclosing frame's content pane
        // and on the enclosing internal frame. The lookups may return null, which simply skips
        // that binding.
        ComponentUtils.keyAll(this, key, action, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_MASK));
        Optional.ofNullable(ComponentUtils.find(this, ContainerFrame.class)).ifPresent(frame -> {
            ComponentUtils.keyAll((JComponent) frame.getContentPane(), key, action, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_MASK));
        });
        Optional.ofNullable(ComponentUtils.find(this, JInternalFrame.class)).ifPresent(frame -> {
            ComponentUtils.keyAll(frame, key, action, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_MASK));
            ComponentUtils.keyAll((JComponent) frame.getContentPane(), key, action, KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_MASK));
        });

        LoggingSupport.getDefault().debug().log(Level.INFO, msg("begin-init"), args());
        // The end marker is queued on the Swing thread, so it is logged only after events already
        // pending from initialization have run.
        SwingUtilities.invokeLater(() -> { LoggingSupport.getDefault().debug().log(Level.INFO, msg("end-init"), args()); });
        // The stage is set last, so a failure above leaves the editor Uninitialized and init() may
        // be retried.
        setStage(LifeStage.Initialized);
    }

    /**
     * Starts this instance, branding the logger with the editor's title. Must be called after {@link #init()} and before {@link #stop()}.
     *
     * @throws IllegalStateException If this instance has already been started, stopped or destroyed
     */
    public void start() {
        // Only the Started, Stopped and Destroyed stages are rejected here.
        if (getStage().is(LifeStage.Started))
            throw new IllegalStateException("already started");
        if (getStage().is(LifeStage.Stopped, LifeStage.Destroyed))
            throw new IllegalStateException("already shut down");

        // getShim() throws IllegalStateException if no container has been assigned yet.
        final String title = AppletCompatibilityUtils.getTitle(getShim());

        LoggingSupport.getDefault().brand(getLogger(), title);
        setStage(LifeStage.Started);
    }

    /**
     * Stops this instance, including any previously started CORBA dependencies. Must be called before {@link #destroy()}.
     */
    public void stop() {
        // There is no stage check, so repeated calls are harmless. The Optional accessors below
        // touch only what already exists and never create a collaborator during shutdown.
        setStage(LifeStage.Stopped);
        registryCache().ifPresent(RegistryCache::dispose);

        if (isCORBAShutdownEnabled()) {
            // The recovery is disposed before the executor is stopped.
            recovery().ifPresent(recovery -> recovery.dispose());
            executor().ifPresent(executor -> executor.stop());
        }
    }

    /**
     * Destroys this instance, including any previously started services. Resources created by this instance are no longer available
     * after this step.
     */
    public final void destroy() {
        // The executor service gets shutdown(), not shutdownNow(), so tasks already queued may
        // still run.
        setStage(LifeStage.Destroyed);
        service().ifPresent(service -> service.shutdown());

        if (isCORBAShutdownEnabled()) {
            orb().ifPresent(orb -> {
                try {
                    // shutdown(true) waits for pending ORB requests to complete. Any failure is
                    // ignored so that helper.clear() below still runs.
                    orb.shutdown(true);
                    orb.destroy();
                } catch (final Exception ignored) {}
            });
        }

        helper.clear();
    }

    /**
     * Indicates if this editor has been modified. The modified status may be changed by the {@link #setModified(boolean)} method.
     *
     * @return The modified status of this editor
     */
    public boolean isModified() {
        // The stored flag is also filtered by the current permission, so losing modify rights
        // hides a pending change without clearing it.
        return modified && isModifyPermissible();
    }

    /**
     * Changes the {@link #isModified() modified status} of this editor.
     *
     * @param modified The new modified status value
     */
    public void setModified(final boolean modified) {
        // Setting true is ignored without modify rights, in restricted user mode, or while
        // stopping; clearing is always allowed.
        if (modified && (!isModifyPermissible() || getUserModeHandler().isRestricted() || isStopping()))
            return;

        // The XOR means the event and the LiveConnect update fire only on an actual transition.
        // The old value is therefore always !modified.
        if (this.modified ^ modified) {
            this.modified = modified;
            firePropertyChange(MODIFIED, !modified, modified);
            ComponentUtils.safely(() -> { getLiveConnectDelegate().setModified(modified); });
        }
    }

    /**
     * Provides access to this editor's title
     *
     * @return The styled title of this editor
     */
    public String getTitle() {
        return AppletCompatibilityUtils.getTitle(getShim());
    }

    /**
     * Provides access to an associated log handler that copies log entries to an associated text component.
     *
     * @return The associate text component log handler
     */
    public synchronized TextComponentLogHandler getTextComponentHandler() {
        if (textComponentHandler == null)
            textComponentHandler = new TextComponentLogHandler();

        return textComponentHandler;
    }

    @Override
    public Object getValue(String key) {
        return hints.getValue(key);
    }

    @Override
    public void setValue(String key, Object val) {
        // The old value is read before replacement so listeners see it. Equal non-null old and new
        // values produce no event.
        final Object previous = getValue(key);
        hints.setValue(key, val);
        firePropertyChange(key, previous, val);
    }

    protected String getHelpText() {
        return "";
    }

    protected URL getHelpResource() {
        return null;
    }

    /**
     * Builds a cookie name with a standardized form.
     *
     * @param name The name for the cookie
     * @return An normalized cookie name
     */
    public String getCookieName(final String name) {
        // For a class named MyEditorApplet with name "size", this yields "myeditor.size".
        return getCookiePrefix() + '.' + name;
    }

    /**
     * Normalizes the cookie namespace for this editor.
     *
     * @return The normalized name for use in constructing cookie names
     */
    protected String getCookiePrefix() {
        // The prefix is the simple class name, lowercased, with spaces and "applet" removed. An
        // anonymous subclass has an empty simple name, giving a name such as ".size".
        return getClass().getSimpleName().toLowerCase().replaceAll(" ", "").replaceAll("applet", "");
    }

    protected final boolean isStopping() {
        // A non-Boolean value stored under "editorIsStopping" would raise ClassCastException here.
        final Boolean clientProperty = (Boolean) getClientProperty("editorIsStopping");
        return clientProperty != null && clientProperty;
    }

    /**
     * React to changes in relevant {@link System} property settings.
     */
    protected void updateSystemPropertyBindings() {
    }

    @Override
    public JRootPane getRootPane() {
        return getShim().getRootPane();
    }

    @Override
    public void setContentPane(final Container container) {
        getShim().setContentPane(container);
    }

    @Override
    public Container getContentPane() {
        return super.getContentPane();
    }

    @Override
    public void setLayeredPane(final JLayeredPane pane) {
        getShim().setLayeredPane(pane);
    }

    @Override
    public JLayeredPane getLayeredPane() {
        return getShim().getLayeredPane();
    }

    @Override
    public void setGlassPane(final Component component) {
        getShim().setGlassPane(component);
    }

    @Override
    public Component getGlassPane() {
        return getShim().getGlassPane();
    }

    @Override
    public String getHost() {
        return getShim().getHost();
    }

    protected boolean isPending(final Object value) {
        // Once stopping, collaborators that were never created stay null, so the lazy getters
        // below may return null during shutdown.
        return value == null && !isStopping();
    }

    @Override
    public SecurityUtils.UserModesHandler getUserModeHandler() {
        synchronized (initLock) {
            if (isPending(userModeHandler))
                userModeHandler = createUserModesHandler();

            return userModeHandler;
        }
    }

    protected SecurityUtils.UserModesHandler createUserModesHandler() {
        // The authenticator is resolved right away (the method reference binds its result), while
        // the LiveConnect delegate and the registry are looked up later through suppliers.
        return new SecurityUtils.UserModesHandler(this::getLiveConnectDelegate, this::getRegistry, getAuthenticator()::getPermission);
    }

    @Override
    public void setAuthenticator(final Authenticator authenticator) {
        this.authenticator = Objects.requireNonNull(authenticator);
        // The old value is always null, so listeners are notified even when the same authenticator
        // is set again.
        firePropertyChange("propertyAuthenticator", null, authenticator);
    }

    @Override
    public synchronized CookieManager getCookieManager() {
        // This instance's monitor is taken before initLock, as in getRegistry() and
        // getRegistryCache().
        synchronized (initLock) {
            if (isPending(cookieMgr)) {
                cookieMgr = new CookieManager(getShim().getCookieStore());
                cookieMgr.setLogger(getLogger());
            }

            return cookieMgr;
        }
    }

    @Override
    public synchronized ReconfigurationHandler getReconfigurationHandler() {
        synchronized (initLock) {
            if (isPending(reCfgHandler))
                reCfgHandler = createReconfigurationHandler();
            return reCfgHandler;
        }
    }

    @Override
    public synchronized Registry getRegistry() {
        synchronized (initLock) {
            if (isPending(registry))
                registry = createRegistry();
            return registry;
        }
    }

    /**
     * Provides access to an initialized instance of {@link RegistryCache}
     *
     * @return The fully initialized RegistryCache
     */
    public synchronized RegistryCache getRegistryCache() {
        synchronized (initLock) {
            if (isPending(cache))
                cache = createRegistryCache();
            return cache;
        }
    }

    @Override
    public CORBARecovery getRecovery() {
        synchronized (initLock) {
            if (isPending(recovery)) {
                recovery = createRecovery();
                // Credentials are set before start(), and a new recovery is started only once.
                recovery.setCredentials(getAuthenticator().getCredentials());
                recovery.start();
            }
            return recovery;
        }
    }

    @Override
    public CommandExecutor getExecutor() {
        synchronized (initLock) {
            if (isPending(executor)) {
                // getRecovery() creates and starts the recovery first if needed, so the executor
                // is built on a running recovery.
                executor = createExecutor(getRecovery());
                executor.start();
            }
            return executor;
        }
    }

    public ORB getORB() {
        synchronized (initLock) {
            if (isPending(orb))
                orb = createORB();
            return orb;
        }
    }

    @Override
    public NaUNCManagerEx getProvider() {
        synchronized (initLock) {
            if (isPending(provider))
                provider = createProvider();
            return provider;
        }
    }

    /**
     * Provides access to an initialized {@link ExecutorService}.
     *
     * @return The fully initialized ExecutorService
     */
    public synchronized ExecutorService getService() {
        if (service == null) {
            final String name = getClass().getSimpleName();
            // The pool is created on first use, even while stopping, with one core and one maximum
            // thread and an unbounded queue. Threads are named, for example,
            // "MyEditor-12345678-pool-thread".
            this.service = new ConfigurationUtilities.ThreadPoolExecutorEx(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
                                                                           new DaemonThreadFactory(name + '-' + System.identityHashCode(this) + "-pool-thread"));

        }
        return service;
    }

    protected Optional<ExecutorService> service() {
        // Returns the service without creating it, as destroy() requires.
        return Optional.ofNullable(service);
    }

    @Override
    public synchronized Logger getLogger() {
        return getShim().getLogger();
    }

    public Logger standard() {
        return getShim().getLogger();
    }

    public Logger debug() {
        // This is the shared netdev logger, distinct from the container's logger returned by
        // standard().
        return LoggingSupport.getDefault().netdev();
    }

    @Override
    public Logger getLogger(final String name) {
        return getShim().getLogger(name);
    }

    @Override
    public void showDocument(final URL url) {
        getShim().showDocument(url);
    }

    @Override
    public void showDocument(final URL url, final String target) {
        getShim().showDocument(url, target);
    }

    @Override
    public AppletCompatibilityUtils.LiveConnectMutationDelegate getLiveConnectDelegate() {
        synchronized (initLock) {
            if (isPending(liveConnect))
                liveConnect = new AppletCompatibilityUtils.LiveConnectMutationDelegate(this);
            return liveConnect;
        }
    }

    /**
     * Provides access to the standard {@link ReconfigurationHandler reconfiguration handler} implementation. The handler may be subclassed
     * as required.
     *
     * @return The standard reconfiguration handler
     */
    protected ReconfigurationHandler createReconfigurationHandler() {
        return new ReconfigurationHandler(getShim(), getLogger(), createReconfigurationPane()) {
            @Override
            protected void reconfigurationCompleted(final boolean completed) {
                // Only a completed reconfiguration is reported. The property event (false to true)
                // and postReconfigure run later as Swing work.
                if (completed) {
                    AppletUtilities.scheduleSwingWork(() -> {
                        LifecycleEditor.this.firePropertyChange(RECONFIGURATION_COMPLETE, !completed, completed);
                        LifecycleEditor.this.postReconfigure(completed);
                    });
                }
            }
        };
    }

    /**
     * Provides access to a {@link ReconfigurationPane}, typically for the {@link #createReconfigurationHandler() standard reconfiguration
     * handler}.
     *
     * @return A new instance of {@link ReconfigurationPane}
     */
    protected ReconfigurationPane createReconfigurationPane() {
        return new ReconfigurationPane(this);
    }

    /**
     * Executed on the Swing thread by the {@link #createReconfigurationHandler() standard reconfiguration handler} once a
     * reconfiguration has completed.
     *
     * @param completed The completion status of the reconfiguration request
     */
    protected void postReconfigure(final boolean completed) {
    }

    /**
     * Provides access to an initialized instance of {@link NaUNCManagerEx}.
     *
     * @return The fully initialized instance
     */
    protected NaUNCManagerEx createProvider() {
        final NaUNCManagerEx manager = new NaUNCManagerEx(getHost());
        // If the direct connection fails, the provider falls back to a SystemStub, which creates
        // and starts the recovery and executor if they do not exist yet.
        if (!manager.connect())
            manager.setStub(new SystemStub(getRecovery(), getExecutor()));
        return manager;
    }

    protected Optional<ORB> orb() {
        return Optional.ofNullable(orb);
    }

    /**
     * Provides access to an initialized instance of {@link ORB}.
     *
     * @return The fully initialized instance
     */
    protected ORB createORB() {
        // The ORB is initialized with no command-line arguments.
        return CORBAUtils.initORB(new String[0]);
    }

    @Override
    public Authenticator getAuthenticator() {
        synchronized (initLock) {
            if (isPending(authenticator)) {
                try {
                    authenticator = createAuthenticator();
                } catch (final IOException e) {
                    getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
                    // It reports unauthenticated, null credentials and no permission.
                    return new Authenticator() {
                        public boolean isAuthenticated() {
                            return false;
                        }

                        @Override
                        public Credentials getCredentials() {
                            return NullCredentials.Singleton;
                        }

                        @Override
                        public Authenticator.Permission getPermission() {
                            return Authenticator.Permission.NONE;
                        }
                    };
                }
            }
            return authenticator;
        }
    }

    protected Optional<Authenticator> authenticator() {
        return Optional.ofNullable(authenticator);
    }

    /**
     * Provides access to an initialized instance of {@link Authenticator}.
     *
     * @return The fully initialized instance
     * @throws IOException If an I/O error occurs
     */
    public Authenticator createAuthenticator() throws IOException {
        return AuthenticatorFactory.createAuthenticator(getShim(), getHost(), this);
    }

    protected Optional<CORBARecovery> recovery() {
        return Optional.ofNullable(recovery);
    }

    /**
     * Provides access to a fully initialized CORBA recovery dependency.
     *
     * @return The fully initialized instance
     */
    protected CORBARecovery createRecovery() {
        return new CORBARecovery(getHost(), getORB());
    }

    protected Optional<CommandExecutor> executor() {
        return Optional.ofNullable(executor);
    }

    /**
     * Provides access to a fully initialized instance of {@link DualExecutor}.
     *
     * @param recovery The CORBA recovery delegate configured for use by the instance; not {@code null}
     * @return The fully initialized instance
     * @throws NullPointerException If {@code recovery} is {@code null}
     */
    protected CommandExecutor createExecutor(final CORBARecovery recovery) {
        final DualExecutor executor = new DualExecutor(Objects.requireNonNull(recovery), this);
        // The delayed timeout is seven seconds.
        executor.setDelayedTimeout(7L, TimeUnit.SECONDS);
        return executor;
    }

    protected Optional<Registry> registry() {
        return Optional.ofNullable(registry);
    }

    /**
     * Provides access to a fully initialized {@link CorbaRegistry CORBA-based registry} implementation. Subclasses may override
     * this method to provide alternate {@link Registry} implementations.
     *
     * @return The fully initialized instance
     */
    protected Registry createRegistry() {
        return new CorbaRegistry(this);
    }

    /**
     * Provides access to an initialized instance of {@link RegistryCache}.
     *
     * @return The optional initialized RegistryCache
     */
    public Optional<RegistryCache> registryCache() {
        return Optional.ofNullable(cache);
    }

    /**
     * Provides access to a fully initialized instance of {@link RegistryCache}.
     *
     * @return The fully initialized RegistryCache
     */
    protected RegistryCache createRegistryCache() {
        return new RegistryCache(getRegistry());
    }

    @Override
    @Deprecated
    public final void registerStub(final Object instance, final Stub stub) {
    }

    /**
     * Sets this instance's {@link ContentContainer}.
     *
     * @param cc The assigned ContentContainer; not {@code null}
     * @throws NullPointerException If {@code cc} is {@code null}
     */
    public void setShim(final ContentContainer cc) {
        shim = Objects.requireNonNull(cc);
    }

    /**
     * Provides access to this instance's container.
     *
     * @return The ContentContainer assigned via {@link #setShim(ContentContainer)}
     * @throws IllegalStateException If this instance has not be assigned a ContentContainer via {@link #setShim(ContentContainer)}
     */
    public ContentContainer getShim() throws IllegalStateException {
        if (shim == null)
            throw new IllegalStateException("This instance of " + getClass() + " has not been supplied with a " + ContentContainer.class);
        return shim;
    }

    protected void stopEditing() {
        ComponentUtils.endEditing(this);
    }

    /**
     * Indicates if shutdown logic should be executed for CORBA dependencies (e.g. {@link #getRecovery()}, {@link #getExecutor()} and
     * {@link #getORB()}). Override this method to prevent shutdown tasks for CORBA resources created by this instance.
     *
     * @return {@code true} if CORBA dependencies should be shut down by this class; {@code false} otherwise
     */
    protected boolean isCORBAShutdownEnabled() {
        return true;
    }

    protected boolean isModifyPermissible() {
        return getUserModeHandler().isModifyGranted();
    }

    @Override
    public boolean isSupported(final FrameworkSupport.CorbaIO mode) {
        boolean enabled = true;
        // Only Write depends on modify rights; every other mode is always supported.
        switch (mode) {
            case Write:
                enabled = isModifyPermissible();
                break;
        }
        return enabled;
    }

    protected boolean isReadonlyModeEnabled() {
        int count = 0;
        boolean readonly;
        // Any failure, including a null registry while stopping, is treated as not read-only.
        try {
            readonly = !getRegistry().isPersistent();
        } catch (final Exception ignored) {
            readonly = false;
        }

        return readonly;
    }

    protected boolean checkForRHEL() {
        int count = 0;
        boolean hasRHELVersion;
        // Any failure reading the registry is treated as no RHEL version.
        try {
            hasRHELVersion = getRegistry().hasRHELVersion();
        } catch (final Exception ignored) {
            hasRHELVersion = false;
        }

        return hasRHELVersion;
    }

    protected String msg(final String state) {
        // This is a MessageFormat pattern filled by args(): {0} host, {1} title, {2} class. For
        // "begin-init" it yields "{0}, begin-init={1} , class={2}". The state must not contain
        // quotes or braces.
        return "{0}, " + state + "={1} , class={2}";
    }

    protected Object[] args() {
        Object[] args = (Object[]) getClientProperty("loggingArgs");
        // The arguments are computed once and cached as a client property, so later title or host
        // changes are not reflected in log lines.
        if (args == null) {
            args = new Object[] {getHost(), getTitle(), getClass()};
            putClientProperty("loggingArgs", args);
        }

        return args;
    }

    public static class NetbeansStupidityPanel extends ComponentUtils.NetbeansStupidityPanel {
        public NetbeansStupidityPanel(final LayoutManager layout) {
            super(layout);
        }

        public NetbeansStupidityPanel() {
            super();
        }
    }

}
