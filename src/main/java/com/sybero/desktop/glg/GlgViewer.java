/*
 * Hosts a GLG drawing as a Swing component, loads it, binds its widgets to live publication data
 * from a server, and lets users select, move, resize and configure widgets or run commands from
 * them. getLoader reads the drawing and installs its viewport on the Swing thread, HCallback then
 * builds a WidgetContainer and VCallback starts it, and ReadyCallback turns on updating. While
 * updating, the data feed hands RecordUpdate items to a bounded queue through UpdateCacheConsumer,
 * and each timer tick runs swingUpdate, which drains the queue, batches the container and redraws,
 * timed by a DurationMonitor that logs slow updates. setServer swaps the feed and resubscribes;
 * trace callbacks drive edit-mode selection and dragging, and input messages are dispatched by
 * format to the selection-editor and command handlers.
 */
package com.sybero.desktop.glg;

import com.genlogic.GlgJLWBean;
import com.genlogic.GlgObject;
import com.genlogic.GlgPoint;
import com.genlogic.GlgTraceData;
import com.jcraft.jsch.JSchException;
import com.sybero.config2.status.Updatable;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.config.PropertyChangeType;
import com.sybero.desktop.glg.editors.CustomEditorFactory;
import com.sybero.desktop.glg.editors.CustomWidgetEditorDialog;
import com.sybero.desktop.glg.editors.DefaultWidgetEditorDialog;
import com.sybero.desktop.glg.editors.WidgetEditorDialog;
import com.sybero.desktop.glg.widgets.SelectionRectangle;
import com.sybero.desktop.glg.widgets.WidgetComponent;
import com.sybero.desktop.glg.widgets.WidgetContainer;
import com.sybero.desktop.glg.widgets.WidgetFactory;
import com.sybero.desktop.logging.AppFileInfo;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.Utils;
import com.sybero.desktop.net.SSHConnection;
import com.sybero.desktop.net.SSHConnectionHandler;
import com.sybero.desktop.quasonix.QServer;
import com.sybero.desktop.security.AuthDetector;
import com.sybero.desktop.ui.TimerManager;
import com.sybero.desktop.util.ConstantsManager;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.UncUtil;
import com.sybero.util.text.TextUtils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Closeable;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.configuration2.ex.ConfigurationException;

/**
 * Primary class for {@code GLG} drawing viewing and interaction on SybeRo servers.
 *
 */
