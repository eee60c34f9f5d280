/*
 * Saves and restores the desktop's workspace layout, and tracks whether a save or a restore is
 * running. One shared instance holds the layout path, the redirect mode, a lock-guarded
 * Idle/Serializing/Deserializing state and a cancel flag. A restore reads the file off the Swing
 * thread with load. getRestoreResult then turns the ApplicationInfo into a RestoreResult by
 * applying servers, alarms, favorites, discovery and window replacements and sorting the windows.
 * Finally restoreWindows builds those windows on the Swing thread and the state returns to Idle.
 * Saving writes JSON to a temporary file and moves it over the target; reading falls back to a
 * Java object stream when the file is not JSON.
 */
package com.sybero.desktop.serialization;

import com.sybero.desktop.FavoriteItem;
import com.sybero.desktop.FavoriteManager;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.alarms.AlarmManager;
import com.sybero.desktop.licensing.LicensingManager;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.security.DesktopTrustStoreInfo;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.ui.GenesisAppContext;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.TimerManager;
import com.sybero.desktop.util.DeadlockUtils;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DiscoveryManager;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.ComponentUtils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.AccessControlException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Extends PropertyChangeSupport so listeners receive PROPERTY_SERIALIZATION_STATE events carrying
 * the old and new State on each transition made by trySetState.
 */
public class SerializationHandler extends PropertyChangeSupport {

    /**
     * Fired by trySetState with the old and new State; PropertyChangeSupport drops the event when
     * both values are equal.
     */
    public static final String PROPERTY_SERIALIZATION_STATE = "propertySerializationState";

    private static SerializationHandler singleton = null;

    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized SerializationHandler getDefault() {
        if ( singleton == null )
            singleton = new SerializationHandler();
        return singleton;
    }

    /**
     * Serializing or Deserializing may only be entered from Idle; trySetState enforces this rule.
     */
    public static enum State {
        Idle, Serializing, Deserializing;

        public boolean is( State state ) {
            return this == state;
        }
    }

    /**
     * Follow makes a restore of the default file go on to load the layout file named inside it.
     * Ignore keeps the default file's data, and in getRestoreResult it makes the caller's path the
     * restore target.
     */
    public static enum Redirect {
        Follow,
        Ignore;
    }

    private SerializationHandler() {
        super( SerializationHandler.class );
    };

    public GenesisFrame getFrame() {
        return ((GenesisFrame)GenesisFrame.getContext().getRootContext());
    }

    /**
     * The temp file carries the layout extension; save writes here first and then moves the file
     * over the real target.
     */
    public Path createTempLayoutFile( String prefix ) throws IOException {
        return Files.createTempFile( prefix, extension() );
    }

    public Path getDefaultLayoutPath() {
        return defaultLayoutPath;
    }

    /**
     * Maps the default layout file to the user data path; any other path comes back unchanged.
     */
    public Path resolveDefaultLayoutPath(  Path path ) {
        Path resolved = path;
        if ( this.isDefaultLayoutPath( path ) )
            resolved = FileManager.getDefault().getUserDataPath();
        return resolved;
    }

    public boolean isDefaultLayoutPath( File file ) {
        return isDefaultLayoutPath( file.toPath() );
    }

    /**
     * Plain Path equality with no normalizing, so a relative or differently spelled path to the
     * same file does not match; some callers normalize first.
     */
    public boolean isDefaultLayoutPath( Path path ) {
        return getDefaultLayoutPath().equals( path );
    }


