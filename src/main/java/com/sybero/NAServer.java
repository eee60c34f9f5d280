/*
 * Client-side handle for one networked host. It combines HTTP form login and session cookies,
 * token credentials, and CORBA access to the host's services. A static, lock-guarded cache of weak
 * references maps each host string, textual IP address and InetAddress to one shared instance, so
 * repeated lookups reuse its state. Service getters either resolve a named object through
 * getService and narrow it with the helper's static narrow method, or walk a path through the
 * cached control service with resolveEntity; CORBA failures are turned into RemotingException by
 * refine. Streams and the subscription connection are closed before power commands and during
 * logout. Logout then drops services and the ORB, posts a logout form, flushes SSL caches and
 * cookies, expires tokens and falls back to default credentials.
 */
package com.sybero;

import com.sybero.CORBA.NA_AUTH.NA_ObjectFactory;
import com.sybero.CORBA.NA_AUTH.NA_ObjectFactoryHelper;
import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandHelper;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputOutputSerialConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputOutputSerialConfigureCommandHelper;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputOutputStreamConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_InputOutputStreamConfigureCommandHelper;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommand;
import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandHelper;
import com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzer;
import com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerHelper;
import com.sybero.CORBA.NA_CONTROL.NA_BERTGenerator;
import com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorHelper;
import com.sybero.CORBA.NA_CONTROL.NA_BERTManager;
import com.sybero.CORBA.NA_CONTROL.NA_BERTManagerHelper;
import com.sybero.CORBA.NA_CONTROL.NA_CommandStatus;
import com.sybero.CORBA.NA_CONTROL.NA_Commanding;
import com.sybero.CORBA.NA_CONTROL.NA_CommandingHelper;
import com.sybero.CORBA.NA_CONTROL.NA_Configuration;
import com.sybero.CORBA.NA_CONTROL.NA_ConfigurationHelper;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicContainer;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHelper;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus;
import com.sybero.CORBA.NA_CONTROL.NA_DynamicStatusHelper;
import com.sybero.CORBA.NA_CONTROL.NA_EntityRecord;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntityHelper;
import com.sybero.CORBA.NA_CONTROL.NA_Player;
import com.sybero.CORBA.NA_CONTROL.NA_PlayerHelper;
import com.sybero.CORBA.NA_CONTROL.NA_Recorder;
import com.sybero.CORBA.NA_CONTROL.NA_RecorderHelper;
import com.sybero.CORBA.NA_CONTROL.NA_RecordingManager;
import com.sybero.CORBA.NA_CONTROL.NA_RecordingManagerHelper;
import com.sybero.CORBA.NA_CONTROL.NA_System;
import com.sybero.CORBA.NA_CONTROL.NA_SystemHelper;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNC;
import com.sybero.CORBA.NA_CONTROL.NA_VersionedRecordingManager;
import com.sybero.CORBA.NA_CONTROL.NA_VersionedRecordingManagerHelper;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdmin;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminHelper;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryService;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryServiceHelper;
import com.sybero.CORBA.NA_USER.NA_Factory;
import com.sybero.CORBA.NA_USER.NA_FactoryHelper;
import com.sybero.CORBA.NA_USER.NA_UserManager;
import com.sybero.CORBA.NA_USER.NA_UserManagerHelper;
import com.sybero.CORBA.recovery.JController;
import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.CORBA.util.ORBDelegate;
import com.sybero.CORBA.util.RuntimeCredentialException;
import com.sybero.CORBA.util.RuntimeUnauthorizedCredentialException;
import com.sybero.CORBA.util.TokenCredentials;
import com.sybero.CORBA.util.UnauthorizedCredentialException;
import com.sybero.SybeRo.AuthenticationSupport;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NaURL;
import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.io.NAStream;
import com.sybero.io.StreamMode;
import com.sybero.naps.CommunicationException;
import com.sybero.naps.ConnectException;
import com.sybero.naps.Connection;
import com.sybero.naps.ConnectionClosedException;
import com.sybero.naps.Subscription;
import com.sybero.naps.SubscriptionFailedException;
import com.sybero.net.EndpointSecurity;
import com.sybero.net.HttpUtils;
import com.sybero.net.ssl.AliasSelector;
import com.sybero.net.ssl.SSLManager;
import com.sybero.net.ssl.SessionCache;
import com.sybero.security.HostKeyHandler;
import com.sybero.unc.NaUNC;
import com.sybero.unc.beans.NaUNCManager;
import com.sybero.util.Authenticator;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.Ping;
import com.sybero.util.RTIException;
import com.sybero.util.WeakContainer;
import com.sybero.util.concurrent.DaemonThreadFactory;

import jakarta.json.Json;

import java.beans.PropertyChangeSupport;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.LoginException;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

