package com.sybero.util;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.Registry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * Server monitor class, gathers useful information about a SybeRo server.
 * The online status is checked by reading a test page over HTTP, the version
 * is read from the server registry. After creating the object use the
 * timeout members if the defaults are unsuitable. When the object is being
 * deleted, or is no longer in use, ensure the dispose() method is called to
 * reduce client resource leakage.
 * 
 * <p>Properties:
 * <li>error: the last exception that occurred while monitoring, if any
 * <li>online: indicates the online status of the server
 * <li>authentication: indicates whether credentials were accepted or not
 * <li>versioning: the version of the server
 * <li>enabled: whether the object is currently monitoring
 * 
 */
public class NaServerMonitor {
	/**
	 * Delay in milliseconds between the end of one poll and the start of the next. Each run
	 * reschedules itself, so the real period is this value plus the time the poll takes.
	 */
	static final long		DEFAULT_MONITOR_INTERVAL	= 5000;		// 5 second intervals

	static final int		DEFAULT_MONITOR_TIMEOUT		= 5000;		// 5 second timeout when waiting for a reply

	protected final static CustomLevel	CONNECT_LEVEL	= new CustomLevel( "CONNECT" );
	
	private final PropertyChangeSupport
							changeSupport				= new PropertyChangeSupport ( this );
	
	/**
	 * Property error
	 */
	public static final String PROPERTY_ERROR			= "error";

	/**
	 * Property online status
	 */
	public static final String PROPERTY_ONLINE_STATUS	= "online";

	/**
	 * Property authenticated status
	 */
	public static final String PROPERTY_AUTHENTICATION	= "authentication";

	/**
	 * Property version
	 */
	public static final String PROPERTY_VERSIONING		= "versioning";

	/**
	 * Property monitoring enabled/disabled
	 */
	public static final String PROPERTY_ENABLED			= "enabled";
	
	/**
	 * Test connection target
	 */
	static final String PAGE_ONLINE_TARGET				= "/natestp.txt";	// default path for testing connection

	/**
	 * Registry key to full version string
	 */
	static final String REGKEY_FULL_VERSION				= "build/full_version";

	/**
	 * Version reported when the version key could not be found
	 */
	public static final String VERSION_UNKNOWN			= "Unknown";
	
	private static final String VERSION_UNINITIALIZED	= "Uninitialized";

	private static final String
								HTTP_UNAUTHORIZED		= String.valueOf( HttpURLConnection.HTTP_UNAUTHORIZED );

	private static final String
								HTTP_UNAVAILABLE		= String.valueOf( HttpURLConnection.HTTP_UNAVAILABLE ); 

	private static final String
								RTI_UNAUTHORIZED		= "not auth";

	private static final String
								RTI_NOT_FOUND			= "could not find key";

	private final String		hostname;			// the server hostname
	
	/**
	 * Daemon timer, so a monitor that is never disposed does not keep the JVM alive. Once it is
	 * cancelled in dispose() it can never schedule again.
	 */
	private final Timer			refreshTimer		= new Timer ( true );
	
	private final TimerEventHandler
								handler;
	
	private Registry				registry		= null;
	
	private Credentials			credentials		= NullCredentials.Singleton;
	
	private Exception			error			= null;
	
	private boolean				disposed		= false;

	private boolean				authenticated	= false;	// authentication status

	private boolean				online			= false;	// online status of server

	private boolean				scheduled		= false;	// task has been scheduled
	
	private boolean				authInitialized	= false;
	
	private boolean				onlineInitialized
														= false;
	
	private String				version			= VERSION_UNINITIALIZED;
	
	private final static Logger	logger	= LoggingUtilities
				.createDefaultAnonymousLogger( Level.OFF, NaServerMonitor.class );
	
	private String				versionKey		= REGKEY_FULL_VERSION;
	
	private int					timeout			= DEFAULT_MONITOR_TIMEOUT;
	
	/**
	 * Creates a monitor with which to check the polled server status. Monitoring
	 * begins once the monitor is enabled
	 * @param sHost
	 */
	public NaServerMonitor ( String sHost ) {
		this ( sHost, DEFAULT_MONITOR_INTERVAL );
	}