    /**
     * Reads under stateLock, so it sees the value last written by trySetState on any thread.
     */
    public State getState() {
        try {
            stateLock.lock();
            return state;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Read by each window Deserializer and by the favorites loop during a restore; reset to false
     * at the start of every serialize and deserialize.
     */
    public boolean isDeserializationCancelled() {
        return cancelled;
    }

    public void cancelDeserialization()
            throws AccessControlException {
        // The access check runs first and throws AccessControlException before the flag can
        // change. The flag is then set only while a restore is running, so a cancel sent while
        // Idle or Serializing has no effect.
        MVSecurityManager.checkAccess( new DeadlockUtils.Explicit( GenesisFrame.class, "closing" ) );
        if ( getState().is(State.Deserializing) && !cancelled  ) {
            cancelled = true;
        }
    }

    /**
     * Sets the path and redirect mode that the next serialize or deserialize reads; each of those
     * calls reads the path once, at its start.
     */
    public void configure(
        Path path,
        Redirect redirect
    ) {
        setPath( path );
        setRedirect( redirect );
    }

    public Path getPath() {
        return path;
    }

    public void setPath( Path path ) {
        this.path = path;
    }

    public Redirect getRedirect() {
        return redirect;
    }

    public void setRedirect( Redirect redirect ) {
        this.redirect = redirect;
    }

    /**
     * Returns ApplicationInfo.invalid() rather than throwing when a restore is running. Otherwise
     * the state is Serializing for the whole synchronous write and goes back to Idle in the
     * finally block, even if the serializer throws.
     */
    public ApplicationInfo serialize() throws IllegalStateException {
        if ( getState().is(State.Deserializing) ) {
            return ApplicationInfo.invalid();
        }

        trySetState( State.Serializing );
        this.cancelled = false;
        try {
            final GenesisFrame frame = getFrame();
            final Path path = getPath();
            final ApplicationInfo.Serializer serializer = new ApplicationInfo.Serializer(frame, path);
            return serializer.serialize();
        } finally {
            trySetState( State.Idle );
        }
    }

    /**
     * Chooses one of three restore routes from the configured path and redirect mode. The state
     * switch happens before the try, so the IllegalStateException raised when the handler is not
     * Idle reaches the caller. Errors inside the try are only logged and leave cf as a future of
     * null, which complete turns into a null result and a return to Idle.
     */
    public CompletableFuture<ApplicationInfo> deserialize() throws IllegalStateException {
        trySetState( State.Deserializing );
        this.cancelled = false;
        final Logger logger = LoggingManager.getDefault().standard();
        final ExecutorService svc = ExecutorServices.getDefault().getService();
        final Path path = getPath();
        final Supplier<ApplicationInfo> supplier = () -> load( path );
        // Starts as an already completed null future, so complete still runs and resets the state
        // if building the chain below fails.
        CompletableFuture<RestoreResult> cf = CompletableFuture.completedFuture( null );
        try {
            final GenesisFrame frame = getFrame();
            if ( this.isDefaultLayoutPath(path) ) {
                if ( Files.exists(path) ) {
                    cf = CompletableFuture.supplyAsync( supplier, svc )
                            .thenApply( info -> {
                                final String layout = info.getLayout();
                                // The default file's own data is used when redirect is Ignore,
                                // when it names no layout, or when it names itself. For example,
                                // with Follow and a layout entry of /work/a.mv, the else branch
                                // loads that file and makes it the frame's serialization path.
                                if ( this.getRedirect() == Redirect.Ignore || ComponentUtils.isBlank(layout) || this.isDefaultLayoutPath(Paths.get(layout))  ) {
                                    frame.setSerialzationPath( this.getDefaultLayoutPath() );
                                    return getRestoreResult( info, path );
                                } else {
                                    try {
                                        final Path followUp = Paths.get( layout );
                                        if (Files.exists( followUp )) {
                                            final ApplicationInfo info2 = load(followUp);
                                            frame.setSerialzationPath( followUp );
                                            // Storing the normalized path as the layout makes
                                            // getRestoreResult choose this follow-up file as the
                                            // restore target.
                                            info2.setLayout(followUp.normalize().toString());
                                            return getRestoreResult( info2, path);
                                        } else {
                                            logger.log(Level.SEVERE, "Unable to find layout file {0}",
                                                followUp);
                                        }
                                    } catch (Exception e) {
                                        logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
                                    }
                                    // A follow-up file that is missing or fails to load falls back
                                    // to the default file's data and the default path.
                                    frame.setSerialzationPath(this.getDefaultLayoutPath());
                                    return getRestoreResult(info, path);
                                }
                            });
                } else {
                    // With no default file present, an empty ApplicationInfo is restored after the
                    // demo server has been requested.
                    logger.log( Level.INFO, "No persisted application data present." );
                    cf = CompletableFuture
                            .supplyAsync( () -> {
                                ApplicationInfo info = new ApplicationInfo();
                                GenesisServerManager.getDefault().getDemoServer( true );
                                return getRestoreResult( info, path );
                            }, svc )
                            .thenComposeAsync( restoreResult -> {
                                // Runs on the Swing thread. The frame is sized to three quarters
                                // of the screen and centered; for example, 1920x1080 gives
                                // 1440x810.
                                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                                frame.setSize( (int)(d.getWidth() * 0.75), (int)(d.getHeight() * 0.75) );
                                frame.setLocationRelativeTo( null );
                                frame.setVisible( true );
                                // The loading flag is cleared in a later Swing event, after the
                                // frame has been shown.
                                SwingUtilities.invokeLater(() -> {
                                    frame.setLayoutLoading( false );
                                });
                                return CompletableFuture.completedFuture(restoreResult);
                            }, SwingUtilities::invokeLater );
                }
            } else {
                // Any other path is loaded directly; its normalized form becomes the layout, so it
                // is also the restore target.
                cf = CompletableFuture
                        .supplyAsync( supplier, svc )
                        .thenApply( info -> {
                            info.setLayout( path.normalize().toString() );
                            frame.setSerialzationPath( path );
                            return getRestoreResult( info, path );
                        });
            }
        } catch (Exception e) {
            standardError( e );
        }

        return this.complete( cf );
    }

    /**
     * Restores from an ApplicationInfo already in memory, without reading any file; the frame's
     * serialization path is set to the configured path once the result has been built.
     */
    public CompletableFuture<ApplicationInfo> deserialize( final ApplicationInfo info ) throws IllegalStateException {
        trySetState( State.Deserializing );
        this.cancelled = false;
        final ExecutorService svc = ExecutorServices.getDefault().getService();
        final Path path = getPath();
        final CompletableFuture<RestoreResult> cf = CompletableFuture
                .supplyAsync( () -> {
                    RestoreResult restoreResult = getRestoreResult(info, path);
                    getFrame().setSerialzationPath(path);
                    return restoreResult;
                }, svc );
        return complete(cf);
    }

    /**
     * Shared tail of every restore. A failure in the loading stage is logged and becomes null.
     * Windows are then built on the Swing thread, and the desktop is refreshed and the state
     * returned to Idle whatever happened. A later failure is logged at debug level. Last, on the
     * Swing thread, info older than the current layout version is re-serialized and stored in the
     * context.
     */
    private CompletableFuture<ApplicationInfo> complete( CompletableFuture<RestoreResult> cf ) {
        return cf
            .exceptionally( e -> {
                standardError( e );
                return null;
            })
            .thenComposeAsync( restoreResult -> {
                // A null result from a failed load skips window building but still reaches the
                // Idle reset below.
                final ApplicationInfo info = restoreResult == null ? null : restoreResult.info;
                if ( restoreResult != null )
                    restoreWindows(restoreResult);

                return CompletableFuture.completedFuture(info);
            }, SwingUtilities::invokeLater )
            .whenComplete( (info, t) -> {
                // whenComplete runs on success and on failure alike, so the state never stays
                // Deserializing after a restore.
                refreshDesktop();
                trySetState( State.Idle );
            })
            .exceptionally( e -> {
                debugError( e );
                return null;
            })
            .thenComposeAsync( info -> {
                //
                // Layouts from older versions are re-serialized in the current format...
                //
                ApplicationInfo nue = info;
                // The re-serialized info replaces the returned one, so callers get current-format
                // data. Legacy object-stream files, which load marks as version 1, go through here
                // whenever the current version is higher.
                if ( info != null &&
                    info.getVersion().compareTo( ApplicationInfo.getCurrentLayoutVersion() ) < 0 ) {
                    GenesisAppContext context = GenesisFrame.getContext();
                    nue = context.serialize();
                    context.setApplicationInfo( nue );
                }
                return CompletableFuture.completedFuture( nue );
            }, SwingUtilities::invokeLater );
    }

    /**
     * Unwraps one level of cause, because CompletableFuture wraps stage failures. An
     * InterruptedException is logged as a cancel at INFO and anything else as a SEVERE error, both
     * built with debug() under the deserialize context.
     */
    private void debugError( Throwable e ) {
        Throwable t = e.getCause() != null ? e.getCause() : e;

        LogMessageBuilder b = LogMessageBuilder.create( Level.INFO )
            .debug().context( "deserialize" );
        if ( t instanceof InterruptedException ) {
            b.add( "cancel", true ).log();
        } else {
            b.level(Level.SEVERE)
            .error( t ).log(); }
    }

    /**
     * Interruptions count as cancels and are passed to debugError; any other cause goes to the
     * standard log at SEVERE, with the cause's text as the {0} argument.
     */
    private void standardError( Throwable e ) {
        Throwable t = e.getCause() != null ? e.getCause() : e;
        if ( t instanceof InterruptedException ) {
            debugError( t );
        } else {
            LoggingManager.getDefault().standard().log(
                    Level.SEVERE,
                    "Persisted application data unable to be read: {0}",
                        new Object[] { t.toString(), t } );
        }
    }

    /**
     * Revalidates and repaints the desktop so the internal frames that were added or reordered are
     * laid out and drawn.
     */
    private void refreshDesktop() {
        JDesktopPane desktop = getFrame().getDesktop();
        desktop.validate();
        desktop.repaint();
    }

    /**
     * Applies everything in info except the windows themselves, and returns the windows to build,
     * sorted, together with the target layout path. Null info yields an empty result with the
     * default path. If an InterruptedException or one of the caught exceptions escapes, the result
     * stays that empty one holding info, so no windows are built but info is still returned.
     */
    private RestoreResult getRestoreResult(ApplicationInfo info, Path default_) {
        RestoreResult result = new RestoreResult(info);
        if (info != null) {
            Logger logger = LoggingManager.getDefault().standard();
            try {
                final GenesisFrame frame = getFrame();
                frame.setApplicationInfo( info );

                // Frame window data is applied through executeSwing, keeping that Swing work on
                // the event thread.
                DesktopUtils.executeSwing( () -> {
                    frame.setSerializationData( info.getApplicationWindowInfo() );
                });
                // Restore cached positions before the windows.
                info.cachedPositions().ifPresent(
                        CachedPositioningHandler.getDefault()::setRepository );

                info.legacy(TimerManager.class.getName()).ifPresent(
                        TimerManager.getDefault()::setSerializationData);

                // An SSL setup failure is only logged, so servers and windows still load.
                try {
                    DesktopTrustStoreInfo.preconfigureSSLManager();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
                }
                frame.setHelperMessage( "Loading Servers..." );

                //
                // Restore servers
                //
                Collection<GenesisServerManager.CreationRequest> requests = info.getServerRequests();
                Collection<GenesisServerManager.CreationRequest> createServers = new LinkedList<>();
                GenesisServerManager genesisServerManager =
                        GenesisServerManager.getDefault();
                Set<String> hostnames = genesisServerManager.getHostnames();
                // An empty request list removes every existing server. Otherwise only requests
                // whose hostname is not already known are created, so servers present before the
                // restore are kept and not recreated.
                if ( requests.isEmpty() ) {
                    Collection servers = genesisServerManager.getServers();
                    if ( !servers.isEmpty() ) {
                        genesisServerManager.removeServers( servers );
                    }
                } else {
                 for ( GenesisServerManager.CreationRequest request : requests ) {
                     if ( !hostnames.contains( request.hostname ) ) {
                         createServers.add( request );
                     }
                 }
                 genesisServerManager.createServers( createServers );
                }
                // Alarms load only in a licensed state, in the background on the shared executor,
                // so this method does not wait for them; the filters are replaced inside a batch
                // before load runs.
                if ( LicensingManager.getDefault().getLicensingState().isLicensed() ) {
                    ExecutorServices.getDefault().getService().submit( () -> {
                        frame.setHelperMessage("Loading Alarms...");
                        AlarmManager alarmManager = AlarmManager.getDefault();
                        try (DesktopUtils.SafeCloseable b = alarmManager.batch()) {
                            alarmManager.clearFilters();
                            for (AlarmManager.Filter filter : info.getAlarmFilters()) {
                                alarmManager.addFilter(filter);
                            }
                        }
                        alarmManager.load();
                    });
                }


                // Picks the restore target: no layout gives the default file, Ignore gives
                // default_ (the caller's path), and otherwise the stored layout is used. For
                // example, a layout of /work/a.mv gives /work/a.mv under Follow and the caller's
                // path under Ignore.
                final String layout = info.getLayout();
                final Path target =
                        ( layout == null ?
                            this.getDefaultLayoutPath() :
                                this.getRedirect() == Redirect.Ignore ?
                                    default_ :
                                    Paths.get(layout) );

                Collection<WindowInfo> sourceInfos = info.getWindows();
                // Copied so that replacements can be appended and entries removed without touching
                // info's own collection, which is edited separately through info.remove.
                List<WindowInfo> infos = new LinkedList<>(sourceInfos);
                List<WindowInfo> replacements = new LinkedList<>();
                Set<Class<? extends WindowInfo>> replaced = new HashSet<>();
                for (Iterator<WindowInfo> iterator = infos.iterator(); iterator.hasNext(); ) {
                    WindowInfo winfo = iterator.next();
                    Class<? extends WindowInfo> clazz = winfo.getClass();
                    // A WindowInfo class annotated with WindowInfoReplacement names a replacer
                    // class. That class is created through its declared no-argument constructor,
                    // and the result of its replace call takes the original's place.
                    WindowSerializationSupport.WindowInfoReplacement wir = clazz.isAnnotationPresent(
                            WindowSerializationSupport.WindowInfoReplacement.class ) ?
                                clazz.getAnnotation( WindowSerializationSupport.WindowInfoReplacement.class ) : null;
                    WindowSerializationSupport.WindowInfoReplacer wr = null;
                    if ( wir != null ) {
                        Class<?> wrclass = wir.getSerializationData();
                        try {
                            Constructor<?> ctor = wrclass.getDeclaredConstructor();
                            ctor.setAccessible( true );
                            wr = (WindowSerializationSupport.WindowInfoReplacer) ctor.newInstance();
                            // Only a successful replacement records the class, so favorites tied
                            // to that class are dropped below.
                            replaced.add( clazz );
                            replacements.addAll( Arrays.asList( wr.replace( winfo ) ) );
                        } catch (ReflectiveOperationException e) {
                            String msg = "Check the following "
                                + "replacer's target for proper <init> support. Must "
                                + "support a constructor that accepts the original "
                                + "as argument. Offending replacer class: "
                                + wrclass + " Note: removing the original "
                                + "serailized info...";
                            LogMessageBuilder
                                .create( Level.SEVERE )
                                .debug()
                                .error( e )
                                .message( msg )
                                .log();
                        }
                        // The original is removed from both the list and info whether or not the
                        // replacer could be created; on failure no replacement is added.
                        iterator.remove();
                        info.remove( winfo );
                    }
                }
                infos.addAll( replacements );

                frame.setHelperMessage( "Loading Favorites..." );

                Collection<FavoriteItem> favoriteItems = info.getFavorites();
                List<FavoriteItem> favorites = favoriteItems == null ? new LinkedList<>() : new LinkedList<>( favoriteItems );

                FavoriteManager favoriteManager = FavoriteManager.getDefault();
                // Favorites are replaced wholesale with the manager's own logging turned off, so
                // the additions are logged once as one DATA entry below. The finally block turns
                // logging back on even if a favorite fails.
                favoriteManager.clear();
                favoriteManager.setLogging(false);
                try {

                    JsonArrayBuilder builder = Json.createArrayBuilder();

                    for ( FavoriteItem item : favorites ) {
                        // A cancel stops further favorites from being added, but the loop still
                        // runs to the end. Favorites with no window, or whose window class was
                        // replaced above, are skipped; each one kept is added as a copy.
                        if ( !isDeserializationCancelled() )
                            item.window().ifPresent( windowInfo -> {
                                Class<? extends WindowInfo> c = windowInfo.getClass();
                                if ( !replaced.contains(c) ) {
                                    FavoriteItem copy = new FavoriteItem(item);
                                    builder.add( copy.getJsonValue() );
                                    favoriteManager.addFavorite( copy );
                                }
                            });
                    }

                    JsonArray array = builder.build();
                    if ( !array.isEmpty() ) {
                        LogMessageBuilder
                            .create( LevelInfo.DATA )
                            .operation("addFavorites")
                            .add( "favorites", array )
                            .log();
                    }
                } finally {
                    favoriteManager.setLogging(true);
                }

                info.discovery().ifPresent( settings ->
                    DiscoveryManager.getDefault().setConfiguration(settings,true));

                // Sorts by ascending z-order, counting windows without positioning as 1. Sorting a
                // List is stable, so equal values keep file order; restoreWindows stacks the
                // frames in this order.
                Collections.sort(infos, (w1, w2) -> {
                    PositioningInfo p1 = w1.getPositioning();
                    PositioningInfo p2 = w2.getPositioning();
                    Integer z1 = p1 == null ? Integer.valueOf(1) : Integer.valueOf(p1.getZOrder());
                    Integer z2 = p2 == null ? Integer.valueOf(1) : Integer.valueOf(p2.getZOrder());
                    return z1.compareTo(z2);
                });

                result = new RestoreResult( infos, target, info );
            } catch ( InterruptedException e ) {
                Thread.currentThread().interrupt();
            } catch (IllegalArgumentException | SecurityException | ExecutionException e) {
                logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
            }
        }

        return result;
    }

    /**
     * Runs on the Swing thread from complete. It first builds each window, dropping from
     * result.restorable any whose build returned empty, which includes builds stopped by a cancel.
     * It then renumbers the desktop z-order of internal frames using the sorted order.
     */
    private void restoreWindows(RestoreResult result) {
        final GenesisFrame frame = getFrame();
        frame.setHelperMessage("Loading Windows...");

        //
        // Go through each WindowInfo and try to build an internalFrame.
        //
        Iterator<WindowInfo> wi = result.restorable.iterator();
        while (wi.hasNext()) {
            WindowInfo winfo = wi.next();
            // A fresh deserializer is made for each window, each one polling the shared cancel
            // flag.
            WindowInfo.Deserializer deserializer = new WindowInfo.Deserializer(
                    this::isDeserializationCancelled);
            if (!deserializer.build(winfo, WindowInfo.BuildContext.Desktop).isPresent()) {
                wi.remove();
            }
        }

        final JDesktopPane desktop = frame.getDesktop();
        Collection<JInternalFrame> iframes = InternalFrameHost
                .search(InternalFrameHost.SearchParams.desktopSearch(false));

        // dti hands out new z-order indices starting at 1, and idx is the window's position in the
        // sorted list. Both are AtomicIntegers because the lambdas below need counters they can
        // change.
        JInternalFrame[] zorder = iframes.toArray(new JInternalFrame[0]);
        AtomicInteger dti = new AtomicInteger(0);
        AtomicInteger idx = new AtomicInteger(0);

        for ( WindowInfo winfo : result.restorable )
            try {
                winfo.component().ifPresent(c -> {
                    DesktopUtils.forType(c, JInternalFrame.class, iFrame -> {
                        if (winfo.getPositioning() != null && iFrame != null) {
                            int cidx = desktop.getComponentZOrder(iFrame);
                            // Only frames not already at their list position are moved, each to
                            // the next index from dti, and then removed from iframes so the final
                            // loop leaves them alone. For example, if the second window sits at
                            // index 3, it is moved to index 1.
                            if (cidx != idx.get()) {
                                DesktopUtils.safely(() -> {
                                    desktop.setComponentZOrder(iFrame, dti.incrementAndGet());
                                });
                                iframes.remove(iFrame);
                            }
                        }
                    });
                });
                winfo.clear();
            } catch ( RuntimeException e ) {
                LoggingManager.getDefault().standard().log(
                    Level.SEVERE,
                    e.getLocalizedMessage(), e );
            }
            finally {
                // idx advances even when a window throws, so later windows keep their positions.
                idx.incrementAndGet();
            }

        // Every frame still in iframes, whether it was not restored or not moved above, gets the
        // following indices in search order.
        for (JInternalFrame iFrame : iframes) {
            try {
                desktop.setComponentZOrder(
                        iFrame,
                        dti.incrementAndGet());
            } catch (Exception e) {
            }
        }
        iframes.clear();
    }

    /**
     * Any state may go to Idle, and setting the current state again changes nothing. Entering a
     * busy state from the other busy state throws; for example, deserialize while Serializing
     * fails with "Serializing in progress".
     */
    private void trySetState( State state ) throws IllegalStateException {
        State old;
        try {
            stateLock.lock();
            old = this.state;
            if ( this.state != state ) {
                // getState takes stateLock again, which the reentrant lock allows for the thread
                // that already holds it.
                if ( !State.Idle.equals(state) && !State.Idle.equals(getState()) ) {
                    throw new IllegalStateException(this.state + " in progress");
                }
                this.state = state;
            }
        } finally {
            stateLock.unlock();
        }
        // Cached positioning is switched off for the whole restore and back on for every other
        // state.
        switch ( this.state ) {
            case Deserializing:
                CachedPositioningHandler.getDefault().setEnabled( false );
                break;
            default:
                CachedPositioningHandler.getDefault().setEnabled( true );
                break;
        }

        firePropertyChange( PROPERTY_SERIALIZATION_STATE, old, this.state );
    }

    /**
     * Carries what complete passes to restoreWindows: the windows to build, the target layout path
     * and the info.
     */
    static class RestoreResult {

        final Collection<WindowInfo> restorable;
        final Path layoutPath;
        final ApplicationInfo info;

        /**
         * Used when nothing is to be restored: no windows and the default layout path.
         */
        public RestoreResult( ApplicationInfo info ) {
            this(Collections.emptyList(), SerializationHandler.getDefault().getDefaultLayoutPath(), info);
        }

        public RestoreResult(Collection<WindowInfo> restorable, Path layoutPath, ApplicationInfo info) {
            this.restorable = restorable;
            this.layoutPath = layoutPath;
            this.info = info;
        }
    }

    /**
     * Appends the extension only when it is missing; for example "layout" becomes "layout.mv" and
     * "a.mv" stays unchanged.
     */
    public static String filename( String base ) {
        String filename = base;
        if ( !filename.endsWith( SerializationHandler.extension() ) ) {
            filename += SerializationHandler.extension();
        }
        return filename;
    }

    /**
     * Applies the same extension rule to the path's text, then returns the path in absolute form.
     */
    public static Path pathway(Path path) {
        Path filepath = path;
        if (!filepath.toString().endsWith(SerializationHandler.extension())) {
            filepath = FileSystems.getDefault().getPath(filepath.toString() + SerializationHandler.extension());
        }
        return filepath.toAbsolutePath();
    }

    public static String extension() {
        return extension;
    }

    /**
     * Returns empty without writing when a security shutdown is active, or when the target is the
     * default file and is not writable. Otherwise it writes in two steps and returns a JSON record
     * of each step. Any IOException is rethrown after its failure is noted, so the record is
     * returned only on success.
     */
    public static Optional<JsonObject> save( ApplicationInfo info, Path target, Path temp  ) throws IOException {

        boolean securityShutdown = MVSecurityManager.getDefault().isSecurityShutdown();
        boolean readOnly = getDefault().isDefaultLayoutPath( target ) && !FileManager.isWritable(target);
        if ( securityShutdown || readOnly ) {
            return Optional.empty();
        }

        JsonObjectBuilder savePathDirections = JsonUtils.createObjectBuilder();
        JsonObjectBuilder tempfile = JsonUtils.createObjectBuilder();
        JsonObjectBuilder resultfile = JsonUtils.createObjectBuilder();

        try {
            tempfile
                .add("file", temp.toAbsolutePath().toString() )
                .add("action", "write");

            // The JSON goes out as one line followed by the platform line separator;
            // TRUNCATE_EXISTING clears any old content in a reused temp file.
            Files.write( temp,
                Arrays.asList( info.getJsonValue().toString() ),
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING );

            tempfile.add("result", "success");
        } catch ( IOException e ) {
            tempfile.add("result", "failure")
                .add("error", e.toString() );
            throw e;
        } finally {
            savePathDirections.add("tempfile.write", tempfile);
        }

        try {
            // openOrCreate makes sure the target exists, creating it if missing, before the temp
            // file replaces it, so the target changes only after the full JSON has been written.
            Files.move(
                temp,
                FileManager.openOrCreate(target, (p, a) -> Files.createFile(p)),
                StandardCopyOption.REPLACE_EXISTING
            );
            resultfile.add("result", "success");
        } catch ( IOException e ) {
            resultfile.add("result", "failure")
                .add("error", e.toString());
            throw e;
        } finally {
            savePathDirections.add("resultfile", resultfile);
        }

        return Optional.of(savePathDirections.build());
    }

    /**
     * Failures are not thrown: each one it catches is turned into a failed-startup ApplicationInfo
     * from getFailedInfo and logged.
     */
    public static ApplicationInfo load( Path source ) {
        Logger logger = LoggingManager.getDefault().standard();
        ApplicationInfo restored = new ApplicationInfo();
        // The source path is recorded on the empty info, which is what gets returned when the
        // default file is missing.
        restored.setLayoutPath( source.toAbsolutePath().toString() );

        Exception error = null;
        try {
            boolean jsonContent = false;
            try {
                // With NOFOLLOW_LINKS a symbolic link counts as present even if its target is
                // missing; the read that follows then fails into the outer catch.
                if ( Files.exists(source, LinkOption.NOFOLLOW_LINKS) ) {
                    try ( Stream<String> stream = Files.lines( source ) ) {
                        String json = stream.collect( Collectors.joining("\n") );
                        try ( JsonReader reader = Json.createReader(new BufferedReader( new StringReader(json) )) ) {
                            JsonObject object = reader.readObject();
                            // Set only once a JSON object has been read, so a JsonException from
                            // the ApplicationInfo constructor is rethrown as corruption rather
                            // than triggering the legacy fallback.
                            jsonContent = true;
                            restored = new ApplicationInfo( object );
                        }
                    } catch ( JsonException | UncheckedIOException e ) {
                        if ( jsonContent )
                            throw e;

                        //
                        // Fall back to JavaLegacy serialization format
                        //
                        try ( FileInputStream fin = new FileInputStream( source.toFile() );
                            ObjectInputStream objin = new ObjectInputStream( fin ); ) {
                            // The filter accepts only classes under the java, javax and com.sybero
                            // packages and rejects all others. A rejected class makes readObject
                            // throw InvalidClassException, an IOException that lands in the outer
                            // catch.
                            objin.setObjectInputFilter( ObjectInputFilter.Config.createFilter(
                                "java.**;javax.**;com.sybero.**;!*" ) );
                            restored = (ApplicationInfo)objin.readObject();
                            // Marked version 1 so that complete re-serializes it in the current
                            // format.
                            restored.setVersion( ApplicationInfo.SerializationVersion.of(1) );
                        }
                    }
                    LogMessageBuilder.create( LevelInfo.FILE )
                        .add(source)
                        .operation("read")
                        .success()
                        .log();
                } else {
                    // A missing default file is not an error: the demo server is requested and the
                    // empty info is returned.
                    if ( SerializationHandler.getDefault().isDefaultLayoutPath(source.normalize()) ) {
                        GenesisServerManager.getDefault().getDemoServer( true );
                    } else {
                        error = new FileNotFoundException("Could not find file " + source.toAbsolutePath() );
                    }
                }
            } catch (RuntimeException e) {
                if ( SerializationHandler.getDefault().isDefaultLayoutPath( source ) ) {
                    error = new IOException(
                        "Default workspace file " + source + " corrupt.", e );
                } else {
                    error = new IOException(
                        "Layout file " + source + " corrupt.", e );
                }
            }
        } catch ( IOException|ClassNotFoundException|RuntimeException e ) {
            error = new IOException(
                "Deserialization failure. File " + source + " corrupt: "
                    + e.getLocalizedMessage(),
                e );
        }

        // Any partial or empty info is replaced by the failure info, so callers always get
        // something to restore.
        if ( error != null ) {
            restored = getFailedInfo( error );

            // standard warning message
            logger.log(Level.WARNING,
                error.getLocalizedMessage(), error );

            // put debug method level trace in logfile
            LogMessageBuilder
                .create( LevelInfo.FILE )
                .add( source )
                .operation( "read" )
                .failure( error )
                .log();
        }

        return restored;
    }

    public static File openOrCreateLayout( File file ) throws IOException {
        return openOrCreateLayout( FileSystems.getDefault().getPath( file.getAbsolutePath() ) );
    }

    /**
     * Adds the extension and makes the path absolute before opening the file, creating it if it
     * does not exist.
     */
    public static File openOrCreateLayout( Path path ) throws IOException {
        return FileManager.openOrCreate( pathway( path ), (p, a) -> Files.createFile(p) ).toFile();
    }

    /**
     * Builds a single default WindowInfo for GenesisFrame carrying the error under
     * hintStartupFailure, wrapped in a new ApplicationInfo.
     */
    static ApplicationInfo getFailedInfo( Exception error ) {
        WindowInfo wi = WindowInfo.getDefault();
        wi.setValue( "hintStartupFailure", error );
        wi.setClass( GenesisFrame.class );

        ApplicationInfo info = new ApplicationInfo( wi );

        return info;
    }

    private static final String extension = ".mv";
    /**
     * Resolved once at construction: the config directory plus ".init.mv".
     */
    private final Path defaultLayoutPath = FileManager.getDefault()
            .getConfigPath().resolve( filename( ".init" ) );

    /**
     * Guards only state; path, redirect and cancelled are plain fields read without it.
     */
    private final ReentrantLock stateLock = new ReentrantLock();
    private         Path        path;
    private         Redirect    redirect            = Redirect.Follow;
    private         State       state               = State.Idle;
    private         boolean     cancelled           = false;

}