public class NAServer extends AuthenticationSupport.DefaultAuthenticationSupport
implements Closeable
{
	/**
	 * Guards both cache maps in getServerImpl and pruneCaches. It is reentrant, so getServerImpl
	 * can call pruneCaches while already holding it.
	 */
	private static final ReentrantLock cacheLock = new ReentrantLock(false);
	/**
	 * Keyed by the host string as the caller gave it and also by the textual IP address. Values
	 * are weak, so an instance no caller still references can be collected; pruneCaches then drops
	 * the dead entry.
	 */
	private static final Map<String, WeakReference<NAServer>> servers = new HashMap<>();
	/**
	 * Same instances keyed by resolved address, so two different host strings that resolve to one
	 * address share an instance.
	 */
	private static final Map<InetAddress, WeakReference<NAServer>> addresses = new HashMap<>();
	
	/**
	 * Name used by session() to pick the session cookie out of the cookie store for the login URI.
	 */
	public static final String SESSION_COOKIE_NAME = "sessionid";
	
	/**
	 * Property fired by setStreamPortNumber with the old and new port; PropertyChangeSupport skips
	 * the event when they are equal.
	 */
	public static final String PROPERTY_STREAM_PORT = "propertyStreamPort";
	/**
	 * Property fired by the timed perform after the power command has been sent, always as false
	 * to true.
	 */
	public static final String ACTION_REBOOT = "actionReboot";
	
	/**
	 * Page whose trimmed body getPermissions parses as an integer permission level.
	 */
	public static final String PAGE_PERMISSION_LEVEL = "/natestp.txt";
	/**
	 * ping and waitForReboot probe the same page, so a reply of any kind means the host is up.
	 */
	public static final String PAGE_ONLINE_TARGET = PAGE_PERMISSION_LEVEL;
	
	/**
	 * Port used until setStreamPortNumber changes it, and the only value setStreamPortNumber
	 * accepts while the ORB is tunnelling.
	 */
	private static final int DEFAULT_IO_PORT = 3000;
	/**
	 * Milliseconds the timed perform sleeps before it starts probing; a smaller total timeout is
	 * rejected with TimeoutException.
	 */
	private static final long InitialRebootWait = 10000L;
	
	/**
	 * Dead keys are first collected into separate lists and removed afterwards, because removing
	 * from a map while iterating its keySet with forEach would throw
	 * ConcurrentModificationException.
	 */
	static void pruneCaches()
	{
		try
		{
			cacheLock.lock();
			final List<String> hosts = new LinkedList<>();
			servers.keySet().forEach((host)-> { if (servers.get(host).get() == null) hosts.add(host); });
			hosts.forEach(servers::remove);
			final List<InetAddress> inets = new LinkedList<>();
			addresses.keySet().forEach((ip)-> { if (addresses.get(ip).get() == null) inets.add(ip); });
			inets.forEach(addresses::remove);
		}
		finally { cacheLock.unlock(); }
	}
	/**
	 * Pairs the looked-up instance with whether this call constructed it, so a caller can tell a
	 * fresh server from a cached one.
	 */
	protected static class CreateResult<S extends NAServer>
	{
		public final S
		Server;
		public final boolean
		Created;
		public CreateResult(S server, boolean created)
		{
			Server = server;
			Created = created;
		}
	}
	/**
	 * Looks up the exact host string first and resolves it by DNS only on a miss, then tries the
	 * address map. A miss or a collected referent creates a new instance and registers it under
	 * the host string, the textual address and the InetAddress. All three keys share the one
	 * WeakReference from self(). An unresolvable name becomes IllegalArgumentException, and the
	 * DNS lookup runs while the lock is held.
	 */
	static CreateResult<NAServer> getServerImpl(String host)
	{
		NAServer server = null;
		boolean created = false;
		try
		{
			cacheLock.lock();
			WeakReference<NAServer> entry = servers.get(host);
			InetAddress ip = null;
			if (entry == null)
			{	ip =
				InetAddress.getByName(host);
				entry = addresses.get(ip);
			}
			server = (entry == null) ? null : entry.get();
			// Null here means either no entry or an entry whose instance was already garbage
			// collected; both cases build a new server.
			if (server == null)
			{	created = true;
				servers.put(host, (server = new NAServer(host)).self());
				// ip is still null when the host-string entry existed but its instance had been
				// collected, so the name is resolved here.
				if (ip == null) ip = InetAddress.getByName(host);
				servers.put(ip.getHostAddress(), server.self());
				addresses.put(ip, server.self());
			}
			// Pruning runs on every call while the lock is still held, so stale entries from other
			// hosts are cleared as a side effect.
			pruneCaches();
		}
		catch(UnknownHostException failed)
		{	throw new IllegalArgumentException(failed.getLocalizedMessage(), failed);
		}
		finally { cacheLock.unlock(); }
		return new CreateResult<NAServer>(server, created);
	}
	/**
	 * Address-keyed variant: tries the InetAddress, then its textual form. It registers a new
	 * instance under those two keys only, not under any hostname. The instance keeps the given
	 * address, so its getInetAddress needs no DNS lookup.
	 */
	static CreateResult<NAServer> getServerImpl(InetAddress host)
	{
		NAServer server = null;
		boolean created = false;
		try
		{
			cacheLock.lock();
			WeakReference<NAServer> entry = addresses.get(host);
			if (entry == null) entry = servers.get(host.getHostAddress());
			server = (entry == null) ? null : entry.get();
			if (server == null)
			{	if ((server = ((server == null) ? new NAServer(host) : server)) != null)
				{	created = true;
					servers.put(host.getHostAddress(), server.self());
					addresses.put(host, server.self());
				}
				pruneCaches();
			}
		}
		finally { cacheLock.unlock(); }
		return new CreateResult<NAServer>(server, created);
	}
	/**
	 * the default implementation creates a Logger named com.sybero.jct.Logger using Level com.sybero.jct.Level
	 * with level value of WARNING 
	 * @return the logger
	 */
	@Override
	protected Logger createCustomLogger()
	{
		LoggingUtilities.LoggerBuilder builder
		= new LoggingUtilities.LoggerBuilder("com.sybero.jct.Logger", "com.sybero.jct.Level", Level.WARNING);
		final String loggerName = "com.sybero.jct.Logger";
		return LoggingUtilities.getLogger(loggerName, builder);
	}
	/**
	 * Returns the cached or newly created instance; an unresolvable name surfaces as
	 * IllegalArgumentException from getServerImpl.
	 */
	public static NAServer getServer(String host)
	{	return getServerImpl(host).Server;
	}
	public static NAServer getServer(InetAddress host)
	{	return getServerImpl(host).Server;
	}
	/**
	 * Checks only the exact host-string key, does no DNS lookup and never creates; the result is
	 * empty when there is no entry or its instance was collected.
	 */
	public static Optional<NAServer> find(String host)
	{
		Optional<NAServer> server = Optional.empty();
		WeakReference<NAServer> entry = servers.get(host);
		if (entry != null) server = Optional.ofNullable(entry.get());
		return server;
	}
	/**
	 * Tries the address key, then the textual address, then scans every live cached server
	 * comparing its getInetAddress. That scan may resolve each server's hostname by DNS, which is
	 * why UnknownHostException is declared. When nothing is found, the cache is pruned.
	 */
	public static Optional<NAServer> find(InetAddress host) throws UnknownHostException
	{
		WeakReference<NAServer> entry = addresses.get(host);
		if (entry == null) entry = servers.get(host.getHostAddress());
		if (entry == null)
		{	final WeakReference<NAServer>[] weaks = servers.values().toArray(new WeakReference[0]);
			for (int x = 0; x < weaks.length && entry == null; x++)
			{	final WeakReference<NAServer> weak = weaks[x];
				final NAServer server = weak.get();
				if (server != null) if (host.equals(server.getInetAddress())) entry = weak;
			}
		}
		final Optional<NAServer> server =
		(entry == null) ? Optional.empty() : Optional.ofNullable(entry.get());
		if (!server.isPresent()) pruneCaches();
		return server;
	}
	/*__________________________________________________________________________________________________________________________*/
	private final Object geLock = new Object();
	/**
	 * Monitor for orb, previousOrb and executor, which are created lazily and replaced after
	 * shutdown.
	 */
	private final Object lazyLock = new Object();
	private final String hostname;
	/**
	 * Resolved lazily by getInetAddress unless the InetAddress constructor supplied it.
	 */
	private InetAddress address = null;
	/**
	 * Root entity used by resolveEntity for every path lookup; release clears it so the next
	 * lookup fetches it again.
	 */
	private NA_GenericEntity controlService = null;
	/**
	 * True only while close runs, so that getOrb does not build a new ORB in the middle of
	 * teardown.
	 */
	private boolean closing = false;
	/**
	 * Created lazily by getConnection; closed and cleared by closeStreaming and whenever
	 * setAuthentication changes the credentials.
	 */
	private Connection connection = null;
	private int naioPort = DEFAULT_IO_PORT;
	private ThreadPoolExecutor executor = null;
	/**
	 * Handed to each ORB as getOrb creates it, so changing the handler affects only ORBs created
	 * later.
	 */
	private HostKeyHandler keyHandler = Refusing;
	/**
	 * Raw object most recently found by getService, before narrowing; getUsername,
	 * setAuthentication, expireToken and renewUsernameToken read the credentials CORBAUtils keeps
	 * for it.
	 */
	private org.omg.CORBA.Object arbitrary = null;
	private ORBDelegate orb = null;
	/**
	 * Weak reference to the ORB that closeCorba shut down; the next getOrb destroys it again if it
	 * is still reachable, then clears this.
	 */
	private Optional<WeakReference<ORBDelegate>> previousOrb = Optional.empty();
	/**
	 * Username learned from readToken, returned by getUsername as a later fallback.
	 */
	private String username = null;
	/**
	 * Final URL of the login connection after any redirects, set by login; session, clearCookies
	 * and the logout path in login use it as the cookie-store key, so all of them are empty before
	 * the first login.
	 */
	private Optional<URI> postUri = Optional.empty();
	/**
	 * Token built from the session cookie after a successful form login.
	 */
	private Optional<TokenCredentials> currentToken = Optional.empty();
	/**
	 * Cached by getUsername; cleared by release and by setAuthentication on a credential change,
	 * so the next getUsername looks it up again.
	 */
	private Optional<TokenCredentials> usernameToken = Optional.empty();
	/**
	 * Streams opened through getStream; closeStreaming closes and forgets all of them.
	 */
	private final Streams streams = new Streams();
	protected final PropertyChangeSupport support;
	/**
	 * Uses the textual address as the hostname and keeps the address itself, so no name lookup is
	 * needed later.
	 */
	protected NAServer(InetAddress host)
	{	this(host.getHostAddress());
		address = host;
	}
	/**
	 * Every other constructor chains here, so support and hostname are always set.
	 */
	protected NAServer(String host)
	{	support = getPropertyChangeSupport();
		hostname = host;
	}
	/**
	 * Calls super.setAuthentication directly, skipping this class's override and its teardown,
	 * since a new instance has no connection or tokens yet.
	 */
	protected NAServer(String host, PasswordAuthentication credentials)
	{	this(host);
		super.setAuthentication(new PasswordAuthentication(credentials.getUserName(), credentials.getPassword()));
	}
	protected NAServer(String host, Credentials credentials)
	{	this(host);
		super.setCredentials(credentials);
	}
	protected NAServer(String host, String username, String password)
	{	this(host, new UsernamePasswordCredentials(username, password));
	}
	/**
	 * When a session cookie is present, a separate thread closes streaming, releases services and
	 * posts the logout form, so the network round trip does not run on the finalizer thread. Any
	 * failure in that thread is ignored.
	 */
	@Override
	protected void finalize() throws Throwable
	{	super.finalize();
		session().ifPresent((session)->{ new Thread(()->{
			try
			{	closeStreaming();
				release();
				post(HttpUtils.ParamBuilder.create().add("logout", "Log Out"), ()->true);
			}
			catch (Exception ignore){}
		}, "finalize-logout-thread-" + getHostname()).start(); });
	}
	/** @deprecated use {@link #isSecurityRequired()} */
	@Deprecated
	public boolean isHttpsRequired()
	{	return isSecurityRequired();
	}
	/** @deprecated use {@link #setSecurityRequired(boolean)} */
	@Deprecated
	public void setHttpsRequired(boolean isHttpsRequired)
	{	setSecurityRequired(isHttpsRequired);
	}
	/**
	 * specifies the global default secure option of all hosts, individual settings may be applied to particular systems 
	 * @param requireSecurity the option of true or false
	 * @see EndpointSecurity
	 */
	public static void setSecurityRequiredDefault(boolean requireSecurity)
	{	EndpointSecurity.setRequiredDefault(requireSecurity);
	}
	/**
	 * @return the secure option for the given implementation, that if true requires secure communication
	 */
	public boolean isSecurityRequired()
	{	return EndpointSecurity.forHost(this).isRequired();
	}
	/**
	 * specifies if secure communication is required for this host as true or false
	 * @param requireSecurity the option to specify if true or false
	 */
	public void setSecurityRequired(boolean requireSecurity)
	{	EndpointSecurity.forHost(this).setRequired(requireSecurity);
	}
	public HostKeyHandler getHostKeyHandler()
	{	return keyHandler;
	}
	/**
	 * The handler is applied only to ORBs created after this call; an existing ORB keeps the one
	 * it was given.
	 */
	public void setHostKeyHandler(HostKeyHandler keyHandler)
	{
		if (keyHandler == null) throw new IllegalArgumentException("keyHandler cannot be null");
		this.keyHandler = keyHandler;
	}
	/**
	 * CORBA user and system exceptions go through refine. A RemotingException is replaced by the
	 * innermost RemotingException of its cause chain. Anything else is handed to ExceptionFactory,
	 * so the result is not always a RemotingException.
	 */
	public Exception generateException(Exception rte)
	{
		     if (rte instanceof UserException  ) rte = refine((UserException)rte);
		else if (rte instanceof SystemException) rte = refine((SystemException)rte);
		else if (rte instanceof RemotingException) rte = unNest((RemotingException)rte);
		else
		rte = ExceptionFactory.getSingleton().generateException(rte, this);
		return rte;
	}
	public int getStreamPortNumber()
	{	return naioPort;
	}
	/**
	 * Accepts 0 to 65535. If an ORB exists and tunnels, any other value than the default is
	 * rejected, and the default itself changes nothing and fires no event. Without an ORB the new
	 * port is stored and announced, so calling this before any CORBA use is never blocked by
	 * tunnelling.
	 */
	public void setStreamPortNumber(final int port)
	{
		if (port < 0 || port > 0xFFFF) throw new IllegalArgumentException("bad port number");
		final int old = naioPort; 
		final Optional<ORB> orb = orb();
		if (orb.isPresent() && CORBAUtils.isTunnelling(orb.get()))
		{	if (port != DEFAULT_IO_PORT) throw new IllegalArgumentException("port number cannot be changed");
		}
		else
		{
			naioPort = port;
			support.firePropertyChange(PROPERTY_STREAM_PORT, old, port);
		}
	}
	public String getHostname()
	{	return hostname;
	}
	/**
	 * Resolves the hostname by DNS on first use and caches the address for later calls.
	 */
	public InetAddress getInetAddress() throws UnknownHostException
	{
		if (address == null) address = InetAddress.getByName(getHostname());
		return address;
	}
	/**
	 * Credentials are compared by username and password characters. Equal credentials keep the
	 * connection and tokens. Different ones drop the cached username token, close the subscription
	 * connection, and expire both the session token and any token mapped to the last CORBA object,
	 * so later calls authenticate again.
	 */
	@Override
	public void setAuthentication(PasswordAuthentication credentials)
	{
		if (credentials == null) throw new IllegalArgumentException("credentials cannot be null");
		final PasswordAuthentication current = getAuthentication();
		if (current == null || !equals(current, credentials))
		{
			usernameToken = Optional.empty();
			if (connection != null)
			{	connection.close();
				connection = null;
			}
			token().ifPresent(TokenCredentials::expire);
			Optional.ofNullable(arbitrary()).ifPresent((arbitrary)->{
				final Credentials credential = CORBAUtils.getCredentials(arbitrary);
				if (credential instanceof TokenCredentials) ((TokenCredentials)credential).expire();
			});
		}
		super.setAuthentication(credentials);
	}
	@Override
	public PasswordAuthentication getAuthentication()
	{	return super.getAuthentication();
	}
	@Override
	public void setCredentials(Credentials credentials)
	{	super.setCredentials(credentials);
	}
	@Override
	public Credentials getCredentials()
	{	return super.getCredentials();
	}
	/**
	 * Tries, in order: the cached username token; a username token mapped to the last CORBA
	 * object; the configured username credentials, unless the mapped credentials are session-based
	 * or there is no CORBA object and the credentials are NullCredentials; then a token read from
	 * the host. The last fallbacks are the cached username, then the configured username, and
	 * finally "admin".
	 */
	public String getUsername()
	{
		if (usernameToken.isPresent()) return usernameToken.get().getUsername();
		final org.omg.CORBA.Object arbitrary = arbitrary();
		final Credentials mapped = CORBAUtils.getMappedCredentials(arbitrary);
		if (mapped instanceof TokenCredentials.UsernameTokenCredentials)
		{
			// Clears the readToken fallback, since the mapped token now supplies the name.
			username = null;
			final TokenCredentials current = ((TokenCredentials)mapped).getCurrent();
			if (!usernameToken.isPresent()) usernameToken = Optional.of(current);
			return current.getUsername();
		}
		final Credentials credentials = getCredentials();
		if (!(mapped instanceof TokenCredentials.SessionCredentials) && !(arbitrary == null && NullCredentials.Singleton.equals(credentials)))
		{
			if (credentials instanceof Credentials.UsernameCredentials) return ((Credentials.UsernameCredentials)credentials).getUsername();
		}
		// The else further down pairs with this if, not with the try. A RemotingException from
		// readToken is swallowed so the fallbacks below still apply, while a LoginException is
		// rethrown unchecked.
		if (!usernameToken.isPresent())
		try
		{
			usernameToken = readToken();
			if (usernameToken.isPresent()) return (username = usernameToken.get().getCurrent().getUsername());
		}
		catch(RemotingException rte){}
		catch (LoginException failed)
		{	throw new RuntimeException(failed);
		}
		else if (username != null) return username;
		// Final fallback when no token could be read: the configured username, or "admin" for
		// credentials without one.
		return (credentials instanceof Credentials.UsernameCredentials) ?
		((Credentials.UsernameCredentials)credentials).getUsername() : "admin";
	}
	/**
	 * Reads the permission page through Ping within the timeout. A null response becomes
	 * TimeoutException whose message gives the seconds, so 1500 ms reads as "1.5". An
	 * authentication failure, or a non-numeric body starting with "http" that contains 401 or 403,
	 * maps to Permission.NONE instead of an error.
	 */
	public Authenticator.Permission getPermissions(final long timeout) throws IOException, TimeoutException
	{
		String response = "";
		try (final Ping connection = new Ping(getHostname(), PAGE_PERMISSION_LEVEL, getCredentials(), getThreadPoolExecutor());)
		{
			response = connection.getResponse(timeout);
			if (response == null)
			{
				final String seconds = new DecimalFormat("0.###").format((double)timeout / 1000.0);
				throw new TimeoutException("Failed to retrieve permission level after " + seconds + " seconds");
			}
			response = response.trim();
			return Authenticator.Permission.valueOf(Integer.parseInt(response));
		}
		catch (RTIException failed)
		{
			if (ExceptionFactory.isAuthFailure(failed)) return Authenticator.Permission.NONE;
			throw new IOException(failed.getMessage(), failed);
		}
		catch (NumberFormatException failed)
		{
			if (response.toLowerCase().startsWith("http") && (response.indexOf("401") > 0 || response.indexOf("403") > 0))
				return Authenticator.Permission.NONE;
			throw new IOException("Unable to parse permission level integer: " + failed.getLocalizedMessage(), failed);
		}
	}	

	/**
	 * Uses a 30000 ms timeout, reported as "30" seconds if it expires.
	 */
	public Authenticator.Permission getPermissions() throws IOException, TimeoutException
	{	return getPermissions(30000L);
	}
	/**
	 * Shuts the executor down immediately, then logs out, which also closes streaming and the ORB
	 * and releases services. closing is reset in finally, so getOrb can create an ORB again if
	 * this instance is used after close.
	 */
	@Override
	public synchronized void close()
	{
		try
		{
			closing = true;
			getLogger().log(Level.INFO, "{0}", Json.createObjectBuilder()
				.add("host", getHostname())
				.add("close", getClass().getSimpleName())
				.build());
			// executor() does not create a pool, so a server that never pinged has nothing to shut
			// down here.
			executor().ifPresent(ThreadPoolExecutor::shutdownNow);
			logout(); // also closes streaming and CORBA and releases services
		}
		catch (IOException failed)
		{	throw new RuntimeException(failed);
		}
		finally { closing = false; }
	}
	/**
	 * Synchronized with getConnection, so a connection cannot be created and lost while this
	 * clears the field.
	 */
	public synchronized void closeStreaming()
	{
		Optional.ofNullable(connection).ifPresent((connection)->connection.close());
		connection = null;
		streams.close();
	}
	/**
	 * controlService is cleared before the root objects are flushed, so the next resolveEntity
	 * fetches a fresh control service. The flush runs only when a control service had been
	 * fetched.
	 */
	public void release()
	{
		usernameToken = Optional.empty(); // so next getUsername will look for new
		if (controlService != null)
		{
			controlService = null;
			CORBAUtils.flushRootObjects(this);
		}
	}
	/**
	 * First name segment getService passes for the configure-command getters, followed by the
	 * caller's location.
	 */
	static String CONFIGURATION = "CONFIGURATION";
	/**
	 * shutdown(true) waits for pending work before destroy. The old ORB is remembered weakly so
	 * the next getOrb can destroy it again if anything still holds it.
	 */
	public void closeCorba()
	{
		synchronized (lazyLock)
		{
			Optional.ofNullable(orb)
			.ifPresent((orb)-> {
				orb.shutdown(true);
				orb.destroy();
				previousOrb = Optional.of(new WeakReference<>(NAServer.this.orb));
			});
			orb = null;
		}
	}
	/**
	 * Destroys any ORB left by closeCorba, then creates and configures a new one unless close is
	 * running. While closing and without an ORB, this returns null.
	 */
	public ORB getOrb()
	{
		synchronized (lazyLock) {
			previousOrb
			.ifPresent((weak)->
				Optional.ofNullable(weak.get())
				.ifPresent((old)->old.destroy())
				);
			previousOrb = Optional.empty();
			if (orb == null && !closing)
			{
				orb = CORBAUtils.initORB();
				orb.setKeyHandler(getHostKeyHandler());
			}
			return orb;
		}
	}
	/**
	 * Reports the current ORB without creating one, so setStreamPortNumber can check tunnelling
	 * without starting CORBA.
	 */
	public Optional<ORB> orb()
	{
		synchronized (lazyLock){ return Optional.ofNullable(orb); }
	}
	public synchronized Connection getConnection() throws ConnectException
	{
		     if (connection == null) connection = new Connection(this);
		return connection;
	}
	public Subscription getSubscription(String path) throws ConnectException, ConnectionClosedException, SubscriptionFailedException, CommunicationException
	{	return getConnection().subscribe(path);
	}
	/**
	 * The anonymous manager accepts only its first setStub call and ignores later ones, so the
	 * stub fixed here from getSystem cannot be replaced afterwards.
	 */
	public NaUNC.Provider getProvider() throws RemotingException
	{
		final NaUNCManager provider = new NaUNCManager() {
		private boolean inited = false;
		@Override public synchronized void setStub(NA_System system)
		{
			if (!inited)
			{	super.setStub(system);
				inited = true;
			}
		}};
		provider.setStub(getSystem());
		return provider;
	}
	/**
	 * Each stream is registered in streams, so closeStreaming, logout and perform close it along
	 * with the others.
	 */
	public NAStream getStream(NA_UNC unc, StreamMode mode) throws IOException
	{	return streams.add(new ServerStream(this, unc, mode));
	}
	public NAStream getStream(NaUNC unc, StreamMode mode) throws IOException
	{	return streams.add(new ServerStream(this, unc, mode));
	}
	public NAStream getStream(String unc, StreamMode mode) throws IOException
	{	return streams.add(new ServerStream(this, unc, mode));
	}
	@Deprecated
	public NA_ObjectFactory getFactory() throws RemotingException
	{	return (NA_ObjectFactory)getService(NA_ObjectFactoryHelper.class);
	}
	/**
	 * An empty single name is passed, unlike getService's no-name case, which sends null to the
	 * lookup.
	 */
	public NA_Factory getUserFactory() throws RemotingException
	{	return (NA_Factory)getService(NA_FactoryHelper.class, "");
	}
	public NA_UserManager getUserManager() throws RemotingException
	{	return (NA_UserManager)getService(NA_UserManagerHelper.class, "USER", "UserManager");
	}
	public NA_RegistryService getRegistry() throws RemotingException
	{	return (NA_RegistryService)getService(NA_RegistryServiceHelper.class, "REGISTRY", "RegistryService");
	}
	/**
	 * Resolves the "/system" path through the control service, asks that entity for the interface
	 * with the System repository id and narrows it. CORBA failures come out as RemotingException.
	 */
	public NA_System getSystem() throws RemotingException
	{
		NA_System service = null;
		try
		{	service = NA_SystemHelper.narrow(resolveEntity(JController.convertHierarchicalStringToNames("/system")).GetInterface(NA_SystemHelper.id()));
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return service;
	}
	public NA_DiagnosticsAdmin getDiagnostics() throws RemotingException
	{	return (NA_DiagnosticsAdmin)getService(NA_DiagnosticsAdminHelper.class, "DIAGNOSTICS", "DiagnosticsAdmin");
	}
	/**
	 * Unlike the typed getters, this does not refine: an OBJECT_NOT_EXIST from resolveEntity
	 * reaches the caller as is.
	 */
	public NA_GenericEntity getGenericEntity(String unc)
	{	return resolveEntity(JController.convertHierarchicalStringToNames(unc));
	}
	public NA_GenericEntity getGenericEntity(String... names)
	{	return resolveEntity(names);
	}
	/**
	 * Passes an empty path; resolveEntity returns the control service itself when the conversion
	 * yields no names.
	 */
	public NA_Configuration getConfiguration() throws RemotingException
	{	return getConfiguration("");
	}
	public NA_Configuration getConfiguration(String unc) throws RemotingException
	{
		NA_Configuration service = null;
		try
		{	service = NA_ConfigurationHelper.narrow(resolveEntity(JController.convertHierarchicalStringToNames(unc)).GetInterface(NA_ConfigurationHelper.id()));
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return service;
	}
	/**
	 * Joins the names into a path with NaUNC and hands it to the string overload, which splits it
	 * again.
	 */
	public NA_Commanding getCommanding(String... names) throws RemotingException
	{	return getCommanding(NaUNC.create(names).getPath());
	}
	public NA_Commanding getCommanding(String unc) throws RemotingException
	{
		NA_Commanding service = null;
		try
		{	service = NA_CommandingHelper.narrow(resolveEntity(JController.convertHierarchicalStringToNames(unc)).GetInterface(NA_CommandingHelper.id()));
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return service;
	}	
	public NA_DynamicContainer getContainer(String unc) throws RemotingException
	{
		NA_DynamicContainer service = null;
		try
		{	service = NA_DynamicContainerHelper.narrow(resolveEntity(JController.convertHierarchicalStringToNames(unc)).GetInterface(NA_DynamicContainerHelper.id()));
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return service;
	}
	public NA_DynamicContainer getContainer(String... names) throws RemotingException
	{	return getContainer(NaUNC.create(names).getPath());
	}
	/**
	 * Besides narrowing, this copies the control service's credentials onto the status object,
	 * which the other typed getters do not do.
	 */
	public NA_DynamicStatus getDynamicStatus(String unc) throws RemotingException
	{
		NA_DynamicStatus service = null;
		try
		{	service = NA_DynamicStatusHelper.narrow(resolveEntity(JController.convertHierarchicalStringToNames(unc)).GetInterface(NA_DynamicStatusHelper.id()));
			CORBAUtils.conferCredentials(getControlService(), service);
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return service;
	}
	/**
	 * The slot is appended to the path, so slot 2 resolves "dispatch/p_recorder/2"; getPlayer does
	 * the same under "dispatch/p_player".
	 */
	public NA_Recorder getRecorder(int slot) throws RemotingException
	{	NA_Recorder service = null;
		try
		{	service = NA_RecorderHelper.narrow(resolveEntity(JController.convertHierarchicalStringToNames("dispatch/p_recorder/" + slot)).GetInterface(NA_RecorderHelper.id()));
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return service;
	}
	public NA_Player getPlayer(int slot) throws RemotingException
	{	NA_Player service = null;
		try
		{	service = NA_PlayerHelper.narrow(resolveEntity(JController.convertHierarchicalStringToNames("dispatch/p_player/" + slot)).GetInterface(NA_PlayerHelper.id()));
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return service;
	}
	public NA_RecordingManager getRecordingManager() throws RemotingException
	{	NA_RecordingManager service = null;
		try
		{	service = NA_RecordingManagerHelper.narrow(resolveEntity(JController.convertHierarchicalStringToNames("system/recording_manager")).GetInterface(NA_RecordingManagerHelper.id()));
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return service;
	}
	/**
	 * Resolves the same entity as getRecordingManager and differs only in the requested interface
	 * id.
	 */
	public NA_VersionedRecordingManager getVersionedRecordingManager() throws RemotingException
	{
		NA_VersionedRecordingManager service = null;
		try
		{	service = NA_VersionedRecordingManagerHelper.narrow(resolveEntity(JController.convertHierarchicalStringToNames("system/recording_manager")).GetInterface(NA_VersionedRecordingManagerHelper.id()));
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return service;
	}
	/**
	 * The three BERT getters share the "dispatch/p_bert/<slot>" entity and differ only in the
	 * interface they request and narrow.
	 */
	public NA_BERTManager getBERTManager(int slot) throws RemotingException
	{	NA_BERTManager service = null;
		try
		{	service = NA_BERTManagerHelper.narrow(resolveEntity(JController.convertHierarchicalStringToNames("dispatch/p_bert/" + slot)).GetInterface(NA_BERTManagerHelper.id()));
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return service;
	}
	public NA_BERTAnalyzer getBERTAnalyzer(int slot) throws RemotingException
	{	NA_BERTAnalyzer service = null;
		try
		{	service = NA_BERTAnalyzerHelper.narrow(resolveEntity(JController.convertHierarchicalStringToNames("dispatch/p_bert/" + slot)).GetInterface(NA_BERTAnalyzerHelper.id()));
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return service;
	}
	public NA_BERTGenerator getBERTGenerator(int slot) throws RemotingException
	{	NA_BERTGenerator service = null;
		try
		{	service = NA_BERTGeneratorHelper.narrow(resolveEntity(JController.convertHierarchicalStringToNames("dispatch/p_bert/" + slot)).GetInterface(NA_BERTGeneratorHelper.id()));
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return service;
	}	
	/**
	 * Looked up by name as "CONFIGURATION" plus the location; a missing object surfaces as an
	 * unchecked OBJECT_NOT_EXIST rather than RemotingException.
	 */
	public NA_ConfigureCommand GetConfigureCommand(String location)
	{	return (NA_ConfigureCommand)getService(NA_ConfigureCommandHelper.class, CONFIGURATION, location);
	}
	public NA_InputOutputSerialConfigureCommand GetInputOutputSerialConfigureCommand(String location)
	{	return (NA_InputOutputSerialConfigureCommand)getService(NA_InputOutputSerialConfigureCommandHelper.class, CONFIGURATION, location);
	}
	public NA_InputOutputStreamConfigureCommand GetInputOutputStreamConfigureCommand(String location)
	{	return (NA_InputOutputStreamConfigureCommand)getService(NA_InputOutputStreamConfigureCommandHelper.class, CONFIGURATION, location);
	}
	public NA_StreamConfigureCommand GetStreamConfigureCommand(String location)
	{	return (NA_StreamConfigureCommand)getService(NA_StreamConfigureCommandHelper.class, CONFIGURATION, location);
	}
	/**
	 * Vendor minor-code base; minor codes are ORed into its low bits.
	 */
	public static final int VMCID_SYBERO   = 0x4E410000; // SybeRo Application VM Code and Minor Code
	/**
	 * 0x4E410000 | 0x0BD3 gives 0x4E410BD3, the minor code create puts on every OBJECT_NOT_EXIST
	 * it builds.
	 */
	public static final int LOCATE_UNKNOWN_OBJECT = (VMCID_SYBERO | 0x0BD3);
	/**
	 * Constant names are sent unchanged as the entity command string by perform.
	 */
	public static enum PowerOperation
	{	Restart,
		Reboot,
		Shutdown;
		/**
		 * True when this constant is among the arguments; with no arguments it returns false.
		 */
		public boolean is(PowerOperation...others)
		{	boolean match = false;
			for (int x = 0; x < others.length && !match; x++) match = (others[x] == this);
			return match;
		}	
	}	
	/**
	 * Streams are closed first because the command may take the host down; the call returns as
	 * soon as the command is accepted, without waiting.
	 */
	public void perform(PowerOperation operation) throws RemotingException
	{
		try
		{
			closeStreaming();
			getSystem().CommandEntity(operation.toString());
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
	}	
	/**
	 * Sends the command and fires ACTION_REBOOT, then waits only for a positive timeout. Example:
	 * 60 s becomes 60000 ms; it sleeps 10000 and gives waitForReboot 50000. Exactly 10000 ms
	 * sleeps and then times out. Anything less is rejected right after the command has already
	 * been sent.
	 */
	public void perform(PowerOperation operation, long timeout, TimeUnit unit) throws TimeoutException, InterruptedException, RemotingException
	{
		try
		{
			closeStreaming();
			getSystem().CommandEntity(operation.toString());
			support.firePropertyChange(ACTION_REBOOT, false, true);
			if (timeout > 0L)
			{
				long ms = unit.toMillis(timeout);
				if (ms < InitialRebootWait) throw new TimeoutException("Timeout parameter is less than initial delay for 'server offline' of " + InitialRebootWait + " milliseconds");
				TimeUnit.MILLISECONDS.sleep(InitialRebootWait);
				ms -= InitialRebootWait;
				if (ms > 0L) waitForReboot(ms);
				else throw new TimeoutException("Server reboot wait timeout has expired");
			}
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
	}	
	public void perform(PowerOperation operation, long timeout) throws TimeoutException, InterruptedException, RemotingException
	{
		perform(operation, timeout, TimeUnit.MILLISECONDS);
	}	
	/**
	 * An authentication failure still counts as alive, because the host answered; only I/O errors,
	 * timeouts and a null response count as down.
	 */
	public boolean ping(long timeout)
	{
		boolean alive = false;
		String response;
		try (final Ping connection = new Ping(getHostname(), PAGE_ONLINE_TARGET, getCredentials(), getThreadPoolExecutor());)
		{
			response = connection.getResponse(timeout);
			alive = (response != null);
		}
		catch (RTIException failed) { alive = ExceptionFactory.isAuthFailure(failed); }
		catch (IOException | TimeoutException timeOut)
		{
			   alive = false;
		}
		return alive;
	}
	/**
	 * Probes the online page with an asynchronous pinger until a reply or the deadline. A
	 * non-positive timeout returns at once without probing. SecurityException propagates; any
	 * other failure is swallowed and reported as the same TimeoutException as no reply.
	 */
	public void waitForReboot(long timeout, TimeUnit unit) throws TimeoutException
	{
		if (timeout > 0L)
		{
			boolean alive = false;
			try
			{
				long ms = unit.toMillis(timeout);
				if (ms > 0L)
				{
					long frequency = Math.max(500L, ms / 10L);
					if (frequency > 2000L) frequency = 2000L;
					try (final Ping connection = new Ping(getHostname(), PAGE_ONLINE_TARGET, getCredentials(), getThreadPoolExecutor());)
					{
						String response = null;
						try(final Ping.AsyncPing pinger = new Ping.AsyncPing(connection, 50L, 250L, TimeUnit.MILLISECONDS);)
						{	response = pinger.getResponse(ms);
						}
						alive = (response != null);
					}
				}
			}
			catch (SecurityException failed)
			{	throw failed;
			}
			catch (Exception ignored) {}
			if (!alive) throw new TimeoutException("Server reboot wait timeout has expired");
		}
	}
	public void waitForReboot(long timeout) throws TimeoutException
	{
		waitForReboot(timeout, TimeUnit.MILLISECONDS);
	}
	/**
	 * Checks once immediately, then sleeps poll ms before each recheck until done or elapsed time
	 * reaches timeout. Example: timeout 1000, poll 300 checks near 0, 300, 600, 900 and 1200 ms,
	 * then returns false if still incomplete. Error text written to the holder is not returned.
	 */
	public boolean waitUntilComplete(NA_CommandStatus status, long timeout, int poll) throws RemotingException, InterruptedException
	{
		if (status == null) throw new IllegalArgumentException("status cannot be null.");
		boolean completed = false;
		boolean killed = false;
		final long start = System.currentTimeMillis();
		long runTime = 0;
		final StringHolder errors = new StringHolder();
		try // CORBA
		{
			completed = status.CommandIsComplete(errors);
			while (!completed && !killed && runTime < timeout)
			{
				Thread.sleep(poll); // wait at least one poll before checking
				runTime = (System.currentTimeMillis() - start);
				completed = status.CommandIsComplete(errors);
			}
		}
		catch (NA_Exception | SystemException failed)
		{	throw refine(failed);
		}
		return completed;
	}
	/**
	 * Reads the page over HTTP with the current credentials; RTIException is turned into
	 * RemotingException by refine.
	 */
	public String readPage(String page) throws IOException, RemotingException
	{
		try
		{
			return SybeRo.read(getHostname(), page, getCredentials());
		}
		catch (RTIException failed)
		{	throw refine(failed);
		}
	}
	/**
	 * Locates the initial reference from "/nsior.txt" and stores the stream port in the holder.
	 * HTTP 401 and 403 become unchecked unauthorized-credential exceptions, and other failures are
	 * ignored, leaving the holder unchanged. The result always comes from the ORB's tunnelling
	 * state, creating an ORB if needed.
	 */
	public boolean usingTunnel(AtomicInteger port) throws RuntimeCredentialException
	{
		try
		{
			CORBAUtils.locateInitialReference(getHostname(), "/nsior.txt", getCredentials(), getOrb());
			port.set(CORBAUtils.getNAIOPort(getOrb(), getHostname()));
		}
		catch (RTIException failed) { switch (failed.getNumber())
		{	case HttpURLConnection.HTTP_UNAUTHORIZED : throw new RuntimeUnauthorizedCredentialException(new UnauthorizedCredentialException(getCredentials(), failed));
			case HttpURLConnection.HTTP_FORBIDDEN    : throw new RuntimeUnauthorizedCredentialException(new UnauthorizedCredentialException("Unauthorized: Credentials invalid.", getCredentials(), failed));
		}}
		catch (Exception ignored){}
		return CORBAUtils.isTunnelling(getOrb());
	}
	/**
	 * Recreates the pool if close shut it down, so probes still work after close. Threads are
	 * daemons named after the class and host, so they never keep the JVM alive.
	 */
	protected ThreadPoolExecutor getThreadPoolExecutor()
	{
		synchronized (lazyLock)
		{
			if (executor == null || executor.isShutdown())
			{
				final DaemonThreadFactory threads = new DaemonThreadFactory(getClass().getSimpleName() + "[" + hostname + "]-pool-thread-");
				executor = new ThreadPoolExecutor(1, 3, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threads)
				{	@Override protected void finalize()
					{
						shutdown();
						super.finalize();
					}
				};
			}	
			return executor;
		}
	}
	protected Optional<ThreadPoolExecutor> executor()
	{	return Optional.ofNullable(executor);
	}
	public static UsernamePasswordCredentials createDefaultCredentials()
	{	return UsernamePasswordCredentials.createDefaultCredentials();
	}
	
	/**
	 * gets the session cookie of this host, found by name in the cookie store for the login URI.
	 * @return an optional http session cookie for this NAServer 
	 */
	public Optional<HttpCookie> session()
	{
		// postUri is set only by login, so before the first login this is empty even if the store
		// holds cookies for the host.
		return uri().isPresent() ?
		Optional.ofNullable(com.sybero.net.NACookieManager.find(SESSION_COOKIE_NAME, uri().get())) : Optional.empty();
	}
	public Optional<URI> uri()
	{	return postUri;
	}
	/**
	 * Codes of 500 and up throw service-unavailable; 400 to 499 throw LoginException. The message
	 * is prefixed with the code unless it already starts with a digit, so 401 with "Unauthorized"
	 * reads "401 Unauthorized". Codes below 400 return silently.
	 */
	static void processResponse(final int responseCode, final String responseMessage, final String errorStream)
	throws LoginException, IOException
	{
		final String message = HttpUtils.simplifyContent(responseCode, responseMessage, errorStream);
		if (responseCode >= 500) throw new SybeRo.NAServiceUnavailableException(message);
		if (responseCode >= 400) throw new LoginException((message.matches("^[0-9].*")) ? message : (responseCode + " " + message));
	}
	/**
	 * Same mapping, with the message taken from the connection's error stream and the code read
	 * from the connection.
	 */
	static void processResponse(final HttpURLConnection connection)
	throws LoginException, IOException
	{
		String message = HttpUtils.simplifyContent(connection, HttpURLConnection::getErrorStream);
		final int code = connection.getResponseCode();
		if (code >= 500) throw new SybeRo.NAServiceUnavailableException(message);
		if (code >= 400) throw new LoginException((message.matches("^[0-9].*")) ? message : (code + " " + message));
	}
	/**
	 * logs in to the host, posting the credentials to the login form when the host asks for one.
	 * @throws CredentialExpiredException if a password change is required
	 * @throws LoginException if credentials were rejected
	 * @throws IOException any general communication failure was encountered 
	 */
	public void login() throws CredentialExpiredException, LoginException, IOException
	{
		// Captured before the new session replaces it, so its state can be transferred to the
		// token built from the new session.
		final TokenCredentials previous = token().orElse(null);
		// The scheme follows the host's security setting; the wrapper closes the connection when
		// the block exits.
		try (final HttpUtils.ConnectionWrapper wrap =
			(HttpUtils.ConnectionWrapper.of((HttpURLConnection)NaURL.connect(((isSecurityRequired()) ? "https://" : "http://") + getHostname(), getCredentials())))){
			// Recorded before the code is inspected, so cookie lookups inside this method already
			// use the final URL after redirects.
			postUri = Optional.ofNullable(wrap.get().getURL().toURI());
			final HttpURLConnection connection = wrap.get();
			final URL destination = wrap.get().getURL();
			final int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
			{
				final String errorStream = HttpUtils.read(connection.getErrorStream()).toString();
				final String responseMessage = connection.getResponseMessage();
				switch (code)
				{
					case HttpURLConnection.HTTP_FORBIDDEN: processResponse(code, responseMessage, errorStream); break;
					case HttpURLConnection.HTTP_UNAUTHORIZED:
					{
						// A 401 without a WWW-Authenticate header is not HTTP authentication. If
						// the body contains a form posting to a login page, the credentials are
						// sent as form fields to the same URL; otherwise the response is mapped to
						// an exception.
						if (connection.getHeaderField("WWW-Authenticate") == null)
						{
							final Pattern pattern = Pattern.compile(".*form.*method.*post.*login.*", Pattern.CASE_INSENSITIVE);
							// a login form in the reply means the credentials are posted to it
							if (pattern.asPredicate().test(errorStream))
							{
								// Cookie state before the post, compared afterwards to tell
								// whether the failed attempt left a new or changed session behind.
								final Optional<HttpCookie> before = session();
									// encode username and password
									final URL query = destination;
									final HttpURLConnection authenticate = (HttpURLConnection)query.openConnection();
									authenticate.setDoOutput(true);
									authenticate.setDoInput(true);
									authenticate.setRequestMethod("POST");
									authenticate.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
									final PasswordAuthentication credentials = getAuthentication();
									final byte[] send =
									HttpUtils.ParamBuilder.create()
									.add("httpd_username", credentials.getUserName())
									.add("httpd_password", new String(credentials.getPassword()))
									.add("login", "Login")
									.build()
									.getBytes(StandardCharsets.UTF_8);
								try (final DataOutputStream output = new DataOutputStream(authenticate.getOutputStream()))
								{	output.write(send);
								}
									// With a session cookie, a token is built from it and the
									// previous token's state is carried over, all of it when the
									// previous token was session-based. Without a cookie, only the
									// username token is renewed and its failure is ignored.
									if (authenticate.getResponseCode() == HttpURLConnection.HTTP_OK)
									{
										handle
										(
											session(),
											(next)->{
												final TokenCredentials token = TokenCredentials.getCredentials(next);
												currentToken = Optional.of(token);
												if (previous instanceof TokenCredentials.SessionCredentials)
												{
													TokenCredentials.transferAll(((TokenCredentials.SessionCredentials)previous).getSession(), next);
												}
												else TokenCredentials.transfer(previous, token);
											},
											()->{
												try{ renewUsernameToken(); } catch (RemotingException missed) {}
											}
										);
									}
									else
									{
										// processResponse throws only for codes 400 and up; a
										// lower non-200 code falls through and login returns.
										try
										{	processResponse(authenticate);
										}
										catch (LoginException|IOException thrown)
										{
											final Optional<HttpCookie> next = session();
											if (next.isPresent())
											{
												final HttpCookie after = next.get();
												// A cookie that is new, or differs in identity or
												// value from the one before, belongs to the failed
												// attempt. It is logged out and removed from the
												// store, and the original failure is then rethrown.
												if (!(before.isPresent() && before.get().equals(after) && Objects.equals(before.get().getValue(), after.getValue())))
												{
													try{ post(HttpUtils.ParamBuilder.create().add("logout", "Log Out"), session()::isPresent);}
													catch(IOException logoutFailure){}
													uri().ifPresent((uri)->com.sybero.net.NACookieManager.findCookieStore().remove(uri, after));
												}
											}
											throw thrown;
										}
									}
							}
							else processResponse(code, responseMessage, errorStream);
						}
						else processResponse(code, responseMessage, errorStream);
						break;
					}
					default :
					{
						// Codes outside 400 to 499, including server errors, reach no handler here
						// and login returns normally.
						if (code >= 400 && code < 500) processResponse(code, responseMessage, errorStream);
					}
				}
			}
			else if (destination.toString().toLowerCase().matches(".*napasswd.htm.*")) throw new CredentialExpiredException("Password change required");
			else try
			{
				// Plain 200: the username token is refreshed, and only LoginException or
				// IOException causes of a RemotingException are rethrown; other failures are
				// swallowed.
				renewUsernameToken();
			}
			catch (RemotingException rte)
			{
				final Throwable cause = rte.getCause();
					 if (cause instanceof LoginException) throw (LoginException )cause;
				else if (cause instanceof IOException   ) throw (IOException   )cause;
			}
		}
		catch (URISyntaxException failed)
		{	throw new IOException(failed);
		}
	}
	/**
	 * Streams, services and the ORB go first, then the logout form is posted only when a session
	 * cookie exists. A posting failure is held until SSL caches, cookies and tokens are cleared
	 * and default credentials are set, then rethrown.
	 */
	public void logout() throws IOException
	{
		closeStreaming();
		release();
		closeCorba();
		IOException failure = null;
		try { post(HttpUtils.ParamBuilder.create().add("logout", "Log Out"), session()::isPresent); }
		catch(IOException logoutFailure) { failure = logoutFailure; }
		final InetAddress host = getInetAddress();
		final AliasSelector search = SSLManager.getDefaultAliasSelector();
		if (search instanceof AliasSelector.CachingAliasSelector)
			((AliasSelector.CachingAliasSelector)search).flushCache(host);
		SessionCache.getDefault().shutdown(host);
		clearCookies();
		expireToken();
		// Because default credentials normally differ from the user's, this goes through
		// setAuthentication's change path and expires tokens again.
		setAuthentication(createDefaultCredentials().getAuthentication());
		if (failure != null) throw failure;
	}
	public void clearCookies()
	{
		uri().ifPresent((uri)->{
			final CookieStore store = com.sybero.net.NACookieManager.findCookieStore();
			// The cookie list is copied before removing, so removal does not run while iterating
			// the store's own list.
			new ArrayList<>(store.get(uri)).forEach((cookie)->store.remove(uri, cookie));
		});
	}
	/**
	 * Expires the session token and any token mapped to the last CORBA object; tokens are not
	 * cleared, only expired.
	 */
	public void expireToken()
	{
		token().ifPresent(TokenCredentials::expire);
		Optional.ofNullable(arbitrary()).ifPresent((arbitrary)->{
			final Credentials credential = CORBAUtils.getCredentials(arbitrary);
			if (credential instanceof TokenCredentials) ((TokenCredentials)credential).expire();
		});
	}	
	/**
	 * Posts the form parameters to the host's "logout" path over https, whatever the security
	 * setting, only when the condition holds. IPv6 literals are fixed before the URL is built.
	 * Reading the response code completes the request, so the returned connection has already been
	 * answered.
	 */
	protected Optional<HttpURLConnection> post(HttpUtils.ParamBuilder parameters, Supplier<Boolean> conditionToPost)
	throws IOException
	{
		Optional<HttpURLConnection> connection = Optional.empty(); 
		if (conditionToPost.get())
		{	
			final URL url = new URL(new URL(NaURL.fixIpv6URL("https://" + hostname)), "logout");
			final HttpURLConnection accessDestination = (HttpURLConnection)url.openConnection();
			accessDestination.setDoOutput(true);
			accessDestination.setDoInput(true);
			accessDestination.setRequestMethod("POST");
			accessDestination.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			final byte[] content = parameters.build().getBytes(StandardCharsets.UTF_8);
			accessDestination.connect();
			try (final DataOutputStream accessDest = new DataOutputStream(accessDestination.getOutputStream());)
			{	accessDest.write(content);
			}
			// Set before the response is read, so a redirect in reply to the post is returned
			// rather than followed.
			accessDestination.setInstanceFollowRedirects(false);
			accessDestination.getResponseCode();
			connection = Optional.of(accessDestination);
		}
		return connection;
	}
	public Optional<TokenCredentials> token()
	{	return currentToken;
	}
	public Optional<TokenCredentials> user()
	{	return usernameToken;
	}
	/**
	 * Renewing means a full login; its failures are wrapped in RemotingException.
	 */
	public void renewToken() throws RemotingException
	{
		try { login(); }
		catch(IOException|LoginException failed)
		{	throw new RemotingException(failed);
		}
	}
	/**
	 * Acts only when a CORBA object was found and the credentials mapped to it are a username
	 * token.
	 */
	protected void renewUsernameToken() throws RemotingException
	{
		final org.omg.CORBA.Object arbitrary = arbitrary();
		if (arbitrary != null)
		{
			final Credentials credentials = CORBAUtils.getMappedCredentials(arbitrary);
			if (credentials instanceof TokenCredentials.UsernameTokenCredentials) renewToken((TokenCredentials)credentials);
		}
	}
	/**
	 * A null token is ignored. When the renewal yields a token not equal to the given one, the
	 * given token is expired so holders stop using it.
	 */
	public void renewToken(TokenCredentials token) throws RemotingException
	{	if (token != null) if (!Objects.equals(token, CORBAUtils.renewToken(getHostname(), getCredentials(), token))) token.expire();
	}
	public void renewToken(ExceptionFactory.TokenExpiredException expired) throws RemotingException
	{	if (expired != null) renewToken(expired.getTokenCredentials());
	}
	/**
	 * The URI build only checks that the hostname is usable and turns a bad one into
	 * RemotingException. HTTP 401 or 403 whose text mentions a form means a login is needed and
	 * raises LoginException; other 401 or 403 raise RemotingException. 404 yields an empty token,
	 * and the absolute value handles negative error numbers.
	 */
	protected Optional<TokenCredentials> readToken() throws LoginException, RemotingException
	{
		Optional<TokenCredentials> token = Optional.empty();
		final String destination = getHostname();
		try
		{	new URI("http://" + destination);
		}
		catch(URISyntaxException failed)
		{	throw new RemotingException(failed);
		}
		try
		{
			token = Optional.of(TokenCredentials.UsernameTokenCredentials.read(destination, getCredentials()));
		}
		catch(RTIException failed) { switch (Math.abs(failed.getNumber()))
		{	
			case HttpURLConnection.HTTP_UNAUTHORIZED :
			case HttpURLConnection.HTTP_FORBIDDEN :
			{
				final Pattern pattern = Pattern.compile(".*form.*", Pattern.CASE_INSENSITIVE);
				if (pattern.asPredicate().test(failed.toString()))
				{
					final LoginException loginRequired = new LoginException("Login required");
					loginRequired.initCause(failed);
					throw loginRequired;
				}
				throw new RemotingException(failed);
			}
			case HttpURLConnection.HTTP_NOT_FOUND : token = Optional.empty(); break;
			// Every code here, including those that build a token from the session cookie, ends in
			// the RemotingException thrown below.
			default:
			{
				final Optional<HttpCookie> session = session();
				if (session.isPresent()) token = Optional.of(TokenCredentials.getCredentials(session.get()));
			}
			throw new RemotingException(failed);
		}}
		catch (IOException failed)
		{	throw new RemotingException(failed);
		}
		
		return token;
	}
	public static PasswordAuthentication toPasswordAuthentication(final Credentials credential)
	{	return convert(credential);
	}
	/*______________________________________________________________________________________________________________________________*/
	protected NA_GenericEntity resolveEntity(String... names) throws OBJECT_NOT_EXIST
	{
		NA_GenericEntity entity;
		final NA_GenericEntity resolver = getControlService();
		if (names == null) names = new String[]{};
		if (names.length > 0)
		{
			try
			{
				final NA_EntityRecord record = resolver.GetEntityByPath(names);
				entity = (record == null) ? null : record.entity;
				if (entity != null) CORBAUtils.conferCredentials(resolver, entity);
			}
			catch (NA_Exception failed)
			{	throw create(names);
			}
			catch (SystemException failed)
			{	
				CORBAUtils.testSecurity(failed, Optional.ofNullable(getCredentials()));
				throw create(names);
			}
		}
		else
		{
			entity = resolver;
			try
			{	entity._non_existent();
	    	}
	    	catch(SystemException ex)
	    	{	CORBAUtils.testSecurity(ex, Optional.ofNullable(getCredentials()));
	    		throw create("CONTROL", "ControlService");
	    	}
		}
		if (entity == null) throw create(names);
		return entity;
	}
	/**
	 * Fetched once by name and then cached under geLock until release clears it; a failed fetch
	 * throws OBJECT_NOT_EXIST and leaves the field null for a retry.
	 */
	protected NA_GenericEntity getControlService() throws OBJECT_NOT_EXIST
	{	
		synchronized (geLock)
		{	if (controlService == null) controlService = (NA_GenericEntity)getService(NA_GenericEntityHelper.class, "CONTROL", "ControlService");
			return controlService;
		}
	}
	/**
	 * The exception carries LOCATE_UNKNOWN_OBJECT and COMPLETED_NO, and its text names the joined
	 * path, for example "Could not find [...]".
	 */
	protected static OBJECT_NOT_EXIST create(String... names)
	{
		String desc = "Could not find [" + NaUNC.create(names) + "]";
		OBJECT_NOT_EXIST uue = new OBJECT_NOT_EXIST(desc, LOCATE_UNKNOWN_OBJECT, CompletionStatus.COMPLETED_NO);
		try { uue = (OBJECT_NOT_EXIST)uue.fillInStackTrace(); }
		catch(Exception ex){}
		return uue;
	}
	/**
	 * Finds the named object on the host, passing null when no names are given, and records the
	 * raw object before narrowing. The helper class must declare a static
	 * narrow(org.omg.CORBA.Object); it is invoked reflectively. A missing method or a failure
	 * inside narrow, which arrives wrapped by reflection, becomes IllegalArgumentException.
	 */
	public org.omg.CORBA.Object getService(Class<?> stubClass, String... names)
	throws OBJECT_NOT_EXIST
	{
		final String method = "narrow"; // name represents name of static narrow(org.omg.CORBA.Object) method expected to exist in helper implementing interface being sought.
		org.omg.CORBA.Object service = null;
		try
		{
			 service = CORBAUtils.find(getHostname(), ((names.length < 1) ? null : names), getOrb(), getCredentials());
			 setArbitrary(service);
			 final Method helper = stubClass.getDeclaredMethod(method, org.omg.CORBA.Object.class);
			 service = (org.omg.CORBA.Object)helper.invoke(null, service);
		}
	    catch(SystemException ex)
	    {
	    	// A system exception during lookup is given to testSecurity with the current
	    	// credentials; otherwise the result counts as not found.
	    	CORBAUtils.testSecurity(ex, Optional.ofNullable(getCredentials()));
	    	service = null;
	    }
		catch (RuntimeException trouble) { throw trouble; }
		catch (Exception failed) { throw new IllegalArgumentException(failed); }
		if (service == null) throw create(names);
		return service;
	}
	/*______________________________________________________________________________________________________________________________*/
	static class ServerStream extends NAStream
	{
		ServerStream(NAServer server, NA_UNC stub, StreamMode mode) throws IOException
		{	super(server, stub, mode);
		}
		ServerStream(NAServer server, NaUNC unc, StreamMode mode) throws IOException
		{	super(server, unc, mode);
		}
		ServerStream(NAServer server, String unc, StreamMode mode) throws IOException
		{	super(server, unc, mode);
		}
	}
	/**
	 * Default host-key policy: every host key is rejected, and the known-hosts file path is built
	 * from the user.home property.
	 */
	final static HostKeyHandler Refusing = new HostKeyHandler()
	{
		@Override public boolean isHostKeyAccepted(String sshHostKey)
		{	return false;
		};
		@Override public String toString()
		{	return "refuse unknown";
		};
		@Override public String getKnownHostsFileName()
		{	return System.getProperty("user.home") + "/.ssh/known_hosts";
		};
	};	   
	/*______________________________________________________________________________________________________________________________*/
	private WeakReference<NAServer> weak;
	/**
	 * Created on first call and reused, so all cache entries for this instance hold the same
	 * reference object.
	 */
	protected synchronized WeakReference self()
	{
		if (weak == null) weak = new WeakReference<>(this);
		return weak;
	}   
	/**
	 * Runs the consumer with the value when present and the alternate otherwise; login uses it to
	 * pick between the session cookie and username-token renewal.
	 */
	static <T> void handle(Optional<T> optional, Consumer<T> handle, Runnable alternate)
	{
		if (optional.isPresent()) handle.accept(optional.get()); else alternate.run();
	}   
	/*______________________________________________________________________________________________________________________________*/
	/**
	 * compares the given Credentials by converting both to PasswordAuthentication. Considered equal if and only if the
	 * usernames and the passwords are equal.
	 * @param credentials Credentials to be compared.
	 * @param other Credentials to be compared with.
	 * @return true if neither is null and the username and password values are equal; otherwise, false.
	 */
	public static boolean equals(Credentials credentials, Credentials other)
	{	return ((credentials == null || other == null) ? false : equals(convert(credentials), convert(other)));
	}
	/**
	 * compares the member values of the given PasswordAuthentication to the other. Considered equal if and only if the
	 * usernames and the passwords are equal.
	 * @param credentials PasswordAuthentication to be compared.
	 * @param other PasswordAuthentication to be compared with.
	 * @return true if neither is null and the username and password values are equal; otherwise, false.
	 */
	public static boolean equals(PasswordAuthentication credentials, PasswordAuthentication other)
	{
		// Compares usernames with equals and passwords character by character, so two separately
		// built objects with the same values are equal.
		return ((credentials == null || other == null) ? false :
			(credentials.getUserName().equals(other.getUserName()) &&
			Arrays.equals(credentials.getPassword(), other.getPassword())
		));
	}
	/**
	 * Returns UsernamePasswordCredentials derived from the specified PasswordAuthentication, or NullCredentials when it
	 * equals the NullCredentials authentication.
	 * @param credentials the authentication to be converted.
	 * @return a non-null Credentials object.
	 */
	public static Credentials convert(PasswordAuthentication credentials)
	{
		Credentials converted;
		// Matching the NullCredentials authentication returns the singleton itself, so the
		// instanceof checks in convert(Credentials) still see NullCredentials after a round trip.
		if (equals(credentials, NullCredentials.Singleton.getAuthentication()))
			 converted = NullCredentials.Singleton;
		else converted = new UsernamePasswordCredentials(credentials.getUserName(), new String(credentials.getPassword()));
		return converted;
	}
	/**
	 * Returns PasswordAuthentication derived from the specified Credentials.
	 * @param credentials the credentials to be converted.
	 * @return a non-null PasswordAuthentication object.
	 */
	public static PasswordAuthentication convert(Credentials credentials)
	{
		// Only NullCredentials and UsernamePasswordCredentials convert; any other type, such as
		// token credentials, throws IllegalArgumentException.
		if (credentials == null) throw new IllegalArgumentException("credentials cannot be null");
		PasswordAuthentication converted = null;
		if (credentials instanceof NullCredentials)
		     converted = NullCredentials.Singleton.getAuthentication();
		else
		if (credentials instanceof UsernamePasswordCredentials)
		converted = ((UsernamePasswordCredentials)credentials).getAuthentication();
		else
		throw new IllegalArgumentException("unsupported Credentials type: " + credentials.getClass());
		return converted;				
	}
	
	/**
	 * Keeps the factory's result when it is already a RemotingException and wraps anything else,
	 * so callers always get a RemotingException.
	 */
	protected RemotingException refine(UserException cause)
	{
		Exception rte = ExceptionFactory.getSingleton().generateException(cause, this);
		return ((rte instanceof RemotingException) ?
		(RemotingException)rte : new RemotingException(rte));
	}
	protected RemotingException refine(SystemException cause)
	{
		Exception rte = ExceptionFactory.getSingleton().generateException(cause, this);
		return ((rte instanceof RemotingException) ?
		(RemotingException)rte : new RemotingException(rte));
	}
	/**
	 * Dispatches on the runtime type, so a caller holding a plain Exception still reaches the
	 * CORBA-specific overloads or the unwrapping of nested RemotingExceptions.
	 */
	protected RemotingException refine(Exception cause)
	{
		Exception rte;
		     if (cause instanceof UserException  ) return refine((UserException)cause);
		else if (cause instanceof SystemException) return refine((SystemException)cause);
		else if (cause instanceof RemotingException) return unNest((RemotingException)cause);
		else
		{
			rte = ExceptionFactory.getSingleton().generateException(cause, this);
			return ((rte instanceof RemotingException) ?
			(RemotingException)rte : new RemotingException(rte));
		}
	}
	/**
	 * Follows the cause chain while each cause is a RemotingException and returns the deepest one
	 * in that unbroken run. Example: R1 caused by R2 caused by an IOException returns R2; a
	 * RemotingException with no such cause is returned itself.
	 */
	static RemotingException unNest(RemotingException first)
	{
		Throwable nested = first;
		RemotingException inner = first;
		while (nested != null)
		{
			nested = nested.getCause();
			if (nested instanceof RemotingException)
			{	inner = (RemotingException)nested;
			}
			else nested = null;
		}
		return inner;
	}
	/**
	 * Holds streams weakly, so a stream the caller drops can be collected without being closed
	 * here. add and contents are synchronized so they cannot interleave with close's snapshot.
	 */
	private static class Streams extends WeakContainer<NAStream>
	{
		@Override public synchronized <U extends NAStream> U add(U entry)
		{	return super.add(entry);
		}
		@Override public synchronized Collection<NAStream> contents()
		{	return super.contents();
		}
		/**
		 * The snapshot and clear happen under the monitor, and the streams are closed outside it,
		 * so add and contents are not blocked while streams close.
		 */
		public void close()
		{
			Collection<NAStream> streams;
			synchronized(this)
			{
				streams = contents();
				clear();
			}
			try { for (final NAStream stream : streams) stream.close(); } catch (IOException ok) {}
		}
	}
	/**
	 * Called by getService before narrowing, so the credentials looked up later come from the
	 * object as the lookup returned it.
	 */
	private void setArbitrary(org.omg.CORBA.Object value)
	{	arbitrary = value;
	}
	private org.omg.CORBA.Object arbitrary()
	{	return arbitrary;
	}
}
