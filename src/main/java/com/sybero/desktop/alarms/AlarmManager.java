/*
 * Keeps the application-wide set of alarms: it loads them from settings, groups them by resolved
 * host, and attaches each alarm to a publication on its server so that incoming values get
 * evaluated. Each alarm is held twice. A host-keyed map drives connect and disconnect, and an
 * ordered list backs getAlarms, move and the Swing list model. load resolves each domain's alarms
 * on an executor, then registers and connects them; add and remove do the same for a single alarm.
 * Server add and remove events and licensing changes trigger connect or disconnect through the two
 * consume helpers. Property change events tell listeners about changes to structure, ordering,
 * modified state, muting and filters.
 */
package com.sybero.desktop.alarms;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.Application;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.alarms.ui.LimitUI;
import com.sybero.desktop.licensing.LicensingManager;
import com.sybero.desktop.logging.AppFileInfo;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.naps.Publication;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.naps.PublicationUpdateListenerAdapter;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.ui.GenesisAppContext;
import com.sybero.desktop.ui.ShutdownHandler;
import com.sybero.desktop.util.AbstractIniSettings;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.Modifyable;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.desktop.util.NamedMap;
import com.sybero.util.Disposable;
import com.sybero.util.PropertySupport;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;

import javax.swing.AbstractListModel;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration2.ex.ConfigurationException;

/**
 * The location where system wide {@link Alarm}s are managed. Currently responsible
 * for <ul>
 * <li>maintaining loaded system wide alarms</li>
 * </ul>
 */
public class AlarmManager extends ConfigurationUtilities.HintablePropertyChangeSupport implements Disposable, PropertySupport, Modifyable, ShutdownHandler
{
	/**
	 * Indicates the set of alarms has changed and should be re-rendered
	 */
	public static final String MANAGER_STRUCTURE = "managerStructureAlarmManager";
	/**
	 * Fired by setModified with the previous and new modified flags as old and new values.
	 */
	public static final String MANAGER_RELOAD = "managerReloadAlarmManager";
	/**
	 * The list model listens for this name and repaints every row on the Swing thread when it
	 * arrives.
	 */
	public static final String MANAGER_COMMIT = "managerCommitAlarmManager";
	/**
	 * Fired by move with the displaced alarm as the old value and the moved alarm as the new
	 * value.
	 */
	public static final String MANAGER_MOVE = "managerMoveAlarmManager";

	/**
	 * Fired by setMuted with the opposite of the new state as old value and the new state as new
	 * value.
	 */
	public static final String HINT_MUTED = "hintMuted";
	/**
	 * Fired with a null old value and the live filter set itself as the new value, so listeners
	 * see later changes to that same set.
	 */
	public static final String HINT_FILTERS = "hintFilters";

	/**
	 * Key under which each alarm stores its NapsAdapter; connect reuses it, and disconnect and
	 * remove read it back to detach the listener.
	 */
	private static final String HINT_LISTENER = "hintListener";

	/**
	 * Alarm display filters; toString gives the label, which differs from the constant name only
	 * for NoData.
	 */
	public static enum Filter
	{
		Nominal( "Nominal" ),
		Disabled( "Disabled" ),
		NoData( "No Data" );

		private final String descr;

		Filter( String descr )
		{
			this.descr = descr;
		}

		@Override
		public String toString()
		{
			return descr;
		}
	}

	private static final LevelInfo ALARM = LevelInfo.ALARM;

	/**
	 * Created lazily by getDefault; the synchronized accessor ensures only one instance exists
	 * across threads.
	 */
	private static AlarmManager singleton = null;

	public static synchronized AlarmManager getDefault()
	{
		if( singleton == null )
			singleton = new AlarmManager();

		return singleton;
	}

	/**
	 * Host-keyed groups, with keys normalized the same way LookupResult and unKey normalize them;
	 * an alarm is stored only under the key resolved when it was added.
	 */
	private final Map<String,List<Alarm>> alarms = new HashMap<>();
	/**
	 * Display order of all managed alarms; getAlarms hands out copies, and move replaces its
	 * contents.
	 */
	private final List<Alarm> ordering = new ArrayList<>();
	/**
	 * Factories keyed by the alarm's value type; an alarm whose type has no entry never gets an
	 * adapter and so is never connected to a publication.
	 */
	private final Map<Class<? extends Comparable>,Function<Alarm,NapsAdapter>> adapters = new HashMap<>();
	private final ServerManagerListener listener = new ServerManagerListener();
    private final AlarmListModel listModel = new AlarmListModel();
    /**
     * Set by the first load call that reads a non-empty settings list or fails; later calls return
     * it. An empty list returns a completed future and leaves this null, so a later call reads the
     * settings again.
     */
    private CompletableFuture<Void> loader = null;
	private boolean disposed = false;
	private boolean modified = false;
	/**
	 * Mirrors the licensing state; the constructor overwrites the initial value, and dispose
	 * clears it.
	 */
	private boolean running = true;
	private boolean muted = false;
	/**
	 * While set, filter changes fire no HINT_FILTERS events; closing the closeable from batch
	 * clears it.
	 */
	private boolean batching = false;
	/**
	 * Set only after every per-domain load has finished.
	 */
	private boolean loaded = false;
	private final Set<Filter> filters = new HashSet<>();
	private final AlarmLogHandler logHandler = new AlarmLogHandler();
	private final PropertyChangeListener alarmEventListener = this::acceptAlarmEvent;
	/**
	 * Reacts only to the "licensing" notification. The XOR acts only when the licensed state
	 * actually flips. Connecting or disconnecting every resolvable server then runs on the sync
	 * executor instead of the notifying thread.
	 */
	private final Observer licensingObserver = new Observer()
	{
		public void update( Observable o, Object arg )
		{
			if( "licensing".equals( arg ) )
			{
				boolean licensed = LicensingManager.getDefault().getLicensingState().isLicensed();
				if( running ^ licensed )
				{
					running = licensed;
					Runnable runnable = running ? () -> consume( AlarmManager.this::connect ) : () -> consume( AlarmManager.this::disconnect );
					ExecutorServices.getDefault().getSyncService().submit( runnable );
				}
			}
		}
	};