	/**
	 * Creates a monitor with which to check the polled server status. Monitoring
	 * begins once the monitor is enabled
	 * @param iAddress
	 */
	public NaServerMonitor ( InetAddress iAddress ) {
		this ( iAddress.getHostAddress() );
	}
	
	/**
	 * Creates a monitor with which to check the polled server status. Monitoring
	 * begins once the monitor is enabled
	 * @param sHost
	 * @param milliseconds
	 */
	public NaServerMonitor ( String sHost, long milliseconds ) {		
		super ();
		this.hostname = sHost;		
		this.handler = new TimerEventHandler ( refreshTimer, milliseconds );
	}

	/**
	 * Creates a monitor with which to check the polled server status. Monitoring
	 * begins once the monitor is enabled
	 * @param iAddress
	 * @param milliseconds
	 */
	public NaServerMonitor ( InetAddress iAddress, long milliseconds ) {
		this ( iAddress.getHostAddress(), milliseconds );
	}

	/**
	 * <p>
	 * Get the registry key used as the version of the server.
	 * <p>
	 * @return registry key path, default = REGKEY_FULL_VERSION
	 */
	public synchronized String getVersionKey () {
		return versionKey;
	}

	/**
	 * <p>
	 * Set the registry key path used to as the version. This value is read to
	 * determine the server's version text. Default = REGKEY_FULL_VERSION
	 * <p>
	 * @param versionKey valid registry key path
	 */
	public synchronized void setVersionKey ( final String versionKey ) {
		this.versionKey = versionKey;
	}
	
	/**
	 * <p>
	 * Set the credentials used to access the server to monitor.
	 * </p><p>
	 * This has the side effect of resetting the authenticated flag, even if
	 * the credentials have no real meaningful change.
	 * </p>
	 * @param credentials
	 */
	public synchronized void setCredentials ( final Credentials credentials ) {
		// Drop the cached registry so it is recreated with the new credentials
		this.credentials = credentials;
		this.registry = null;
		setAuthenticated ( false );
	}

	/**
	 * @return the credentials used to access the server to monitor
	 */
	public synchronized Credentials getCredentials () {
		return credentials;
	}

	/**
	 * @return the hostname passed on creation of this object
	 */
	public String getHostname () {
		return hostname;
	}

	/**
	 * <p>
	 * Indicates whether monitoring is currently active/inactive.
	 * </p><p>
	 * This is distinct to the <code>setEnabled</code> as this method reports
	 * whether anything calling <code>setEnabled</code> is also enabling or
	 * disabling monitoring.
	 * </p>
	 * @return true, monitoring of status enabled, false, otherwise
	 */
	public boolean isEnabled () {
		// A null hostname means the monitor never reports itself as enabled and never polls.
		return getHostname() != null
				&& handler.isEnabled();
	}

	/**
	 * <p>
	 * Turn on/off the monitor from checking the server status.
	 * </p><p>
	 * In the case where <code>enable</code> == <code>isEnabled</code> () a
	 * change property event is not fired.
	 * </p>
	 * @param enable
	 * @throws IllegalStateException if monitor is disposed
	 */
	public void setEnabled ( final boolean enable )
			throws IllegalStateException {
		if ( enable ) {
			// Raise an exception otherwise in case preventative action needs to take place.
			disposeCheck ();
		}
			
		setEnabledImpl ( enable );
	}

	private void setEnabledImpl ( final boolean enable ) {
		if ( getHostname() != null ) {
			// Read the old state before changing it so the enabled event reports the real
			// transition.
			final boolean old = isEnabled ();
			
			handler.setEnabled ( enable );
	
			// The first enable starts the self-rescheduling task. Later enables reuse that same
			// task, which skips its poll while disabled.
			ensureRunning ();
	
			// The next status after re-enabling is fired as an initial one, so listeners always
			// get a fresh value.
			if ( enable != true) {
				// The next status change after re-enabling is reported as an initial one
				this.onlineInitialized = false;

				this.authInitialized = false;
			}
	
			// This calls changeSupport directly rather than the private wrapper, because the
			// wrapper drops events while disabled and would swallow the "disabled" event. No event
			// fires when the state is unchanged.
			changeSupport.firePropertyChange ( PROPERTY_ENABLED, old, enable );
		}
	}
	
