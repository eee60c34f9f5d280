package com.sybero.desktop;

import com.jcraft.jsch.JSchException;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.CORBA.NA_CONTROL.NA_System;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdmin;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdmin;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminHelper;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryService;
import com.sybero.CORBA.NA_USER.NA_UserManager;
import com.sybero.CORBA.NA_USER.NA_UserManagerHelper;
import com.sybero.CORBA.util.Cache;
import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.CORBA.util.PasswordAuthenticationHelper;
import com.sybero.CORBA.util.PasswordAuthenticationHelper.AuthChangeHandler;
import com.sybero.CORBA.util.RuntimeCredentialException;
import com.sybero.CORBA.util.SSHTunnelException;
import com.sybero.CORBA.util.TokenCredentials;
import com.sybero.CORBA.util.UnauthorizedCredentialException;
import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NaURL;
import com.sybero.SybeRo.SybeRo.NAServiceUnavailableException;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.RemotingException;
import com.sybero.config.RegistryEx;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.HttpRegistry;
import com.sybero.config2.status.Direction;
import com.sybero.config2.status.StatusItem;
import com.sybero.config2.status.StatusItemDescriptor;
import com.sybero.desktop.config.HintType;
import com.sybero.desktop.config.PropertyChangeType;
import com.sybero.desktop.config.RegistryUtils.CorbaRegistry;
import com.sybero.desktop.logging.AppFileInfo;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.naps.Publication;
import com.sybero.desktop.naps.PublicationChangeSupport;
import com.sybero.desktop.naps.PublicationProvider;
import com.sybero.desktop.naps.PublicationProvider.ProviderEnum;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.naps.PublicationUpdateListener;
import com.sybero.desktop.naps.SubscriptionManager;
import com.sybero.desktop.naps.logger.SubscriptionReplayer;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.net.PageReader.HttpException;
import com.sybero.desktop.net.ReaderBase.WebException;
import com.sybero.desktop.net.SSHConnection;
import com.sybero.desktop.net.SSHConnectionHandler;
import com.sybero.desktop.net.SSHConnectionHandler.SSHManagerImpl;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.net.WebResponse;
import com.sybero.desktop.net.jxbrowser.BrowserUtils;
import com.sybero.desktop.net.jxbrowser.EngineManager;
import com.sybero.desktop.security.AuthDetector.AuthRequirement;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.AuthenticationType.AuthenticationChangeRequiredException;
import com.sybero.desktop.security.AuthenticationType.AuthenticationFailureException;
import com.sybero.desktop.security.CertificateCredentials;
import com.sybero.desktop.security.DesktopHostKeyHandler;
import com.sybero.desktop.security.DesktopTrustStoreInfo;
import com.sybero.desktop.security.MVHostnameVerifier;
import com.sybero.desktop.security.SecurityRequirementException;
import com.sybero.desktop.security.Utils;
import com.sybero.desktop.ui.MarkedPanel;
import com.sybero.desktop.util.Browser;
import com.sybero.desktop.util.DefaultBrowser;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DesktopUtils.AspectUtils;
import com.sybero.desktop.util.DesktopUtils.ServerState;
import com.sybero.desktop.util.DesktopUtils.Switch;
import com.sybero.desktop.util.DesktopUtils.Work;
import com.sybero.desktop.util.DiagnosticsStatus;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.LIFOClassLoader;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.desktop.util.Named;
import com.sybero.desktop.util.PageHandler;
import com.sybero.desktop.util.PageHandler.LogHandler;
import com.sybero.desktop.util.PageLink;
import com.sybero.desktop.util.PingHelper;
import com.sybero.desktop.util.RegistrylLinkParser;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.desktop.util.UncReader;
import com.sybero.desktop.util.applet.AppletLoader;
import com.sybero.desktop.util.io.CloseableReservationManager;
import com.sybero.naps.PublicationType;
import com.sybero.net.EndpointSecurity;
import com.sybero.net.NACookieManager;
import com.sybero.net.ssl.SessionCache;
import com.sybero.security.HostKeyHandler;
import com.sybero.util.Authenticator.Permission;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.RTIException;
import com.sybero.util.concurrent.DaemonThreadFactory;

import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.LoginException;
import javax.swing.ImageIcon;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJECT_NOT_EXIST;