public class GlgViewer extends GlgJLWBean
	implements ServerContext, ChangeListener, PropertyChangeListener, Disposable, GlgListener, GlgEventSource, Updatable {

    // ╔────────────────────────────────────────────────────────────────────────────────────╗
    // │ PROPERTYCHANGE TYPES FIRED BY THE VIEWER                                           │
    // ╚────────────────────────────────────────────────────────────────────────────────────╝
    /**
     * Fired when a drawing is successfully loaded.
     */
    @PropertyChangeType(oldValue = Boolean.class, newValue = Boolean.class)
    public static final String PROPERTY_LOADED = "drawingLoaded";
    /**
     * Fired when a drawing fails to load.
     */
    @PropertyChangeType(oldValue = GlgObject.class, newValue = Exception.class)
    public static final String PROPERTY_LOAD_FAILURE = "drawingFailed";
    /**
     * Fired when a data error occurs while attempting to update the UI.
	 *
     */
    @PropertyChangeType(newValue = Exception.class)
    public static final String PROPERTY_DATA_ERROR = "dataErrorOccurred";
    /**
     * Fired when a drawing viewer's {@link #isEditMode()} value changes.
     */
    @PropertyChangeType(newValue = Boolean.class)
    public static final String PROPERTY_EDIT_MODE = "editMode";
    /**
     * Fired when the {@link DurationMonitor} reports a performance update.
     */
    @PropertyChangeType(newValue = DurationMonitor.class)
    public static final String PROPERTY_PERFORMANCE = "performanceUpdate";

    
    /**
     * Resource names of the {@code GLG} command object used by {@code nacmd} commands.
     */
    static final String NACMD_COMMAND_LINE = "CommandLine";
    /**
     * The result-code and result-string resources of the command object each hold a
     * "Widget/Resource" reference that receives the exit code or the output; EnableLogging turns
     * off result logging only when it exists and is set to 0.
     */
    static final String NACMD_COMMAND_RESULT_CODE = "CommandResultCode";
    static final String NACMD_COMMAND_RESULT_STRING = "CommandResultString";
    static final String NACMD_ENABLE_LOGGING = "EnableLogging";
    // ╔────────────────────────────────────────────────────────────────────────────────────╗
    // │ REGEX FOR NACMD_ATTRIBUTE_REGEX PATTERN                                          │
    // ╚────────────────────────────────────────────────────────────────────────────────────╝
    final String NACMD_ATTRIBUTE_FLAG = "$";
    /**
     * Matches a dollar sign not preceded by a backslash, followed by any run of word characters,
     * backslashes or slashes, and captures the whole run; in "set $Pump1/Speed" group 1 is
     * "$Pump1/Speed", "\$HOME" is skipped by the lookbehind, and a lone "$" yields just "$".
     */
    final String NACMD_ATTRIBUTE_REGEX = "(?<!\\\\)(" + "\\" + NACMD_ATTRIBUTE_FLAG + "[\\w\\\\/]*)";
    final Pattern NACMD_ATTRIBUTE_PATTERN = Pattern.compile(NACMD_ATTRIBUTE_REGEX);
    /**
     * Bounded hand-off between the data feed and the Swing-side flush: UpdateCacheConsumer.accept
     * adds, UpdateCacheConsumer.flush drains, and unsubscribing or disposal clears it. Its
     * capacity comes from Utils.getNAPSQueueSize().
     */
    private final LinkedBlockingQueue<RecordUpdate> queue = new LinkedBlockingQueue<>(Utils.getNAPSQueueSize());
    /**
     * Input-callback handlers keyed by the message Format string they accept, filled in the
     * constructor with the "ObjectSelection" and "Command" handlers and closed and cleared on
     * dispose.
     */
    private final Map<String, InputCallbackHandler> handlers = new HashMap<>();
    /**
     * Pending command runs keyed by the hash code of the originating GLG object, so commands from
     * the same object run one after another; a finished entry is dropped when the next command for
     * that key arrives.
     */
    private final Map<Integer, CompletableFuture<Void>> cmdExecutors = new HashMap<>();   
    /**
     * Tracks disposal of this viewer.
     */
    private final Disposable.DisposableAdapter disposable = new Disposable.DisposableAdapter();
    /**
     * Forwards drawing events to this viewer.
     */
    private final GlgListener.DelegateListener layer = new GlgListener.DelegateListener(this);
    /**
     * Updates the display when {@link TimerManager} fires.
     *
     */
    private final Runnable swingUpdate;
    /**
     * Measures the duration of display updates.
     */
    private final DurationMonitor monitor = new DurationMonitor();
    /**
     * Internally managed GLG objects.
     */
    private final Drawing drawing = new Drawing();

    /**
     * Whether the container is currently subscribed to the data feed; UpdateCacheConsumer drops
     * incoming updates while it is false. It is set only in setContainerSubscribed, and only when
     * both a feed and a container exist.
     */
    private final AtomicBoolean subscribed = new AtomicBoolean(false);
    /**
     * Guards {@link #setServer(com.sybero.desktop.GenesisServer)} against re-entry.
     */
    private boolean reloading = false;
    /**
     * Provides live data to GLG controlled objects in the drawing.
     */
    private SubscriptionDataFeed dataFeed;
    /**
     * Editor for non-{@code #customEditor} widgets.
     */
    private WidgetEditorDialog genericEditor;
    /**
     * Editor for widgets supported by {@link CustomEditorFactory}.
     */
    private WidgetEditorDialog customEditor;
    /**
     * Provides lookup for managed GLG data objects.
     */
    private WidgetContainer container = null;
    /**
     * Manages Server attachment.
     */
    private GenesisServer server = null;
    /**
     * Flag that governs handling in {@link #HCallback(com.genlogic.GlgObject)}
     * and {@link #VCallback(com.genlogic.GlgObject)}.
     */
    private boolean loadingDrawing = false;
    /**
     * Whether the {@link #cache} is being updated as data becomes available.
     */
    private boolean updating = false;
    /**
     * Set while disposing so that the {@link #cache} stops flushing.
     */
    private boolean disposing = false;
    /**
     * Updates the live cache of publication data.
     */
    private UpdateCacheConsumer cache = null;
    /**
     * Frame hosting this viewer.
     */
    private final GlgDrawingInternalFrame parent;
    /**
     * The nacmd command handler, kept so setServer can close its cached SSH connection handler
     * when the server changes.
     */
    private final CommandHandler naCmdHandler;
    /**
     * Resolves macros in command lines and applies overrides to the container; its constants are
     * refreshed in each HCallback that loads a drawing.
     */
    private final MacroUtils macroUtil = new MacroUtils();
    /**
     * The supplier reads the container field on each call, so the selection always works against
     * the container of the current drawing even after a reload replaces it.
     */
    private final SelectionInfo selectedObject = new SelectionInfo(() -> container);
    /**
     * Tracks mouse positions in viewport coordinates so drags and resizes can apply the difference
     * since the last sync.
     */
    private final GlgUtils.PointTracker tracker = new GlgUtils.PointTracker(this::getViewport);
    /**
     * Box drawn around a selected object that is not a widget; its handles drive resizing in Size
     * mode.
     */
    private final SelectionRectangle selectionBox;

    /**
     * Registers performance logging, builds the timer-driven refresh, mirrors the drawing's
     * preferred size, installs the two input handlers and the trace listener, and creates the
     * selection box. Nothing is loaded here; a drawing arrives later through getLoader.
     */
    public GlgViewer(GlgDrawingInternalFrame parent) {
        this.parent = parent;

        // The observer turns monitor notifications into log entries and PROPERTY_PERFORMANCE
        // events; its fields keep their values from one notification to the next.
        monitor.addObserver(new Observer() {

            // Average durations are logged with one decimal place, so 123.456 is printed as
            // "123.5".
            private final DecimalFormat milliFormat = new DecimalFormat("0.0");
            // Time since the last performance log, used to repeat a warning for an already-seen
            // severity at most every 30 minutes.
            private final ElapsedTime elapsed = new ElapsedTime();
            // Severities already logged during the current latch; cleared when the latch resets so
            // each level is logged again in the next episode.
            private final Set<Level> warnings = new HashSet<>();

            /**
             * Observes changes to {@link DurationMonitor} updates and logs the occurrence.
             */
            @Override
            public void update(Observable observable, Object reason) {
                // TRIGGER_LATCHED arrives when the monitor's latch flips; TRIGGER_UPDATE arrives
                // from the monitor's scheduled report while it stays latched. Either way
                // PROPERTY_PERFORMANCE listeners are told afterwards.
                if (DurationMonitor.TRIGGER_LATCHED.equals(reason)) {
                    /**
                     * Log whenever execution of an update has triggered latching,
                     * as long as the severity is high enough to qualify.
                     */
                    if (monitor.isLatched()) {
                        handlePerformanceLogging(monitor.getSeverity());
                    } else {
                        // latch reset
                        warnings.clear();
                    }
                } else
                    if (DurationMonitor.TRIGGER_UPDATE.equals(reason)) {
                        // The severity is read when the notification arrives, so it reflects the
                        // latest average, which may differ from the level that caused the latch.
                        Level severity = monitor.getSeverity();
                        if (!warnings.contains(severity)) {
                            /**
                             * First occurrence of this severity, so log it.
                             */
                            handlePerformanceLogging(severity);
                        } else
                            if (elapsed.isElapsed(Duration.ofMinutes(30))) {
                                /**
                                 * Log again once 30 minutes have passed since the last log.
                                 */
                                handlePerformanceLogging(severity);
                            }
                    }
                // Fired on every notification, logged or not, so listeners always see the current
                // monitor state.
                firePropertyChange(PROPERTY_PERFORMANCE, null, monitor);
            }

            // Logs only INFO and above and never OFF; OFF needs its own test because its integer
            // value is the largest of all levels and would otherwise pass the INFO check. CONFIG,
            // set when the average merely exceeds the timer period, is below INFO and stays
            // silent. A WARNING average is at least WARNING but below SEVERE, so it is labelled
            // "Moderate-level".
            private void handlePerformanceLogging(Level level) {
                // Resetting here, before the level checks, restarts the 30-minute window even when
                // nothing ends up being logged.
                elapsed.reset();

                int intValue = level.intValue();
                if (intValue != Level.OFF.intValue()) {
                    if (intValue >= Level.INFO.intValue()) {
                        warnings.add(level);

                        String severity = "Low-level";
                        if (intValue >= Level.SEVERE.intValue()) {
                            severity = "High-level";
                        } else
                            if (intValue >= Level.WARNING.intValue()) {
                                severity = "Moderate-level";
                            }

                        LoggingManager.getDefault().standard()
                            .log(
                                level,
                                "{0}, Performance Warning for {1}: {2} degradation detected. Updates averaging {3} milliseconds",
                                new Object[] {
                                    getServer(),
                                    parent.getTitle(),
                                    severity,
                                    milliFormat.format(monitor.getAverage())
                                }
                            );
                    }
                }
            }
        });

        // One refresh cycle, run by stateChanged on each timer tick: apply queued data, let the
        // container batch its changes, then ask for a GLG redraw. The monitor times all of it, and
        // in debug mode the optional delay sleeps inside the timed window, so it adds to the
        // measured duration and can raise the reported severity.
        swingUpdate = () -> {

            monitor.open();

            // cache stays null until createDataFeed runs for a server, so early ticks may have
            // nothing to flush.
            if (cache != null) {
                cache.flush();
            }

            if (container != null) {
                container.batch();
            }

            // update hands the GLG redraw to DesktopUtils.scheduleSwing and skips it while the
            // bean is not ready.
            update();
            if (DesktopUtils.isDebug() && getDelay().compareTo(Duration.ZERO) != 0) {
                try {
                    TimeUnit.MILLISECONDS.sleep(getDelay().toMillis());
                } catch (InterruptedException ignored) {
                    // just proceed
                }
            }
            monitor.close();
        };

        drawing.addPropertyChangeListener("preferredSize", (PropertyChangeEvent changeEvent) -> {
            // Keeps the component's size and preferred size equal to the drawing's preferred size
            // whenever the drawing changes it, for example after setDrawingDimension.
            getSize();
            Dimension newSize = drawing.getPreferredSize();
            setSize(newSize);
            setPreferredSize(newSize);
        });

        // ┌────────────────────────────────────────────────────────────────────────────────┐
        // │ ENABLE GLG JAVA LOG ERROR HANDLING                                               │
        // └────────────────────────────────────────────────────────────────────────────────┘
        String format = System.getProperty("glg.java.log");
        // The glg.java.log system property, parsed as boolean text, turns GLG's Java error logging
        // on or off; when the property is absent the GLG setting is left alone.
        if (null != format) {
            super.SetJavaLog(new TextUtils.BooleanFormat().parse(format));
        }
        // Automatic redraw after input is off; redraws come from update, on timer ticks or after a
        // committed widget property.
        SetAutoUpdateOnInput(false);

        // ┌────────────────────────────────────────────────────────────────────────────────┐
        // │ REGISTER INPUT CALLBACK HANDLERS                                                 │
        // └────────────────────────────────────────────────────────────────────────────────┘
        final EditSelectionHandler mouseHandler = new EditSelectionHandler();
        // Each handler is registered under the Format value it claims, here "ObjectSelection", and
        // InputCallback looks handlers up by that value.
        handlers.put(mouseHandler.getKey(), mouseHandler);

        final CommandHandler nacmdHandler = new CommandHandler();
        // The "Command" handler is also kept in naCmdHandler so its SSH handler can be closed when
        // the server changes.
        handlers.put(nacmdHandler.getKey(), naCmdHandler = nacmdHandler);

        // Only Trace events are registered here; callers add other listener types through
        // addGlgListener.
        AddListener(GlgEventSource.ListenerType.Trace.getValue(), layer);

        selectionBox = new SelectionRectangle(this::getViewport);
        // Changes to the selection box's value reach propertyChange, which re-fires them to this
        // viewer's listeners.
        selectionBox.addPropertyChangeListener("propertyValue", this);
    }

    /**
     * Empty while no data feed exists, which is the case before any server is set and after
     * setServer(null).
     */
    public Optional<Set<String>> getPublicationNames() {
        return (dataFeed == null)
            ? Optional.empty()
            : Optional.of(dataFeed.getPublicationNames());
    }

    /**
     * Gets the drawing managed by this viewer.
     */
    public Drawing getDrawing() {
        return drawing;
    }

    /**
     * Extra sleep per refresh cycle, honoured only in debug mode; zero disables it.
     */
    private Duration delay = Duration.ZERO;
    /**
     * Name of the debug property fired by flush with the number of updates drained in that flush.
     */
    public static final String BUFFER_FLUSH_COUNT = "bufferFlushCount";

    public Duration getDelay() {
        return delay;
    }

    public void setDelay(Duration delay) {
        this.delay = delay;
    }

    /**
     * Returns the container's suspension handle, or a no-op closeable when no drawing has built a
     * container yet, so callers always get something to close.
     */
    public DesktopUtils.SafeCloseable suspend() throws IllegalStateException {
        return (null != container) ? container.suspend() : (() -> {
        });
    }

    public DurationMonitor getMonitor() {
        return monitor;
    }

    public Logger getLogger() {
        return LoggingManager.getDefault().standard();
    }

    @Override
    public void update() {
        // Calling this before a drawing is installed does nothing, because the redraw is skipped
        // while the bean is not ready.
        DesktopUtils.scheduleSwing(() -> {
            if (IsReady())
                Update();
        });
    }

    public boolean isEditMode() {
        // Without a container there is no edit mode, so the answer is false.
        return (container == null) ? false : container.isEditMode();
    }

    public void setEditMode(boolean value) {
        // quiet runs first even without a container, so the cursor, selection box and open editors
        // are reset on every call; the selection is cleared and the event fired only when a
        // container exists, with the previous mode as old value.
        quiet();
        if (container != null) {
            boolean old = container.isEditMode();
            selectedObject.clear();
            container.setEditMode(value);
            firePropertyChange(PROPERTY_EDIT_MODE, old, value);
        }
    }

    @Override
    public void addGlgListener(EventListener listener, GlgEventSource.ListenerType... types) {
        // Registers the same listener once per listed type; an empty list registers nothing.
        for (GlgEventSource.ListenerType type : types) {
            AddListener(type.getValue(), listener);
        }
    }

    public boolean isReadonly() {
        return drawing.isReadonly();
    }

    public boolean isLoaded() {
        return drawing.isLoaded();
    }

    /**
     * When both editors are visible the generic one is returned; null means neither is showing.
     */
    public WidgetEditorDialog getOpenEditor() {
        if ((genericEditor != null) && genericEditor.isVisible()) {
            return genericEditor;
        }
        if ((customEditor != null) && customEditor.isVisible()) {
            return customEditor;
        }
        return null;
    }

    @Override
    public void dispose() {

        // Stopping the timer and the subscription comes first, and disposing is raised next, so a
        // flush already in progress stops between records.
        setUpdating(false);
        if (container != null)
            container.setEnabled(false);

        disposing = true; // SO LISTENERS KNOW ABOUT IT
        // Cancels any scheduled minute-by-minute performance report and stops further monitor
        // notifications.
        monitor.dispose();

        layer.dispose();

        quiet();

        // Removed again here because setUpdating(false) only acts when updating was on.
        TimerManager.getDefault().removeListener(this);

        if (dataFeed != null) {
            dataFeed.dispose();
        }

        if (container != null) {
            container.dispose();
        }

        // After this the viewer holds no server, and getServer returns null.
        if (server != null) {
            server.removePropertyChangeListener(this); // not to leak
        }
        server = null;

        queue.clear();

        // Each handler is closed on its own and failures are only logged, so one failing handler
        // does not keep the others open; the command handler closes its SSH connection handler
        // here.
        for (InputCallbackHandler handler : handlers.values()) {
            try {
                handler.close();
            } catch (IOException io) {
            	LogMessageBuilder
            		.create(Level.SEVERE)
            		.debug()
            		.operation("glgviewer.close")
            		.error(io)
            		.log();                           
            }
        }
        handlers.clear();
        
        // Only forgets pending command runs; runs already started are not cancelled by this.
        cmdExecutors.clear();
        
        // Marks the viewer disposed; getWriter and getLoader check this through disposalCheck.
        disposable.dispose();

        // RELEASING THE DRAWING OBJECT MAY FAIL DURING DISPOSAL
        try {
            // Skipped when no drawing object was ever installed.
            if (GetDrawingObject() != null) {
                SetDrawingObject(null);
            }
        } catch (RuntimeException thrown) {
            LogMessageBuilder.create(Level.SEVERE)
            .debug()
            .operation("glgviewer.close")
            .error(thrown)
            .log();        	           
        }
    }

    public boolean isDisposed() {
        return disposable.isDisposed();
    }

    /**
     * Creates the widget editors on first attachment and enables the container.
     */
    @Override
    public void addNotify() {
        super.addNotify();

        // Opens the gate for HCallback and VCallback, so a drawing installed while the viewer is
        // attached gets a container built and started.
        loadingDrawing = true;

        // The null check creates both editors once per viewer; a later addNotify after
        // removeNotify reuses them.
        synchronized (this) {
            if (genericEditor == null) {
                Frame rootFrame = JOptionPane.getFrameForComponent(this);
                genericEditor = new DefaultWidgetEditorDialog(rootFrame, this);
                customEditor = new CustomWidgetEditorDialog(rootFrame, this);
                // The "closed" event carries the dialog itself as its new value; the handler
                // un-highlights the edited widget unless edit mode is on, where the highlight
                // marks the selection, and then detaches the widget from the dialog.
                PropertyChangeListener listener = (PropertyChangeEvent pce) -> {
                    WidgetEditorDialog source = (WidgetEditorDialog) pce.getNewValue();
                    WidgetComponent target = source.getWidget();
                    if ((target != null) && !isEditMode()) {
                        target.setHighlighted(false);
                    }
                    source.setWidget(null);
                };
                customEditor.addPropertyChangeListener("closed", listener);
                genericEditor.addPropertyChangeListener("closed", listener);
            }
        }

        // A container left from an earlier attachment is re-enabled here.
        if (container != null) {
            container.setEnabled(true);
        }
    }

    /**
     * Disables the container when the viewer is detached.
     */
    @Override
    public void removeNotify() {
        // Disabling the container and closing the callback gate keeps a detached viewer from
        // building or starting containers.
        if (container != null)
            container.setEnabled(false);
        loadingDrawing = false;
        super.removeNotify();
    }

    @Override
    public void HCallback(GlgObject drawing_obj) {
        super.HCallback(drawing_obj);

        // Runs only while loadingDrawing is set, which addNotify and getLoader do and removeNotify
        // undoes.
        if (loadingDrawing) {
            /**
             * Prepare macro resolver
             */
            try {
                // Constants are reloaded for every drawing so macros use current values; if they
                // cannot be read the error is logged and macroUtil keeps whatever constants it
                // had.
                ConstantsManager.Constants constants = ConstantsManager.getSingleton().getConstants();
                macroUtil.setConstants(constants);
            } catch (ConfigurationException ex) {
                getLogger().log(Level.SEVERE, "Unable to load constants " + ex.getLocalizedMessage(), ex);
            }

            drawing.glgHCallback(drawing_obj);
            // A null drawing object yields an empty container rather than none, so code that later
            // uses the container still has one.
            if (drawing_obj == null) {
                container = new WidgetContainer(this, null, WidgetFactory.getDefault());
            } else {
                // Sets the ProcessMouse resource on the drawing before its widgets are discovered.
                drawing_obj.SetDResource("ProcessMouse", 6.0);
                // The container of the previous drawing is disposed before it is replaced.
                if (null != container) {
                    container.dispose();
                }
                try {
                    // If building the container throws, the error is logged and an empty container
                    // takes its place, so VCallback still has one to start.
                    container = new WidgetContainer(this, drawing_obj, WidgetFactory.getDefault());
                } catch (Exception t) {
                    getLogger().log(Level.SEVERE, t.getLocalizedMessage(), t);
                    // fall back to an empty container
                    container = new WidgetContainer(this, null, WidgetFactory.getDefault());
                }
            }
            // init runs on whichever container was built, including the empty fallback.
            container.init();
        }
    }

    /**
     * Starts the widget container of a newly loaded drawing and determines whether
     * the drawing is read-only.
     */
    @Override
    public void VCallback(GlgObject drawing_obj) {
        super.VCallback(drawing_obj);

        if (loadingDrawing) {

            // A drawing with no discoverable widgets still loads; it is only warned about.
            if (container.isEmpty()) {
                getLogger().log(Level.WARNING, "Drawing \"{0}\" does not contain any discoverable Widgets", drawing);
            }

            try {
                // start and applyOverrides both run before the viewer listens to the container, so
                // events the container fires during them are not relayed to this viewer's
                // listeners.
                container.start();

                macroUtil.applyOverrides(container);

                // ─────────────────────────────────────────────────────────────────────────
                // DETECT LOCAL DISABLE INPUT TAGGED DRAWINGS
                // ─────────────────────────────────────────────────────────────────────────
                boolean flag_readonly = container.isReadonly();
                // When the container does not mark itself read-only, the DisableInput resource is
                // checked: if it exists and has a data tag, the tag's source text is parsed as a
                // boolean. Any exception here leaves the flag false.
                if (!flag_readonly) {
                    try {
                        GlgObject ctrl = drawing_obj.GetResourceObject("DisableInput");
                        if (ctrl != null) {
                            Tag tag = new GlgRecord(ctrl).getDataTag();
                            if (tag != null) {
                                TextUtils.BooleanFormat format = new TextUtils.BooleanFormat();
                                flag_readonly = format.parse(tag.getSource());
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
                // The result is stored on the drawing under hintTaggedReadonly, once per load.
                drawing.setValue("hintTaggedReadonly", flag_readonly);
                container.addPropertyChangeListener("propertyValue", this);
                container.addPropertyChangeListener("propertyCommit", this);
                container.addPropertyChangeListener("hintPublicationStateUpdate", this);

                // Fired only after start and listener setup succeed; a runtime failure in any of
                // them fires PROPERTY_LOAD_FAILURE with the drawing object and the exception
                // instead.
                firePropertyChange(PROPERTY_LOADED, false, true);

            } catch (RuntimeException e) {
                getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
                firePropertyChange(PROPERTY_LOAD_FAILURE, drawing_obj, e);
            }
        }
    }

    @Override
    public void ReadyCallback(GlgObject drawing_obj) {
    	
    	// container may be null when ReadyCallback arrives before any HCallback built one.
    	if (null!=container)
            container.readyCallback(drawing_obj);
    	
        // Turns on timer refreshes and the data subscription once the drawing is ready.
        setUpdating(true);
        
        ExecutorServices executors = ExecutorServices.getDefault();
        // Five seconds later, on the Swing thread, the moving average is reset to zero, so
        // durations measured while the drawing first fills with data do not carry into the
        // performance figures.
        executors.getScheduledService().schedule(
        	() -> {
        		SwingUtilities.invokeLater(()->{
        			monitor.reset();
        		});
        	},
        	5,
        	TimeUnit.SECONDS
        );        
    }

    @Override
    public void InputCallback(GlgObject viewport, GlgObject message) {
        super.InputCallback(viewport, message);

        // Input to a read-only drawing is ignored entirely. Messages without an Action, or with a
        // Format no handler claims, are dropped, and only Input and MouseClick actions reach a
        // handler.
        if (!drawing.isReadonly()) {
            message.GetSResource("Origin");
            String format = message.GetSResource("Format");
            String action = message.GetSResource("Action");
        	
            if (null != action) {
                final InputCallbackHandler messageHandler = handlers.get(format);
                if (messageHandler == null) {
                    return;
                }

                final GenesisServer serverContext = getServer();
                switch (action) {
                    case "Input":
                    case "MouseClick":
                        messageHandler.execute(serverContext, viewport, message);
                        break;
                }
            }
        }
    }

    /**
     * Highlights the current selection unless it is unchanged or a selection rectangle;
     * quiets the viewer when nothing is selected.
     */
    void updateSelections(GlgObject previous, GlgObject current) {
        // Highlighting is skipped when the selection has not changed or when the selection
        // rectangle itself is selected, so an existing highlight is not redrawn.
        boolean unchanged = Objects.equals(previous, current);
        boolean isRectangle = current instanceof SelectionRectangle;
        if (selectedObject.isPopulated()) {
            if (!unchanged && !isRectangle) {
                highlightSelection();
            }
        } else {
            quiet();
        }
    }

    @Override
    public void TraceCallback(GlgObject viewport, GlgTraceData event) {
        // container is used without a null check, so trace events are expected only once HCallback
        // has built one. mode is read here, before press handling can change it, and the release
        // and drag cases use this earlier value.
        int id = event.event.getID();
        Class<?> event_class = event.event.getClass();
        WidgetContainer.Mode mode = container.getMode();

        if (event_class == MouseEvent.class) {
            final MouseEvent mouse = (MouseEvent) event.event;
            switch (id) {
                case MouseEvent.MOUSE_PRESSED:
                    // A left press in edit mode reselects at the mouse and picks the drag mode:
                    // the selection rectangle gives Size, anything else Move; a press on nothing
                    // selectable clears everything and enters Free.
                    if (container.isEditMode() && SwingUtilities.isLeftMouseButton(mouse)) {
                        // REMEMBER THE CURRENT SELECTION
                        GlgObject current = selectedObject.getObject();
                        selectedObject.updateSelection(mouse, viewport, event.viewport, false);
                        GlgObject updated = selectedObject.getObject();

                        boolean unchanged = Objects.equals(current, updated);
                        boolean isRectangle = updated instanceof SelectionRectangle;

                        WidgetContainer.Mode previousMode = container.getMode();
                        WidgetContainer.Mode nextMode = isRectangle ? WidgetContainer.Mode.Size : WidgetContainer.Mode.Move;

                        if (selectedObject.isPopulated()) {
                            container.setMode(nextMode);
                            // The anchor records which handle of the rectangle was grabbed; scale
                            // uses it on every drag and on release.
                            if (isRectangle)
                                selectedObject.updateAnchor(mouse);
                            // Starting the tracker at the press point makes the first drag
                            // difference relative to it.
                            tracker.setLocation(mouse, event.viewport);
                            if (unchanged) {
                                if ((previousMode == WidgetContainer.Mode.Move) && isRectangle) {
                                    container.setMode(WidgetContainer.Mode.Size);
                                }
                            } else if (!isRectangle) {
                                // ONLY UPDATE SELECTIONS IF NOT ALREADY HIGHLIGHTING SELECTION-RECTANGLE
                                quiet();
                                // Only a newly selected non-rectangle object gets the old
                                // highlight removed and its own drawn.
                                highlightSelection();
                            }
                        } else {
                            quiet();
                            container.setMode(WidgetContainer.Mode.Free);
                        }
                    }
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    // Because mode was read at the start of the callback, a release ends scaling
                    // only if a resize was under way: the final scale uses the release point and
                    // the mode returns to Move. The tracker is reset on every release.
                    if (WidgetContainer.Mode.Size.equals(mode) && SwingUtilities.isLeftMouseButton(mouse)) {
                        // END OF SCALING
                    	tracker.setLocation(mouse, event.viewport);
                        scale();
                    	container.setMode(WidgetContainer.Mode.Move);
                    }
                    tracker.reset();
                    break;
                case MouseEvent.MOUSE_ENTERED:
                case MouseEvent.MOUSE_EXITED:
                case MouseEvent.MOUSE_MOVED:
                    // Handle-shaped cursors are only shown in edit mode.
                    if (container.isEditMode()) {
                        updateCursor(mouse, viewport, event);
                    }
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    if (container.isEditMode()) {
                        // Updating the tracker first makes getDifference the movement since the
                        // previous sync.
                        tracker.setLocation(mouse, event.viewport);
                        WidgetComponent target = selectedObject.getWidget();

                        if (selectedObject.isPopulated()) {
                            GlgPoint shift = tracker.getDifference();
                            switch (mode) {
                                case Move:
                                    // Widgets move with their own move function; other objects
                                    // move through GlgObjectMover, after which their owning widget
                                    // is told its bounds and value changed and a redraw is
                                    // requested.
                                    Consumer<GlgPoint> mover = (null != target)
                                        ? target.getMoveFunction()
                                        : new GlgUtils.GlgObjectMover(selectedObject.getObject())
                                        .andThen((GlgPoint point) -> {
                                            // WidgetComponents are going to need ObjectBounds when they update
                                            GlgObject parent = GlgUtils.getParentWidget(selectedObject.getObject().GetParent());
                                            if (parent != null) {
                                                WidgetComponent component = container.findWidget(parent);
                                                if (component != null) {
                                                    component.firePropertyChange("objectBounds", null, selectedObject.getObject());
                                                    component.firePropertyChange("propertyValue", null, selectedObject.getObject());
                                                }
                                            }
                                            update();
                                        });
                                    // The tracker is synced after each move so the next drag event
                                    // measures only new movement; two drag events of 3 units each
                                    // move the object 3 and then 3, not 3 and then 6.
                                    mover
                                        .andThen((GlgPoint sync) -> tracker.sync())
                                        .accept(shift);
                                    break;
                                case Size:
                                    // In Size mode every drag rescales the rectangle's target from
                                    // the grabbed anchor, then syncs.
                                    scale();
                                    tracker.sync();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else
            if (event_class == KeyEvent.class) {
                final KeyEvent key = (KeyEvent) event.event;
                if (container.isEditMode()) {
                    // Arrow keys move only a non-rectangle selection, and only in Move mode; an
                    // unmapped key gets nullMover's zero shift, which still runs the mover and the
                    // sync.
                    GlgObject current = selectedObject.getObject();
                    if (selectedObject.isPopulated()
                        && !(current instanceof SelectionRectangle)) {
                        switch (key.getID()) {
                            case KeyEvent.KEY_PRESSED:
                                switch (mode) {
                                    case Move:
                                        GlgPoint shift = keyMoveHandlers.getOrDefault(key.getKeyCode(), nullMover).apply(key);
                                        WidgetComponent target = selectedObject.getWidget();
                                        // Same mover choice as for dragging, except that a plain
                                        // object only requests a redraw and its owning widget is
                                        // not told about the new bounds.
                                        Consumer<GlgPoint> mover = (null != target)
                                            ? target.getMoveFunction()
                                            : new GlgUtils.GlgObjectMover(selectedObject.getObject())
                                            .andThen((GlgPoint point) -> {
                                                update();
                                            });
                                        // CONSUME THE KEY POINT
                                        mover
                                            .andThen((GlgPoint sync) -> {
                                                tracker.sync();
                                            })
                                            .accept(shift);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
    }

    @Override
    public String toString() {
        return drawing.toString();
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        // Each timer tick arrives here while updating is on and runs one refresh cycle.
        swingUpdate.run();
    }

    public final GlgObject getViewport() throws IllegalStateException {
        try {
            // A missing drawing surfaces as the unchecked exception built by
            // DrawingNotFoundException.wrap, so callers need no checked handling.
            return drawing.get().getViewport();
        } catch (Drawing.DrawingNotFoundException notFoundEx) {
            throw Drawing.DrawingNotFoundException.wrap(notFoundEx);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────────────
    // ServerContext implementation
    // ─────────────────────────────────────────────────────────────────────────────────────
    @Override
    public GenesisServer getServer() {
        return server;
    }

    @Override
    public void setServer(GenesisServer next) {
    	// When the viewer is disposed, has no loaded drawing, or is already inside a server
    	// change, the server is only recorded and updating stopped; nothing is connected and no
    	// feed is created, so a later call with a loaded drawing does the full work.
    	if (isDisposed() || !drawing.isLoaded() || reloading) {
    		try {
    			reloading = true;
    			setUpdating(false);
        		server = next;
    		} finally {
    			reloading = false;
    		}
    		return;
    	}
    	
        // The guard stays set for the whole switch so a nested setServer call takes the short path
        // above.
        reloading = true;

        LogMessageBuilder message = LogMessageBuilder
            .create(LevelInfo.DATA)
            .add("drawing", drawing.getDrawingName())
            .id(drawing);
        try {
            GenesisServer previous = server;

            // Updating goes off before the feed is swapped so the container unsubscribes through
            // the old feed; leaving edit mode also closes the editors.
            setUpdating(false);
            setEditMode(false);

            if (previous != null) { // DISCONNECT                	
                message.add("disconnect", previous);
                // Only the "structure" listener moves between servers, and a structure event
                // resets the container in propertyChange. Closing the command handler drops its
                // cached SSH handler so the next command connects through the new server.
                previous.removePropertyChangeListener("structure", this);
                naCmdHandler.close();
            }

            server = next;

            SubscriptionDataFeed feed = null;
            if (server != null) { // CONNECT                	
                message.add("connect", server);
                server.addPropertyChangeListener("structure", this);
                // createDataFeed also replaces cache with a fresh consumer; the old feed is
                // disposed only after the new one exists.
                feed = createDataFeed(server);
            }
            if (dataFeed != null) {
                dataFeed.dispose();
            }
            dataFeed = feed;

			// ─────────────────────────────────────────────────────────────────────────────
            // PROPAGATE CHANGES TO CONTAINER
			// ─────────────────────────────────────────────────────────────────────────────
            try {
                if (null != container) {
                    JsonArrayBuilder builder = Json.createArrayBuilder();
                    // setFeed may return the publications now bound; they are copied into the log
                    // entry only when there is at least one.
                    container.setFeed(dataFeed).ifPresent((JsonArray t) -> t.forEach(builder::add));

                    JsonArray data = builder.build();
                    if (!data.isEmpty())
                        message.add("publications", data);
                }
            } catch (Exception any) {
                getLogger().log(Level.WARNING, any.getLocalizedMessage(), any);
            }
            // Turning updating back on subscribes the container through the new feed; with a null
            // server there is no feed, so only the timer listener comes back.
            setUpdating(true);
        } finally {
            // The log entry is written in the finally block, so connect and disconnect details are
            // recorded even when the switch throws.
            reloading = false;
            message.log();
        }
    }

    public boolean isSubscribed() {
        return subscribed.get();
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean value) {
        // Acts only when the value changes, so repeated calls with the same value do nothing.
        if (updating ^ value) {
            updating = value;
            TimerManager manager = TimerManager.getDefault();
            if (value) {
                // The timer listener and the subscription always go on and off together.
                manager.addListener(this);
                setContainerSubscribed(true);
            } else {
                manager.removeListener(this);
                setContainerSubscribed(false);
            }
        }
    }

    public Dimension getDrawingDimension() {
        return drawing.getPreferredSize();
    }

    public void setDrawingDimension(Dimension dimension) {
        drawing.setPreferredSize(dimension);
    }

    /**
     * Converts the file path to a URL and delegates; a path that cannot form a URL throws
     * MalformedURLException.
     */
    public Drawing.Operation getWriter(Path path) throws MalformedURLException {
        return getWriter(path.toUri().toURL());
    }

    public Drawing.Operation getWriter(URL source) {
        // Throws once the viewer is disposed; otherwise the drawing's path is set before the
        // writer is requested.
        disposable.disposalCheck();
        drawing.setPath(source);
        return drawing.getWriter();
    }

    /**
     * Loading runs asynchronously and the returned operation is the load itself, so it can
     * complete before the viewer has installed the drawing; installation follows on the Swing
     * thread.
     */
    public Drawing.Operation getLoader(final URL source, final Dimension initial) {
        disposable.disposalCheck();
        drawing.setPath(source);

        // Clears selection and closes editors, which would otherwise point at widgets of the
        // drawing being replaced.
        quiet();

        Drawing.Operation operation = drawing.getLoader(initial);
        operation.thenAcceptAsync((Drawing next) -> {
            try {
                // Opening the gate lets the HCallback and VCallback that follow SetDrawingObject
                // build and start the new container.
                loadingDrawing = true; // LET THE GLG CALLBACKS PROCESS THIS DRAWING
                try {
                    GlgObject viewport = next.get().getViewport();
                    
                    // Edit mode is left before installing so selections from the old drawing are
                    // cleared.
                    setEditMode(false);
                    SetDrawingObject(viewport);
                    // ensure that auto update input is turned off
                    SetAutoUpdateOnInput(false);
                } catch (Drawing.DrawingNotFoundException notFoundEx) {
                    throw Drawing.DrawingNotFoundException.wrap(notFoundEx);
                }
            } catch (RuntimeException thrown) {
            	LogMessageBuilder
    				.create(Level.SEVERE)
    				.debug()
    				.operation("glgviewer.getloader")
    				.error(thrown)
    				.log();
                // A failure while installing, including a missing viewport, fires
                // PROPERTY_LOAD_FAILURE with the Drawing and the exception.
                firePropertyChange(GlgViewer.PROPERTY_LOAD_FAILURE, drawing, thrown);
            }
        }, SwingUtilities::invokeLater)
            .exceptionally((Throwable t) -> {
                // This stage handles a failed load, which skips the installation step; listeners
                // receive the Throwable exactly as passed to exceptionally.
                Throwable cause = t.getCause();
                Throwable throwable = (cause == null) ? t : cause;

                firePropertyChange(GlgViewer.PROPERTY_LOAD_FAILURE, drawing, t);
                return null;
            });
        return operation;
    }

    public WidgetContainer getContainer() {
        return container;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        if (null != name)
            switch (name) {
                // A committed widget property triggers a redraw, since automatic redraw on input
                // is off.
                case "propertyCommit":
                    update();
                    break;
                // propertyValue falls through, so both it and hintPublicationStateUpdate are
                // re-fired under the same name with the same old and new values.
                case "propertyValue":
                    // AUTO PROPERTY PROPAGATION
                case "hintPublicationStateUpdate":
                    firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
                    break;
                // A structure change on the server resets the current container on the Swing
                // thread; with no container nothing happens.
                case "structure":
                    Optional
                        .ofNullable(container)
                        .ifPresent((value) -> DesktopUtils.scheduleSwing(value::reset));
                    break;
                default:
                    break;
            }
    }

    // ─────────────────────────────────────────────────────────────────────────────────────
    // ─── PREFERRED-SIZE ──────────────────────────────────────────────────────────────────
    // ─────────────────────────────────────────────────────────────────────────────────────
    private Dimension prefSize;
    /**
     * prefSizeSet records an explicit setPreferredSize with a non-null value; passing null clears
     * it.
     */
    private boolean prefSizeSet;

    @Override
    public boolean isPreferredSizeSet() {
        return prefSizeSet;
    }

    @Override
    public void setPreferredSize(Dimension preferredSize) {
        // The old value is reported only if a size had been set explicitly before, so the first
        // call fires with a null old value.
        Dimension old = null;
        if (prefSizeSet) {
            old = prefSize;
        }
        prefSize = preferredSize;
        prefSizeSet = preferredSize != null;
        firePropertyChange("preferredSize", old, preferredSize);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = prefSize;
        // A cached size is reused while it was set explicitly or the component is valid;
        // otherwise, or if none is cached, it is recomputed under the tree lock from the layout,
        // or from the superclass when there is no layout.
        if (dim == null || !(isPreferredSizeSet() || isValid())) {
            synchronized (getTreeLock()) {
                prefSize = (getLayout() != null)
                    ? getLayout().preferredLayoutSize(this)
                    : super.preferredSize();
                dim = prefSize;
            }
        }

        if (dim != null) {
            // A copy is returned so callers cannot change the cached size.
            dim = new Dimension(dim);
        }
        return dim;
    }

    // ─────────────────────────────────────────────────────────────────────────────────────
    // ─── SUBSCRIPTION ────────────────────────────────────────────────────────────────────
    // ─────────────────────────────────────────────────────────────────────────────────────
    private void setContainerSubscribed(boolean flag) {
        // Runs on the Swing thread; called from elsewhere it re-enters itself there. Without both
        // a feed and a container the flag is left as it was.
        if (SwingUtilities.isEventDispatchThread()) {
            if (dataFeed != null && container != null) {
                subscribed.set(flag);
                if (subscribed.get()) {
                    // Subscribing resets the container first; unsubscribing empties the queue so
                    // updates received under the old subscription are not applied later.
                    container.reset();
                    container.subscribe();
                } else {
                    container.unsubscribe();
                    queue.clear(); // discard all updates
                }
            }
        } else {
            DesktopUtils.executeSwing(() -> setContainerSubscribed(flag)); // run on the EDT
        }
    }

    /**
     * Each call replaces cache with a fresh consumer, which the feed receives as its
     * record-and-change callback; subclasses can override this to supply another feed.
     */
    protected SubscriptionDataFeed createDataFeed(GenesisServer server) {
        cache = new UpdateCacheConsumer();
        SubscriptionDataFeed feed = new SubscriptionDataFeed(cache);
        feed.setServer(server);
        return feed;
    }

    // ─────────────────────────────────────────────────────────────────────────────────────
    // ─── EDITOR HELPERS ──────────────────────────────────────────────────────────────────
    // ─────────────────────────────────────────────────────────────────────────────────────
    protected void quiet() {
        // The common reset: default cursor, no selection box or container selection, and both
        // editors disposed, ready to be shown again later.
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        clearSelection();

        Optional.ofNullable(genericEditor).ifPresent(Window::dispose);
        Optional.ofNullable(customEditor).ifPresent(Window::dispose);
    }

    /**
     * Forwards refresh to each editor that has been created.
     */
    protected void refresh() {
        Optional.ofNullable(genericEditor).ifPresent(WidgetEditorDialog::refresh);
        Optional.ofNullable(customEditor).ifPresent(WidgetEditorDialog::refresh);
    }

    protected void clearSelection() {
        selectionBox.setTarget(null);
        if (null != container)
            container.clearSelection();
    }

    /**
     * Only a selected SelectionRectangle is scaled, relative to the anchor recorded at the press;
     * any other selection is left unchanged.
     */
    private void scale() {
        GlgPoint shift = tracker.getDifference();
        GlgObject selection = selectedObject.getObject();
        if (selection instanceof SelectionRectangle) {
            ((SelectionRectangle) selection).scaleTarget(selectedObject.getAnchor(), shift, this);
        }
    }

    private void highlightSelection() {
        // HIGHLIGHT THE WIDGET, OR BOX A NON-WIDGET SELECTION
        WidgetComponent component = selectedObject.getWidget();
        // Widgets highlight themselves; a plain GLG object gets the selection box placed on it and
        // shown.
        if (component == null) {
            GlgObject object = selectedObject.getObject();
            if (null != object) {
                selectionBox.setTarget(object);
                selectionBox.setVisible(true);
            }
        } else {
            component.setHighlighted(true);
        }
    }

    private void updateCursor(MouseEvent mouse, GlgObject viewport, GlgTraceData event) {
        // Without a selection nothing changes and the cursor keeps its last shape. Over the
        // selection rectangle the cursor follows the handle under the mouse; anywhere else it is
        // the default.
        if (selectedObject.isPopulated()) {

            GlgObject match = GlgObject.CreateSelection(mouse, 0, viewport, event.viewport);
            if (match != null) {

                // Only the first picked object decides the cursor.
                GlgList list = new GlgList(match);
                if (!list.isEmpty()) {
                	GlgObject obj = list.getFirst();
                	if (obj instanceof SelectionRectangle) {
                		setCursor(((SelectionRectangle) obj).getAnchor(mouse).getCursor());
                	} else {                   
                		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                	}
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }

            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

        }
    }

    /**
     * Number of updates drained by the last non-empty flush, updated only in debug mode.
     */
    int bufferSize = 0;

    public int getBufferCount() {
        return bufferSize;
    }

    // ─────────────────────────────────────────────────────────────────────────────────────
    // ─── UPDATE-CACHE FUNCTION ───────────────────────────────────────────────────────────
    // ─────────────────────────────────────────────────────────────────────────────────────
    private class UpdateCacheConsumer implements BiConsumer<GlgRecord, PublicationChangeEvent> {

        @Override
        public void accept(GlgRecord record, PublicationChangeEvent delta) {

            // Updates are dropped while unsubscribed or disposed. When the queue is full, put
            // blocks the calling thread until a flush makes room.
            RecordUpdate update = new RecordUpdate(record, delta);
            if (!isDisposed() && subscribed.get()) {
                if (!queue.offer(update)) {
                    try {
                        // Disposal is checked again right before blocking; an interrupted wait
                        // drops the update and logs at CONFIG.
                        if (!GlgViewer.this.isDisposed())
                            GlgViewer.this.queue.put(update);
                    } catch (InterruptedException ignored) {
                        getLogger().log(Level.CONFIG, "Caching interrupted");
                    }
                }
            }
        }

        /**
         * Empties the update cache if it is not {@link #disposing}.
         */
        public void flush() {
            // Drains everything queued at this moment; items added during the commit loop wait for
            // the next tick.
            List<RecordUpdate> events = new LinkedList<>();
            /**
             * Skip while the viewer is being disposed
             */
            if (!disposing && !isDisposed()) {
                GlgViewer.this.queue.drainTo(events);
                if (!events.isEmpty()) {
                    Iterator<RecordUpdate> iterator = events.iterator();

                    // disposing is rechecked after each record, so disposal mid-flush drops the
                    // rest of the batch.
                    while (iterator.hasNext() && !disposing) {
                        RecordUpdate update = iterator.next();
                        try {
                            update.commit();
                        } catch (GlgRecord.RecordFormatConversionException convertEx) {
                        	
                            // A failed conversion is reported against the widget that owns the
                            // record's target; if none does, each sibling record is tried in order
                            // until one has a known owning widget.
                            GlgRecord glgRecord = convertEx.getRecord();

                            GlgObject source = glgRecord.getTarget();
                            source = GlgUtils.getParentWidget(source);

                            WidgetComponent parent = container.findWidget(source);
                            if (parent == null) {
                                for (GlgRecord sibling : glgRecord.getSiblings()) {
                                    // Stops at the first sibling whose owning widget is known.
                                    if (parent != null) {
                                        break;
                                    }

                                    source = GlgUtils.getParentWidget(sibling.getTarget());
                                    parent = container.findWidget(source);
                                }
                            }

                            // With an owner the name is the widget's full path joined with the
                            // resource path by UncUtil.buildUnc; without one it is just the
                            // resource path.
                            String name = (parent == null)
                                ? glgRecord.getResourcePath()
                                : UncUtil.buildUnc(parent.getFullPath(), glgRecord.getResourcePath());
                            String message;
                            PublicationEvent convertEvent = convertEx.getEvent();

                            LogMessageBuilder logger = LogMessageBuilder.create().id(GlgViewer.this.getDrawing());
                            // Without a publication event only the target type is known; with one
                            // the message also names the publication, its type and its value.
                            if (convertEvent == null) {
                                message = "Usupported conversion to " + glgRecord.getDataType()
                                    + " for resource " + name
                                    + ", " + convertEx.getLocalizedMessage();
                                logger
                                    .operation("convert")
                                    .add("to", glgRecord.getDataType())
                                    .failure()
                                    .add("resourcePath", name);
                            } else {
                                message = "Publication [" + convertEvent.getName() + "]"
                                    + ", unsupported conversion from " + convertEvent.getType()
                                    + " to " + glgRecord.getDataType()
                                    + " for resource " + name
                                    + ", " + convertEx.getLocalizedMessage();
                                logger
                                    .operation("convert")
                                    .add("value", convertEx.getEvent().getValue())
                                    .add("from", convertEvent.getType())
                                    .add("to", glgRecord.getDataType())
                                    .failure()
                                    .add("resourcePath", name);
                            }
                            AppFileInfo.AppFileExtension extension = new AppFileInfo.AppFileExtension(message, logger);
                            getLogger().log(Level.WARNING, extension.msg(), extension);

                            // Each failed record fires its own PROPERTY_DATA_ERROR, and the rest
                            // of the batch is still committed.
                            firePropertyChange(PROPERTY_DATA_ERROR, null, convertEx);
                        }
                    }

                    // ┌─────────────────────────────────────────────────────────────────────────────┐
                    // │ REPORT FLUSH COUNT IN DEBUG MODE                                            │
                    // └─────────────────────────────────────────────────────────────────────────────┘
                    if (DesktopUtils.isDebug()) {
                        // The count is stored in bufferSize and fired in the same statement.
                        firePropertyChange("bufferFlushCount", null, bufferSize = events.size());
                    }
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────────────
    // ─── INPUT-CALLBACK HANDLER ──────────────────────────────────────────────────────────
    // ─────────────────────────────────────────────────────────────────────────────────────
    private class EditSelectionHandler extends InputCallbackHandler {

        /**
         * Claims messages whose Format is "ObjectSelection".
         */
        EditSelectionHandler() {
            super("ObjectSelection");
        }

        @Override
        public void close() {
            // Do nothing
        }

        @Override
        public void execute(GenesisServer server, GlgObject viewport, GlgObject message) {
            /*
             * Right Mouse Button, Adjust/Configure Selected Object.
             */
        	switch (message.GetDResource("ButtonIndex").intValue()) {
        	
            // Only ButtonIndex 3 is handled; any other button does nothing.
            case 3:
                final GlgList list = new GlgList(message.GetResourceObject("SelectionArray"));
                // host is true, so a picked object inside a widget resolves to its owning widget.
                // The container's selection is then cleared unless edit mode is on and the
                // selection rectangle was picked, which keeps it for resizing.
                selectedObject.updateSelection(list, viewport, true);
                if (selectedObject.isPopulated()) {
                    /*
                     * IGNORE SELECTION OF SELECTION-RECTANGLE AND RETAIN FOR EDIT
                     */
                    if (!isEditMode() || !(selectedObject.getObject() instanceof SelectionRectangle)) {
                        clearSelection();
                    }
                } else {
                    clearSelection();
                }

                // The dialog target is the selected widget's GLG object, else the parent widget of
                // the first picked object that has one.
                WidgetComponent current = selectedObject.getWidget();

                GlgObject root = (current == null) ? null : current.getWidget().getTarget();
                for (Iterator<GlgObject> iterator = list.iterator(); (iterator.hasNext() && root == null);) {
                    root = GlgUtils.getParentWidget(iterator.next());
                }
                // When no widget is found, the dialog opens for the container itself only if the
                // container's widget is this viewport, so a click that hits no widget configures
                // the whole drawing.
                if (root == null) {
                    if (container != null && container.getWidget().getTarget() == viewport) {
                        highlightSelection();
                        doConnectionDialog(container);
                    }
                } else {
                	// A root the container does not know opens nothing.
                	WidgetComponent found = container.findWidget(root);
                    if (found != null) {
                        highlightSelection();
                        doConnectionDialog(found);
                    }
                }
                break;
            default:
            	break;
            }
        }

        /**
         * Does nothing until a drawing is loaded.
         */
        private void doConnectionDialog(WidgetComponent component) {
            if (!drawing.isLoaded()) {
                return;
            }

            GenesisServer server = getServer();
            String serverString = (server == null) ? "<no server>" : server.toStringShort();
            // For a server whose short form is "srv1" and a drawing printing as "Main" the title
            // is "srv1: Main Configuration"; "<no server>" takes the server's place when none is
            // set.
            String key = serverString + ": " + drawing + " Configuration";

            customEditor.setTitle(key);
            genericEditor.setTitle(key);

            // Opening an editor leaves any drag or resize mode: Move in edit mode, Free otherwise.
            container.setMode(container.isEditMode() ? WidgetContainer.Mode.Move : WidgetContainer.Mode.Free);

            if (component != null) {
                // Widgets whose class CustomEditorFactory supports get the custom editor, all
                // others the generic one; only one of the two stays open.
                WidgetEditorDialog current = CustomEditorFactory.getDefault().isSupported(component.getClass()) ? customEditor : genericEditor;
                WidgetEditorDialog alternate = (current == customEditor) ? genericEditor : customEditor;
                // If the other editor is open, the new one takes its place on screen and counts as
                // already positioned. The client property, keyed by the dialog's class name, marks
                // that an editor of that class has been placed, so only its first showing is
                // centred on the viewer.
                if (alternate.isVisible()) {
                    current.setLocation(alternate.getLocationOnScreen());
                    putClientProperty(current.getClass().getName(), this);
                }
                alternate.dispose();

                if (getClientProperty(current.getClass().getName()) == null) {
                    // FIRST SHOWING
                    current.setLocationRelativeTo(GlgViewer.this);
                    putClientProperty(current.getClass().getName(), this);
                }
                /*
                 * Shows the selected editor for the target.
                 */
                current.showDialog(component);
            }
        }
    }

    /**
     * The key is the Format string given here; InputCallback calls execute with the current server
     * for Input and MouseClick actions.
     */
    public static abstract class InputCallbackHandler implements Closeable {

        private final String format;

        public InputCallbackHandler(String format) {
            this.format = format;
        }

        public String getKey() {
            return format;
        }

        /**
         * Receives the viewport and the GLG input message whose resources describe the event.
         */
        public abstract void execute(GenesisServer server, GlgObject viewport, GlgObject message);
    }

    /**
     * Handles "Command" messages: goto loads another drawing into the frame, and nacmd runs a
     * command over SSH with widget values substituted, writing its exit code and output back into
     * widgets. One SSH connection handler is cached until close.
     */
    private class CommandHandler extends InputCallbackHandler {
    	
        // ssh manager =====================================================================
        private SSHConnectionHandler sshMgr = null;
        
        /**
         * Only the first server passed in since the last close is used. Later calls return the
         * cached handler whatever server they pass.
         */
        synchronized SSHConnectionHandler getSSHConnectionHandler(GenesisServer server) {
    		// The server must be non-null on the first call after construction or close.
    		if (sshMgr==null) {
    			sshMgr = server.getSSHConnectionHandler();
    		}
        	
        	return sshMgr;
        }
        
        @Override
        public synchronized void close() {
    		// The next getSSHConnectionHandler call fetches a fresh handler.
    		Optional.ofNullable(sshMgr).ifPresent(mgr -> mgr.close());
    		sshMgr = null;
        }        
        // =================================================================================

        CommandHandler() {
            super("Command");
        }
        
        @Override
        public void execute(GenesisServer server, GlgObject viewport, GlgObject message) {
            // ACTION-OBJECT
        	final GlgObject object = message.GetResourceObject("ActionObject");
            // ORIGINATING OBJECT
            final GlgObject messageObject = message.GetResourceObject("Object");

        	// Messages whose action object has no Command resource are ignored, as is every
        	// command while in edit mode.
        	final GlgObject command = object.GetResourceObject("Command");
        	if (command != null) {
        		
            	// IS IN EDITMODE DISABLE IMMEDIATELY
                if (isEditMode())
                    return;
                
                // OBJECT-NAME
                final String GRAPHICAL_OBJECT_NAME = message.GetSResource("Object/Name") == null 
                    ? ""
                    : message.GetSResource("Object/Name");
                // COMMAND-TYPE
        		final String type = command.GetSResource("CommandType");
                // The type is matched case-insensitively; types other than goto and nacmd do
                // nothing.
                switch (type.toLowerCase()) {
                    case "goto":
        				
                        // ORIGINATING-PATH
                        URL originatingPath = drawing.getPath();

                        // Path resolution and loading run later on the Swing thread.
                        SwingUtilities.invokeLater(() -> {
                            String fileName = command.GetSResource("DrawingFile");

                            // The parent frame's server is logged and supplies the host for the
                            // new drawing.
                            GenesisServer parentServer = parent.getServer();
                            if (fileName == null || fileName.isEmpty()) {
                                getLogger().log(
                                    Level.WARNING,
                                    "{0}, '{1}' graphical object '{2}' references invalid drawing file, '{3}' command failed",
                                    new Object[] {
                                        (parentServer == null) ? "<no server>" : parentServer,
                                        drawing,
                                        GRAPHICAL_OBJECT_NAME,
                                        type
                                    }
                                );
                            } else {
                                getLogger()
                                	.log(
                                        Level.INFO,
                                        "{0}, '{1}' graphical object '{2}' requested loading of drawing file: '{3}'",
                                        new Object[] {
                                            (parentServer == null) ? "<no server>" : parentServer,
                                            drawing,
                                            GRAPHICAL_OBJECT_NAME,
                                            fileName
                                        }
                                    );
							
                                URL context = drawing.getPath();

                                Path target = null;
                                try {
                                    try {
                                        // A string that parses as a URL is used only when it is a
                                        // file URL; other protocols leave target null. A string
                                        // that is not a URL is taken as a plain path.
                                        URL targetURL = new URL(fileName);
                                        if (targetURL.getProtocol().equals("file")) {
                                            target = Paths.get(targetURL.toURI());
                                        }
                                    } catch (MalformedURLException | URISyntaxException cannotParse) {
                                        target = Paths.get(fileName);
                                    }
                                    // A target that does not exist is looked up by file name,
                                    // first beside the current drawing and then in the user data
                                    // directory, but only when the current drawing is itself a
                                    // file; "pump.g" opened from a drawing at /plant/main.g tries
                                    // /plant/pump.g and then pump.g under the user data path.
                                    if ((target != null) && !Files.exists(target)) {
                                        if (context.getProtocol().equals("file")) {
                                            Path originalName = target.getFileName();

                                            // try the directory of the originating drawing, then the user data directory
                                            try {
                                                target = Paths.get(context.toURI()).getParent().resolve(originalName);
                                            } catch (InvalidPathException | URISyntaxException nothingWasFound) {
                                            }
                                            // If the sibling lookup fails, target still holds the
                                            // original name, which does not exist, so the user
                                            // data directory is tried.
                                            if (!Files.exists(target)) {
                                                target = FileManager.getDefault().getUserDataPath().resolve(originalName);
                                            }
                                        }
                                    }
                                } catch (InvalidPathException invalid) {
                                }

                                // Also reached for a URL with a protocol other than file.
                                if (target == null) {
                                    VisualLogBuilder.create().message("Could not interpret drawing path", fileName).log(Level.WARNING);
                                } else {
                                    // confirm starts at 0, the value of OK_OPTION, so an
                                    // unmodified frame loads without asking; Cancel or closing the
                                    // dialog keeps the current drawing.
                                    int confirm = 0;
                                    if (parent.isModified()) {
                                        confirm = JOptionPane
                                            .showConfirmDialog(
                                                parent,
                                                "This drawing has been modified. Ok to discard changes?",
                                                "Drawing Changed",
                                                JOptionPane.OK_CANCEL_OPTION,
                                                JOptionPane.QUESTION_MESSAGE
                                            );
                                    }
                                    if (JOptionPane.OK_OPTION == confirm) {
                                        try {
                                            // The new drawing loads into the same frame with the
                                            // frame server's host name, or null without a server.
                                            parent.loadDrawing(
                                                (parentServer == null) ? null : parentServer.getHostname(),
                                                target.toUri().toURL(),
                                                false,
                                                false
                                            );
                                        } catch (MalformedURLException unintelligible) {
                                        	VisualLogBuilder.create()
                                            	.message("Could not interpret drawing path", fileName)
                                            	.log(Level.WARNING);
                                        }
                                    }
                                }
                            }
                        });
                        break;
                        
                    // errors collects every problem with the result targets and the $ arguments,
                    // and any entry stops the command, which is then reported as invalid. Macros
                    // are resolved before $ substitution, so a macro may expand into $ references.
                    case "nacmd":
                    	/*
                    	 * Arguments of the form $widget/resource are replaced with the
                    	 * value of that widget resource before the command is sent.
                    	 */
                        List<String> errors = new ArrayList<>();
                    	
                        // NACMD
                        String rawCommand = command.GetSResource(NACMD_COMMAND_LINE);
                        
                        // VERIFY COMMAND POPULATED
                        if ((rawCommand != null) && !rawCommand.isEmpty()) {
                        	
                            // MACRO INTEGRATION
                            String parsedCommand = macroUtil.resolveMacros(drawing, rawCommand, GRAPHICAL_OBJECT_NAME);
                        
                            // RESULT-CODE
                            final String resultCaptureF = command.HasResourceObject(NACMD_COMMAND_RESULT_CODE) 
                                ? command.GetSResource(NACMD_COMMAND_RESULT_CODE) 
                                : null;
						
                            // RESULT-STRING
                            final String resultCaptureL = command.HasResourceObject(NACMD_COMMAND_RESULT_STRING) 
                                ? command.GetSResource(NACMD_COMMAND_RESULT_STRING) 
                                : null;
						
                            // PROPERTY-INFO
                            Optional<GlgPropertyInfo> exitCode = find(resultCaptureF, errors);
                            // A blank result resource yields an empty Optional and no error; a
                            // non-blank one that cannot be resolved adds an error.
                            Optional<GlgPropertyInfo> lastLine = find(resultCaptureL, errors);
						
                            // LOGGING, ENABLED UNLESS EXPLICITLY SET TO 0
                            final boolean doLogging = !command.HasResourceObject(NACMD_ENABLE_LOGGING)
                                || command.GetDResource(NACMD_ENABLE_LOGGING) == null
                                || command.GetDResource(NACMD_ENABLE_LOGGING).intValue() != 0;
                        
                        	// SUBSTITUTE $widget/resource REFERENCES
                        	Matcher matcher = NACMD_ATTRIBUTE_PATTERN.matcher(parsedCommand);										
                        	StringBuffer subContent = new StringBuffer();						
										
                        	boolean hasUrls = false;
                        	boolean noFailures = true;
                        	// Each reference found is replaced by the shell-quoted text of its
                        	// resolved property; if that text is 12.5, "$Pump1/Speed" becomes
                        	// '12.5'. A reference that cannot be resolved sets noFailures false,
                        	// adds an error and leaves the match unreplaced.
                        	while(matcher.find()) {
                        		String urlStr = matcher.group(1);
                        		if (urlStr != null && !NACMD_ATTRIBUTE_FLAG.equals(urlStr)) {
                        			
                        			hasUrls = true;
                        			
                        			String strippedUrl = urlStr.substring(1);
                        			Optional<GlgPropertyInfo> arg = find(strippedUrl, errors);
                        			if (arg.isPresent()) {
                        				matcher.appendReplacement(subContent, Matcher.quoteReplacement(shellQuote(arg.get().toString())));
                        			} else {
                        				noFailures = false;
                        			}
                                }
                            }
                            // appendTail copies the text after the last match; when nothing was
                            // matched the parsed command is used unchanged.
                            if (errors.isEmpty()) {  
                            	// APPEND THE END TO THE BUFFER
                            	if (noFailures) {
                            		matcher.appendTail(subContent);
                            	}
                            	String commandToExecute = hasUrls && noFailures ? subContent.toString() : parsedCommand;
                            	
                            	GenesisServer parentServer = parent.getServer();
								
                            	// The breaks inside this block leave the switch, so the "no
                            	// connected server" report below runs only when the frame has no
                            	// server.
                            	if (parentServer != null) {
                            		try {
                            			
                                        // Servers hinted as local, and QServer instances that fail
                                        // the proxy check, are refused with a warning and nothing
                                        // is sent.
                                        boolean isLocal = DesktopUtils.is((Boolean) parentServer.getValue("hintLocal"));
                            			// Commands are refused for a QServer that is not a
                            			// SybeRo proxy, and for any server hinted as local.
                            			if (parentServer instanceof QServer && !((QServer) parentServer).isSybeRoProxy() || isLocal) {
                            				Object[] formatArgs = { getServer(), drawing, type, GRAPHICAL_OBJECT_NAME };
                            				getLogger()
                            					.log(
                            						Level.WARNING,
                            						"{0}, '{1}' '{2}' command for graphical object '{3}' not sent: invalid connected server type'", formatArgs);                                    	
                            				
                            				// LOG TO VISUAL CONSOLE
                            				VisualLogBuilder.create()
                            					.frame(parent)
                            					.templated(formatArgs, "{0}, '{1}' '{2}' command for graphical object '{3}'", "not sent: invalid connected server type'")
                            					.log(Level.WARNING);
                            				
                        					break;
                            			}
                            			
                            			// SETUP
                            			SSHConnection SSHConnectionCmd = getSSHConnectionHandler(server).getConnection();
                            			// op runs the command on the shared executor and waits up
                            			// to 30 seconds for it; on success the results go to the
                            			// result widgets and the log on the Swing thread, and any
                            			// failure or timeout cancels the request.
                            			Runnable op = () -> {							
                            				
                            				CompletableFuture<String> nacmdReq = CompletableFuture.completedFuture(null);
                            				try {
                            					// NACMD REQUEST                	                     
                            					nacmdReq = CompletableFuture
                            						.supplyAsync(() -> {
                            							Instant start = Instant.now();
                            							TimeUtils.getISO8601Format();
                            							JsonUtils.SafeJsonObjectBuilder logger = JsonUtils.createObjectBuilder();
                            							try {
                            								try {
                            									logger
                            										.add("drawing", drawing)
                            										.add("type", type)
                            										.add("widget", GRAPHICAL_OBJECT_NAME)
                            										.add("command", commandToExecute);
                            									// Runs the nacmd program over SSH with the
                            									// substituted command; a non-zero exit, or error
                            									// output containing "not auth" in any case, fails
                            									// the request even when output was returned. Each
                            									// attempt is logged at debug level with its elapsed
                            									// time from the finally block.
                            									String result = SSHConnectionCmd.runCommand("/sybero/bin/nacmd " + commandToExecute);
                            									int exitVal = SSHConnectionCmd.getLastExitResult();
                            									String errorMsg = SSHConnectionCmd.getLastErrorOuput();
                            									logger.add("code", exitVal).add("lastErrorOuput", errorMsg);
                            									if (exitVal != 0) {
                            										throw new CompletionException(errorMsg, new RuntimeException(errorMsg));
                            									}
                            									if (errorMsg != null
                            										&& Pattern.compile(".*not auth.*", Pattern.CASE_INSENSITIVE).asPredicate().test(errorMsg)) {
                            										throw new CompletionException(errorMsg, new LoginException(errorMsg));
                            									}
                            									return result;
                            								} catch (Exception failure) {
                            									logger.add("error", failure.getLocalizedMessage());
                            									throw new CompletionException(failure);
                            								}
                            							} finally {
                            								logger.add("elapsed", Duration.between(start, Instant.now()));
                            								LogMessageBuilder.create().debug().operation("nacmd").add("results", logger).log();
                            							}																
                            						}, ExecutorServices.getDefault().getService());
                            					
                            					// Failure path: the exit code still goes to the
                            					// result-code widget, and the failure is logged and
                            					// shown on the visual console. A request cancelled
                            					// after the 30-second wait arrives here as a
                            					// cancellation and is reported as "timeout".
                            					nacmdReq.exceptionally((cause)->{
                            						final int exitVal = SSHConnectionCmd.getLastExitResult();
                            						final String errorMsg = (cause instanceof TimeoutException || cause instanceof CancellationException)
                            								? "timeout"
                            								: String.valueOf(cause.getLocalizedMessage());
														
                    								SwingUtilities.invokeLater(()->{
                    											
                    									// CLEAR RESULT PROPERTIES
                    									exitCode.ifPresent(i -> i.getRecord().setValue(Integer.valueOf(exitVal)));									
						
                    									Object[] formatArgs = { getServer(), drawing, type, GRAPHICAL_OBJECT_NAME, commandToExecute, exitVal, errorMsg.trim() };
                    									getLogger().log(Level.WARNING, "{0}, '{1}' '{2}' command for graphical object '{3}' sent '{4}' failed (exit code: {5}): '{6}'", formatArgs);    
                    										
                    	                                // LOG TO VISUAL CONSOLE
                    	                                VisualLogBuilder.create()
                    	                                	.frame(parent)
                    	                                	.templated(formatArgs, "{0}, '{1}' '{2}' command for graphical object '{3}'", "sent '{4}'", "failed (exit code: {5}): '{6}'")
                    	                                	.log(Level.WARNING);
									
                    								});
                    									
                    								return null;														
                            					});										
                            					
                            					// Blocks this runner, not the Swing thread, for up
                            					// to 30 seconds; a timeout or failure throws and is
                            					// handled by the catch below.
                            					String info = nacmdReq.get(30, TimeUnit.SECONDS);									
                                                
                            					// Success path on the Swing thread: the exit code
                            					// goes to the result-code widget, and the output
                            					// goes to the result-string widget only when the
                            					// exit code is 0 and output exists. Exit code and
                            					// error text are read again from the connection at
                            					// this point.
                            					SwingUtilities.invokeLater(()->{
                            						final int exitVal = SSHConnectionCmd.getLastExitResult();
                            						final String errorMsg = SSHConnectionCmd.getLastErrorOuput();

                            						// CLEAR RESULT PROPERTIES
                            						exitCode.ifPresent(i -> i.getRecord().setValue(Integer.valueOf(exitVal)));									
													
                            						lastLine.ifPresent(i -> {
														if (exitVal == 0 && info != null) {																
															i.getRecord().setValue(info);
														} 
													});
											   	
                                                    // Logs at INFO, separating success with output,
                                                    // success without output, and a non-zero exit.
                                                    if (doLogging) {
														if (exitVal == 0) {
															if (info != null && !info.isEmpty()) {
																LoggingManager
																	.getDefault().standard()
						                                			.log(
						                                				Level.INFO,
						                                				"'{0}' '{1}' command for graphical object '{2}' sent '{3}': '{4}', lastError: {5}", new Object[] { drawing, type, GRAPHICAL_OBJECT_NAME, commandToExecute, info, errorMsg});
															} else {																
																LoggingManager
																	.getDefault().standard()
							                                		.log(
							                                			Level.INFO,
							                                			"'{0}' '{1}' command for graphical object '{2}' sent '{3}', lastError: {4}", new Object[] { drawing, type, GRAPHICAL_OBJECT_NAME, commandToExecute, errorMsg});
															}
														} else {
															LoggingManager
																.getDefault().standard()
																.log(
																	Level.INFO,
					                                    			"'{0}' '{1}' command for graphical object '{2}' sent '{3}', failed (exit code: {4}): '{5}', lastError: {6}", new Object[] { drawing, type, GRAPHICAL_OBJECT_NAME, commandToExecute, String.valueOf(exitVal), info, errorMsg});
														}
                                                    }									
                            					});									
												
                            				} catch(Exception error) {								
                            					// Cancelling a completed request has no effect;
                            					// cancelling one still running completes it with a
                            					// cancellation, which drives the failure handler
                            					// above.
                            					nacmdReq.cancel(true);
                            				}									
                            			};

                            			// RUN REQUEST, QUEUED BEHIND ANY PENDING REQUEST OF THE SAME OBJECT
                                        Integer key = messageObject.hashCode();
                                        // Commands from the same originating object run in order:
                                        // a finished run is dropped first, and a new run is
                                        // chained after any pending one. Two quick clicks on one
                                        // button run their commands one after the other, while a
                                        // second button's commands run independently.
                                        CompletableFuture<Void> run = cmdExecutors.get(key);                    
                                        if (run != null && run.isDone()) {
                                        	cmdExecutors.remove(key);
                                        	run = null;
                                        }                    
                                        // A first run starts with runAsync on the common pool.
                                        CompletableFuture<Void> queued = run == null ? CompletableFuture.runAsync(op) : run.thenRun(op);                                
                                        cmdExecutors.put(key, queued);    
                                        
                                        break;
                                        								
									} catch(JSchException ssh) {
										// An "Auth fail" SSH error on a server whose auth
										// requirement is No is logged as WARNING with an added
										// note; other SSH errors are SEVERE. The visual console
										// always shows WARNING.
										String failure = ssh.toString();
										Pattern authFailPattern = Pattern.compile(".*Auth fail", Pattern.CASE_INSENSITIVE);														
										String extra = "";
										
										Level level;										
										AuthDetector.AuthRequirement authReq = server.getAuthRequirement();										
										if (authFailPattern.matcher(failure).matches() && authReq==AuthDetector.AuthRequirement.No){
											level = Level.WARNING;										
											extra = " Admin password not set to default.";
										} else {											
											level = Level.SEVERE;
										}										
										Object[] formatArgs = { getServer(), drawing, type, GRAPHICAL_OBJECT_NAME, ssh.toString(), extra };
										getLogger().log(level, "{0}, {5} '{1}' '{2}' command for graphical object '{3}' not sent: {4}", formatArgs);
										
										// LOG TO VISUAL CONSOLE
										String[] formatTemplate = extra.isEmpty() ?
												new String[] { "{0}, '{1}' '{2}' command for graphical object '{3}'", "not sent: {4}" } 
												: new String[] { "{0}, {5}, '{1}' '{2}' command for graphical object '{3}'", "not sent: {4}" };
										VisualLogBuilder.create()
												.frame(parent)
												.templated(formatArgs, formatTemplate)
												.log(Level.WARNING);
										break;
									}								
                        		}
				                        	
				        	    // MISSING CONNECTION
				        	    Object[] formatArgs = { drawing, type, GRAPHICAL_OBJECT_NAME };
				        	    // Reached only when the frame has no server.
				        	    getLogger().log(Level.WARNING, "'{0}' '{1}' command for graphical object '{2}' not sent: no connected server", formatArgs);
							
				        	    // LOG TO VISUAL CONSOLE
				        	    VisualLogBuilder.create()
				        		    .frame(parent)
				        		    .templated(formatArgs, "'{0}' '{1}' command for graphical object '{2}'", "not sent: no connected server")
				        		    .log(Level.WARNING);
                    	    } else {
                        	    // Every collected error is listed in the log and on the visual
                        	    // console.
                        	    Object[] formatArgs = { getServer(), drawing, type, GRAPHICAL_OBJECT_NAME, errors };
                                getLogger().log(Level.WARNING, "{0}, '{1}' '{2}' command for graphical object '{3}' is invalid:\n{4}", formatArgs);
                            
                                // LOG TO VISUAL CONSOLE
                                VisualLogBuilder.create()
                            	    .frame(parent)
                            	    .templated(formatArgs, "{0}, '{1}' '{2}' command for graphical object '{3}' is invalid:", "{4}")
                            	    .log(Level.WARNING);
                    	    }
                        } else {
                            // Reached when the command line is missing or empty.
                            getLogger().log(
                                Level.WARNING,
                                "{0}, '{1}' for graphical object '{2}' invalid command line for '{3}' command",
                                new Object[] { getServer(), drawing, GRAPHICAL_OBJECT_NAME, type });
                        }
                        break;
                        
                    default:
                        break;
                }
        	}
        }
        
        private String shellQuote(String value) {
            // Wraps the value in single quotes and turns each embedded quote into '\'' so the
            // shell sees one literal word; it's becomes 'it'\''s'.
            return "'" + value.replace("'", "'\\''") + "'";
        }

        private Optional<GlgPropertyInfo> find(String arg, List<String> errors) {
        	
            // A blank argument yields an empty Optional without an error.
            if (ComponentUtils.isBlank(arg)) {
            	return Optional.ofNullable(null);
            } else {
                GlgPropertyInfo info = null;
                String typeError = null;
                WidgetComponent component = null;                                        
                // NAMING-OPERATOR (WIDGET-NAME, RESOURCE-SUFFIX)
                int nameSep = arg.indexOf('/');
                // The part before the first slash names the widget and the rest is the resource
                // path, so "Tank/Level/Value" looks up widget "Tank" and resource "Level/Value".
                // Only Boolean, Integer, Double and String properties are accepted.
                if (nameSep != -1) {
                	// WIDGET-NAME
                	String widgetName = arg.substring(0, nameSep);
                	component = container.findWidget(widgetName);
                	
                	if (component != null) {
                    	// RESOURCE-SUFFIX
                    	String resourcePath = arg.substring(nameSep + 1);
                    	info = component.getResourceProperty(resourcePath);
                    	if (info != null) {
                    		// RESOURCE-TYPE
	                    	Class<?> type = info.getType();
	                    	// BOOLEAN, NUMERIC, STRING
	                    	if (type == Boolean.class || type == Integer.class || type == Double.class || type == String.class ) {
		                    } else {
		                        typeError = "invalid parameter (unsupported class: " + type.getCanonicalName() + "): ";
		                        info = null;
		                    }
                    	}
                    }
                }
				
                // ERROR-HANDLING
                if (info == null) {
                	// The message names the step that failed, in order no slash, unknown widget,
                	// unsupported type, or unknown resource, followed by the argument itself.
                	String message = "";
                	if (nameSep==-1) {
                		message += "invalid parameter (can't parse name): ";
                	} else {
                		if (component == null) {
                			message += "invalid parameter (can't find widget): ";
                		} else {
                			if (typeError != null) {
                				message += typeError;
                			} else {
                				message += "invalid parameter (can't find resource): ";
                			}
                		}
                	}                    
                    errors.add(message + arg);
                }				
                return Optional.ofNullable(info);
            }
        }
    }

    /**
     * Times refresh cycles between open and close and keeps an exponential moving average of their
     * length; the average sets a severity, and once it has stayed at or above the low threshold
     * for the latch period the monitor latches, notifies observers and keeps reporting each minute
     * while latched.
     */
    public static class DurationMonitor extends Observable implements Closeable, Disposable {

        public static final String TRIGGER_UPDATE = "updatetrigger";
        public static final String TRIGGER_LATCHED = "triggerLatched";

        private final TimerManager tMgr = TimerManager.getDefault();

        /**
         * Time of the last open; close measures nothing until open has run once.
         */
        private Instant start = null;
		// the starting time of the latch duration
        private Instant triggerStart = Instant.now();

        /**
         * Durations in milliseconds; reset sets the average back to zero.
         */
        private Double avg = 0.0;
        private Double latest = 0.0;

        private final Duration latch;

        private final Duration firstOrder;
        private final Duration secondOrder;
        private final Duration thirdOrder;

        private final double decay;

        private boolean latched = false;
        private boolean triggered = false;

        private boolean disposed = false;

        private Level severity = Level.OFF;

        private ScheduledFuture<?> nextUpdate = null;

        public DurationMonitor() {

            /**
             * Weight of the previous average in the moving average of update durations.
             */
            this.decay = DesktopUtils.getSystemProperty("-mv-perf-decay", 0.95D, ComponentUtils.NumberUtils::parseDouble);
            /**
             * Minutes an update must stay triggered before the monitor latches.
             * {@code -mv-perf-latch:#}
             */
            this.latch = Duration.ofMinutes(DesktopUtils.getSystemProperty("-mv-perf-latch", 5L, ComponentUtils.NumberUtils::parseLong));
            /**
             * Average milliseconds per update for low, medium and high severity.
             */
            this.firstOrder = Duration.ofMillis(DesktopUtils.getSystemProperty("-mv-perf-level-low", 70L, ComponentUtils.NumberUtils::parseLong));
            this.secondOrder = Duration.ofMillis(DesktopUtils.getSystemProperty("-mv-perf-level-med", 105L, ComponentUtils.NumberUtils::parseLong));
            this.thirdOrder = Duration.ofMillis(DesktopUtils.getSystemProperty("-mv-perf-level-hi", 175L, ComponentUtils.NumberUtils::parseLong));
        }

        @Override
        public void dispose() {
            // Once disposed, close stops measuring and setLatched stops notifying.
            disposed = true; // DISABLE INTERACTIONS
            reset();
            if (nextUpdate != null)
                nextUpdate.cancel(true);
        }

        public boolean isDisposed() {
            return disposed;
        }

        public void reset() {
            avg = 0.0D;
        }

        public Closeable open() {
            start = Instant.now();
            return this;
        }

        /**
         * 1.5 seconds is 1 second and 500000000 nanoseconds, giving 1000 + 500 = 1500.0
         * milliseconds with any fraction kept.
         */
        static double toMillis(Duration duration) {
            return duration.getSeconds() * 1000D
                    + (duration.getNano() * 1e-6D);
        }

        @Override
        public void close() {

            Instant end = Instant.now();

            if (!isDisposed()) {
                if (start != null) {
                    // With decay 0.95 each cycle adds 5 percent of its duration: from an average
                    // of 0, a 100 ms cycle gives 0.95*0 + 0.05*100 = 5 ms, and steady 100 ms
                    // cycles move the average towards 100 ms.
                    latest = toMillis(Duration.between(start, end));
                    avg = this.decay * avg + (1.0D - this.decay) * latest;
                    // An average above the timer period makes the cycle significant with CONFIG
                    // severity; otherwise severity is OFF and any trigger ends.
                    boolean significant = getAverage().compareTo(Double.valueOf(tMgr.getMillis())) > 0;

                    if (significant) {
                        severity = Level.CONFIG;
                    } else {
                        severity = Level.OFF;
                    }

                    // With the default thresholds an average of 120 ms is at least 70 and 105 but
                    // below 175, giving WARNING; 180 ms gives SEVERE and 80 ms INFO. Only a
                    // significant average counts.
                    if (significant && avg.compareTo(Double.valueOf(firstOrder.toMillis())) >= 0) {

                        boolean start = !isTriggered();

                        severity = Level.INFO;
                        // triggerStart is set only at the first triggered cycle, so the latch
                        // measures continuous time at or above the low threshold.
                        if (start) { // BEGINNING-TRIGGER
                            triggerStart = end;
                        }
                        if (avg.compareTo(Double.valueOf(secondOrder.toMillis())) >= 0) {
                            severity = (avg.compareTo(Double.valueOf(thirdOrder.toMillis())) >= 0) ? Level.SEVERE : Level.WARNING;
                        }

                        setTriggered(true);
                    } else {
                        // not triggered, which also resets the latch
                        setTriggered(false);
                    }
                    // Latches once that continuous period reaches the latch duration, 5 minutes by
                    // default.
                    if (isTriggered()) {
                        Duration diff = Duration.between(triggerStart, end);

                        if (diff.compareTo(latch) >= 0) { // HAS BEEN TRIGGERED FOR AT LEAST THE LATCH DURATION
                            setLatched(true);
                        }
                    }
                }
            }
        }

        public Level getSeverity() {
            return severity;
        }

        public Double getLatest() {
            return latest;
        }

        public Double getAverage() {
            return avg;
        }

        @Override
        public String toString() {
            return "";
        }

        private boolean isTriggered() {
            return triggered;
        }

        /**
         * Clearing the trigger always clears the latch too.
         */
        public void setTriggered(boolean triggered) {
            this.triggered = triggered;
            if (!triggered) {
                setLatched(false); // implied latch reset
            }
        }

        public boolean isLatched() {
            return latched;
        }

        protected void setLatched(boolean latched) {
            // Only a real change notifies: observers get TRIGGER_LATCHED, latching schedules the
            // minute report if none is pending, and unlatching cancels it. Nothing is notified
            // after dispose.
            if (this.latched ^ latched) {
                this.latched = latched;
                if (!isDisposed()) {
                    setChanged();
                    notifyObservers(TRIGGER_LATCHED);

                    if (latched) {
                        if (nextUpdate == null || nextUpdate.isCancelled())
                            nextUpdate = schedule();
                    } else if (nextUpdate != null) {
                        nextUpdate.cancel(true);
                    }
                }
            }
        }

        /**
         * Posts TRIGGER_UPDATE to observers on the Swing thread, then schedules the next report
         * while latched or cancels the pending one otherwise.
         */
        void notifyAndReschedule() {
            if (!isDisposed()) {
                SwingUtilities.invokeLater(() -> {
                    setChanged(); // FLAG THIS AS CHANGED
                    notifyObservers(TRIGGER_UPDATE);
                });

                if (isLatched()) {
                    nextUpdate = schedule();
                } else if (nextUpdate != null) {
                    nextUpdate.cancel(true);
                    nextUpdate = null;
                }
            }
        }

        ScheduledFuture<?> schedule() {
            int level = getSeverity().intValue();
            // Only INFO and above schedule a report, with OFF excluded explicitly because its
            // value is the highest of all levels; otherwise null is returned and reporting stops.
            if ((level != Level.OFF.intValue()) && (level >= Level.INFO.intValue())) {
                /**
                 * Update every minute.
                 */
                return ExecutorServices
                        .getDefault()
                        .getScheduledService()
                        .schedule((Runnable) this::notifyAndReschedule, 1L, TimeUnit.MINUTES);
            }
            return null;
        }
    }

    /**
     * Tracks the time elapsed since the last reset.
     */
    public static class ElapsedTime {

        /**
         * null until the first reset, so isElapsed returns true before any reset.
         */
        private Instant checkpoint = null;

        /**
         * Restarts the timer.
         */
        public void reset() {
            this.checkpoint = Instant.now();
        }

        /**
         * True once at least the given duration has passed since the last reset.
         */
        public boolean isElapsed(Duration duration) {
            if (checkpoint != null) {
                Instant end = Instant.now();

                Duration diff = Duration.between(checkpoint, end);
                return diff.compareTo(duration) >= 0;
            } else {
                return true;
            }
        }
    }

    /**
     * Pairs a record with its change so the Swing-side flush can apply it later; commit throws
     * when the value cannot be converted to the record's type.
     */
    private static class RecordUpdate {

        private final GlgRecord record;
        private final PublicationChangeEvent event;

        public RecordUpdate(GlgRecord record, PublicationChangeEvent event) {
            this.record = record;
            this.event = event;
        }

        public void commit() throws GlgRecord.RecordFormatConversionException {
            record.setValue(event);
        }

        @Override
        public String toString() {
            return event.getNewValue().toString();
        }
    }

    /**
     * The current edit selection: a widget when one owns the picked object, otherwise a plain GLG
     * object, plus the grabbed rectangle anchor.
     */
    private static class SelectionInfo {

        private final Supplier<WidgetContainer> container;

        private GlgObject nonWidget = null;
        private WidgetComponent component = null;
        private SelectionRectangle.Anchor anchor = SelectionRectangle.Anchor.None;

        public SelectionInfo(Supplier<WidgetContainer> container) {
            this.container = container;
        }

        boolean isPopulated() {
            return (nonWidget != null) || (component != null);
        }

        /**
         * Picks objects under the mouse and delegates to the list form; when nothing is picked the
         * previous selection stays.
         */
        void updateSelection(MouseEvent mouse, GlgObject arrangement, GlgObject viewport, boolean host) {
            GlgObject object = GlgObject.CreateSelection(mouse, 3, arrangement, viewport);
            if (object != null) {
                GlgList list = new GlgList(object);
                updateSelection(list, arrangement, host);
            }
        }

        void updateSelection(GlgList list, GlgObject arrangement, boolean host) {
            GlgObject selection = null;
            WidgetComponent target = null;
            // The first picked object that has a parent widget wins.
            for (Iterator<GlgObject> iterator = list.iterator(); (iterator.hasNext() && (selection == null));) {
                selection = GlgUtils.getParentWidget(iterator.next());
            }
            // Without one, the selection is the top-level child of the arrangement containing the
            // first picked object, with null passed when nothing was picked.
            if (selection == null) {
                /**
                 * Just return the direct child of the root layer,
                 * as to allow background interaction.
                 */
                selection = GlgUtils.getDirectChild(arrangement, list.isEmpty() ? null : list.getFirst());
            } else {
                WidgetContainer container = this.container.get();
                if (container != null) {
                    target = container.findWidget(selection);
                    // walk up the parents to find the owning widget
                    if (target == null && host) {
                        // With host set, an object the container does not know as a widget is
                        // traced up through successive parent widgets until the container knows
                        // one or the parents run out.
                        GlgObject walk = selection.GetParent();
                        do {
                            walk = GlgUtils.getParentWidget(walk);
                            target = container.findWidget(walk);
                        } while (walk != null && (target == null));
                    }

                    // A found widget is normalized to the top-level child of the arrangement that
                    // contains its GLG object.
                    if (target != null) {
                        selection = GlgUtils.getDirectChild(arrangement, target.getWidget().getTarget());
                    }
                }
            }
            // The previous selection is replaced even when the new one is empty.
            clear();
            this.nonWidget = selection;
            this.component = target;
        }

        void clear() {
            // RESET
            this.nonWidget = null;
            this.component = null;
        }

        /**
         * A widget's GLG object takes precedence over the plain object.
         */
        GlgObject getObject() {
            return (this.component == null)
                    ? this.nonWidget
                    : this.component.getWidget().getTarget();
        }

        WidgetComponent getWidget() {
            return this.component;
        }

		public SelectionRectangle.Anchor getAnchor() {
			return this.anchor;
		}

		/**
		 * The current selection must be a SelectionRectangle; TraceCallback calls this only after
		 * checking that.
		 */
		void updateAnchor(MouseEvent mouse) {
			this.anchor = ((SelectionRectangle)getObject()).getAnchor(mouse);
		}        
    }

    /**
     * Zero shift for keys with no mapping; the same point object is reset to zero on every use.
     */
    private static final Function<KeyEvent, GlgPoint> nullMover = new Function<KeyEvent, GlgPoint>() {
        private final GlgPoint zero = new GlgPoint();

        @Override
        public GlgPoint apply(KeyEvent event) {
            GlgPoint carry = zero;
            carry.z = carry.y = carry.x = 0D;
            return carry;
        }
    };
    /**
     * Arrow keys shift by 1 unit, or 5 with Ctrl held, along x for left and right and along y for
     * up and down; Ctrl+Right adds 5 to the x of a new GlgUtils.GlgCursor.
     */
    private static final Map<Integer, Function<KeyEvent, GlgPoint>> keyMoveHandlers;

    static {
        Map<Integer, Function<KeyEvent, GlgPoint>> handlers = new HashMap<>();
        handlers.put(KeyEvent.VK_LEFT, (KeyEvent event) -> {
            final double amount = (event.getModifiers() & KeyEvent.CTRL_MASK) != 0
                ? 5D
                : 1D;
            GlgPoint next = new GlgUtils.GlgCursor();
            next.x = next.x - amount;
            return next;
        });
        handlers.put(KeyEvent.VK_RIGHT, (KeyEvent event) -> {
            final double amount = (event.getModifiers() & KeyEvent.CTRL_MASK) != 0
                ? 5D
                : 1D;
            GlgPoint next = new GlgUtils.GlgCursor();
            next.x = next.x + amount;
            return next;
        });
        handlers.put(KeyEvent.VK_UP, (KeyEvent event) -> {
            final double amount = (event.getModifiers() & KeyEvent.CTRL_MASK) != 0
                ? 5D
                : 1D;
            GlgPoint next = new GlgUtils.GlgCursor();
            next.y = next.y - amount;
            return next;
        });
        handlers.put(KeyEvent.VK_DOWN, (KeyEvent event) -> {
            final double amount = (event.getModifiers() & KeyEvent.CTRL_MASK) != 0
                ? 5D
                : 1D;
            GlgPoint next = new GlgUtils.GlgCursor();
            next.y = next.y + amount;
            return next;
        });
        // The map is read-only once static initialization finishes.
        keyMoveHandlers = Collections.unmodifiableMap(handlers);
    }    
}