	/**
	 * <p>
	 * Get the timeout allowed to read the HTTP server status.
	 * <p>
	 * @return time in milli-seconds before timing out an attempt to read the
	 * server status over HTTP
	 */
	public int getTimeout () {
		return timeout;
	}

	/**
	 * <p>
	 * Set the timeout allowed to read the HTTP server status.
	 * <p><p>
	 * This value should always be greater than zero.
	 * </p>
	 * @param milliseconds timeout used when an attempt at reading the server
	 * status is being performed.
	 * @throws IllegalArgumentException the value of <code>milliseconds</code>
	 * was negative or zero
	 */
	public void setTimeout (int milliseconds) throws IllegalArgumentException {
		// Zero is rejected too, since it would not bound the wait on the HTTP read.
		if ( milliseconds <= 0 ) {
			throw new IllegalArgumentException();
		}
		
		this.timeout = milliseconds;
	}
	
	/**
	 * Disposes of the object, safe to call multiple times
	 */
	public synchronized void dispose () {
		if ( !disposed ) {
			disposed = true;
			
			try {
				// A cancelled Timer cannot be reused, which is why setEnabled(true) refuses after
				// dispose. Failures here are ignored so that dispose always marks the object
				// disposed.
				refreshTimer.cancel ();
			}
			catch ( Exception ignore ) {}
		}		
	}
	
	/**
	 * @return true, the object has been disposed and can no longer be used
	 */
	public synchronized boolean isDisposed () {
		return disposed;
	}
	
	/**
	 * @return true, if server is online
	 */
	public boolean isOnline () {
		return online;
	}
	
	/**
	 * @return true, if the monitor credentials were accepted, false on initialization
	 */
	public boolean isAuthenticated () {
		return authenticated;
	}
	
	/**
	 * The version of the server
	 * @return full version string if known, "Unknown", or
	 * "Uninitialized"
	 */
	public String getVersion () {
		return version;
	}
	
	/**
	 * Access the logger being used
	 * @return the logger
	 */
	public Logger getLogger () {
		return logger;
	}
	
	/**
	 * Has no effect.
	 * @param log ignored
	 */
	@Deprecated
	public void setLogger ( Logger log ) {		
		
	}

	/**
	 * Manually refresh the server's status. The server is usually polled at a fixed interval,
	 * if it is required you can also force a check manually.
	 * 
	 * @throws IllegalStateException the monitor has been disposed
	 * @throws UnknownHostException - the IP address of the host could not be determined.
	 * @throws ConnectException if there is an error connecting
	 * @throws IOException Signals that an I/O exception of some sort has occurred.
	 * @throws TimeoutException if the operation times out
	 * @throws RTIException  see messaging returned
	 */
	public void refresh() throws IllegalStateException, UnknownHostException, ConnectException, IOException, RTIException, TimeoutException {
		disposeCheck ();

		if( getHostname() != null ) {
			// The manual refresh rethrows failures to the caller. Timer polls pass false and
			// report failures through the error property instead.
			refresh ( true );
		}
	}
	