	/**
	 * Registers the three value-type adapters, subscribes to server and licensing changes, and
	 * applies the persisted mute setting. No alarms exist yet at this point, so setMuted only
	 * records the flag and fires its event. If reading the setting fails, the manager stays
	 * unmuted.
	 */
	private AlarmManager()
	{
		super( com.sybero.desktop.alarms.AlarmManager.class );

		adapters.put( Double.class, DoubleAdapter::new );
		adapters.put( Long.class, LongAdapter::new );
		adapters.put( String.class, StringAdapter::new );
		GenesisServerManager.getDefault().addPropertyChangeListener( listener );
		LicensingManager.getDefault().addObserver( licensingObserver );
		running = LicensingManager.getDefault().getLicensingState().isLicensed();

		try
		{
			setMuted( GlobalSettings.getBoolean( "Alarm.MuteAll" ) );
		}
		catch( Exception ex )
		{
			//ignore
		}
	}

	/**
	 * Routes every managed alarm's property events. A modified flag of true marks the manager
	 * modified; false or null is ignored. Live triggers are logged as they arrive, and resets are
	 * logged with a "Reset" note.
	 */
	private void acceptAlarmEvent( PropertyChangeEvent event )
	{
		String name = event.getPropertyName();
		if( name != null )
			switch( name )
			{
				case "hintModified":
					if( Optional.ofNullable( (Boolean)event.getNewValue() ).orElse( false ) )
						setModified( true );
					break;
				case "hintLiveTriggered":
					logHandler.log( (Alarm.AlarmEvent)event );
					break;
				case "hintTriggered":
					Alarm.AlarmEvent ae_ = (Alarm.AlarmEvent)event;
					Limit.TriggerType type_ = ae_.getType();
					AlarmTriggerInfo info_ = ae_.getNewValue();
					// Logs a latch only if the new trigger info still reports the event's trigger
					// type, naming the lead limit's text.
					if( info_.isTriggered( type_ ) )
					{
						LimitUI limitUI = info_.getLeadTrigger( type_ ).getUI();
						logHandler.log( (Alarm.AlarmEvent)event, "Latched:" + limitUI.getText() );
					}
					break;
				case "hintReset":
					logHandler.log( (Alarm.AlarmEvent)event, "Reset" );
					break;
			}
	}

	/**
	 * @return true if interactions or evaluations are currently being batched
	 */
	public boolean isBatching()
	{
		return batching;
	}

	/**
	 * Indicate that bulk updates are coming.
	 *
	 * @return a closeable to indicate the batch mode is complete
	 */
	public DesktopUtils.SafeCloseable batch()
	{
		// Uses a single flag without a nesting count. Closing any returned closeable ends batching
		// and fires one HINT_FILTERS event, even if no filter changed.
		batching = true;
		return () ->
		{
			batching = false;
			com.sybero.desktop.alarms.AlarmManager.this.firePropertyChange( HINT_FILTERS, null, filters );
		};
	}

	/**
	 * @return an array of the filters currently applied
	 */
	public Filter[] getFilters()
	{
		// Returns a new array, so callers cannot change the filter set through it.
		return filters.toArray( new Filter[filters.size()] );
	}

	/**
	 * Add a filter to apply
	 *
	 * @param filter to apply
	 */
	public void addFilter( Filter filter )
	{
		filters.add( filter );
		if( !batching )
			firePropertyChange( HINT_FILTERS, null, filters );
	}

	/**
	 * Remove a filter
	 *
	 * @param filter to remove
	 */
	public void removeFilter( Filter filter )
	{
		filters.remove( filter );
		if( !batching )
			firePropertyChange( HINT_FILTERS, null, filters );
	}

	/**
	 * Clear all current filters
	 */
	public void clearFilters()
	{
		filters.clear();
		if( !batching )
			firePropertyChange( HINT_FILTERS, null, filters );
	}

	/**
	 * @return true if the filter is current set, false otherwise
	 */
	public boolean contains( Filter filter )
	{
		return filters.contains( filter );
	}

	/**
	 * Check the current value of the hint returning the supplied value if not currently assigned a value.
	 *
	 * @param name   of the hint to retrieve
	 * @param value the value to return if no overriding value has been set
	 * @param <T>    the type of parameters
	 *
	 * @return the value assigned or the supplied value if not set
	 */
	public <T> T getHint( String name, T value )
	{
		// The cast is unchecked; a stored value of another type fails with ClassCastException only
		// where the caller uses it as T.
		Object result = getValue( name );
		return result == null ? value : (T)result;
	}