public class GenesisServer extends NAServer implements Disposable,
    Comparable, Named, ConfigurationUtilities.Hintable, AppFileInfo {

    /**
     * Delivered on the Swing thread by sendStateNotification; HINT_SERVER_STATE carries the same
     * change synchronously.
     */
    @PropertyChangeType(oldValue = ServerState.class,
                        newValue = ServerState.class)
    public static final String PROPERTY_SERVER_STATE = "serverState";
    
    public static final StatusItem Status = 
            new StatusItemDescriptor("Status", Direction.None);
    
    public static final StatusItem Name = 
            new StatusItemDescriptor("Name", Direction.None);
    
    public static final StatusItem Load = 
            new StatusItemDescriptor("CPU %", Direction.None);
    
    /**
     * Fired on the notifying thread, ahead of PROPERTY_SERVER_STATE.
     */
    @PropertyChangeType(oldValue = ServerState.class,
                        newValue = ServerState.class)
    public static final String HINT_SERVER_STATE = "hintServerState";

    @PropertyChangeType(newValue = GenesisServer.class)
    public static final String PROPERTY_SERVER_DISPOSE = 
            "serverDispose";

    @PropertyChangeType(newValue = PageHandler.LogHandler.class)
    public static final String PROPERTY_LOG = "logContents";
    
    @PropertyChangeType(newValue = String[].class)
    public static final String PROPERTY_PUBLICATION_NAMES = "publicationNames";

    @PropertyChangeType(oldValue = String.class, 
                        newValue = String.class)
    public static final String PROPERTY_SERVER_FRIENDLY_NAME = 
            "serverFriendlyName";

    @PropertyChangeType(oldValue = ServerVersion.class,
                        newValue = ServerVersion.class)
    public static final String PROPERTY_SERVER_VERSION =
            "serverVersionChanged";
    
    @PropertyChangeType(oldValue = Switch.class,
                        newValue = Switch.class)
    public static final String HINT_AUTO_LOGIN_ENABLED = 
            "hintAutoLoginEnabled";
    
    /**
     * Server diagnostic data.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_SERVER_DIAGNOSTICS = 
            "hintServerDiagnostics";

    @HintType(type = AuthRequirement.class)
    public static final String HINT_AUTH_REQUIREMENT = "hintAuthRequirement";
    
    @HintType(type = Boolean.class)
    public static final String HINT_EVER_RUN = "hintEverRun";
    
    /**
     * Signals whether the page should be saved; set to true on creation.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_CLEAN_PAGE = "hintCleanPage";
    
    /**
     * This hint is a general indication that the server is, in fact, a SybeRo server.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_NA_SERVER = "hintSybeRoServer";
    
    /**
     * This hint is an icon that may be overriden from its default value, such as for
     * display in a tree cell.
     */
    @HintType(type = ImageIcon.class)
    public static final String HINT_ICON = "hintIcon";
    
    /**
     * This hint is used to designate any links that may be applicable to the
     * server.
     */
    @HintType(type = List.class)
    public static final String HINT_LINKS = "hintLinks";

    /**
     * This hint is used to signal that the protocol (http/https) of the server
     * has changed.
     */
    @HintType(type = String.class)
    public static final String HINT_PROTOCOL = "hintProtocol";
    
    /**
     * This hint requests a hard reset: an online server is taken offline and
     * its class loader is reset.
     */
    @HintType(type = java.time.Instant.class)
    public static final String HINT_REQUEST_HARD_RESET = "hintRequestHardReset";
    
    /**
     * This hint is used to signal to observers that the class loader
     * reset has either started or completed.<br/>
     * Values:<br/>
     * true - reset started.<br/>
     * false - reset complete.
     * 
     * @see #HINT_CLASSLOADER_DROPPED
     */
    @HintType(type = Boolean.class)
    public static final String HINT_CLASSLOADER_RESET = 
            "hintClassLoaderReset";
    
    /**
     * This hint is used to signal to observers that the class loader
     * reference has been dropped (enabling GC).<br/>
     * Values:<br/>
     * true - reference was dropped.
     * 
     * @see #HINT_CLASSLOADER_RESET
     */
    @HintType(type = Boolean.class)
    public static final String HINT_CLASSLOADER_DROPPED = 
            "hintClassLoaderDropped";
    
    /**
     * This hint stores any disposed class loaders that may linger around.
     */
    @HintType(type = List.class)
    public static final String HINT_DIPOSED_LOADERS = 
            "hintClassLoaderReset";
    
    /**
     * This hint is used to determine if this server is currently reachable,
     * but is in an offline capacity.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_PBA_ONLINE = 
            "hintPBAOnline";
    
    /**
     * Predicate that tells which urls may be browsed.
     */
    @HintType(type = Predicate.class)
    public static final String HINT_ALLOW_BROWSE =
            "hintAllowBrowse";
    
    /**
     * Holds the shutdown action, which calls {@code #resetComms}; emptied
     * once the action has run.
     */
    @HintType(type = Optional.class)
    public static final String HINT_SHUTDOWN = 
            "hintNAServerSuperShutdown";

    /**
     * This hint is set to {@code true} when an SSL failure has been detected.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_SSL_FAILURE =
            "hintSSLFailure";
    
    /**
     * This hint is set to {@code Exception} on detection of a security
     * violation.
     */
    @HintType(type = SecurityRequirementException.class)
    public static final String HINT_SECURITY_VIOLATION_PROTOCOL =
            "hintSecurityViolationProtocol";
    
    /**
     * This hint is set to {@code true} when a proxy authentication failure
     * has been detected.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_PROXY_AUTH_FAILURE =
            "hintProxyAuthFailure";

    /**
     * This hint is a string that identifies the server to a user.
     */
    @HintType(type = String.class)
    public static final String HINT_SERVER_ALIAS =
            "hintServerAlias";
    
    /**
     * This hint holds the type of xlock currently assigned to
     * the server.
     */
    @HintType(type = Integer.class)
    public static final String HINT_XLOCK_TYPE = "hintLockType";
    
    /**
     * This hint is set when a login is in process. The hint serves two purposes.<br/>
     * <ol>
     * <li>To identify when a login is in process</li>
     * <li>To select the credentials stored under {@link #HINT_LOGIN_AUTH}
     * while the login runs.</li>
     * </ol>
     */
    @HintType(type = Boolean.class)
    public static final String HINT_LOGIN_IN_PROGRESS = "hintLoginInProcess";
    
    /**
     * Set false on construction and whenever authentication is transitioned or cleared.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_LOGIN_STATE = "hintCertLogin";
    
    /**
     * This hint is used to signify an unresolvable server. If it is
     * {@code true}, scheduling does not start.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_UNRESOLVABLE =
            "hintUnresolveable";
    
    /**
     * Used to store the credentials selected for a log in. The key is used to
     * isolate the credential set.
     */
    @HintType(type = Credentials.class)
    public static final String HINT_LOGIN_AUTH = "hintLoginAuth";
    
    @HintType(type = MVHostnameVerifier.Verification.class)
    public static final String HINT_HOSTNAME_VERIFIED =
            "hintHostnameVerified";
    
    @HintType(type = Collection.class)
    public static final String HINT_REJECTED_CERTS =
            "hintRejectedCerts";
    
    public static final String HINT_SERVER_CHAIN =
            "hintServerCertChain";
    
    public static final String HINT_RESTRICTED = "hintRestricted";
    
    /**
     * This hint is used to determine if encrypted API is supported. The 
     * class type is Boolean.
     */
    public static final String HINT_ENCRYPT_API = "hintEncryptApi";
    
    /**
     * Holds the banner helper of this server.
     */
    @HintType(type = MarkedPanel.Helper.class)
    public static final String HINT_BANNER_HELPER = "hintBannerHelper";

    /**
     * Tells whether the banner is enabled.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_BANNER_ENABLED =
            "hintBannerEnabled";

    /**
     * Holds the banner top text.
     */
    @HintType(type = String.class)
    public static final String HINT_BANNER_TOP =
            "hintBannerTop";

    /**
     * Holds the banner bottom text.
     */
    @HintType(type = String.class)
    public static final String HINT_BANNER_BOTTOM =
            "hintBannerBottom";

    /**
     * Holds the banner styles.
     */
    @HintType(type = String.class)
    public static final String HINT_BANNER_STYLES =
            "hintBannerStyles";
    
    /**
     * This hint is set to true when the banner styles have been read; it is
     * reset when the server goes offline.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_BANNER_STYLES_READ =
            "hintBannerStylesRead";
    
    /**
     * Thread local flag; true forces an attempt at the applet class download.
     */
    @HintType(type = ThreadLocal.class)
    public static final String HINT_APPLET_CHECK =
            "hintAppletCheck";
    
    /**
     * This hint is managed during the lookup of names for a server.
     */
    @HintType(type = Collection.class)
    public static final String HINT_LOOKUP_NAMES = "hintLookupNames";
    
    /**
     * This hint is used to signal completion of reading publication names.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_PUBLICATIONS_READ =
            "hintPublicationsRead";
    
    /**
     * The token used for this set of session credentials.
     */
    @HintType(type = TokenCredentials.class)
    public static final String HINT_SESSION_CREDENTIALS =
            "hintSessionCredentials";
    
    /**
     * This is the registry value (long format) of the time zone for this
     * server, if any.
     */
    @HintType(type = String.class)
    public static final String HINT_TZ_FULL = 
            "hintTimeZoneRegValue";
    
    /**
     * This hint is used to store the value of the system
     * name.
     */
    @HintType(type = String.class)
    public static final String HINT_SYSTEM_NAME =
            "hintSystemNameRegValue";
    
    /**
     * Read with a default of true; only an explicit false suppresses the session-ended message.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_SHOW_LOGOUT_MESSAGE = "hintShowLogoutMessage";
    
    /**
     * Indicates that a session logout is in progress.
     */
    @HintType(type = Boolean.class)
    public static final String HINT_LOGOUT = "hintLogout";
    
    public static final String OS_ETS = "ETS";
    public static final String OS_NDL = "NDL";
    public static final String OS_RHEL = "RHEL";
    
    /**
     * Browser cookies with these names, on a domain among this server's names, are deleted by
     * clearAuth when the clear is anonymous.
     */
    public static final String COOKIE_COCKPIT = "cockpit";
    public static final String COOKIE_SESSION_ID = "sessionid";

    /**
     * Detects an HTML body served in place of a token. It looks for "<html" in any case anywhere
     * in the text: "<HTML><body>" matches, while a body of only "<!DOCTYPE html>" does not.
     */
    private final Predicate<String> html = Pattern.compile(".*<html.*", Pattern.CASE_INSENSITIVE).asPredicate();

    @HintType(type = JsonObjectBuilder.class)
    private static final String HINT_POLL_BUILDER = "hintPollingJsonMessage";
    
    /**
     * Used as the ping timeout, the polling schedule value, the readPage timeout and the bound on
     * closing CORBA in resetComms.
     */
    final static Duration DEFAULT_PING_TIMEOUT = Duration.ofMillis(5189);

    /**
     * Allows use of a separate lock to control state acquisition/change.
     */
    private final Object stateLock = new Object();
    /**
     * Allows use of a separate lock for scheduling management, separate from
     * the state lock.
     */
    private final Object scheduling = new Object();
    /**
     * Locks internal data structures for initialization and change.
     */
    private final Object lazyLock = new Object();
    /**
     * Locks for loader change.
     */
    private final Object loaderLock = new Object();
    /**
     * Locks the url.
     */
    private final Object urlLock = new Object();

    private final ScheduledExecutorService service;
    /**
     * Supports live publications.
     */
    private PublicationChangeSupport liveMgr = null;

    /**
     * Supports publications during replay.
     */
    private PublicationChangeSupport replayer = null;

    /**
     * The subscription provider implementation.
     */
    private final PublicationProvider subProvider;

    private final AppletLoader loader;

    private final Map<String, Object> hints = Collections.synchronizedMap(new HashMap<>());

    private final Cache corbaCache = new Cache();

    /**
     * Names of publications. Synchronize on the set itself while accessing.
     * @see #getPublicationNames() 
     */
    private final Set<String> cachedPublicationNames = 
            new LinkedHashSet<>();
    
    private final DisposableAdapter disposable = new DisposableAdapter();
    /**
     * This is the per instance access token.
     */
    private TokenCredentials token = null;
    /**
     * The user session for this server.
     */
    private TokenCredentials session = null;
    
    /**
     * The public ssh key for this server.
     */
    private String sshKey = null;

    private final DefaultBrowser browser;
    
    private final InetAddress addr;

    /**
     * The cached canonical host name for this server.
     */
    private String fqdn = null;

    private final HostKeyHandler hostKeyHandler = new DesktopHostKeyHandler();
    
    private final SSHConnectionHandler sshMgr =
            new SSHManagerImpl(this) {

        @Override
        public synchronized void close() {
            super.close();
            // Every close also clears hintSSHAuthException, which fires a property change even
            // when the value was already null.
            GenesisServer.this.setValue("hintSSHAuthException", null);
        }
    };
        
    
    /**
     * Default to client time zone.
     */
    private TimeZone timeZone = TimeZone.getDefault();

    private LogHandler logHandler;

    /**
     * The dynamic class loader for this server.
     */
    private LIFOClassLoader lifoLoader = null;
    private ServerState state = ServerState.Connecting;

    private ServerVersion naVersion = ServerVersion.NotApplicable;

    private URL baseURL = null;

    private URI baseURI = null;
    
    private Permission permission = null;

    /**
     * Turns on at the first Online or Locked state; this class never turns it off.
     */
    private Switch everRun = Switch.of(false);
    private Switch started = Switch.of(false);
    
    /**
     * The current representation of the authentication type.
     */
    private AuthenticationType authType = AuthenticationType.Password;
    
    private boolean authTypeDetermined = false;
    
    private final MarkedPanel.Helper marker;
    
    /**
     * False only while doLogout's work logs out and clears credentials; setAuthentication is
     * ignored meanwhile.
     */
    private final AtomicBoolean authSettable = new AtomicBoolean(true);

    private PollingObserver task;

    private final PingHelper ping = new PingHelper(this);

    private UncReader uncReader;

    /**
     * Creates a live server.
     * 
     * @param hostname the host part of this server.
     * @param address the address of this server.
     */
    protected GenesisServer(String hostname,
            final InetAddress address) {
        this(hostname, address, ProviderEnum.LIVE);
    }
    
   /**
     * Creates a server.
     * 
     * @param hostname the host part of this server.
     * @param addr the address of this server.
     * @param type the {@link PublicationProvider} type.
     */
    protected GenesisServer(final String hostname,
            final InetAddress addr,
            final ProviderEnum type) {
         super(hostname);

         setHostKeyHandler(hostKeyHandler);
         
         setValue(HINT_NA_SERVER, true);

         setValue(HINT_LOGIN_STATE, false);

         setValue(HINT_CLEAN_PAGE, true);

         this.addr = addr;

         setLogger(LoggingManager.getDefault().standard());

         marker = new MarkedPanel.Helper(GenesisServer.this);

         setValue(HINT_BANNER_HELPER, marker);
         
         try {
            // The unresolved http URL is set here, so the resolving branch of getBaseURL runs only
            // when this creation fails. A failure leaves both fields null.
            this.baseURL = UrlUtils.create().host(hostname).http().url();
            this.baseURI = baseURL.toURI();
         } catch (Exception fail) {
             // ignored
         }

         this.loader = new AppletLoader(this);
         
         // REPLAY builds the replay manager, any other type the live manager, both through
         // lazyLock.
         subProvider = createProvider(type);

         service = createExecutor();

         browser = new DefaultBrowser(GenesisFrame.getContext(), this);
         
         // The shutdown action empties its own hint before resetting communications, so a second
         // run finds an empty Optional. The emptying writes the map directly, so no property
         // change is fired for it.
         setHint(HINT_SHUTDOWN, Optional.of((Runnable) () -> {
             hints.put(HINT_SHUTDOWN, Optional.ofNullable(null));
             resetComms();
         }));

         // Tame ssh connections.
         addPropertyChangeListener(GenesisServer.PROPERTY_SERVER_STATE,
                 (PropertyChangeEvent pce) -> {
             // Offline clears the banner-styles flag and falls through to closing the ssh
             // connection, as Locked and Unknown do. Connecting and Online keep the connection.
             final var _new = (ServerState)pce.getNewValue();
             switch (_new) {
                 case Offline:
                     setHint(HINT_BANNER_STYLES_READ, false);
                     // fall through
                 case Locked:
                 case Unknown:
                     sshMgr.close();
                 case Connecting:
             }
         });
         
         final var loginBegin = new PropertyChangeListener() {
             @Override
             public void propertyChange(PropertyChangeEvent event) {
                 Boolean loginBegin = (Boolean)event.getNewValue();
                 // A login that ends, or a null value, discards the credentials selected for that
                 // login.
                 if (loginBegin == null || !loginBegin) {
                     setHint(HINT_LOGIN_AUTH, null);
                 }
             }
         };
         addPropertyChangeListener(GenesisServer.HINT_LOGIN_IN_PROGRESS, loginBegin);
         
         addPropertyChangeListener(GenesisServer.HINT_SECURITY_VIOLATION_PROTOCOL, 
                 (PropertyChangeEvent event) -> {
             // Every non-null violation is logged at security level, and SSH tunnel failures are
             // also shown to the user as a communications failure. A null value only clears the
             // hint.
             Exception e = (Exception)event.getNewValue();
             if (e != null) {
                 getLogger().log(LevelInfo.SECURITY.level(Level.SEVERE),
                         "{0}, {1}", new Object[] { GenesisServer.this, e.getLocalizedMessage() });
                 DesktopUtils.forType(e, SSHTunnelException.class,
                         (ex) -> {
                     VisualLogBuilder.create()
                             .error(ex)
                             .message("Communications Failure", toString())
                             .log(Level.SEVERE);
                 });
             }
         });

         addPropertyChangeListener(PROPERTY_SERVER_VERSION,
                 (PropertyChangeEvent event) -> {
                    ServerVersion version = (ServerVersion)event.getNewValue();
                    // Servers below version 8 are recorded, by base URL host and host name, in the
                    // manager-wide hintETSMicroWeb set; from 8 on they are removed. An undefined
                    // version changes nothing. The manager's set must already exist.
                    if (version.isDefined()) {
                        Set etsHosts = (Set) GenesisServerManager.getDefault().getValue("hintETSMicroWeb");
                        // Track the servers older than version 8.
                        if (version.compareTo(ServerVersion.of(8)) < 0) {
                            etsHosts.add(getBaseURL().getHost());
                            etsHosts.add(getHostname());
                        } else {
                            etsHosts.remove(getBaseURL().getHost());
                            etsHosts.remove(getHostname());
                        }
                    }
                 });
         
        addPropertyChangeListener(HINT_REQUEST_HARD_RESET,
            (event) -> {
                DesktopUtils.safely(() -> {
                    
                    // Only an Online server is reset. It goes Offline on the immediate executor,
                    // links are refreshed and the class loader is dropped with notifications, and
                    // polling restarts one second later.
                    if (ServerState.Online.equals(getState())) {
                        Runnable runnable = () -> {
                            getPollingObserver().update("updateLinks");
                            hardClassLoaderReset(true);
                        };

                        transition(ServerState.Offline, 1, TimeUnit.SECONDS,
                                ExecutorServices.getDefault().getImmediateService(),
                                runnable);
                    }
                });
        });
    }
    
    /**
     * Get the detected authentication type for this server.
     * 
     * @return the authentication type.
     */
    public AuthenticationType getAuthenticationType() {
        return authType;
    }
    
    /**
     * Set the detected authentication type for this server.
     * 
     * @param authType the authentication type.
     */
    public void setAuthenticationType(AuthenticationType authType) {
        // A null or unchanged type is ignored. The first change only marks the type as determined;
        // every later change logs out. Example: Password to Certificate marks it determined, and a
        // following Certificate to Password calls doLogout. A detected Password type matches the
        // initial value, so it is not a change and does not mark the type determined.
        if ((authType != null) && !Objects.equals(this.authType, authType)) {

            this.authType = authType;
            
            if (authTypeDetermined) {
                doLogout();
            }

            authTypeDetermined = true;
        }
    }

    public AuthRequirement getAuthRequirement() {
        return getHint(HINT_AUTH_REQUIREMENT, AuthRequirement.No);
    }
    
    @Override
    public Credentials getCredentials() {
        PasswordAuthentication pa = getAuthentication();
        // An empty password marks a certificate login; only the user name is carried, as
        // CertificateCredentials.
        if (pa.getPassword().length < 1) {
            return new CertificateCredentials(pa.getUserName());
        } else {
            return super.getCredentials();
        }
    }

    /**
     * @return the username used for this connection.
     * 
     * @see #getCredentials() 
     */
    public String getUsername() {
        // Priority is as follows. First the login credentials while a login is in progress, then
        // the token, then the configured credentials, with the default entry replaced by the
        // default password credentials. The login hint is cast to UsernamePasswordCredentials, so
        // only that type may sit under HINT_LOGIN_AUTH while this runs.
        synchronized (getTokenLock()) {
            final boolean authInProcess = 
                    (boolean)getHint(GenesisServer.HINT_LOGIN_IN_PROGRESS, Boolean.FALSE);
            if (authInProcess) {
                UsernamePasswordCredentials loginAuth = 
                        (UsernamePasswordCredentials)getHint(HINT_LOGIN_AUTH);
                if (loginAuth != null) {
                    return loginAuth.getUsername();
                }
            }
            /* Use the token credential username. */
            TokenCredentials tc = getToken();
            if (tc == null) {
                Credentials c = getCredentials();
                UsernamePasswordCredentials upc = CredentialsStore.isDefaultPasswordAuth(c)
                ? CredentialsStore.getDefaultPasswordCredentials()
                : (UsernamePasswordCredentials) c;
                return upc.getUsername();
            } else {
                return tc.getCurrent().getUsername();
            }
                    
        }
    }

    @Override
    public PasswordAuthentication getAuthentication() {
                        
        // While a login is in progress, credentials stored under HINT_LOGIN_AUTH win over the
        // configured ones. That covers getCredentials too, which builds on this. Without a stored
        // value the configured ones apply.
        final boolean authInProcess = 
                (boolean)getHint(GenesisServer.HINT_LOGIN_IN_PROGRESS, Boolean.FALSE);
        if (authInProcess) {
            Credentials saveAuth = 
                    (Credentials)getHint(HINT_LOGIN_AUTH);
            if (saveAuth != null) {
                return convert(saveAuth);
            }
        }
        return super.getAuthentication();
    }
    
    /**
     * @return the credentials for communicating with the CORBA interface for this 
     * server: the login credentials while a login is in process, otherwise the
     * session, the token or the configured credentials.
     */
    public UsernamePasswordCredentials getCORBAAuth() {
        synchronized (getTokenLock()) {
            final boolean authInProcess = 
                    (boolean)getHint(GenesisServer.HINT_LOGIN_IN_PROGRESS, Boolean.FALSE);
            
            if (authInProcess) {
                UsernamePasswordCredentials loginAuth = 
                        (UsernamePasswordCredentials)getHint(HINT_LOGIN_AUTH);
                if (loginAuth != null) {
                    return loginAuth;
                }
            }

            // After the login credentials, the session token takes precedence over the access
            // token. With neither, the configured credentials are used as in getUsername.
            TokenCredentials tc = getToken();
            /* Return the session token if established. */
            if (session != null) {
                return session.getCurrent();
            } else if (tc == null) {
                Credentials c = getCredentials();
                return CredentialsStore.isDefaultPasswordAuth(c)
                    ? CredentialsStore.getDefaultPasswordCredentials()
                    : (UsernamePasswordCredentials)c;
            } else {
                /* Use the token. */
                return tc.getCurrent();
            }
        }
    }

    public Optional<TokenCredentials> getSession() {
        return Optional.ofNullable(session);
    }
    
    public String getSSHKey() {
        return sshKey;
    }
            
    /**
     * @return the access permissions for this server.
     */
    public Permission getPermissions() {
        return permission;
    }
    
    void setPermissions(Permission permission) {
        this.permission = permission;
    }
    
    protected PollingObserver createPollingObserver() {
        return new GenesisPollingObserver(this);
    }
    
    /**
     * @return the current Probe Task holder.
     */
    protected Optional<PollingObserver> serverUpdatable() {
        synchronized (lazyLock) {
            return Optional.ofNullable(task); 
        }
    }
        
    /**
     * Lazy initialization of synchronization object.
     * 
     * @return the polling object associated with this server.
     */
    protected PollingObserver getPollingObserver() {
        // Created once under lazyLock. The attached listener copies version updates into naVersion
        // and replaces the cached publication names, then marks them read and announces them.
        // Events with other names are ignored.
        synchronized (lazyLock) {
             if (task == null) {
                task = createPollingObserver();
                /* listen for major observable value changes. */
                task.addPropertyChangeListener((pce) -> {
                    final String update = pce.getPropertyName();
                    if (update != null) {
                        switch (update) {
                            case "propertyVersionUpdate":
                                naVersion = (ServerVersion)pce.getNewValue();
                                break;
                            case "propertyPublicationUpdate":
                                String[] names = (String[])pce.getNewValue();
                                // Clear and refill under the set's monitor, so getPublicationNames
                                // sees either the old list or the new one.
                                synchronized (cachedPublicationNames) {
                                    cachedPublicationNames.clear();
                                    cachedPublicationNames.addAll(Arrays.asList(names));
                                }
                                setHint(HINT_PUBLICATIONS_READ, true);
                                firePropertyChange(PROPERTY_PUBLICATION_NAMES, null, names);
                                break;
                        }
                    }
                });
            }
        }
        return task;
    }
    
    /**
     * Returns the current access token used by this server.
     * @return the current token, may be {@code null}
     */
    public TokenCredentials getToken() {
        synchronized (getTokenLock()) { 
            return token;
        }
    }
    
    /**
     * Sets the token used for this server.
     * @param token may be {@code null}
     */
    public void setToken(TokenCredentials token) {
        synchronized (getTokenLock()) {
            this.token = token;
        }
    }
    
    /**
     * The synchronization mechanism to prevent concurrent use of the token producer and
     * token setter methods.
     * <ul>
     * <li>{@link #renewToken()}</li>
     * <li>{@link #setToken(TokenCredentials)}</li>
     * <li>{@link #tryRenewToken(boolean)}</li>
     * </ul>
     * @return the synchronization object
     */
    public Object getTokenLock() {
        return tokenLock;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public Set<String> getNames() {
        InetAddress address = getInetAddress();

        Set<String> names = (Set) getHint(HINT_LOOKUP_NAMES);

        // Built once and cached in HINT_LOOKUP_NAMES; later calls return the same unmodifiable
        // set. The order is host name, numeric address, address host name, canonical name, with
        // duplicates collapsed. A server added by its numeric address therefore yields at most
        // three entries.
        if (names == null) {

            String[] nameArray = {
                getHostname(),
                address.getHostAddress(),
                address.getHostName(),
                getCanonicalHostName()};

            setHint(GenesisServer.HINT_LOOKUP_NAMES,
                    names = Collections.unmodifiableSet(new LinkedHashSet<>(
                                            Arrays.asList(nameArray))));

            // The names are handed to EndpointSecurity whenever the set is built.
            EndpointSecurity.forHost(() -> nameArray);
        }
        return names;
    }
    
    /**
     * Convenience call to assist disjoint use of host name vs address.
     * 
     * @return the canonical host name retrieved from the {@link InetAddress} 
     * of this server instance.
     */
    public String getCanonicalHostName() {
        // Looked up once and cached. InetAddress.getCanonicalHostName may block on a reverse
        // lookup.
        if (fqdn == null) {
            fqdn = getInetAddress().getCanonicalHostName();
        }

        return fqdn;
    }
    
    /**
     * Resolves the InetAddress for this server.
     *
     * @return the address for this server
     */
    public InetAddress getInetAddress() {
        return addr;
    }

    /**
     * Returns a unique URL of this server.<br/>
     * The URL consists of the host name - <b>NOT</b> the numeric address!<br/>
     *
     * @return a url of this server
     */
    public URL getBaseURL() {
        synchronized (urlLock) {
            if (baseURL == null) {
                try {
                    baseURL = NaURL.resolve(UrlUtils
                            .create()
                            .host(getHostname())
                            .http()
                            .url(), getCredentials());
                } catch (IOException ex) {
                    LogMessageBuilder.create(Level.WARNING)
                            .debug()
                            .error(ex)
                            .operation("getBaseURL")
                            .log();
                }
            }

            // fall back to the unresolved url
            if (baseURL == null) {
                // The fallback is returned without being stored, so resolution is tried again on
                // the next call. If even this fails, null is returned.
                try {
                    return UrlUtils.create().host(getHostname()).http().url();
                } catch (MalformedURLException ex) {
                    // ignored
                }
            }
            return baseURL;
        }
    }

    @Override
    public Optional<URI> uri() {
        synchronized (urlLock) {
            // baseURI is rebuilt from getBaseURL only while null; updateBaseURL resets it whenever
            // the base URL changes. A URL that is not a valid URI is thrown as RuntimeException.
            if (baseURI == null) {
                URL url = getBaseURL();
                try {
                    baseURI = url.toURI();
                } catch (URISyntaxException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }

        return Optional.ofNullable(baseURI);
    }
     
    /**
     * Warning! Do not call directly! This only logs the call; the server is
     * not closed.
     * 
     * @deprecated explicitly disallows directly closing this server, that is,
     * a server should not be closed through an explicit call to this method.
     */
    @Deprecated 
    public final void close() {
        // Only records the caller's stack trace at SEVERE; nothing is released. Use dispose.
        Throwable t = (new RuntimeException("close called")).fillInStackTrace();
        LogMessageBuilder.create(Level.SEVERE)
                .debug()
                .add(GenesisServer.this)
                .error(t)
                .operation("close")
                .log();
    }

    @Override
    public void dispose() {

        // A repeated call only announces disposal again, unless the application is shutting down,
        // and strips listeners added since.
        if (isDisposed()) {
            if (!Application.isShuttingDown()) {
                firePropertyChange(GenesisServer.PROPERTY_SERVER_DISPOSE, null, GenesisServer.this);
            }
            PropertyChangeListener[] listeners = getPropertyChangeListeners();
            for (final PropertyChangeListener pcl : listeners) {
                removePropertyChangeListener(pcl);
            }
            return;
        }

        // State and auth requirement are read before disposal, because the steps below change them
        // and the logout decision depends on the values at entry.
        ServerState serverState = getState();
        AuthRequirement ar = getAuthRequirement();

        // Marking disposed first makes getService, resolveEntity and getLIFOClassLoader refuse
        // work from here on.
        disposable.dispose();

        if (!Application.isShuttingDown()) {
            firePropertyChange(GenesisServer.PROPERTY_SERVER_DISPOSE, null, GenesisServer.this);
        }

        serverUpdatable().ifPresent(PollingObserver::dispose);
        
        if (liveMgr != null) {
            liveMgr.dispose();
        }

        if (replayer != null) {
            replayer.dispose();
        }
        sshMgr.close();

        service.shutdownNow();
        
        executor().ifPresent(ThreadPoolExecutor::shutdownNow);
        
        Optional<Runnable> opt =
                (Optional<Runnable>)getHint(HINT_SHUTDOWN);
        // Runs the shutdown action, which resets communications and empties its own hint.
        opt.ifPresent((l) -> l.run());
        
        /* Clear the class loader and recorded references. */
        hardClassLoaderReset(false);

        // Only an Online server that requires authentication is logged out. During application
        // shutdown this happens directly; otherwise it goes through the Locked transition of
        // doLogout.
        if ((ar == AuthRequirement.Yes) 
            && (serverState== ServerState.Online)) {
            
            if (Application.isShuttingDown()) {
                try {
                    logout();
                } catch (IOException e) {
                    LogMessageBuilder.create(Level.SEVERE)
                            .error(e)
                            .add(this)
                            .debug()
                            .log();
                }
            } else {
                doLogout();
            }
        }
        
        Optional.ofNullable(lifoLoader).ifPresent((var cl) -> {
            try {
                CloseableReservationManager.getDefault()
                        .close(GenesisServer.this, cl);
            } catch (IOException e) {
                LogMessageBuilder.create(Level.SEVERE)
                        .debug()
                        .error(e)
                        .log();
            }
        });

        // Listeners are removed last, so the dispose event and the events fired above still reach
        // them.
        PropertyChangeListener[] listeners = getPropertyChangeListeners();
        for (final PropertyChangeListener pcl : listeners) {
            removePropertyChangeListener(pcl);
        }

        listeners = subProvider.getPropertyChangeListeners
                ("structure");
        
        for (final PropertyChangeListener pcl : listeners) {
            removePropertyChangeListener(pcl);
        }
        
        DesktopTrustStoreInfo.getDefault().clearRejections(this);
    }

    /**
     * @return {@code true} if this instance has been disposed
     */
    public boolean isDisposed() {
        return disposable.isDisposed();
    }
    
    /**
     * @return {@inheritDoc }
     */
    @Override
    protected final PropertyChangeSupport getPropertyChangeSupport() {
        return support == null ? super.getPropertyChangeSupport() : support;
    }

    /**
     * Use to capture potential floating runtime exceptions, such as when a
     * listener produces the error. Overridden implementations should capture
     * similar information.
     * 
     * @return a property support instance that can trap floating exceptions
     */
    protected PropertyChangeSupport createPropertyChangeSupport() {
         return new PropertyChangeSupport(this) {

            @Override
            public void firePropertyChange(PropertyChangeEvent evt) {
                // A listener's RuntimeException ends the current notification cycle but is not
                // rethrown.
                try {
                    super.firePropertyChange(evt);
                } catch (RuntimeException e) {
                    String key = e.toString() + "=>PropertyChangeSupport::firePropertyChange";
                    String userKey = key + "::user";
                    // Keys are built from the exception text, so identical failures share them.
                    // The user sees each distinct failure once for the life of the server, and the
                    // detailed log is written at most once per five seconds per key. Example: a
                    // listener failing every second logs at 0 s, 5 s and 10 s, and shows one user
                    // message.
                    if (getHint(userKey) == null) {
                        setHint(userKey, true);
                        // User message
                        LoggingManager.getDefault()
                                .standard()
                                .log(Level.SEVERE,
                                        "Critical event (name: {0}) error {1}, see application log for more details.",
                                        new Object[]{evt.getPropertyName(), e.getLocalizedMessage()});
                    }
                    Instant now = Instant.now();
                    Instant lastTime = (Instant) getHint(key);
                    if ((lastTime == null)
                            || (Duration.between(lastTime, now)).compareTo(Duration.ofSeconds(5)) >= 0) {
                        setValue(key, now);
                        LogMessageBuilder.create(Level.SEVERE)
                                .add("event", evt.getPropertyName())
                                .add(GenesisServer.this)
                                .error(e)
                                .message("critical event error ended notification cycle")
                                .log();
                    }
                }
            }
        };
    }
    
    /**
     * Returns the timeout used with ping.
     * @return the timeout
     */
    public Duration getPingTimeout() {
        return DEFAULT_PING_TIMEOUT;
    }
    
    /**
     * Returns the service of this server used for scheduling tasks.
     * @return the scheduling service of this server
     */
    public ScheduledExecutorService getService() {
        return service;
    }

     /**
     * Returns the shared executor for this server.
     * @return an externally initialized service to be used for 
     * external tasks
     */
    public ThreadPoolExecutor getThreadPoolExecutor() {
        // The shared service for this server must be a ThreadPoolExecutor; the cast fails
        // otherwise.
        return (ThreadPoolExecutor)ExecutorServices.getDefault().getService(this);
    }
        
    /**
     * A convenience call to read a page synchronously.
     * 
     * @param reader a prebuilt reader
     * 
     * @return with the page content. It is up to the caller to determine if the
     * response is valid. Response may be null.
     * 
     * @throws AuthenticationType.AuthenticationFailureException
     * @throws HttpException
     * @throws java.io.IOException
     * @throws NAServiceUnavailableException 
     * @throws SecurityRequirementException 
     */
    public WebResponse readSynchronously(final PageReader reader)
            throws AuthenticationType.AuthenticationFailureException,
            HttpException, IOException, NAServiceUnavailableException,
            SecurityRequirementException {
        try {
            return reader.read();
        } catch (HttpException e) {
            // Utils.findSecurityFailures returns the exception to throw, which may be a security
            // or authentication failure in place of the HTTP error.
            throw Utils.findSecurityFailures(e, this);
        } catch (NAServiceUnavailableException unavailable) {
            throw unavailable;
        } finally {
            // Runs on success and on failure, so a redirect seen by the reader updates the base
            // URL protocol either way.
            updateBaseURL(reader.getUrl());
        }
    }
    
    /**
     * A convenience call to read a page. The
     * input of the reader must have been configured with a valid page and other 
     * data as necessary.
     * 
     * @param reader the page reader to use
     * @param timeout the desired timeout
     * 
     * @return with the page content.
     * @throws AuthenticationType.AuthenticationFailureException
     * @throws HttpException
     * @throws java.io.IOException
     * @throws java.util.concurrent.TimeoutException
     * @throws java.lang.InterruptedException
     * @throws NAServiceUnavailableException 
     * @throws SecurityRequirementException 
     */
    public String readAsynchronously(final PageReader reader,
            final Duration timeout)
            throws AuthenticationType.AuthenticationFailureException,
            HttpException, IOException, NAServiceUnavailableException,
            TimeoutException, InterruptedException, SecurityRequirementException {
        try {
            return reader.read(timeout).Response;
        } catch (HttpException e) {
            throw Utils.findSecurityFailures(e, this);
        } catch (NAServiceUnavailableException unavailable) {
            throw unavailable;
        } finally {
            updateBaseURL(reader.getUrl());
        }
    }
    
    /**
     * A convenience call to read a page. The
     * input of the reader must have been configured with a valid page and other 
     * data as necessary.<br/>
     * 
     * @param reader a prebuilt reader
     * @param timeout a time period for the operation.
     * @param unit the unit to use.
     * 
     * @return with the page content.
     * @throws AuthenticationType.AuthenticationFailureException
     * @throws HttpException
     * @throws java.io.IOException
     * @throws java.util.concurrent.TimeoutException
     * @throws java.lang.InterruptedException
     * @throws NAServiceUnavailableException 
     * @throws SecurityRequirementException 
     */
    public String readAsynchronously(final PageReader reader,
            final long timeout, final TimeUnit unit)
            throws AuthenticationType.AuthenticationFailureException,
            HttpException, IOException, NAServiceUnavailableException,
            TimeoutException, InterruptedException, SecurityRequirementException {
        try {
            return reader.read(timeout, unit).Response;
        } catch (HttpException e) {
            throw Utils.findSecurityFailures(e, this);
        } catch (NAServiceUnavailableException unavailable) {
            throw unavailable;
        } finally {
            updateBaseURL(reader.getUrl());
        }
    }
    
    /**
     * Convenience method to read a page with the default timeout.
     * 
     * @param page the desired page
     * 
     * @return the resulting page
     * 
     * @throws IOException 
     * @throws com.sybero.RemotingException 
     */
    public String readPage(String page) throws IOException, RemotingException {
        
        try {
            // Bounded by the ping timeout. Every failure, timeouts and interruption included,
            // arrives as RemotingException.
            return readAsynchronously(
                    new PageReader(this, page), 
                    getPingTimeout());
        } catch (Exception failure) {
            throw new RemotingException(failure);
        }
    }
    
    /**
     * Returns the friendly name of this server.
     *
     * @return the friendly name of the server, may be {@code null}.
     */
    public String getFriendlyName() {
        return (String) getValue(PROPERTY_SERVER_FRIENDLY_NAME);
    }

    /**
     * @return {@code Double.NaN} if CPU value unavailable; otherwise the CPU
     * utilization value.
     */
    public double getCPULoad() {
        return getPollingObserver().getHint("valueCPULoad", Double.NaN);
    }
    
    public boolean isSafeMode() {
        return getPollingObserver().getHint("valueSafeMode", Boolean.FALSE);
    }

    /**
     * Acquires the last internal diagnostic results stored by this server.
     *
     * @return the results, {@link DiagnosticsStatus#UNKNOWN} if none
     * @see GenesisServer#HINT_SERVER_DIAGNOSTICS
     */
    public DiagnosticsStatus getDiagnosticResults() {
        return getHint(HINT_SERVER_DIAGNOSTICS, DiagnosticsStatus.UNKNOWN);
    }
    
    /**
     * Starts regular communications with the server.
     */
    public void start() {
        synchronized (scheduling) {
            // Runs only if the server is not disposed and not yet started.
            if (!isDisposed() && started.off()) {
                startImpl();
            }
        }
    }

    /**
     * Implementation to start scheduling; the caller will retain the ownership
     * of the {@link #scheduling} lock.
     */
    private void startImpl() {
        synchronized (scheduling) {
            // An unresolvable server schedules nothing and is left not started, so a later start
            // tries again.
            if (!getHint(HINT_UNRESOLVABLE, false)) {
                started.flip();
                 Duration timeout = getPingTimeout();
                 // The ping timeout, in milliseconds, is what is passed to the polling schedule.
                 getPollingObserver().schedule(timeout.toMillis(), TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Restarts communications with the server in response to a change in state.
     * Only used internally, see {@link #transition}.
     */
    protected void restart() {
        synchronized (scheduling) {
            PollingObserver taskRef = getPollingObserver();
            
            CompletableFuture<Boolean> future = taskRef.restart();
            // startImpl runs on whatever thread completes the observer's restart future, and takes
            // the scheduling lock again there. A false result leaves polling stopped.
            future.thenAccept((Boolean enabled) -> {
                /* Only start if enabled. */
                if (enabled) {
                    startImpl();
                }
            });
        }
    }

    /**
     * Stops communication with the server. Executed when entering a transition
     * state such as when performing a reboot or logout.
     */
    protected void stop() {
        synchronized (scheduling) {
            getPollingObserver().cancel();
        }
    }

    /**
     * A convenience method - stores the value and fires a notification. For
     * {@code #hintSecurityViolationProtocol} the notification is only fired
     * when the type of the value changes.
     * 
     * @param key the key
     * @param value the value
     */
    @Override
    public void setValue(String key, Object value) {
        boolean fire = true;
        
        switch (key) {
            case HINT_SECURITY_VIOLATION_PROTOCOL:
                // Only fire on type change.
                Object current = hints.get(key);
                // For this key a new value is stored every time, but it is announced only when it
                // or the previous one is null, or their classes differ. Example: two
                // SSHTunnelExceptions in a row fire once; a SecurityRequirementException after
                // them fires again.
                if ((current != null) && (value != null)) {
                    fire = !current.getClass().equals(value.getClass());
                }
                break;
        }

        Object old = hints.put(key, value);
        if(fire) {
            firePropertyChange(key, old, value);
        }
    }

    private Object getIcon() {
        if (isDisposed()) {
            return DesktopUtils.ServerState.Offline.getIcon();
        }

        Object custom = hints.get(GenesisServer.HINT_ICON);
        ServerState current = getState();
        Object result;

        // While Online, the valueSafeMode warning icon beats a custom HINT_ICON, and a custom icon
        // is used only in that state. In other states the PBA icon comes first, then the SSL
        // failure icon, then the state icon. HINT_PBA_ONLINE is read through getValue, so it only
        // counts while Offline.
        switch (current) {
            case Online:
                boolean safeMode = getPollingObserver().getHint("valueSafeMode", false);
                if (safeMode) {
                    result = DesktopUtils.dialogWarn16;
                } else {
                    result = custom == null ? current.getIcon() : custom;
                }
                break;
            default:
                boolean pbaOnline = getHint(HINT_PBA_ONLINE, Boolean.FALSE);
                if (pbaOnline) {
                    result = DesktopUtils.encryptIcon;
                } else {
                    boolean sslFailure =
                            getHint(HINT_SSL_FAILURE, Boolean.FALSE);
                    if (sslFailure) {
                        result = DesktopUtils.error16;
                    } else {
                        result = current.getIcon();
                    }
                }
                break;
        }

        return result;
    }

    /**
     * A convenience method - returns the value associated with the hint. Some
     * hints are computed rather than stored.
     *
     * @param key the key
     * @return the current associated value
     */
    @Override
    public Object getValue(String key) {
        Object result;
        switch(key) {
            case HINT_ICON:
                result = getIcon();
                break;
            case HINT_EVER_RUN:
                // Returns the everRun Switch itself, not a Boolean.
                result = everRun;
                break;

            case GenesisServer.HINT_PBA_ONLINE:
                
                // Only reported while offline.
                Boolean pba = (Boolean)hints.getOrDefault(key, false);
                // Reported true only while Offline; in any other state the stored flag is hidden.
                result = getState().is(ServerState.Offline) && pba;
                break;
            case GenesisServer.HINT_ALLOW_BROWSE:
                // A new predicate per call, and it reads HINT_PBA_ONLINE when tested, not when
                // created. The whole URL must end in /pba: one ending in "/pba" passes, one ending
                // in "/pba/" does not.
                result = (Predicate<String>)(url) -> {
                    final boolean allow = getHint(HINT_PBA_ONLINE, Boolean.FALSE);
                    return allow ? url.matches(".*/pba") : false;
                };
                break;
            case HINT_APPLET_CHECK:
                
                // Created once under lazyLock; each thread then starts with its own flag set to
                // true.
                synchronized (lazyLock) {
                    Object check = hints.get(key);
                    if (check == null) {
                        // True forces an attempt at the applet class download.
                        check = new ThreadLocal<AtomicBoolean>() {
                            @Override
                            protected AtomicBoolean initialValue() {
                                return new AtomicBoolean(true); 
                            }
                        };
                        hints.put(key, check);
                    }
                    result = check;
                }
                break;
            default:
                result = hints.get(key);
        }
        
        return result;
    }

    /**
     * Sets a hint on this server.
     *
     * @param key the hint key to set
     * @param value the hint to set
     */
    public void setHint(String key, Object value) {
        setValue(key, value);
    }

    /**
     * Opens and begins the scope of a hint. Primarily used in try (hint) with
     * blocks. A closable is returned which will re-establish the instance of
     * the hint upon scope closure.
     *
     * @param key the hint key
     * @param value the hint value
     * @return a safe closeable instance
     */
    public DesktopUtils.SafeCloseable openHint(String key, Object value) {
        // The previous value, null included, is restored on close; nested scopes on one key must
        // close in reverse order.
        Object old = getHint(key);
        setHint(key, value);
        return () -> {
            setHint(key, old);
        };
    }

    /**
     * Acquires the hint identified by the key. See also {@link #getValue(java.lang.String) }
     * @param key the hint key to acquire
     * @return the hint - it may be {@code null}
     */
    public Object getHint(String key) {
        return getValue(key);
    }

    /**
     * Returns the requested hint if defined; otherwise returns the fallback
     * value.
     *
     * @param key the key for storage
     * @param fallback the default value to use if the key's value is {@code null}
     * @return the template class instance
     */
    @SuppressWarnings("unchecked")
    public <T> T getHint(String key, T fallback) {
        T result;
        Object v = getValue(key);
        // Only null falls back. A stored value of another type surfaces as ClassCastException at
        // the caller, not here.
        if (v == null) {
            result = fallback;
        } else {
            result = (T) v;
        }

        return result;
    }

    /**
     * Convenience method to acquire, or first create and set a value
     * associated with a key.
     * <p>
     * The supplier is only called on creation. It will never be called if the
     * value associated with the key is non-{@code null}.
     * 
     * @param <T> the desired type
     * @param key the key to associate
     * @param tSupplier the supplier - should always produce a non-{@code null}
     * object
     * @return the {@code String key} associated object
     */
    @SuppressWarnings("unchecked")
    public <T> T computeHint(String key, Supplier<T> tSupplier) {
        Object result = getHint(key); 
        // A supplier that returns null has its null stored and is called again on the next
        // request.
        if (result == null) {
            result = tSupplier.get();
            setValue(key, result);
        }

        return (T) result;
    }

    public Browser getBrowser() {
        return browser;
    }

    /**
     * Guarded by this server's monitor through the two synchronized methods below.
     */
    private int sshUserCounter = 0;

    private synchronized int incrementSshUsers() {
        return ++sshUserCounter;
    }

    /**
     * Never drops below zero. Whenever the count ends at zero the shared connection is closed,
     * including on a decrement that was already at zero.
     */
    private synchronized int decrementSshUsers() {
        sshUserCounter = Math.max(0, sshUserCounter - 1);
        if (sshUserCounter < 1) {
            sshMgr.close();
        }
        return sshUserCounter;
    }

    /**
     * Returns a handler for the ssh connection of this server. Unless the
     * connection is persistent, users are counted and the connection closes
     * when the last user closes its handler.
     * 
     * @return a counted ssh connection handler instance.
     * @see SSHConnectionHandler#getConnection() 
     */
    public SSHConnectionHandler getSSHConnectionHandler() {
        
        // With a persistent connection the handler is not counted and its close does nothing, so
        // the connection stays open.
        boolean instanceOnly = SSHConnectionHandler.isSshConnectionPersistent();
        
        if (instanceOnly) {
            return new SSHConnectionHandler() {

                @Override
                public SSHConnection getConnection() throws JSchException {
                    return sshMgr.getConnection();
                }

                @Override
                public void close() {
                    // ignore
                }
            };
        }

        // Each counted handler should be closed once; the last close shuts the shared connection.
        incrementSshUsers();
        return new SSHCounter(sshMgr);
    }
    
    class SSHCounter implements SSHConnectionHandler {

        private final SSHConnectionHandler delegate;

        private final AtomicBoolean released = new AtomicBoolean(false);

        public SSHCounter(SSHConnectionHandler delegate) {
            this.delegate = delegate;
        }

        @Override
        public SSHConnection getConnection() throws JSchException {
            return delegate.getConnection();
        }

        @Override
        public void close() {
            if (released.compareAndSet(false, true)) {
                decrementSshUsers();
            }
        }

        /**
         * Handlers dropped without close still release their count when collected.
         */
        @Override
        protected void finalize() throws Throwable {
            if (released.compareAndSet(false, true)) {
                decrementSshUsers();
            }
            super.finalize();
        }
    }

    /**
     * @return {@code true} if this server is in the online state; otherwise
     * {@code false}
     * @see GenesisServer#PROPERTY_SERVER_STATE
     */
    public boolean isOnline() {
        return ServerState.Online.equals(getState());
    }

    /**
     * Retrieves the associated PageInfo instance associated with the key, if any
     * using the page link loaded during current polling observation.
     * 
     * @param key the key
     * 
     * @return result the associated PageInfo, if found; otherwise {@code null}
     */
    public PageLink.PageInfo getLink(String key) {
        
        Function<Object,PageLink.PageInfo> lookup = (Function)
                getPollingObserver().getValue("valueLinkLookup");

        // null until polling has supplied a lookup.
        return lookup == null ? null : lookup.apply(key);
    }
    
    /**
     * @return the link menus of this server. This collection may be empty, but not
     * {@code null}.
     */
    public Collection<RegistrylLinkParser.MenuBuilder> getLinks() {
        return (Collection<RegistrylLinkParser.MenuBuilder>)Optional
                .ofNullable(
                    getPollingObserver().getValue(
                            "valueLinks"))
                .orElseGet(Collections::emptyList);
    }
    
    /**
     * @return the quick link menus of this server. This collection may be empty, but not
     * {@code null}.
     */
    public Collection<RegistrylLinkParser.MenuBuilder> getQuickLinks() {
        return (Collection<RegistrylLinkParser.MenuBuilder>)Optional
                .ofNullable(
                        getPollingObserver().getValue(
                                "valueQuickLinks"))
                .orElseGet(Collections::emptyList);
    }
    
    public ServerVersion getVersion() {
        return naVersion;
    }
    
    public Logger getLogger() {
        return LoggingManager.getDefault().standard();
    }
    
    public AppletLoader getAppletLoader() {
        return loader;
    }
    
     /**
     * A factory that retrieves a corba object and returns the desired refined type. 
     * 
     * @param <T> the desired return type
     * @param classType the desired class type
     * @param path the path to resolve
     * 
     * @return the narrowed instance
     * 
     * @throws RemotingException 
     */
    public <T extends org.omg.CORBA.Object> T getEntity(Class<T> classType, String... path)
            throws RemotingException  {
        
        NA_GenericEntity result = resolveEntity(path);

        // A path that resolves to nothing is a RemotingException, not a null result.
        if (result == null) {
            throw new RemotingException(ExceptionFactory.create(path));
        }
        
        return refine(result, classType, path);
    }

    /**
     * @return the names of all of publications known for this server.
     */
    public String[] getPublicationNames() {
        String[] result;
        synchronized (cachedPublicationNames) {
            result = cachedPublicationNames.toArray(new String[cachedPublicationNames.size()]);
        }
        return result;
    }
    
    /**
     * Returns the named publication from the current provider.
     * @param name the name of the publication
     * @return the publication with the given name; may be null
     */
    public Publication getPublication(String name) {
        return subProvider.getPublication(name);
    }
    
     /**
     * @param name the name of the subscription/publication
     * @return {@code true} if the name is known to be a valid name; otherwise
     * {@code false} if it may be unknown at this time.
     */
    public boolean contains(String name) {
        
        // Reflects only names cached by polling; before HINT_PUBLICATIONS_READ is set, every name
        // reports false.
        return cachedPublicationNames.contains(name);
    }
    
    /**
     * @param publication the subscription/publication
     * @return {@code true} if the name is known to be a valid name; otherwise
     * {@code false}.
     */
    public boolean contains(Publication publication) {
        return publication == null ? false : contains(publication.getName());
    }
    
    /**
     * Returns the type of the named publication. If the publication is not
     * known locally, it is subscribed to briefly to read the type.
     * 
     * @param name the name to examine
     * 
     * @return the publication type for the publication.
     * 
     * @throws RemotingException 
     */
    public PublicationType getPublicationType(String name)
            throws RemotingException {
        
        Publication pub = getPublication(name);

        // A void publication counts as not known locally.
        if ((pub == null) || (pub instanceof Publication.VoidPublication)) {
            try {
                NA_SubscriberAdmin subscriber = getSubscriber();

                // Looked up again after the subscriber is obtained; a publication found now
                // supplies the type.
                pub = getPublication(name);

                if (pub == null) {
                    try {
                        // Otherwise the name is subscribed only to read its type, and it is always
                        // unsubscribed, even when extraction fails.
                        return com.sybero.desktop.naps.Utils.extractType(subscriber.Subscribe(name));
                    } finally {
                        subscriber.UnSubscribe(name);
                    }
                } else {
                    return pub.getType();
                }
            } catch (NA_Exception e) {
                throw new RemotingException("Error getting type for ["
                                            + name + "]: "
                                            + RemotingException.format(e), e);
            } catch (RuntimeException e) {
                throw new RemotingException(e);
            }
        } else {
            return pub.getType();
        }
    }
    
    public void addListener(
            final String name, final PublicationUpdateListener listener) {
        subProvider.addListener(name, listener);
     }
    
    public void removeListener(
            final String name, final PublicationUpdateListener listener) {
        subProvider.removeListener(name, listener);
    }
    
    /**
     * @return the publication provider of this server.
     * @see com.sybero.desktop.naps.Publication
     * @see PublicationUpdateListener
     */
    public PublicationProvider getPublicationProvider() {
        return subProvider;
    }
    
    /**
     * @param provider a type from the defined enumeration
     * @return {@code true} if the currently configured publication provider
     * utilizes the {@code provider} type; {@code false} otherwise
     */
    public boolean isAPublicationProvider(final ProviderEnum provider) {
        return subProvider.isA(provider);
    }
    
    public void makePublicationProvider(
            final ProviderEnum provider) {
        // No-op when the provider is already of that type. NONE removes the implementation; LIVE
        // and REPLAY install the lazily created manager.
        if (!isAPublicationProvider(provider)) {
            switch (provider) {
                case NONE:
                    subProvider.setImplementation(null);
                    break;
                case LIVE:
                    subProvider.setImplementation(getLiveManager());
                    break;
                case REPLAY:
                    subProvider.setImplementation(getReplayManager());
                    break;
                default:
                    getLogger().log(Level.WARNING, "{0} Unsupported "
                                                   + "publication provider "
                                                   + "({1})",
                                    new Object[] {
                                        GenesisServer.this,
                                        provider.name()});
                    break;
            }
        }
    }
    
    public PublicationChangeSupport getPublicationProvider(
            final ProviderEnum provider) {
        return switch(provider) {
            case LIVE -> getLiveManager();
            case REPLAY -> getReplayManager();
            default -> null;
        };
    }

    /**
     * @return the time zone used to interpret time presentation for this
     * server.
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * Sets the time zone used for this server.
     * @param tz the time zone
     */
    public void setTimeZone(TimeZone tz) {
        this.timeZone = tz;
    }

    /**
     * Sends the listener a notification of the current state, then registers it.
     *
     * @param listener the listener to use
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {

        ServerState _new = getState();
        ServerState old;

        synchronized (stateLock) {
            // Invents an old state that always differs from the current one, so
            // sendStateNotification never skips a new listener. Connecting is reported as coming
            // from Offline, every other state as coming from Connecting.
            old = _new == ServerState.Connecting ? ServerState.Offline : ServerState.Connecting;
        }
        
        // The new listener gets HINT_SERVER_STATE on this thread and PROPERTY_SERVER_STATE later
        // on the Swing thread.
        sendStateNotification(listener, old, _new);

        super.addPropertyChangeListener(listener);
    }

    /**
     * @param key key to check
     * @param listener the listener
     */
    @Override
    public void addPropertyChangeListener(String key, PropertyChangeListener listener) {

        // Only listeners for PROPERTY_SERVER_STATE get the initial state; listeners for other keys
        // are registered without a replay.
        if (PROPERTY_SERVER_STATE.equals(key)) {

            ServerState _new = getState();
            ServerState old;

            synchronized (stateLock) {
                old = _new == ServerState.Connecting ? ServerState.Offline : ServerState.Connecting;
            }

            sendStateNotification(listener, old, _new);
        }
        super.addPropertyChangeListener(key, listener);
    }

    /**
     * Fires a notification on the property change support of this server.
     *
     * @param evt the event to fire
     *
     * @see #addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void firePropertyChange(PropertyChangeEvent evt) {
        getPropertyChangeSupport().firePropertyChange(evt);
    }

    /**
     * Returns the present state for this server.
     *
     * @return the current state of the server.
     */
    public ServerState getState() {

        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * Protected so that state changes must occur internally to this class.
     *
     * @param s next state
     */
    protected void setState(DesktopUtils.ServerState s) {
        synchronized (stateLock) {

            // changed is computed before the assignment. setState fires no event itself; callers
            // pair it with sendStateNotification.
            final boolean changed = !state.equals(s);

            state = s;

            // Once the server has been Online or Locked, entering Locked from another state resets
            // the live publications to Configured. Before that first run no reset is made.
            if (everRun.on()) {

                if (changed && DesktopUtils.ServerState.Locked.equals(s)) {
                    if (liveMgr != null) {
                        liveMgr.reset(PublicationState.Configured);
                    }
                }
                
            } else {

                // The first Online or Locked state flips everRun on; Connecting, Offline and
                // Unknown leave it off.
                switch (s) {
                    case Online:
                    case Locked:
                        // Records the first run.
                        everRun.flip();
                        break;
                }
            }

        }
    }

    /**
     * Clears the hard (explicit) class loader reference. This method is intended
     * for use when communications is either expected to be corrupted or
     * actually corrupted.
     * 
     * @param propagate {@code true} publish loader clear
     * @see #HINT_CLASSLOADER_RESET
     * @see #HINT_CLASSLOADER_DROPPED
     */
    protected void hardClassLoaderReset(boolean propagate) {
        
        // With propagate, observers see HINT_CLASSLOADER_RESET go to true before the loader is
        // released and back to false after.
        if (propagate) {
            // Signal reset.
            
            firePropertyChange(new PropertyChangeEvent(this, HINT_CLASSLOADER_RESET, Boolean.FALSE, Boolean.TRUE));
        }
        
        synchronized (loaderLock) {
            if (lifoLoader != null) {
                getLogger().log(LevelInfo.CACHE, "{0}, Releasing cached archive files.", GenesisServer.this);
                try {
                    // A failure to close the reserved archives is logged, and the reference is
                    // still dropped.
                    CloseableReservationManager.getDefault().close(this, lifoLoader);
                } catch (IOException e) {
                    LogMessageBuilder.create(LevelInfo.CACHE.level(Level.SEVERE))
                            .operation("close")
                            .add("subject", lifoLoader.getClass().getName())
                            .error(e)
                            .debug()
                            .log();
                }

                if (!this.isDisposed()) {

                    List<WeakReference<LIFOClassLoader>> reset = 
                            (List)getHint(HINT_CLASSLOADER_RESET);
                    
                    if (reset == null) {
                        reset = new LinkedList<>();
                        hints.put(HINT_CLASSLOADER_RESET, reset);
                    }
                    reset.add(new WeakReference(lifoLoader));
                }

                // Drop the strong reference.
                lifoLoader = null;
                firePropertyChange(new PropertyChangeEvent(this, HINT_CLASSLOADER_DROPPED, Boolean.FALSE, Boolean.TRUE));
            }

            // The applet loader is flushed even when no class loader was held.
            loader.flush();
        }
        
        if (propagate) {
            // Signal done.
            firePropertyChange(new PropertyChangeEvent(this, HINT_CLASSLOADER_RESET, Boolean.TRUE, Boolean.FALSE));
        }
    }
    
    /**
     * @param s the state to process
     * @return the post rectified state - this implementation returns the
     * input value
     */
    protected ServerState getRefactoredState(ServerState s) {
        return s;
    }

    /**
     * Performs the power operation while the server is offline, then waits up
     * to a minute for the server to stop answering pings.
     *
     * @param op the operation to perform
     */
    @Override
    public void perform(final PowerOperation op) {
        
        LogMessageBuilder.create()
                .context("PERFORM")
                .operation(op.toString())
                .add(GenesisServer.this)
                .log();
        
        // Runs on the immediate executor after the server is set Offline; polling restarts one
        // second after this block ends.
        Runnable runnable = () -> {

            try {
                super.perform(op);
            } catch (RemotingException ex) {
                getLogger().log(Level.SEVERE, "{0}, perform {1}", new Object[]{GenesisServer.this, ex.getLocalizedMessage(), ex});
            }

            AtomicBoolean ping = new AtomicBoolean(true);
            CompletableFuture<Boolean> pinged = CompletableFuture.supplyAsync(() -> {
                Duration timeout = getPingTimeout();
                // Pings every 333 ms while the server still answers, so the loop ends at the first
                // failed ping. Each ping waits up to the ping timeout.
                while (ping(timeout.toMillis()) && ping.get()) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(333);
                    } catch (InterruptedException ex) {
                    }
                }
                return false;
            }, getThreadPoolExecutor());
            
            pinged.exceptionally((Throwable ex) -> { return null; });

            try {
                // Waits at most one minute for the server to stop answering; timeouts and failures
                // are ignored.
                pinged.get(1, TimeUnit.MINUTES);
            } catch (Exception ignore) {
                
            }

            // CompletableFuture.cancel does not interrupt the supplier, so clearing the flag is
            // what ends the loop after the minute.
            ping.set(false);
            pinged.cancel(true);
        };

        transition(ServerState.Offline, 1, TimeUnit.SECONDS,
                ExecutorServices.getDefault().getImmediateService(),
                runnable);
    }

    /**
     * The dynamic class loader may be used for client side class resolution.
     *
     * @return the instance for this server
     * @throws ObjectDisposedException if this server has been disposed
     */
    public LIFOClassLoader getLIFOClassLoader() throws ObjectDisposedException {
        disposable.disposalCheck();

        synchronized (loaderLock) {
            // Created on demand with this class's loader as parent and reserved with the
            // reservation manager; hardClassLoaderReset closes that reservation.
            if (lifoLoader == null) {
                lifoLoader = new LIFOClassLoader(getClass().getClassLoader(), this);

                CloseableReservationManager.getDefault().reserve(this, lifoLoader);
            }
            return lifoLoader;
        }
    }

    /**
     * @return any referenced class loaders belonging to this server.
     */
    public Collection<LIFOClassLoader> getClassLoaders() {

        LinkedList<LIFOClassLoader> loaders = new LinkedList(); 

        synchronized (loaderLock) {
            // The current loader comes first, then older loaders from the HINT_CLASSLOADER_RESET
            // list that are still reachable. Cleared references are removed from that list in
            // place.
            if (lifoLoader != null) {
                loaders.addFirst(lifoLoader);
            }

            List<WeakReference<LIFOClassLoader>> disposedLoaders = 
                    (List) getHint(HINT_CLASSLOADER_RESET);
            
            if (disposedLoaders != null) {
                Iterator<WeakReference<LIFOClassLoader>> iterator = disposedLoaders.iterator();
                while (iterator.hasNext()) {
                    WeakReference<LIFOClassLoader> referent = iterator.next();
                    LIFOClassLoader loader = referent.get();
                    if (loader == null) {
                        iterator.remove();
                    } else {
                        loaders.addLast(loader);
                    }
                }
            }
        }

        return loaders;
    }
    
    /**
     * Produces a reference to the entry point of the registry. This method
     * caches a configured instance.
     *
     * @return the resolved and created instance
     *
     * @throws com.sybero.RemotingException
     * @throws AuthenticationFailureException
     */
    public synchronized HttpRegistry getHttpRegistry() throws RemotingException,
            AuthenticationFailureException {

        String key = HttpRegistry.class.getSimpleName();
        // Cached as a hint keyed by the simple class name and kept for the life of the server;
        // release does not clear it. The method is synchronized, so one instance is built. The
        // registry asks this server for credentials on each use.
        HttpRegistry current = (HttpRegistry) getHint(key);
        if (current == null) {
            try {
                RegistryEx regEx = new RegistryEx(getHostname()) {

                    public Credentials getCredentials() throws IllegalStateException {
                        return GenesisServer.this.getCredentials();
                    }

                    public PasswordAuthentication getAuthentication() {
                        return GenesisServer.this.getAuthentication();
                    }
                };

                current = new HttpRegistry(regEx);

                setHint(key, current);
            } catch (RTIException e) {
                // Authentication failures become AuthenticationFailureException with the current
                // type and credentials; other errors are wrapped.
                if (Utils.isAuthFailure(e.getNumber())) {
                    throw new AuthenticationType.AuthenticationFailureException(
                            getAuthenticationType(), getCredentials());
                } else {
                    throw new RemotingException(e);
                }
            }
        }

        return current;
    }

    /**
     * Produces a reference to the entry point of the registry.
     *
     * @return the resolved and created instance
     *
     * @throws RemotingException
     * @throws RuntimeCredentialException
     * @throws AuthenticationFailureException
     */
    public synchronized CorbaRegistry getCorbaRegistry() throws
            RemotingException, RuntimeCredentialException, AuthenticationFailureException {
        try {
            // Kept in corbaCache under /registry, which release clears; a new CorbaRegistry
            // wrapper is returned on each call.
            NA_RegistryService service =
                    corbaCache.findObject("/registry",
                            () -> getRegistry());

            return new CorbaRegistry(service);
        } catch (org.omg.CORBA.SystemException serviceException) {
            // minor code of an authentication failure
            if (serviceException.minor == ExceptionFactory.OMGVMCID_CREDENTIAL_FAILURE) {
                // Regardless of authentication type
                throw new AuthenticationType.AuthenticationFailureException(
                        getAuthenticationType(), getCORBAAuth());
            } else {
                throw serviceException;
            }
        }
    }
    
    private void clearHttpAuthCache() {
        // Does nothing without a browser engine. The clear is submitted to the browser service and
        // may complete after this returns.
        EngineManager.getDefault().engine().ifPresent((engine) -> {
            ExecutorServices.getDefault().getBrowserService().submit(() -> {
                LogMessageBuilder.create(LevelInfo.CACHE)
                        .debug()
                        .message("Flush Chromium http auth cache")
                        .log();
                engine.httpAuthCache().clear();
            });
        });
    }

    @Override
    public void setAuthentication(final PasswordAuthentication auth) {
        // Returns without effect while doLogout's work runs. This also drops the revert to default
        // credentials that clearAuth issues in that window.
        if (!authSettable.get()) {
            return;
        }
        // auth must not be null; its user name is read for the log before anything else.
        LogMessageBuilder lmb = LogMessageBuilder.create(LevelInfo.AUTH)
                .operation("setAuthentication")
                .debug()
                .add(GenesisServer.this)
                .add("username", auth.getUserName())
                .add("type", getAuthenticationType());
        
        PasswordAuthentication old = getAuthentication();

        // Branches on the call stack. Calls coming from the com.sybero.config.sm packages stop
        // polling and drop cached remote objects before anything else.
        final boolean smSave = AspectUtils.isControlFlow("com.sybero.config.sm.*");

        if (smSave) {
        
            stop();
            release();

            // A save by the security manager. Default password credentials move the server Online
            // through a transition; any other credentials end the session, flush the Chromium auth
            // cache and restart polling.
            if (AspectUtils.isControlFlow("com.sybero.config.sm.SecurityManager.*", ".*save.*", ".*saveObject.*")) {
                lmb.add("caller", "securityManagerAppletSave");
                if (CredentialsStore.isDefaultPasswordAuth(auth)) {
                    transitionAuthentication(auth, ServerState.Online);
                } else {
                    lmb.add("action", "logout");
                    clearHttpAuthCache();
                    doLogout();
                    restart();
                }
            } else {
                 lmb.add("caller", "securityManagerDialog");
                // From the security manager dialog with password authentication, a logout happens
                // only when the user name is unchanged and authentication is certainly required.
                // Every path here restarts polling.
                if (AuthenticationType.Password.equals(getAuthenticationType())) {
                    if (getUsername().equals(auth.getUserName())) {                    
                        /* Require if necessary. */
                        AuthRequirement required = getAuthRequirement();
                        lmb.add("requirement", required);
                        if (required == AuthRequirement.Yes) {
                            lmb.add("action", "logout");
                            clearHttpAuthCache();
                            doLogout();
                            restart();
                        } else {
                            restart();
                        }
                    } else {
                        restart();
                    }
                } else { /* other type */
                    restart();
                }
            }
        } else {
            // Outside the security manager there are three cases. A save from
            // LoginExecutor's password login with credentials equal to the current ones re-applies them
            // through a Connecting transition. Different credentials are applied directly and drop
            // the ssh tunnel and the Chromium auth cache. Equal credentials from anywhere else
            // change nothing.
            final boolean desktopUsersSave = 
                    AspectUtils.isControlFlow("com.sybero.desktop.login.LoginExecutor.*", ".*passwordLogin.*");
            final boolean sameCredentials = CredentialsStore.equals(auth, old);
            if (desktopUsersSave && sameCredentials) {
                transitionAuthentication(auth, ServerState.Connecting);
            } else if (!sameCredentials) {
                release();
                super.setAuthentication(auth);
                // Ensure the ssh connection (tunnel) is dropped.
                sshMgr.close();
                clearHttpAuthCache();
            } else {
                lmb.add("difference", "false");
            }
        }
        
        lmb.log();
    }
    
    /**
     * Changes the authentication of this server through the handler selected
     * for {@code newAuth}.
     *
     * @param oldAuth the authentication that is set on this server and passed
     * to the change handler
     * @param newAuth the authentication used to select the change handler
     * @param signature the signature passed to the change handler
     *
     * @throws UnauthorizedCredentialException
     * @throws HttpException
     * @throws IOException
     * @throws RemotingException
     *
     * @see PageReader
     * @see #getCredentials()
     * @see #getAuthentication()
     */
    public void changeAuthentication(
            final PasswordAuthentication oldAuth,
            final PasswordAuthentication newAuth,
            final String signature
    ) throws UnauthorizedCredentialException, HttpException, IOException, RemotingException {

        // Polling is stopped and cached remote objects released before any change; each path below
        // restarts polling.
        stop();
        release();
        LogMessageBuilder lmb = LogMessageBuilder.create(LevelInfo.SECURITY)
                .debug().add("auth", "changing");
        try {

            final AuthenticationType type = getAuthenticationType();
            
            // The handler is chosen by the new authentication, but it is given the old one and the
            // signature.
            AuthChangeHandler changeHandler =
                    PasswordAuthenticationHelper.getHandler(this, newAuth);

            AuthRequirement required = getAuthRequirement();

            // AuthRequirement.Maybe is insufficient. Need to know for sure.
            boolean security = required == AuthRequirement.Yes;
            
            lmb.add("requirement", required).add("type", type);
            
            // Maybe counts as not required, so that case reverts to null credentials first.
            if (security) {
                if (AuthenticationType.Password.equals(type)) {
                    final ServerState current = getState();
                    // previous and current are captured before the transition replaces the
                    // credentials. A failure restores previous and returns the server to current.
                    final PasswordAuthentication previous = getAuthentication();
                    final DesktopUtils.Wrapper failure = DesktopUtils.Wrapper.create();

                    Function<Throwable, ServerState> onFailure = (throwable) -> {
                        // Restore the previous authentication.
                        super.setAuthentication(previous);
                        sshMgr.close();
                        Throwable cause = throwable.getCause();
                        Throwable e = cause == null ? throwable : cause;
                        getLogger().log(LevelInfo.AUTH.level(Level.SEVERE), e.getLocalizedMessage(), e);
                        failure.accept(e);
                        return current;
                    };

                    // The transition applies oldAuth while Locked, then changes the credentials,
                    // clears the session anonymously and reports the logoff.
                    transitionAuthentication(oldAuth, ServerState.Locked, onFailure, () -> {
                        changeHandler.changeAuthentication(this, oldAuth, signature);
                        /* Clear any existing credentials. */
                        clearAuth(true);
                        doLogOffMessage();
                    });
                    clearHttpAuthCache();

                    // The failure is read right after the call returns, so it is thrown here only
                    // if the failure handler has already run by then.
                    Throwable e = (Throwable) failure.get();
                    if (e != null) {
                        throw new RemotingException(e.getLocalizedMessage(), e);
                    }
                } else {
                    try {
                        changeHandler.changeAuthentication(this, oldAuth, signature);
                    } catch (RemotingException e) {
                        throw e;
                    } finally {
                        restart();
                    }
                }
            } else {
                Credentials defaultAuth = getCredentials();
                // Null credentials are set before the change, and the ssh tunnel dropped, unless
                // they are already in place.
                if (!NullCredentials.Singleton.equals(defaultAuth)) {
                    // Set credentials first, then change.
                    lmb.add("revert", "default");
                    super.setAuthentication(
                            NullCredentials.Singleton.getAuthentication());
                    
                    // Ensure the ssh connection (tunnel) is dropped.
                    sshMgr.close();
                }
                
                try {
                    changeHandler.changeAuthentication(this, oldAuth, signature);
                } finally {
                    restart();
                }
            }
        } catch (org.omg.CORBA.SystemException sse) {

            // CORBA system errors are converted by ExceptionFactory; anything other than a
            // RemotingException is wrapped in one.
            Exception e = ExceptionFactory.getSingleton().generateException(sse, this);
            if (e instanceof RemotingException) {
                throw (RemotingException) e;
            } else {
                throw new RemotingException(e);
            }
        } finally {
            lmb.log();
        }
    }
    
    /**
     * Begins a login, which assists in notifying clients within a contained
     * block of an authentication.<br/>
     * 
     * @return a handler to use in a try with resources block.
     * @see GenesisServer#getCredentials() 
     */
    public DesktopUtils.SafeCloseable beginLogin() {
        // Marks the login before stopping polling. Closing the result clears both login hints but
        // does not restart polling.
        setHint(GenesisServer.HINT_LOGIN_IN_PROGRESS, true);
        stop();
         return () -> {
            setHint(GenesisServer.HINT_LOGIN_IN_PROGRESS, false);
            setHint(GenesisServer.HINT_LOGIN_AUTH, null);
         };
    }

    /**
     * Logs in; a redirect to https, if any, is noted and used. This call
     * triggers the creation and retrieval of the session cookie.
     * 
     * @throws java.io.IOException
     * @throws javax.security.auth.login.CredentialExpiredException
     * @throws javax.security.auth.login.LoginException
     */
    @Override
    public void login() throws
            IOException, CredentialExpiredException, LoginException {
        
        LogMessageBuilder lmb = LogMessageBuilder.create(LevelInfo.SECURITY)
                .operation("login").add(this);
        try (var l = lmb.open()) {
            
            // Clear on login.
            this.clearCookies();
            // Cookies were cleared just before, so the session cookie read below comes from this
            // login.
            super.login();

            // Update base protocol if upgrade occurred.
            Optional<URI> necessityTest = super.uri();
            // If the login ended on https while the base URL is not, the base URL is switched to
            // https for this host. A move from https to http is not followed.
            if (necessityTest.isPresent()) {
                URL httpsLogin = necessityTest.get().toURL();
                // login may follow a redirect, sometimes to https.
                if (!Objects.equals(httpsLogin.getProtocol(), 
                        getBaseURL().getProtocol()) 
                        && UrlUtils.isHttps(httpsLogin)) {
                    updateBaseURL(UrlUtils.create().host(getHostname())
                            .https().url());
                }
            }
            // Session handling.
            synchronized (getTokenLock()) {
                // Under the token lock, a session cookie becomes the session token and its absence
                // clears it, so getCORBAAuth switches together with it.
                DesktopUtils.handle(session(),
                    (cookie) -> { 
                        this.session = TokenCredentials.getCredentials(cookie);
                        LogMessageBuilder.create(LevelInfo.SECURITY)
                                .operation("login")
                                .debug()
                                .add(GenesisServer.this)
                                .log();
                    }, 
                    () -> { this.session = null; });
            }

            try {
                List<HttpCookie> cookies = new LinkedList<>();
                session().ifPresent(cookies::add);
                
                // Blocks until the cookie is pushed to the Chromium default profile; cancellation
                // or failure of that push is ignored.
                BrowserUtils.pushCookiesToChromiumDefaultProfile(this, cookies).join();
                
            } catch (CancellationException | CompletionException ignore) {
            
            }
            
            /* Notify registered listeners - this is the session credential. */
            setHint(HINT_SESSION_CREDENTIALS, session);

            l.succeeded();
        } catch (IOException e) {
            throw lmb.process(e);
        } catch (LoginException e) {
            throw lmb.process(e);
        } finally {
            lmb.log();
        }
    }
    
    /**
     * True only while logout() sends its request, which lets closeCorba pass through to the
     * inherited implementation.
     */
    private final AtomicBoolean loggingOut = new AtomicBoolean(false);

    /**
     * Logs out of the session when online or when a logout is in progress.
     * 
     * @throws java.io.IOException 
     */
    @Override
    public void logout() throws IOException {
        
        final var onlineOperation = getState().is(ServerState.Online);
        final var logoutInProgress = getHint(HINT_LOGOUT, false);

        // Only an Online server, or one marked by doLogout through HINT_LOGOUT, sends a logout
        // request. Otherwise nothing happens, and the session is left as is.
        if (onlineOperation || logoutInProgress) {
            LogMessageBuilder lmb = LogMessageBuilder.create(LevelInfo.SECURITY)
                .operation("logout").add(this);
            try (var l = lmb.open()) {

                // Set before super.logout, so a closeCorba call made during it reaches the
                // inherited implementation.
                loggingOut.set(true);
                try {
                    session().ifPresent((cookie) -> LogMessageBuilder.create(LevelInfo.SECURITY)
                            .operation("logout")
                            .debug()
                            .add(GenesisServer.this)
                            .log());

                    super.logout();

                } catch (SocketException e) {
                    // A dropped connection is only noted; the session is still cleared below.
                    lmb.add("warn", e.getLocalizedMessage());
                }

                session = null;
                setHint(HINT_SESSION_CREDENTIALS, session);

                l.succeeded();
            } catch (IOException e) {
                throw lmb.process(e);
            } finally {
                loggingOut.set(false);
                lmb.log();
            }
        }
    }
    
    /**
     * Transition preparatory call.
     * @param block the block to run while connecting
     * 
     * @return the completable future for chaining continuation of the operation
     */
    public CompletableFuture begingConnecting(Runnable block) {
 
        // The live publications are reset before the block; polling restarts without delay after
        // it.
        Runnable runnable = () -> {
            if (liveMgr != null) {
                liveMgr.reset(PublicationState.Configured);
            }
            block.run();
        };

        return transition(ServerState.Connecting, 0, TimeUnit.MILLISECONDS, 
                getThreadPoolExecutor(), runnable);
    }
    
    /**
     * Interrupts normal work flow while the server transitions to the specified
     * state. After the block has run, communications restart after the
     * given delay.
     * 
     * @param postLoadState the state that will be granted while operation is
     * in process
     * @param delay the delay before restarting communications
     * @param unit the unit of the delay
     * @param exec the executor used to run the block
     * @param block the client operation
     * @return the future completing after the restart is scheduled or the
     * failure is handled
     * 
     * @see #state
     * @see #stateLock
     * @see ServerState
     */
    public CompletableFuture transition(final ServerState postLoadState, long delay, TimeUnit unit, Executor exec,
            final Runnable block) {
        
        // Polling stops on the calling thread. The state change and its notification run on exec,
        // followed by the block on exec.
        stop();
        final ServerState now = getState();
        CompletableFuture cf = CompletableFuture.runAsync(() -> {
            setState(postLoadState);
            sendStateNotification(now, postLoadState);
        }, exec).thenRunAsync(block, exec);
        
        // After success, polling restarts once delay has elapsed on this server's service. After a
        // failure it restarts at once and the failure is logged.
        CompletableFuture<Void> success = cf.thenRun(() -> {
            /* execute after block. */
            getService().schedule(() -> {
                // update and restart comm cycle.
                restart();
            }, delay, unit);
        });
        
        CompletableFuture<Void> failed = cf.exceptionally((t) -> {
            restart();
            getLogger().log(Level.SEVERE,"{0} Failure during transtion {1} -> {2}: {3}", new Object[]{this, now, postLoadState, t.toString(), t});
            return null;
        });
        
        // Completes as soon as either continuation completes.
        return CompletableFuture.anyOf(success, failed);
    }
    
    /**
     * Simple transition handler.
     * @param auth the authentication to set
     * @param preemptiveState the state during the transition
     * @return the transitioning completable
     */
    protected CompletableFuture<DesktopUtils.ServerState> transitionAuthentication(
        final PasswordAuthentication auth,
        final ServerState preemptiveState
    ) {
        return transitionAuthentication(auth, preemptiveState,
            (throwable) -> {
                Throwable e = throwable.getCause() == null ? throwable : throwable.getCause();
                getLogger()
                .log(Level.SEVERE, e.getLocalizedMessage(), e);
                return preemptiveState;
            }, 
            () -> {});
    }
    
    /**
     * Transitions authentication (typically between default and non-default) 
     * where work is done asychronously while in the preemptive state.
     * 
     * @param auth the authentication to set
     * @param preemptiveState the state until post-transfer results
     * @param onFailure the failure handler - also allows for state limiting
     * @param delegate the delegate to execute during the preemptive state.
     * 
     * @return the completable future with the final determined state
     * 
     * @see #state
     * @see #stateLock
     * @see DesktopUtils.ServerState
     */
    protected CompletableFuture<DesktopUtils.ServerState> transitionAuthentication(
            final PasswordAuthentication auth,
            final ServerState preemptiveState,
            final Function<Throwable,ServerState> onFailure,
            final Work delegate
    ) {
        
        // Polling is cancelled before the switch and resumed only by restart() in the final stage,
        // whatever the outcome.
        stop();
        final ServerState now = getState();
        // Runs first. It enters preemptiveState without any notification, clears the login-state
        // hint, drops cached remote objects and applies auth through super.setAuthentication. That
        // call skips this class's override and its authSettable check.
        Runnable setAuthOp = () -> {
            setState(preemptiveState);
            setValue(GenesisServer.HINT_LOGIN_STATE, false);
            release();
            super.setAuthentication(auth);
            // Ensure the ssh connection (tunnel) is dropped.
            sshMgr.close();
            // Manage the live manager.
            if (liveMgr != null) {
                liveMgr.reset(PublicationState.Configured);
            }
        };
        
        // Use immediate executor here.
        Executor immed = ExecutorServices.getDefault().getImmediateService();

        CompletableFuture<Void> authentication = 
                CompletableFuture.runAsync(setAuthOp, immed);
        
        // Checked exceptions from the delegate are wrapped in CompletionException. So onFailure
        // receives either that wrapper or the failure of setAuthOp, and the handlers unwrap one
        // level with getCause().
        CompletableFuture<ServerState> taskPreface = authentication.thenApplyAsync((result) -> {
            try {
                delegate.run();
                return preemptiveState;
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        }, immed);
        
        // onFailure turns a failure into the state to end in; a success passes preemptiveState
        // through unchanged.
        CompletableFuture<ServerState> mutable = taskPreface.exceptionally(onFailure);
                
        return mutable.thenApplyAsync(new Function<ServerState, ServerState>() {

            @Override
            public DesktopUtils.ServerState apply(DesktopUtils.ServerState next) {
                // Only a state other than preemptiveState is applied here. Listeners are told
                // about the step from the starting state straight to the final one; the preemptive
                // state itself is never announced.
                if (next != preemptiveState) {
                    setState(next);
                }
                /* Continue online operation. */
                restart();
                sendStateNotification(now, next);
                // Returns the field read without stateLock, not the local next.
                return state;
            }
        }, immed);
    }
    
    public void clearAuth(final boolean anonymous) {
        
        // The session cookie is removed from the cookie store for this server's URI before all
        // cookies are cleared.
        session().ifPresent((cookie) -> {
            uri().ifPresent((uri) -> {
                NACookieManager.findCookieStore().remove(uri, cookie);
            });
        });

        // Delete any cookies.
        this.clearCookies();

        session = null;
        /* Notify registered listeners - this is the session credential. */
        setHint(HINT_SESSION_CREDENTIALS, session);

        final var credentials = getAuthentication();
        // Credentials other than the default password ones count as an upgraded login. The user is
        // logged out of the credentials store if that store is enabled, and the ssh tunnel is
        // dropped.
        boolean upgradeAuth = !CredentialsStore.isDefaultPasswordAuth(credentials);
        /* Manage store. */
        if (upgradeAuth) {
            if (CredentialsStore.getDefault().isEnabled()) {
                String user = credentials.getUserName();
                String host = getHostname();
                CredentialsStore.getDefault().logoutUser(user, host, false);
            }
            // Ensure the ssh connection (tunnel) is dropped.
            sshMgr.close();
        }
        
        setValue(HINT_LOGIN_STATE, false);
        
        // resetComms releases cached objects and closes CORBA within the ping timeout, before the
        // token is cleared.
        resetComms();

        setToken(null);

        // An anonymous clear also shuts down the SessionCache for the address. It then deletes the
        // cockpit and sessionid browser cookies whose domain is one of this server's names, and
        // reloads each frame whose cookies were removed.
        if (anonymous) {
            SessionCache.getDefault().shutdown(getInetAddress());

            final var names = this.getNames();
            BrowserUtils.deleteCookies(this, (cookie) -> {
                if (names.contains(cookie.domain())) {
                    final String name = cookie.name();
                    return COOKIE_COCKPIT.equals(name) || COOKIE_SESSION_ID.equals(name);
                }
                return false;
            }).thenAccept((removed) -> {
                removed.forEach((frame) -> frame.reload());
            });
        }
        
        // Reverts through setAuthentication, so inside doLogout this is ignored while authSettable
        // is false.
        if (upgradeAuth) {
            // Revert to the default credentials.
            setAuthentication(CredentialsStore.getDefaultPasswordAuthentication());
        }
    }
    
    /**
     * Takes down the access.
     * 
     * @return the future indicating the successful completion of the request
     */
    public CompletableFuture<DesktopUtils.ServerState> doLogout() {
        
        // Both values are captured before the transition, because setAuthOp moves the server to
        // Locked before the work runs. The logoff message depends on the state at entry.
        final var now = getState();
        final var required = getAuthRequirement();
        // Any failure ends the transition in Locked.
        Function<Throwable,ServerState> errorHandler = (throwable) -> {
                Throwable e = throwable.getCause() == null ? throwable : throwable.getCause();
                getLogger()
                .log(LevelInfo.AUTH.level(Level.SEVERE), e.getLocalizedMessage(), e);
                return ServerState.Locked;
        };
        // Set true when logging out of an online server.
        setValue(GenesisServer.HINT_LOGOUT, getState().is(ServerState.Online));
        // By the time this work runs the state is already Locked, so logout() proceeds only
        // because HINT_LOGOUT still carries whether the server was Online. While authSettable is
        // false, the revert to default credentials at the end of clearAuth is ignored, and the
        // null credentials set by the transition remain.
        Work work = () -> {
            try {
                authSettable.set(false);
                logout();
                clearAuth(true);
            } finally {
                authSettable.set(true);
                setValue(GenesisServer.HINT_LOGOUT, null);
            }
            if (DesktopUtils.ServerState.Online.equals(now) 
                    && AuthRequirement.Yes.equals(required)) {
                doLogOffMessage();
            }
        };

        // Success and failure both end in Locked, since the error handler also returns Locked.
        return transitionAuthentication(NullCredentials.Singleton.getAuthentication(), 
                ServerState.Locked, errorHandler, work);
    }
    
    final SimpleDateFormat dateFormat = TimeUtils.getISO8601Format();
    
    protected void doLogOffMessage() {
        // Skipped when hintLocal is true or the application is shutting down. The user message is
        // shown unless HINT_SHOW_LOGOUT_MESSAGE is false.
        if (!getHint("hintLocal", false) && !Application.isShuttingDown()) {
            // Log it.
            LogMessageBuilder.create(LevelInfo.SECURITY)
                    .add("session", "ended")
                    .add("server", toString())
                    .add(getInetAddress())
                    .log();
            // Inform user.
            if (getHint(HINT_SHOW_LOGOUT_MESSAGE, true)) {
                VisualLogBuilder.create()
                        .message("User session ended at "
                        + dateFormat.format(Date.from(Instant.now())), toString())
                        .log(Level.INFO);
            }
        }
    }

    @Override
    public void release() {
        // Clear the dynamic sets.
        setValue(NA_DynamicStatus.class.getSimpleName(), null);
        // Clears the dynamic status map and the CORBA object cache, so later requests resolve new
        // objects. Live publications go back to Configured and the token is dropped.
        corbaCache.clear();

        synchronized (lazyLock) {
            Optional.ofNullable(uncReader).ifPresent((r) -> r.corbaRest());
        }
        super.release();

        if (liveMgr != null) {
            liveMgr.reset(PublicationState.Configured);
        }
        
        setToken(null); 
    }
    
    protected void resetComms(){
        closeStreaming();
        release();
        // Close corba here, but delegate. Timeout.
        try {
            Duration timeout = getPingTimeout();
            // Calls the inherited closeCorba directly, bypassing the override that refuses outside
            // logout. The wait is bounded by the ping timeout. On timeout the close keeps running
            // on the shared service and only a warning is logged.
            CompletableFuture
                .runAsync(() -> super.closeCorba(), ExecutorServices.getDefault().getService())
                .exceptionally((e) -> {
                // Warn on failure.
                LogMessageBuilder.create(Level.WARNING)
                        .error(e)
                        .operation("closeCorba")
                        .log();
                return null;
            }).get(timeout.toMillis(), TimeUnit.MILLISECONDS);
            
        } catch (InterruptedException | ExecutionException | TimeoutException te) {
            // Warn on failure.
            LogMessageBuilder.create(Level.WARNING)
                    .error(te)
                    .operation("closeCorba")
                    .log();
        }
    }

    /**
     * Override of original method; only closes while logging out.
     * 
     * @deprecated Use {@link #resetComms()} instead.
     */
    @Override
    @Deprecated
    public final void closeCorba() {
        
        // Passes through only while logout() is running; any other call only logs its stack trace.
        if (loggingOut.get()) {
            super.closeCorba();
        } else {
            Throwable t = (new RuntimeException(
                    "do not call directly through " + getClass()))
                    .fillInStackTrace();

           LogMessageBuilder.create(Level.SEVERE)
                    .debug()
                   .error(t)
                   .log();
        }
    }

    @Override
    public synchronized NA_System getSystem() throws RemotingException, RuntimeCredentialException {
        // Kept in corbaCache under the path key, which release clears; getDiagnostics works the
        // same way.
        return corbaCache.findObject("/system", () -> 
                GenesisServer.super.getSystem());
    }

    @Override
    public NA_DiagnosticsAdmin getDiagnostics() throws RemotingException, RuntimeCredentialException {
        return corbaCache.findObject( 
                "/diagnostics", () -> GenesisServer.super.getDiagnostics());
    }

    @Override
    public NA_DynamicStatus getDynamicStatus(String path) throws
            RemotingException, RuntimeCredentialException {
        
        @SuppressWarnings("unchecked")
        Map<String, NA_DynamicStatus> value = 
                (Map)getValue(NA_DynamicStatus.class.getSimpleName());
        // The map lives in a hint that release sets to null, so a new map is created after each
        // release.
        if (value == null) {
            /* Note: replace with ConcurrentHashMap if required. */
            value = new HashMap<>();
            setValue(NA_DynamicStatus.class.getSimpleName(), value);
        }

        NA_DynamicStatus status = value.get(path);
        
        if (status == null) {
            status = super.getDynamicStatus(path);
            value.put(path, status);
        }

        return status;
    }
    
    @Override
    public org.omg.CORBA.Object getService(Class<?> classType, String... path)
            throws OBJECT_NOT_EXIST, RuntimeCredentialException {
        
        // After dispose every lookup fails with CancellationException. Lookup failures are
        // reported as OBJECT_NOT_EXIST, carrying the error code as minor code and COMPLETED_NO.
        if (isDisposed()) {
            throw new CancellationException("disposed");
        }

        String location = NaPathUtils.build(path);
        
        try {
            return corbaCache.findObject(location, () -> GenesisServer.super.getService(classType, path));
        } catch (RemotingException ex) {
            throw new OBJECT_NOT_EXIST(ex.getLocalizedMessage(), ex.getErrorCode(), CompletionStatus.COMPLETED_NO);
        } 
    }
    
    @Override
    protected NA_GenericEntity resolveEntity(String... path) throws OBJECT_NOT_EXIST {
        
        // Same disposal and failure handling as getService, kept in corbaCache under the built
        // path.
        if (isDisposed()) {
            throw new CancellationException("disposed");
        }

        try {
            String location = NaPathUtils.build(path);
            return corbaCache.findObject(location, () -> 
                    GenesisServer.super.resolveEntity(path));
        } catch (RemotingException ex) {
            throw new OBJECT_NOT_EXIST(ex.getLocalizedMessage(), ex.getErrorCode(), CompletionStatus.COMPLETED_NO);
        }
    }

    public synchronized NA_SubscriberAdmin getSubscriber() throws
            RemotingException, RuntimeCredentialException {
        // Kept under /subscriber in addition to the entry getService keeps for its own path.
        return corbaCache.findObject(
                "/subscriber", () -> (NA_SubscriberAdmin)
                getService(NA_SubscriberAdminHelper.class, "PUBLISH", "SubscriberAdmin"));
    }
    
    public NA_UserManager getUserManager() throws
            RemotingException, RuntimeCredentialException {
        // Not cached separately; it goes through getService and its corbaCache entry.
        return (NA_UserManager) getService(
                        NA_UserManagerHelper.class, "USER", "UserManager");
    }
    
    /**
     * Lazily creates the UNC reader of this server.
     * 
     * @return the reader for usage.
     */
    public UncReader getUncReader() {
        synchronized (lazyLock) {
            if (uncReader == null) {
                uncReader = new UncReader(this);
            }
        }
        return uncReader;
    }
    
    public PageHandler.LogHandler getLogPageHandler() {
        synchronized (lazyLock) {
            if (logHandler == null) {
                logHandler = new LogHandler(this);
                // Every change of the log page is announced as PROPERTY_LOG with the handler as
                // new value. The null old value makes every such event fire.
                logHandler.addListener((ph) -> {
                    firePropertyChange(PROPERTY_LOG, null, logHandler);
                });
            }
        }
        return logHandler;
    }
    
    protected PublicationChangeSupport createReplayManager() {
        return new SubscriptionReplayer(this);
    }
    
    protected final PublicationChangeSupport getReplayManager() {
        synchronized (lazyLock) {
            if (replayer == null) {
                replayer = createReplayManager();
            }
        }

        return replayer;
    }
    
    public Collection<Publication> getPseudoPublications() {
        return Collections.emptyList();
    }

    protected PublicationChangeSupport createLiveManager() {
        return new SubscriptionManager(this);
    }

    protected PublicationChangeSupport getLiveManager() {
        synchronized (lazyLock) {
            if (liveMgr == null) {
                liveMgr = createLiveManager();
            }
        }

        return liveMgr;
    }

    protected ScheduledExecutorService createExecutor() {
        // Two daemon threads named after the host. Cancelled tasks are removed from the queue at
        // once, so repeated polling restarts do not leave cancelled entries behind.
        ScheduledThreadPoolExecutor exec = 
                new ConfigurationUtilities
                        .ScheduledThreadPoolExecutorEx(2, 
                        new DaemonThreadFactory(getHostname().concat("-probe-thread")));
        exec.setRemoveOnCancelPolicy(true);
         return exec;
    }
    
    protected PublicationProvider createProvider(ProviderEnum type) {

        PublicationProvider provider;

        // Every type but REPLAY, NONE included, starts on the live manager.
        switch (type) {
            case REPLAY:
                provider = new PublicationProvider(this, getReplayManager());
                break;

            default:
                provider = new PublicationProvider(this, getLiveManager());
        }

        provider.addPropertyChangeListener(
                "structure",
                (PropertyChangeEvent pce) -> {
                    // The provider's structure events are re-fired unchanged, so their source is
                    // the provider, not this server.
                    firePropertyChange(pce);
                });
        
        return provider;
    }
    
    /**
     * Returns the cached access permissions for this server.
     * 
     * @param timeout ignored
     * 
     * @return the cached permissions
     * @throws IOException
     * @throws TimeoutException
     */
    public Permission getPermissions(long timeout) throws IOException,
            TimeoutException {
        return permission;
    }

    /**
     * Reads the access permission for this user.
     *
     * @return the permissions, {@code Permission.NONE} if there is no response
     */
    public Permission fetchPermissions()
            throws AuthenticationChangeRequiredException,
            AuthenticationFailureException, IOException, NAServiceUnavailableException,
            SecurityRequirementException {

        String permString = "";
        WebResponse webResponse = null;
        PageReader reader = new PageReader(this, "/natestp.txt");
        try {
            // IO failures become security or authentication failures where they apply; an
            // unavailable service is passed on unchanged. The base URL follows the reader's URL in
            // every case.
            webResponse = reader.read();
        } catch (NAServiceUnavailableException e) {
            throw e;
        } catch (IOException e) {
            throw Utils.findSecurityFailures(e, this);
        } finally {
            updateBaseURL(reader.getUrl());
        }

        // No response means no permission.
        if (webResponse == null) {
            return Permission.NONE;
        } else {
            try {
                // The trimmed body must be an integer: a body of " 3\n" is read as 3. Anything
                // else is either a password change page or an HttpException carrying the response
                // code.
                permString = webResponse.Response.trim();
                return Permission.valueOf(ComponentUtils.NumberUtils.parseInteger(permString));
            } catch (NumberFormatException e) {
                // A password change page is served instead of the permission.
                if (PasswordAuthenticationHelper.isPasswordChangePage(permString)) {
                    throw new AuthenticationChangeRequiredException(getCredentials());
                }
                URL url = reader.getUrl();
                throw new HttpException(url == null ? getBaseURL() : url,
                        webResponse.ResponseCode, "Unable to parse permission", e);
            }
        }
    }

    private final Object tokenLock = new Object();
    
    public TokenCredentials lookupToken() throws NAServiceUnavailableException,
            HttpException, IOException {
        
        // Metrics go into the builder that renewToken places in the lookupToken hint; outside
        // renewToken an empty builder is used.
        JsonObjectBuilder builder = getHint("lookupToken", JsonUtils.empty());
        
        PageReader reader = new PageReader(this, "/token.txt", builder);
        WebResponse page = reader.read();
        
        // A null page or an HTML body is reported as 404, which renewToken treats as no token.
        if (page == null) {
            URL url = reader.getUrl();
            throw new HttpException(url, HttpURLConnection.HTTP_NOT_FOUND, "404 Not Found: " + getBaseURL() + "/token.txt");
        }
        String _content = page.Response;
        if (html.test(_content)) {
            URL url = reader.getUrl();
            throw new HttpException(url, HttpURLConnection.HTTP_NOT_FOUND, "404 Not Found: " + getBaseURL() + "/token.txt");
        }
        
        String content = _content.trim();
        // Surrounding whitespace is trimmed; an empty token is an IOException.
        if (content.length() > 0) {
            return TokenCredentials.getCredentials(content);
        } else {
            throw new IOException("Token empty");
        }
    }

    /**
     * Renews the token and the ssh key of this server. Metrics of the lookup
     * are collected in the {@code lookupToken} hint while it runs.
     *
     * @throws com.sybero.RemotingException the wrapped exceptions
     */
    public void renewToken() throws RemotingException {
        JsonObjectBuilder builder = JsonUtils.createObjectBuilder();
        // The metrics builder is exposed through the lookupToken hint while this runs, and removed
        // in finally.
        setHint("lookupToken", builder);
        try {
            try {
                TokenCredentials liveCreds;
                try {
                    TokenCredentials manifest = lookupToken();
                    liveCreds = manifest.getCurrent();
                    synchronized (getTokenLock()) {

                        TokenCredentials current = getToken();
                        TokenCredentials currentCreds = 
                                (current == null) ? null : current.getCurrent();

                        // unchanged is true when the looked-up token equals the held one, and only a
                        // differing token is stored. A held token is expired and its state
                        // transferred to the new one before the swap.
                        boolean unchanged = Objects.equals(currentCreds, liveCreds);

                        builder.add("new", unchanged);
                        
                        if (!unchanged) {
                            if (currentCreds == null) {
                               setToken(liveCreds);
                            } else {
                                builder.add("expired", true);
                                currentCreds.expire();
                                // update with the new token.
                                TokenCredentials.transfer(currentCreds, liveCreds);
                                setToken(liveCreds);                            
                            }
                        }
                    }
                } catch (WebException e) {
                    final int code = e.getCode();
                    // A 404 means the server offers no token, so the held one is dropped; other
                    // web errors propagate.
                    if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                        setToken(null);
                    } else {
                        throw e;
                    }
                }

                /**
                 * Token is done, do the sshkey.txt.
                 */
                JsonObjectBuilder sshKeyMetrics = JsonUtils.createObjectBuilder();
                try {
                    String _sshKey = 
                            readAsynchronously(new PageReader(this, "sshkey.txt", sshKeyMetrics), getPingTimeout());
                    
                    // The ssh key is read after the token, even when the token was absent. It
                    // replaces the held key only when different, and a 404 clears it.
                    boolean update = !Objects.equals(sshKey, _sshKey);
                    sshKeyMetrics.add("updated", update);
                    if (update) {
                        sshKey = _sshKey;
                    }
                } catch (SecurityRequirementException e) {
                    throw new RemotingException(e);
                } catch (HttpException e) {
                    if (e.getCode() != HttpURLConnection.HTTP_NOT_FOUND) { 
                        throw e;
                    } else {
                        sshKey = null;
                    }
                } catch (WebException e) {
                    if (e.getCode() != HttpURLConnection.HTTP_NOT_FOUND) { 
                        throw e;
                    } else {
                        sshKey = null;
                    }
                } finally {
                    builder.add("sshkey", sshKeyMetrics);
                }
            } catch (IOException io) {
                // IO failures are mapped to security failures where they apply, and always leave
                // as RemotingException.
                try {
                    throw new RemotingException(Utils.findSecurityFailures(io, this));
                } catch (SecurityRequirementException e) {
                    throw new RemotingException(e);
                }
            }
        } catch (AuthenticationFailureException | TimeoutException | InterruptedException e) {
            // These failures are recorded in the metrics before being wrapped.
            builder.add("error", String.valueOf(e));
            throw new RemotingException(e);
        } finally {
            // release the hint. 
            setHint("lookupToken", null);
        }
    }
    
    /**
     * Renews the token; the given token is ignored.
     * 
     * @param token the token to renew
     * @throws com.sybero.RemotingException 
     */
    public void renewToken(TokenCredentials token) throws RemotingException {
        renewToken();
    }
    
    /**
     * Renews the token if one is required. A missing token (404) clears the
     * token; other failures are inspected for security failures if requested.
     * 
     * @param inspect {@code true} to inspect failures for security violations
     * @return the new token used by this server, may be {@code null}.
     * @throws AuthenticationFailureException 
     * @throws SecurityRequirementException 
     */
    public TokenCredentials tryRenewToken(boolean inspect) throws AuthenticationFailureException,
            SecurityRequirementException {

        if (isTokenRequired()) {
            try {
                renewToken();
            } catch (RemotingException factoryWrapped) {
                int code = factoryWrapped.getErrorCode();
                // ERROR_CODE_UNKNOWN is the generic code; look for a more specific one.
                if (code == RemotingException.ERROR_CODE_UNKNOWN) {
                    Optional<Integer> nCode = Utils.findErrorCode(factoryWrapped);
                    code = nCode.orElse(RemotingException.ERROR_CODE_UNKNOWN);
                }
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    setToken(null);
                } else if (inspect) {
                    Utils.inspectSecurityFailures(factoryWrapped, this);
                }
            }
        } else {
            // Without a token requirement, the held token is dropped.
            setToken(null);
        }
        return getToken();
    }

    /**
     * A token is required from version 8.8 on when authentication may be
     * required; an unknown version is assumed to require one.
     * @return {@code true} if the token is required; otherwise false
     */
    public boolean isTokenRequired() {
        ServerVersion version = getVersion();
        if (version.isDefined()) {
            // Example: 8.7 never needs a token; 8.8 or later needs one when the auth requirement's
            // maybe() is true. An undefined version is treated as needing one.
            if (version.compareTo(ServerVersion.of(8, 8)) >= 0) {
                return getAuthRequirement().maybe();
            } else {
                // Not supported.
                return false;
            }
        } else {
            // Assume all required.
            return true;
        }
    }
    
    /**
     * Pings this server.
     * @param timeout the timeout in milliseconds
     * @return the ping result
     */
    public boolean ping(final long timeout) {
        return ping.ping(timeout);
    }
    
    /**
     * Changes the protocol of the base URL for this server to the one of the
     * given url.
     *
     * @param url updates this instance
     */
    public void updateBaseURL(final URL url) {

        if (url != null) {
            // The fired value is the given URL's own protocol in lower case; anything not https
            // selects http for the base URL.
            final String protocol = url.getProtocol().toLowerCase();
            final UrlUtils.Protocol _new =
                    UrlUtils.isHttps(url) ? UrlUtils.Protocol.https
                            : UrlUtils.Protocol.http;
            // Optional notification using "present".
            Optional<String> changed = Optional.empty();

            try {
                // Only protocol and host name are kept, so the path of the given URL is dropped.
                // Example: a reader URL for /natestp.txt over https yields the https base URL of
                // the host name.
                URL _trimmed = UrlUtils.create()
                        .protocol(_new)
                        .host(getHostname())
                        .url();
                synchronized (urlLock) {
                    // On change the URI is rebuilt, the browser switches protocol and links are
                    // marked for reconfiguration. The protocol event is fired after urlLock is
                    // released.
                    if (!_trimmed.equals(baseURL)) {
                        baseURL = _trimmed;
                        // A change has been made, so reset the URI reference.
                        baseURI = baseURL.toURI();

                        /**
                         * Update browser session to be the present protocol.
                         */
                        browser.updateProtocol(protocol);
                        
                        /* Notify that new links will need to be reconfigured. */
                        getPollingObserver().update("reconfigureLinks");
                        
                        changed = Optional.of(protocol);
                    }
                }
                changed.ifPresent((propValue) -> {
                    firePropertyChange(HINT_PROTOCOL, null, propValue);
                });
            } catch (Exception ex) {
                // Failures are logged, not thrown.
                LogMessageBuilder.create(Level.SEVERE)
                        .debug()
                        .operation("updateBaseURL")
                        .add("url", url)
                        .error(ex)
                        .log();
            }
        }
    }
    
    /**
     * Narrows the object to the type of its first implemented interface.
     * @param <T> the return type
     * @param object the object to use
     * @param path the path request
     * @return the refined type
     * @throws RemotingException 
     */
    public static <T extends org.omg.CORBA.Object> T refine(org.omg.CORBA.Object object,
            final String... path) throws RemotingException {
        
        if (object == null) {
            throw new RemotingException(ExceptionFactory.create(path));
        } else {
            // Narrows to the first interface of the concrete class, so the result depends on the
            // order in which that class declares its interfaces.
            Class<?>[] interfaces = object.getClass().getInterfaces();

            if (interfaces.length < 1) {
                throw new UnsupportedOperationException("Unable to resolve object without any implemented interfaces");
            } else {
                @SuppressWarnings("unchecked")
                Class<T> resolved = (Class<T>) interfaces[0];
                return refine(object, resolved, path);
            }
        }
    }

    /**
     * Narrows the object to the given type through its helper class.
     * @param <T> the return type
     * @param object the object to use
     * @param path the path request
     * @param classType the desired type for retrieved value
     * @return the refined type
     * @throws RemotingException 
     */
    public static <T extends org.omg.CORBA.Object> T refine(org.omg.CORBA.Object object,
            final Class<T> classType, final String... path) throws RemotingException {
        
        try {

            if (object == null) {
                throw new RemotingException(ExceptionFactory.create(path));
            }

            // Uses the IDL helper convention: type X is narrowed by X + "Helper".narrow, for
            // example NA_System through NA_SystemHelper. Reflection failures become
            // RuntimeException; a null narrow result is a RemotingException.
            String helper = classType.getName() + "Helper";

            Class<?> helperClass = Class.forName(helper);
            Method method = helperClass.getDeclaredMethod("narrow", org.omg.CORBA.Object.class);
            Object result = method.invoke(null, object);

            if (result == null) {
                throw new RemotingException(ExceptionFactory.create(path));
            } else {
                @SuppressWarnings("unchecked")
                T resolved = (T) result;
                return resolved;
            }
        } catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int compareTo(Object comparable) {
        // Orders by display name, ignoring case; an argument that is not a GenesisServer throws
        // ClassCastException.
        GenesisServer server = (GenesisServer)comparable;
        String _this = toString();
        return _this.compareToIgnoreCase(server.toString()); 
     }

    @Override
    public String toString() {
        String host = getHostname();
        String friendlyName = getFriendlyName();
        // Example: friendly name "Lab" on host "gs1" gives "Lab (gs1)"; without a friendly name
        // the result is just "gs1".
        return friendlyName == null ? host : friendlyName + " (" + host + ')';
    }

    @Override
    public LogMessageBuilder getTemplate() {
        // Building a template resolves the user name, which may consult the token and credentials
        // under the token lock.
        return LogMessageBuilder.create().add("ip", getInetAddress().getHostAddress()).
                add("ver", getVersion()).
                add("account", getUsername()).
                add("type", getAuthenticationType());
    }

    /**
     * @return the friendly name of this instance, or the host name if there is none.
     */
    public String toStringShort() {
        String friendlyName = getFriendlyName();
        return friendlyName == null ? getHostname() : friendlyName;
    }

    /**
     * Convenience method to return the implementation class.
     *
     * @return the class of the implementation
     */
    public Class<? extends GenesisServer> getServerClass() {
        return getClass();
    }
    
    /**
     * Sends nothing when old equals s. The hint event goes out on the calling thread; the
     * PROPERTY_SERVER_STATE event is deferred to the Swing thread.
     */
    protected void sendStateNotification(PropertyChangeListener pcl,
            DesktopUtils.ServerState old, DesktopUtils.ServerState s) {
        
        if (old != s) {
            PropertyChangeEvent hintEvent = new PropertyChangeEvent(GenesisServer.this,
                    HINT_SERVER_STATE, old, s);
            PropertyChangeEvent notify = new PropertyChangeEvent(GenesisServer.this,
                    PROPERTY_SERVER_STATE, old, s);

            // send this notification internally.
            pcl.propertyChange(hintEvent);
            // async notification.
            DesktopUtils.scheduleSwing(() -> pcl.propertyChange(notify));
        }
    }
    
    /**
     * Same as the listener variant, but fires through this server's property change support to
     * every registered listener.
     */
    protected void sendStateNotification(DesktopUtils.ServerState old, DesktopUtils.ServerState s) {
        
        if (old != s) {
            PropertyChangeEvent hintEvent = new PropertyChangeEvent(GenesisServer.this,
                    HINT_SERVER_STATE, old, s);
            PropertyChangeEvent notify = new PropertyChangeEvent(GenesisServer.this,
                    PROPERTY_SERVER_STATE, old, s);

            // send this notification internally.
            firePropertyChange(hintEvent);
            // async notification.
            DesktopUtils.scheduleSwing(() -> firePropertyChange(notify));
        }
    }

    /**
     * Version change post JSON format: <pre><code>
     *  version: {
            previous: <value>,
            current: <value>,
        }
      </code>
     * </pre> or Initial change: <pre><code>
        version: <value>,
      </code>
     * </pre>
     */
    static class ServerVersionChangedEvent 
            extends PropertyChangeEvent
            implements JsonSupplier {

        public static final String PROPERTY_VERSION_CHANGED = "propertyServerVersionChanged";

        private Optional<String> description = Optional.empty();

        public ServerVersionChangedEvent(final GenesisServer server,
                final ServerVersion old,
                final ServerVersion _new,
                final String description) {
            super(server, PROPERTY_SERVER_VERSION, old, _new);
            this.description = Optional.ofNullable(description);
        }

        public ServerVersionChangedEvent(final GenesisServer server,
                ServerVersion old, final ServerVersion _new) {
            super(server, PROPERTY_SERVER_VERSION, old, _new);
        }

        @Override
        public JsonValue getJsonValue() {
            JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder();

            // A defined previous version gives the previous/current object. Otherwise only one
            // value is written: the new version, or the old one if the new is null.
            if (isChange()) {
                builder.add("version",
                    JsonUtils.createObjectBuilder()
                    .add("previous", getOldValue())
                    .add("current", getNewValue())
                    .build());
            } else {
                builder.add("version",
                        // Initial value
                        (Object)Optional
                        .ofNullable(getNewValue())
                        .orElse(getOldValue()));
            }
            return builder.build();
        }

        /**
         * @return the previous version.
         */
        @Override
        public ServerVersion getOldValue() {
            return (ServerVersion) super.getOldValue();
        }

        /**
         * @return the current version.
         */
        @Override
        public ServerVersion getNewValue() {
            return (ServerVersion) super.getNewValue();
        }

        /**
         * @return {@code true} if the versions differ; otherwise {@code false}.
         */
        public boolean isDifferent() {
            return !Objects.equals(getOldValue(), getNewValue());
        }

        /**
         * @return {@code true} if a defined previous version was changed.
         */
        public boolean isChange() {
            // A change requires a defined previous version; first discovery is reported by
            // isInitialChange instead.
            return getOldValue().isDefined() && isDifferent();
        }

        public boolean isInitialChange() {
            return !getOldValue().isDefined() && getNewValue().isDefined();
        }

        @Override
        public String toString() {
            // A description given at construction replaces the generated text.
            return description
                    .orElseGet(() -> {
                        String source = getSource().toString();
                        String message;
                        if (isChange()) {
                            message =  source + " version changed from " + getOldValue()
                                    + " to " + getNewValue();
                        } else if (isInitialChange()) {
                            message = source + " version discovered " + getNewValue();
                        } else {
                            message = source + " version " + getNewValue();
                        }
                        return message;
                    });
        }
    }
}