	private void refresh ( boolean rethrow ) throws UnknownHostException, ConnectException, IOException, RTIException, TimeoutException {
		try {
			final String hostname = getHostname();
			final Credentials credentials = getCredentials();
			final String versionKey = getVersionKey();
			final String response;
			
			// A new Ping is closed after every poll. Because getExecutor() returns null here, each
			// Ping creates and shuts down its own single-thread executor.
			try ( final Ping ping = new Ping ( hostname, PAGE_ONLINE_TARGET, credentials, getExecutor() ) ) {
				response = ping.getResponse ( getTimeout() );
			}

			if ( response == null ) {
				setOnline( false );
			}
			else if ( response.indexOf ( HTTP_UNAVAILABLE ) > 0 ) {
				setOnline( false );
			}
			else if ( response.indexOf ( HTTP_UNAUTHORIZED ) > 0 ) {
				setAuthenticated ( false );
			}
			else if ( response.length () > 0 ) {
				setOnline ( true );
				setAuthenticated ( true );					
				// The version is read only after the test page was read successfully, through the
				// cached registry.
				setVersion( getRegistry ().read ( versionKey ) );
			}
			else {
				// An empty response is treated as an error. It is caught by the RTIException
				// handler below.
				throw new RTIException ( "Error reading online status of server, response: " + response );
			}
		}
		catch ( UnknownHostException uhe ) {
			// An unknown host will not start resolving on the next poll, so the timer path
			// disables monitoring as well as raising the error.
			BadHostException bhe = new BadHostException ( getHostname () );
			
			if ( rethrow ) {
				throw bhe;
			}
			else {
				raiseError ( bhe, true );
			}
		}
		catch ( ConnectException e ) {
			setOnline ( false );
			
			if ( rethrow ) {
				throw e;
			}
			else {
				raiseError ( e, false );
			}
		}
		catch ( IOException | TimeoutException e ) {
			setOnline ( false );

			if ( rethrow ) {
				throw e;
			}
			else {
				raiseError ( e, false );
			}
		}
		catch ( RTIException e ) {
			// The reason is matched on the exception text. An unauthorized registry read only
			// clears the authenticated flag and raises no error.
			if ( e.toString().contains ( RTI_UNAUTHORIZED ) ) {
				setAuthenticated ( false );
			}
			else if ( e.toString().contains ( RTI_NOT_FOUND ) ) {
				// The version key does not exist, so the version is reported as unknown
				setVersion ( VERSION_UNKNOWN );
				
				// A missing version key is reported as an error but never rethrown, even from
				// refresh().
				raiseError ( e, false );	
			}
			else {
				if ( rethrow ) {
					throw e;
				}
				else {
					raiseError ( e, false );
				}
			}
		}
	}

	/**
	 * Subclasses may return a shared pool. Ping does not shut down an executor it was given, and
	 * it creates its own when this is null.
	 */
	protected ThreadPoolExecutor getExecutor () {
		return null;
	}
	