	/**
	 * Saves the alarm data to file
	 */
	public void save()
	{
		// Does nothing unless licensed. Only modified alarms go into the log entry, but every
		// alarm is written to the settings file. On success, setModified(false) also clears each
		// alarm's modified flag. A ConfigurationException is logged and leaves the manager
		// modified, which handleChangedState checks.
		if( LicensingManager.getDefault().getLicensingState().isLicensed() )
		{
			List<Alarm> alarms = getAlarms();
			JsonArrayBuilder jsonAlarms = Json.createArrayBuilder();
			for( Alarm alarm : alarms )
				if( alarm.isModified() )
					jsonAlarms.add( alarm.getJsonValue() );

			LogMessageBuilder.create( ALARM ).id( this ).operation( "save" ).add( "modified", jsonAlarms ).log();

			List<AbstractIniSettings.IniSerialized> list = new LinkedList<>( alarms );
			try
			{
				AlarmSettings.getSingleton().save( list );
				setModified( false );
			}
			catch( ConfigurationException ex )
			{
				LoggingManager.getDefault().standard().log( LevelInfo.FILE.level( Level.SEVERE ), "Failed to save Alarms: " + ex.getLocalizedMessage(), ex );
			}
		}
	}

	/**
	 * Moves the alarm up or down in the order of alarms. If there is no matching alarm or the movement
	 * would go beyond the end where the alarm would move its handled gracefully.
	 *
	 * @param alarm  the alarm to move
	 * @param move   if true move up, down otherwise
	 */
	public void move( Alarm alarm, boolean move )
	{
		// Swaps on a copy, then replaces the ordering. For example, with [A, B, C], move(B, true)
		// gives index 1 and newIndex 0, so the result is [B, A, C]. move(A, true) gives newIndex
		// -1 and returns with no event. An alarm that is not managed is also ignored.
		List<Alarm> alarmList = getAlarms();
		Alarm[] array = alarmList.toArray( new Alarm[alarmList.size()] );
		int index = alarmList.indexOf( alarm );
		if( index >= 0 )
		{
			int newIndex = move ? index - 1 : index + 1;
			int max = array.length - 1;

			if( newIndex < 0 || newIndex > max )
				return; //trivial

			Alarm swap = array[newIndex];
			array[newIndex] = alarm;
			array[index] = swap;

			ordering.clear();
			ordering.addAll( Arrays.asList( array ) );
			// rebuild runs here on the caller's thread and reloads the model from the new
			// ordering.
			listModel.rebuild();
			firePropertyChange( MANAGER_MOVE, swap, alarm );
			setModified( true );
		}
	}

	/**
	 * @return true if the alarm are muted preventing notification.
	 */
	public boolean isMuted()
	{
		return muted;
	}

	/**
	 * Set the alarm to mute or not mute notifications
	 *
	 * @param muted true to set muted false to set un-muted
	 */
	public void setMuted( boolean muted )
	{
		// The XOR skips the loop and event when the requested state equals the current one.
		if( this.muted ^ muted )
		{
			this.muted = muted;
			boolean flag = muted;
			for( Alarm alarm : getAlarms() )
			{
				if( flag )
					alarm.mute();
				else
					alarm.unMute();
			}
			firePropertyChange( HINT_MUTED, !muted, muted );
		}
	}

	/**
	 * @return true if the Alarm Manager is currently modified from the originally stored when loaded
	 * @see Alarm#isModified()
	 */
	@Override
	public synchronized boolean isModified()
	{
		// An unlicensed manager always reports unmodified, so nothing prompts for saving.
		return LicensingManager.getDefault().getLicensingState().isLicensed() ? modified : false;
	}

	/**
	 * Indicate if the Alarm Manager has been modified
	 *
	 * @param flag true to set modified false to set un-modified
	 */
	@Override
	public synchronized void setModified( boolean flag )
	{
		// Without a license the flag can only be cleared, never set.
		if( LicensingManager.getDefault().getLicensingState().isLicensed() || !flag )
		{
			boolean modifiedPrev = modified;
			modified = flag;
			// Only a true-to-false transition resets each alarm's own modified flag. Setting false
			// while already false leaves the alarms untouched.
			if( !modified && modifiedPrev ^ modified )
				for( Alarm ordering : this.ordering )
					ordering.setModified( false );
			firePropertyChange( MANAGER_RELOAD, modifiedPrev, modified );
		}
	}

	/**
	 * Disposal the Alarm Manager preventing further use.
	 */
	@Override
	public void dispose()
	{
		// Stops server add and remove handling and marks the manager stopped; alarms and their
		// publication listeners stay as they are.
		if( !isDisposed() )
		{
			GenesisServerManager.getDefault().removePropertyChangeListener( listener );
			disposed = true;
			running = false;
		}
	}

	/**
	 * @return true if the manager is disposed becoming unusable
	 */
	public boolean isDisposed()
	{
		return disposed;
	}

	/**
	 * @return a copy of the alarms arranged in order
	 */
	public synchronized List<Alarm> getAlarms()
	{
		return new ArrayList<>( ordering );
	}