	/**
	 * Add an observer of server monitoring
	 * @param property
	 * @param listener
	 */
	public synchronized void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(property, listener);
	}
	
	/**
	 * Add an observer of server monitoring
	 * @param listener
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}
	
	/**
	 * Remove an observer of server monitoring
	 * @param property
	 * @param listener
	 */
	public synchronized void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(property, listener);
	}
	
	/**
	 * Remove an observer of server monitoring
	 * @param listener
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
	
	private void firePropertyChange(String property, Object oldValue, Object newValue) {
		// All monitor events except "enabled" are suppressed while monitoring is disabled.
		if ( isEnabled() ) {
			changeSupport.firePropertyChange(property, oldValue, newValue);
		}
	}
	
	private void firePropertyChange(String property, boolean oldValue, boolean newValue) {
		if ( isEnabled() ) {
			changeSupport.firePropertyChange(property, oldValue, newValue);
		}
	}

	private void ensureRunning () {
		// The scheduled flag is never cleared, so the timer task is started at most once per
		// monitor.
		if ( ! scheduled && isEnabled() ) {
			scheduled = true;
			
			handler.start ();
		}
	}
	
	/*
	 * Returns the cached registry, creating it if necessary
	 */
	private synchronized Registry getRegistry () throws RTIException {
		if ( this.registry == null ) {
			// The registry is built lazily with the current credentials. It is dropped when the
			// credentials change or the server goes offline, and then rebuilt on the next
			// successful poll.
			this.registry = new Registry ( getHostname (), getCredentials () );
		}
		
		return this.registry;
	}
	
	private void setOnline (boolean online) {
		boolean old = this.online;
		
		this.online = online;
		
		if ( ! online ) {
			synchronized ( this ) {
				// Dropping the registry forces a new connection once the server is back.
				this.registry = null;
			}
		}

		// PropertyChangeSupport skips events whose old and new values are equal. Passing !online
		// as the old value makes the first report always fire. For example, if the first poll
		// finds the server offline, listeners get true -> false.
		if ( onlineInitialized == false ) {
			this.onlineInitialized = true;
			
			// Always report the first status
			firePropertyChange ( PROPERTY_ONLINE_STATUS, !online, online );
		}
		else {
			firePropertyChange ( PROPERTY_ONLINE_STATUS, old, online );
		}
	}
	
	private void setAuthenticated( boolean authenticated ) {
		boolean old = this.authenticated;
		
		this.authenticated = authenticated;
		
		// Same first-report rule as setOnline: the old value is forced to the opposite so the
		// event is not skipped.
		if ( authInitialized == false ) {
			this.authInitialized = true;
			
			// Always report the first status
			firePropertyChange( PROPERTY_AUTHENTICATION, !authenticated, authenticated );
		}
		else {
			firePropertyChange( PROPERTY_AUTHENTICATION, old, authenticated );
		}
	}
	
	private void setVersion( String version ) {
		String old = this.version;
		
		this.version = version;
		
		// "Unknown" is passed on as "Uninitialized" so a still-missing key fires again on every
		// poll. For example, "Unknown" -> "Unknown" is sent as "Uninitialized" -> "Unknown". Any
		// other unchanged version fires nothing.
		firePropertyChange( PROPERTY_VERSIONING, VERSION_UNKNOWN.equals( old ) ? VERSION_UNINITIALIZED : old, getVersion () );
	}
	
	private void disposeCheck () throws IllegalStateException {
		if ( isDisposed() ) {
			throw new IllegalStateException ( "Object disposed" );
		}
	}
	
	private void raiseError ( Exception e, boolean shutdown ) {
		Exception old = this.error;
		
		this.error = e;
		
		// No event fires when the new error equals the previous one.
		firePropertyChange( PROPERTY_ERROR, old, this.error );
		
		if ( shutdown ) {
			try {
				// Disabling never runs disposeCheck, so this also works on a disposed monitor.
				this.setEnabled ( false );
			}
			catch ( IllegalStateException ignore ) {}
		}
	}
	
	
	private static class BadHostException extends UnknownHostException {
		private static final long serialVersionUID = 1L;

		BadHostException ( String host ) {
			super ( host );
		}
		
		public String toString () {
			// Gives a readable text such as "Unknown host: myhost" instead of the bare host name.
			return "Unknown host: " + getLocalizedMessage ();
		}
	}
	
	
	private class TimerEventHandler {		
		private final Timer	scheduler;
		private boolean		running = false;
		private boolean		enabled = false;
		private final long	interval;
		
		TimerEventHandler ( Timer scheduler, long interval ) {
			super ();			
			this.scheduler = scheduler;
			this.interval = interval;
		}
		
		public synchronized boolean isRunning () {
			return running;
		}
		
		/**
		 * Only the first run is scheduled here. Each RefreshTask schedules the next one, so polls
		 * never overlap.
		 */
		public synchronized void start () {
			if ( ! isRunning() ) {
				running = true;
				
				try {
					scheduler.schedule ( new RefreshTask (), getInterval () );						
				}
				catch ( Exception ignore ) {}
			}			
		}
		
		public boolean isEnabled () {
			return enabled;
		}
		
		public void setEnabled ( boolean enabled ) {
			this.enabled = enabled;
		}
		
		public long getInterval () {
			return interval;
		}
		
		
		private class RefreshTask extends TimerTask {
			
			@Override
			public void run() {
				if ( ! isDisposed() ) {
					if ( isEnabled() ) {			
						// Catching everything keeps the timer thread alive, because an exception
						// escaping a TimerTask cancels the whole Timer.
						try {
							refresh ( false );
						}
						catch ( Exception ignore ) {}
					}
	
					// Reschedule for the next poll
					if ( ! isDisposed() ) {
						try {
							// Throws IllegalStateException if the timer was cancelled after the
							// check above. That is ignored, which simply ends polling.
							scheduler.schedule ( new RefreshTask (), getInterval () );						
						}
						catch ( Exception ignore ) {}
					}
				}
			}
		}
	}
	
	/**
	 * A custom {@link Level} with the value of {@link Level#ALL}.
	 */
	protected static class CustomLevel extends java.util.logging.Level {
		private static final long serialVersionUID = 1L;

		/**
		 * @param name of this level
		 */
		CustomLevel(final String name) {
			// The level takes the value of Level.ALL, the lowest possible, so it passes any logger
			// threshold except OFF.
			super(name, Level.ALL.intValue());
		}
	}
	
	/**
	 * A default server monitor handler. While enabled, it dispatches the monitor's
	 * property changes to overridable methods, one per property.
	 */
	public static class ServerMonitorHandler {
		private final NaServerMonitor
								monitor;
		
		private final MonitorListener
								listener	= new MonitorListener ();
		
		private boolean	enabled	= false;
		
		private class MonitorListener implements PropertyChangeListener {

			public void propertyChange ( PropertyChangeEvent evt ) {
				if ( PROPERTY_VERSIONING.equals ( evt.getPropertyName() ) ) {
					// The casts rely on the value types each monitor property is fired with.
					if ( !VERSION_UNINITIALIZED.equals ( evt.getOldValue() ) ) {
						versionChanged ( (String) evt.getOldValue(), (String) evt.getNewValue() );
					}
				}
				else if ( PROPERTY_AUTHENTICATION.equals ( evt.getPropertyName() ) ) {
					authenticationChanged ( (Boolean) evt.getOldValue(), (Boolean) evt.getNewValue() );
				}
				else if ( PROPERTY_ERROR.equals ( evt.getPropertyName() ) ) {
					errorOccurred ( (Exception) evt.getOldValue(), (Exception) evt.getNewValue() );
				}
				else if ( PROPERTY_ENABLED.equals ( evt.getPropertyName() ) ) {
					enabledChanged ( (Boolean) evt.getOldValue(), (Boolean) evt.getNewValue() );
				}
				else if ( PROPERTY_ONLINE_STATUS.equals ( evt.getPropertyName() ) ) {
					onlineStatusChanged ( (Boolean) evt.getOldValue(), (Boolean) evt.getNewValue() );
				}
			}
			
		}
		
		/**
		 * Create a new handler for handling server monitor events
		 * @param monitor the non null server monitor to observe
		 */
		public ServerMonitorHandler ( NaServerMonitor monitor ) {
			super ();
			
			this.monitor = monitor;
		}
		
		/**
		 * @return true, if this handler is actively responding to events
		 */
		public boolean isEnabled () {
			return enabled;
		}
		
		/**
		 * Set whether to react to server monitor events.
		 * @param enable true, to react to server events, false, to ignore them.
		 */
		public void setEnabled ( boolean enable ) {
			// The guard keeps the listener from being added twice, which would dispatch every
			// event twice.
			if ( this.enabled != enable ) {
				NaServerMonitor monitor = getMonitor ();
				
				this.enabled = enable;
				
				if ( enable ) {
					monitor.addPropertyChangeListener ( this.listener );
				}
				else {
					monitor.removePropertyChangeListener ( this.listener );
				}
			}
		}
		
		/**
		 * @return the monitor attached to this handler
		 */
		public NaServerMonitor getMonitor () {
			return monitor;
		}
		
		protected void versionChanged (String oldValue, String newValue) {
			
		}
		
		protected void authenticationChanged (Boolean oldValue, Boolean newValue) {
			
		}
		
		protected void onlineStatusChanged (Boolean oldValue, Boolean newValue) {
			
		}
		
		protected void enabledChanged (Boolean oldValue, Boolean newValue) {
			
		}
		
		protected void errorOccurred (Exception oldError, Exception newError) {
			
		}
	}


	/**
	 * Applet version of the server monitor handler, shows a reload pane over the
	 * applet when the server version changes (see
	 * {@link #versionChanged(String, String)}).
	 */
	public static class AppletServerMonitorHandler extends ServerMonitorHandler {
		private final JApplet applet;
		
		public AppletServerMonitorHandler ( NaServerMonitor monitor, JApplet applet ) {
			super ( monitor );

			this.applet = applet;
		}
		
		@Override
		protected void versionChanged ( String oldValue, String newValue ) {
			// Monitor events arrive on the timer thread, so the Swing update is moved onto the
			// event dispatch thread.
			SwingUtilities.invokeLater ( new Runnable () {
				public void run () {
					ReloadRequiredPane reloadPane = new ReloadRequiredPane ( AppletServerMonitorHandler.this.getApplet() );
					AppletServerMonitorHandler.this.applet.setGlassPane ( reloadPane );
					reloadPane.setVisible ( true );
				}
			} );
		}
		
		public JApplet getApplet () {
			return this.applet;
		}
	}

	/**
	 * For legacy code.
	 */
	@SuppressWarnings("deprecation")
	public static abstract class MonitoringApplet extends AbstractMonitoringApplet {
		
	}

}