	/**
	 * Ensure the alarm has a unique display name relative to current already added
	 *
	 * @param alarm the alarm to check
	 * @return the unique name for the alarm, either the display name or a derivative
	 */
	public synchronized String getUniqueName( Alarm alarm )
	{
		// Only alarms whose display name equals their name are checked; a customized display name
		// is returned unchanged. On a collision, suffixes are tried from " (001)" upward. For
		// example, if "x" and "x (001)" exist, the result is "x (002)".
		String name = alarm.getDisplayName();
		String target = name;
		Set<String> names = new HashSet<>();
		boolean collision = false;

		if( alarm.getName().equals( alarm.getDisplayName() ) )
		{
			for( Alarm test : getAlarms() )
			{
				if( !collision )
					collision = name.equals( test.getDisplayName() );
				names.add( test.getDisplayName() );
			}
		}

		if( collision )
		{
			target = name + suffix.format( 1 );
			for( long index = 2; names.contains( target ); index++ )
				target = name + suffix.format( index );
		}

		return target;
	}

	/**
	 * Formats the counter as " (001)", " (012)" and so on; it is used only inside the synchronized
	 * getUniqueName.
	 */
	private static DecimalFormat suffix = new DecimalFormat( " (000)" );

	/**
	 * The domain is resolved before taking the lock, which may mean a network lookup. An alarm
	 * whose name yields no host is ignored without an event. The list model change is posted to
	 * the Swing thread, and connecting happens outside the lock.
	 */
	public void add( Alarm alarm )
	{
		Objects.requireNonNull( alarm, "alarm cannot be null" );
		LookupResult result = resolve( Domain.parse( alarm.getName() ) );
		if( result.isValid() )
		{
			LogMessageBuilder.create( ALARM ).operation( "add" ).add( "configuration", alarm.getJsonValue() ).log();
			synchronized( this )
			{
				List<Alarm> list = alarms.get( result.host );
				if( list == null )
				{
					list = new LinkedList<>();
					alarms.put( result.host, list );
				}
				list.add( alarm );

				ordering.add( alarm );
				SwingUtilities.invokeLater( () -> listModel.add( alarm ) );
				setModified( true );
				alarm.addPropertyChangeListener( alarmEventListener );
			}
			tryConnect( alarm, result );
			firePropertyChange( MANAGER_STRUCTURE, null, alarm );
		}
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	/**
	 * Load the alarms from file, returning a Future indicating when the alarms are completed loading
	 *
	 * @return a Future when complete
	 */
	@SuppressWarnings("unchecked")
	public synchronized CompletableFuture<Void> load()
	{
		// Only alarms whose name splits into both a domain and a target are grouped and given an
		// initialSortOrder. That order counts them in file order, and the others are never
		// registered. Each domain group is then resolved and registered on the executor. A failing
		// group is logged and becomes an empty LoadResult, so the combined future still completes.
		if( loader == null )
		{
			try
			{
				Collection list = AlarmSettings.getSingleton().load();
				if( list.isEmpty() )
					return CompletableFuture.completedFuture( null );
				else
				{
					Map<String,List<Alarm>> domains = new HashMap<>();
					int order = 0;
					for( AbstractIniSettings.IniSerialized serialized : (Collection<AbstractIniSettings.IniSerialized>)list )
					{
						Alarm alarm = (Alarm)serialized;
						Domain domain = Domain.parse( alarm.getName() );
						alarm.setValue( "hintDomain", domain, false );
						if( !domain.isEmpty() )
						{
							domains.computeIfAbsent( domain.Domain, key -> new ArrayList<>() ).add( alarm );
							alarm.setValue( "initialSortOrder", order++, false );
						}
					}

					JsonArrayBuilder array = Json.createArrayBuilder();
					List<CompletableFuture<Void>> results = new LinkedList<>();
					for( Map.Entry<String,List<Alarm>> entry : domains.entrySet() )
					{
						List<Alarm> domainList = entry.getValue();
						results.add(
							//hand off the load of each domain to the executor service
							CompletableFuture.supplyAsync( () -> load( domainList ), ExecutorServices.getDefault().getService() )
								.exceptionally( ex -> {
									LoggingManager.getDefault().standard().log( LevelInfo.ALARM.level( Level.SEVERE ), ex.getLocalizedMessage(), ex );
									return new LoadResult( null, null );
								} ).thenAccept( addThese -> {
								if( !addThese.addThese.isEmpty() )
								{
									addThese.lookup.ifPresent( result -> {
										//cache up the added alarms for batch logging
										for( Alarm localAlarm : addThese.addThese )
											array.add( localAlarm.getJsonValue() );
										//connect the added alarms to their server
										Optional.ofNullable( result.server ).ifPresent( server -> {
											for( Alarm localAlarm : addThese.addThese )
												tryConnect( localAlarm, result );
										} );
									} );
								}
							} )
						);
					}

					//sync up the threads and log a message and track state
					loader = CompletableFuture.allOf( results.toArray( new CompletableFuture[results.size()] ) );
					// The returned future sets loaded and writes one log entry listing all
					// connected alarms; the stored loader is the bare combined future.
					return loader.thenRun( () -> {
						loaded = true;
						LogMessageBuilder.create( ALARM ).id( this ).operation( "load" ).add( "alarms", array ).log();
					} );
				}
			}
			catch( ConfigurationException ex )
			{
				LoggingManager.getDefault().standard().log( ALARM.level( Level.SEVERE ), "Failed to load Alarms: " + ex.getLocalizedMessage(), ex );
				if( DesktopUtils.isKiosk() )
					SwingUtilities.invokeLater( () -> JOptionPane.showMessageDialog( GenesisFrame.getContext().getRootContext(), "Could not locate: " + AlarmSettings.getSingleton().getPath(),
						"Alarms Load Failure", JOptionPane.ERROR_MESSAGE ) );
				// Storing a completed future makes later calls return it instead of rereading the
				// settings.
				loader = CompletableFuture.completedFuture( null );
			}
		}

		return loader;
	}

	/**
	 * Registers a group of alarms sharing the same domain.
	 *
	 * @param addThese to add
	 * @return a result from the load
	 */
	private LoadResult load( List<Alarm> addThese )
	{
		// All alarms in the list share one domain, so the first alarm's stored hintDomain is
		// resolved once for the group. An unresolvable domain returns the alarms with an invalid
		// lookup, and nothing is registered.
		LookupResult result = new LookupResult( null, null );
		if( !addThese.isEmpty() )
		{
			Alarm alarm = addThese.get( 0 );
			Domain domain = (Domain)alarm.getValue( "hintDomain" );
			result = resolve( domain );
			if( result.isValid() )
			{
				synchronized( com.sybero.desktop.alarms.AlarmManager.this )
				{
					for( Alarm localAlarm : addThese )
					{
						alarms.computeIfAbsent( result.host, key -> new LinkedList<>() ).add( localAlarm );
						ordering.add( localAlarm );
						localAlarm.addPropertyChangeListener( alarmEventListener );
					}
					// Re-sorting the whole ordering after each group puts concurrently loaded
					// domains back into file order.
					Collections.sort( ordering, com.sybero.desktop.alarms.AlarmManager.this::compare );
				}
				SwingUtilities.invokeLater( () -> {
					listModel.add( addThese );
					if( !addThese.isEmpty() )
						firePropertyChange( MANAGER_STRUCTURE, null, addThese.get( 0 ) );
				} );
			}
		}
		return new LoadResult( result, addThese );
	}

	/**
	 * host is normalized for use as a key in the alarms map. A result is valid with a host even
	 * when no server is known yet; such alarms are stored and connected later when the server
	 * appears.
	 */
	static class LookupResult
	{
		final String host;
		final Optional<GenesisServer> server;

		public LookupResult( String host, GenesisServer server )
		{
			this.host = host == null ? null : NamedMap.normalize( host );
			this.server = Optional.ofNullable( server );
		}

		boolean isValid()
		{
			return host != null;
		}
	}

	/**
	 * A known server supplies its canonical host name. Otherwise the name is looked up on the
	 * network, except for "Demo". A failed lookup keeps the raw domain text, so the result is
	 * still valid.
	 */
	private static LookupResult resolve( Domain domain )
	{
		LookupResult result;
		if( domain == null )
			result = new LookupResult( null, null );
		else if( domain.isEmpty() )
			result = new LookupResult( null, null );
		else
		{
			GenesisServer server = GenesisServerManager.getDefault().find( GenesisServerManager.LookupOptions.byNameOrURL( domain.Domain ) );
			String name = domain.Domain;
			if( server == null )
			{
				if( !Objects.equals( "Demo", name ) )
					try
					{
						name = NetworkUtils.getByName( domain.Domain ).getCanonicalHostName();
					}
					catch( UnknownHostException ex )
					{
						LoggingManager.getDefault().standard()
							.log( LevelInfo.ALARM.level( Level.WARNING ), "Failed address lookup loading alarms for [{0}]: {1}", new Object[] {domain.Domain, ex.getLocalizedMessage(), ex} );
					}
			}
			else
				name = server.getCanonicalHostName();
			result = new LookupResult( name, server );
		}

		return result;
	}

	/**
	 * Attempt to remove an alarm. If the alarm is managed changes the underlying data structure to reflect the removal and
	 * fires a structure property change event with the alarm as the oldValue.
	 *
	 * @param alarm the alarm to remove if managed
	 *
	 * @return true if removed false otherwise
	 */
	public synchronized boolean remove( Alarm alarm )
	{
		// Disposes the alarm and drops it from the ordering and list model before knowing whether
		// it was mapped. The return value reflects only the host map. Because the stored key
		// depends on how the domain resolved when the alarm was added, several name forms are
		// tried. The short-circuit OR stops at the first successful unKey.
		Objects.requireNonNull( alarm, "alarm cannot be null" );

		alarm.dispose();
		alarm.removePropertyChangeListener( alarmEventListener );
		ordering.remove( alarm );
		SwingUtilities.invokeLater( () -> listModel.remove( alarm ) );

		boolean result = false;
		GenesisServerManager manager = GenesisServerManager.getDefault();

		Domain alarmDomain = Domain.parse( alarm.getName() );
		LogMessageBuilder.create( ALARM ).operation( "remove" ).add( "configuration", alarm.getJsonValue() ).log();
		if( !alarmDomain.isEmpty() )
		{
			GenesisServer server = manager.find( GenesisServerManager.LookupOptions.byNameOrURL( alarmDomain.Domain ) );
			if( server == null )
			{
				try
				{
					InetAddress address = NetworkUtils.getByName( alarmDomain.Domain );
					result = result || unKey( address.getCanonicalHostName(), alarm );
					result = result || unKey( address.getHostAddress(), alarm );
					result = result || unKey( address.getHostName(), alarm );
				}
				catch( Exception ex )
				{
					//likely resolution failure
				}
				result = result || unKey( alarmDomain.Domain, alarm );
			}
			else
			{
				for( String name : server.getNames() )
					result = result || unKey( name, alarm );

				// The listener is removed from every known server, not only the one found by name.
				PublicationUpdateListenerAdapter hintListener = (PublicationUpdateListenerAdapter)alarm.getValue( HINT_LISTENER );
				if( hintListener != null )
					for( GenesisServer available : GenesisServerManager.getDefault().getServers() )
						available.removeListener( alarmDomain.Target, hintListener );
			}
		}

		if( result )
		{
			setModified( true );
			firePropertyChange( MANAGER_STRUCTURE, alarm, null );
		}
		return result;
	}

	/**
	 * Normalizes the key the same way LookupResult does, so stored keys match. A list left empty
	 * stays in the map.
	 */
	private boolean unKey( String key, Alarm alarm )
	{
		boolean result = false;
		if( key != null && alarm != null )
		{
			key = NamedMap.normalize( key );
			List<Alarm> list = alarms.get( key );
			if( list != null )
				result = list.remove( alarm );
		}
		return result;
	}

	/**
	 * Logs the alarm's configuration and fires the caller-supplied property name with the alarm as
	 * new value.
	 */
	public void notifyChanged( Alarm alarm, String hint )
	{
		LogMessageBuilder.create( ALARM ).operation( "modified" ).add( "configuration", alarm.getJsonValue() ).log();
		firePropertyChange( hint, null, alarm );
	}

	@Override
	public void preShutdown()
	{
	}

	@Override
	public boolean handleChangedState()
	{
		boolean result = false;

		Path file = AlarmSettings.getSingleton().getPath();
		if( LicensingManager.getDefault().getLicensingState().isLicensed() && isModified() && FileManager.isWritable( file ) )
		{
			GenesisAppContext context = GenesisFrame.getContext();
			int selection = GlobalSettings.getBoolean( "Drawing.promptToSaveOnClose" ) ? JOptionPane.showOptionDialog( context.getRootContext(), new String[] {
																							"The alarm configuration has been modified.", "Do you want to save changes?"
				}, "Alarm Configuration Changed", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[] {"Save", "Discard"}, "Save" ) : JOptionPane.YES_OPTION;

			try
			{
				switch( selection )
				{
					case JOptionPane.YES_OPTION:
						save();
						// save() only logs its failure and leaves the manager modified; the catch
						// below then shows it.
						if( isModified() )
							throw new ConfigurationException( "Failed to save Alarms to " + file );
						break;
					case JOptionPane.NO_OPTION:
						break;
					case JOptionPane.CANCEL_OPTION:
					default:
						result = true;
						break;
				}
			}
			catch( Exception ioe )
			{
				LoggingManager.getDefault().standard().log( Level.SEVERE, ioe.getLocalizedMessage(), ioe );
				JOptionPane.showMessageDialog( context.getRootContext(), ioe.getLocalizedMessage(), "Save Failure", JOptionPane.ERROR_MESSAGE );
				result = true;
			}
		}
		return result;
	}

	public ListModel<Alarm> getListModel()
	{
		return listModel;
	}

	/**
	 * @return snapshot of loaded alarms
	 */
	private Map<String,List<Alarm>> immutable()
	{
		// Copies each host list under the lock, so callers can iterate and make network calls
		// without holding it.
		Map<String,List<Alarm>> result = new HashMap<>();
		synchronized( com.sybero.desktop.alarms.AlarmManager.this )
		{
			// snapshot current alarms
			for( Map.Entry<String,List<Alarm>> entry : alarms.entrySet() )
			{
				String key = entry.getKey();
				List<Alarm> copy = entry.getValue();

				result.put( key, new ArrayList<>( copy ) );
			}
		}
		return result;
	}

	private void tryConnect( Alarm alarm, LookupResult result )
	{
		// Does nothing when resolve found no server; such alarms are connected when the server is
		// added.
		result.server.ifPresent( server -> connect( alarm, server ) );
	}

	private void consume( Consumer<GenesisServer> consumer )
	{
		// Re-resolves each host group from its first alarm's name and passes the found server to
		// the consumer. Groups whose server is unknown are skipped.
		for( Map.Entry<String,List<Alarm>> alarmEntry : immutable().entrySet() )
		{
			//lookup the connector to the access host
			List<Alarm> addThese = alarmEntry.getValue();
			if( !addThese.isEmpty() )
			{
				Alarm alarm = addThese.get( 0 );
				Domain domain = Domain.parse( alarm.getName() );
				resolve( domain ).server.ifPresent( result -> consumer.accept( result ) );
			}
		}
	}

	/**
	 * Connects every alarm stored under any of the server's names.
	 */
	private void connect( GenesisServer allocate )
	{
		consume( allocate, this::connect );
	}

	private void disconnect( GenesisServer dispose )
	{
		consume( dispose, this::disconnect );
	}

	private void consume( GenesisServer server, BiConsumer<Alarm,GenesisServer> consumer )
	{
		// A null server is ignored. Each name's list is copied under the lock, and the consumer
		// runs outside it.
		Optional.ofNullable( server ).ifPresent( present -> present.getNames().forEach( name -> {
			List<Alarm> managed;
			synchronized( com.sybero.desktop.alarms.AlarmManager.this )
			{
				List<Alarm> list = alarms.get( NamedMap.normalize( name ) );
				managed = list == null ? Collections.emptyList() : new ArrayList<>( list );
			}

			for( Alarm alarm : managed )
				consumer.accept( alarm, present );
		} ) );
	}

	/**
	 * Does nothing when unlicensed. An adapter already stored on the alarm is reused; otherwise
	 * one is built from the alarm's value type. It is stored and registered for the target
	 * publication only if a factory exists.
	 */
	private void connect( Alarm alarm, GenesisServer server )
	{
		if( LicensingManager.getDefault().getLicensingState().isLicensed() )
			Optional.ofNullable( server ).ifPresent( present -> {
				Domain domain = Domain.parse( alarm.getName() );
				if( !domain.isEmpty() )
				{
					NapsAdapter adapter = (NapsAdapter)alarm.getValue( HINT_LISTENER );
					if( adapter == null )
					{
						Class type = alarm.getType();
						Function<Alarm,NapsAdapter> function = adapters.get( type );
						if( function != null )
							adapter = function.apply( alarm );
					}

					if( adapter != null )
					{
						alarm.setValue( HINT_LISTENER, adapter );
						present.addListener( domain.Target, adapter );
					}
				}
			} );
	}

	/**
	 * After removing the listener, the adapter is sent a Connected-to-Disconnected event so the
	 * alarm goes inactive and the loss is logged. This happens only if the server still has that
	 * publication.
	 */
	private void disconnect( Alarm alarm, GenesisServer server )
	{
		Optional.ofNullable( server ).ifPresent( present -> {
			NapsAdapter adapter = (NapsAdapter)alarm.getValue( HINT_LISTENER );
			if( adapter != null )
			{
				Domain domain = Domain.parse( alarm.getName() );
				if( !domain.isEmpty() )
				{
					present.removeListener( domain.Target, adapter );
					Publication publication = present.getPublication( domain.Target );
					if( publication != null )
						adapter.update( new PublicationConnectionEvent( publication.getName(), PublicationState.Connected, PublicationState.Disconnected ) );
				}
			}
		} );
	}

	/**
	 * A missing initialSortOrder counts as 0, and the sort is stable. For example, loaded orders
	 * 0, 1, 2 followed by a directly added alarm sort as loaded 0, added, loaded 1, loaded 2.
	 */
	private int compare( Alarm a1, Alarm a2 )
	{
		Integer v1 = (Integer)a1.getValue( "initialSortOrder" );
		Integer v2 = (Integer)a2.getValue( "initialSortOrder" );

		v1 = v1 == null ? 0 : v1;
		v2 = v2 == null ? 0 : v2;
		return v1.compareTo( v2 );
	}

	/**
	 * A null alarm list becomes an empty list, so the isEmpty check in load's continuation also
	 * works for failed groups.
	 */
	private static class LoadResult
	{
		final Optional<LookupResult> lookup;
		final List<Alarm> addThese;

		public LoadResult( LookupResult lookup, List<Alarm> addThese )
		{
			this.lookup = Optional.ofNullable( lookup );
			this.addThese = addThese == null ? Collections.emptyList() : addThese;
		}
	}

	/**
	 * Swing list view of the ordering. add, remove and the grouped load post their changes with
	 * invokeLater, while move calls rebuild on the calling thread.
	 */
	private class AlarmListModel extends AbstractListModel<Alarm> implements PropertyChangeListener
	{
		private final ArrayList<Alarm> delegate = new ArrayList<>();

		public AlarmListModel()
		{
			com.sybero.desktop.alarms.AlarmManager.this.addPropertyChangeListener( this );
		}

		@Override
		public void propertyChange( PropertyChangeEvent evt )
		{
			switch( evt.getPropertyName() )
			{
				case MANAGER_COMMIT:
					SwingUtilities.invokeLater( this::update );
					break;
			}
		}

		public void add( Collection<Alarm> alarms )
		{
			delegate.addAll( alarms );
			// Re-sorts the whole delegate by initialSortOrder and signals a change over every row.
			Collections.sort( delegate, (d1, d2)->(com.sybero.desktop.alarms.AlarmManager.this.compare( d1, d2 )) );
			fireContentsChanged( 0, delegate.size() );
		}

		public void add( Alarm alarm )
		{
			// Appends without sorting, signalling one inserted row at the old size.
			int i = delegate.size();
			delegate.add( alarm );
			fireIntervalAdded( this, i, i );
		}

		public boolean remove( Alarm alarm )
		{
			// The index is taken before removal because the event needs the position the row had.
			int i = indexOf( alarm );
			boolean result = delegate.remove( alarm );
			if( i >= 0 )
				fireIntervalRemoved( this, i, i );
			return result;
		}

		public void clear()
		{
			// This is the last valid index; an empty model gives -1 and fires no event.
			int size = delegate.size() - 1;
			delegate.clear();
			if( size >= 0 )
				fireIntervalRemoved( this, 0, size );
		}

		public int indexOf( Object o )
		{
			return delegate.indexOf( o );
		}

		protected void rebuild()
		{
			// Replaces the contents with a fresh copy of the manager's ordering.
			List<Alarm> alarms = getAlarms();
			delegate.clear();
			delegate.addAll( alarms );
			fireContentsChanged( 0, getSize() );
		}

		protected void update()
		{
			fireContentsChanged( 0, getSize() );
		}

		@Override
		public int getSize()
		{
			return delegate.size();
		}

		@Override
		public Alarm getElementAt( int index )
		{
			return delegate.get( index );
		}

		public void fireContentsChanged( int startIndex, int endIndex )
		{
			super.fireContentsChanged( this, startIndex, endIndex );
		}
	}

	private class ServerManagerListener implements PropertyChangeListener
	{
		@Override
		public void propertyChange( PropertyChangeEvent evt )
		{
			// A new server gets the stored alarms connected; removal or disposal disconnects them.
			// All three cases read the server from the event's new value.
			switch( evt.getPropertyName() )
			{
				case "serverAdd":
					GenesisServer allocate = (GenesisServer)evt.getNewValue();
					connect( allocate );
					break;
				case "serverRemove":
				case "serverDispose":
					GenesisServer dispose = (GenesisServer)evt.getNewValue();
					disconnect( dispose );
					break;
			}
		}
	}

	/**
	 * Bridges publication events to one alarm: connection events set its active state, and value
	 * events are converted to the alarm's type and evaluated.
	 */
	private static class NapsAdapter<Type extends Comparable> extends PublicationUpdateListenerAdapter
	{
		private final Alarm alarm;
		private final Function<PublicationEvent,Type> converter;

		public NapsAdapter( Alarm alarm, Function<PublicationEvent,Type> converter )
		{
			this.alarm = alarm;
			this.converter = converter;
		}

		@Override
		public void update( PublicationConnectionEvent event )
		{
			// A disposed alarm ignores connection events.
			if( !alarm.isDisposed() )
			{
				PublicationState current = event.getCurrent();
				boolean state = current.isConnected();

				// A warning is logged only on a change to a not-connected state, and not during
				// application shutdown.
				if( !state && event.isConnectionStateChange() && !Application.isShuttingDown() )
				{
					PublicationEvent value = event.getNewValue();
					Domain domain = Domain.parse( alarm.getName() );
					String target = domain.Target;
					String description = PublicationState.getStateDescription( value.getName(), current, domain.Domain );
					String name = alarm.getName();
					String displayName = alarm.getDisplayName();
					LogMessageBuilder builder = LogMessageBuilder.create( ALARM ).id( alarm ).add( "alarm", name );
					if( !Objects.equals( name, displayName ) )
						builder.add( "displayName", alarm.getDisplayName() );
					builder.add( "publication", value.getName() ).add( "state", current ).add( "prevState", event.getPrevious() ).add( "domain", target );

					AppFileInfo.AppFileExtension ext = new AppFileInfo.AppFileExtension( description, builder );
					// If the display name already ends with the target, only the details are
					// logged; otherwise the display name is logged in front of them.
					if( alarm.getDisplayName().endsWith( target ) )
						LoggingManager.getDefault().standard().log( LevelInfo.ALARM.level( Level.WARNING ), "Alarm, {0}", ext );
					else
						LoggingManager.getDefault().standard().log( LevelInfo.ALARM.level( Level.WARNING ), "Alarm {0}, {1}", new Object[] {alarm.getDisplayName(), ext} );
				}

				// Runs for every connection event, including reconnects, so the alarm's active
				// flag follows the publication state.
				alarm.setActive( state );
			}
		}

		@Override
		public void update( PublicationChangeEvent event )
		{
			PublicationEvent value = event.getNewValue();
			// Empty publication events are skipped; all others are converted and evaluated with
			// their timestamp and units.
			if( PublicationEvent.EmptyPublicationEvent.class != value.getClass() )
				alarm.evaluate( converter.apply( value ), value.getTimestamp(), value.getUnits() );
		}
	}

	private static class DoubleAdapter extends NapsAdapter<Double>
	{
		public DoubleAdapter( Alarm alarm )
		{
			// Evaluates numeric publications as doubles.
			super( alarm, event -> event.getNumeric().doubleValue() );
		}
	}

	private static class LongAdapter extends NapsAdapter<Long>
	{
		public LongAdapter( Alarm alarm )
		{
			// Evaluates numeric publications as longs, dropping any fraction.
			super( alarm, event -> event.getNumeric().longValue() );
		}
	}

	private static class StringAdapter extends NapsAdapter<String>
	{
		public StringAdapter( Alarm<String> alarm )
		{
			// Evaluates the publication's text.
			super( alarm, event -> event.getText() );
		}
	}

	/**
	 * Splits an alarm name into a host part (Domain) and a publication path (Target).
	 */
	public static class Domain
	{
		public final String Domain;
		public final String Target;

		Domain()
		{
			this( "", "" );
		}

		public Domain( String domain, String target )
		{
			Objects.requireNonNull( domain, "Domain cannot be null" );
			Domain = domain;
			Target = target == null ? "" : target;
		}

		public boolean isEmpty()
		{
			// A name that lacks either part counts as empty, and such alarms are never grouped,
			// stored or connected.
			return Target.isEmpty() || Domain.isEmpty();
		}

		public static Domain parse( String name )
		{
			Domain result;
			// For example, a name that splits into [srv, a, b] gives Domain "srv" and a Target
			// built from [a, b]; a name with a single element gives an empty Domain.
			String[] param = NaPathUtils.split( name );
			if( param.length > 1 )
			{
				String pub = NaPathUtils.build( Arrays.copyOfRange( param, 1, param.length ) );
				result = new Domain( param[0], pub );
			}
			else
				result = new Domain();
			return result;
		}
	}
}
