/*
 * Replaces the system AWT event queue with a subclass that records a timestamped entry for each
 * event it dispatches and removes it when the dispatch ends, while a scheduled task polls the
 * newest entry every 100 ms to spot a stalled dispatch thread. Server property changes keep a set
 * of offline servers, whose applet frames are shut down or whose blocked dispatch is interrupted.
 * Stalls escalate through two backoff resolvers: one resolves deadlocks and finally launches a
 * failure panel in a new JVM and exits, the other runs only after shutdown() and exits once the
 * dispatch thread's stack stops changing. install() pushes the queue, and setContext() must supply
 * a context before any applet frames are searched.
 */
package com.sybero.desktop;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.management.ThreadUtils;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.ui.FailurePanel;
import com.sybero.desktop.ui.GenesisAppContext;
import com.sybero.desktop.ui.InternalAppletFrame;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.util.BackoffResolver;
import com.sybero.desktop.util.DeadlockUtils;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.reflect.Discovery;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.URISyntaxException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;

/**
 * Monitors the Event Dispatch Thread for stalls and attempts to resolve
 * applet related issues.
 */
final class EventDispatchThreadHangMonitor
        extends EventQueue implements PropertyChangeListener {

    /**
     * Only tested for null in getApplets; while it is null no applet frames are found, so offline
     * shutdown and per-frame stall handling do nothing.
     */
    private static GenesisAppContext context = null;

    /**
     * The access check runs before the assignment, so the stored context changes only once the
     * check has returned normally.
     */
    static synchronized void setContext(GenesisAppContext context) {
        MVSecurityManager.checkAccess(new DeadlockUtils.Explicit(GenesisFrame.class, "<init>"));
        EventDispatchThreadHangMonitor.context = context;
    }

    private static EventDispatchThreadHangMonitor singleton = null;

    /**
     * Synchronized and lazy, so repeated calls return the same monitor and push it onto the system
     * queue only once.
     */
    static synchronized EventDispatchThreadHangMonitor install() {
        if (singleton == null) {
            singleton = new EventDispatchThreadHangMonitor();
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(singleton);
        }
        return singleton;
    }

    /**
     * Timeout in seconds read from the mv.edt.timeout property, defaulting to 60; a value that
     * fails to parse logs a warning and also falls back to 60. It is the value ApplicationTimeout
     * is restored to after each completed dispatch.
     */
    private final static long DEFAULT_APPLICATION_TIMEOUT
            = DesktopUtils.<Long>getSystemProperty("mv.edt.timeout",
                    60L,
                    (String v) -> {
                        try {
                            return ComponentUtils.NumberUtils.parseLong(v);
                        } catch (RuntimeException e) {
                            LoggingManager
                            .getDefault()
                            .standard()
                            .log(Level.WARNING,
                                 e.getLocalizedMessage(),
                                 e);
                        }
                        return 60L;
                    }
            );

    /**
     * Set once and never cleared; from then on the analyzer watches a dispatch older than 5 s with
     * the shutdown resolver instead of the stall path.
     */
    private static boolean shuttingDown = false;

    static void shutdown() {
        shuttingDown = true;
    }

    /**
     * Enabled by mv.monitor.edt; turns on the analyzeEdt reporting and interrupt path after the
     * applet stall check. Off by default.
     */
    private static final boolean GeneralEDTMonitoring
            = DesktopUtils.<Boolean>getSystemProperty("mv.monitor.edt",
                    false,
                    (String v) -> Boolean.parseBoolean(v)
            );
    /**
     * Enabled by mv.monitor.edt.dump.threads; when true the first stall report in analyzeEdt also
     * dumps all threads.
     */
    private static final boolean EDTBlockDump
            = DesktopUtils.<Boolean>getSystemProperty("mv.monitor.edt.dump.threads",
                    false,
                    (String v) -> Boolean.parseBoolean(v)
            );

    /**
     * Only servers whose version compares strictly above 7.5.10 have their applet frames
     * force-shut-down when they go offline.
     */
    private static final ServerVersion cutoff
            = ServerVersion.of(7, 5, 10);

    /**
     * Delay between the end of one analyzer run and the start of the next, in Units.
     */
    private static final long Frequency = 100L;

    private static final TimeUnit Units = TimeUnit.MILLISECONDS;

    /**
     * A dispatch that has run at least this long, and is not disposed, sends the analyzer into
     * resolveEDTStall.
     */
    private static final Duration AppletTimeout = Duration.ofSeconds(5);

    /**
     * Becomes true after the first WINDOW_OPENED event is dispatched; until then the analyzer
     * ignores all dispatches, so slow startup work is never treated as a stall.
     */
    private boolean visualized = false;

    /**
     * Stack of dispatches in progress, newest last; a nested dispatch on the same thread, as from
     * a modal loop, adds another entry on top. Every access is synchronized on the list itself.
     */
    private final LinkedList<DispatchInfo> dispatches
            = new LinkedList<>();

    /**
     * Servers reported Offline or Locked and not yet back Online, removed or disposed;
     * resolveEDTStall only examines applets of these servers.
     */
    private final Set<GenesisServer> offlineServers = new HashSet<>();

    /**
     * Handle of the periodic analyzer started by the constructor.
     */
    private final ScheduledFuture<?> analyzerTask;

    /**
     * Captured from the first dispatch and never changed afterwards; every DispatchInfo refers to
     * this thread.
     */
    private Thread eventDispatchThread = null;

    /**
     * Per-instance report threshold for analyzeEdt; doubled while a stall persists and set back to
     * the default when any dispatch completes.
     */
    private Duration ApplicationTimeout
            = Duration.ofSeconds(DEFAULT_APPLICATION_TIMEOUT);

    /**
     * Scheduling starts with zero initial delay, so the analyzer already runs before the queue is
     * pushed; it stays idle until visualized is set.
     */
    private EventDispatchThreadHangMonitor() {
        analyzerTask = ExecutorServices
                .getDefault()
                .getScheduledService()
                .scheduleWithFixedDelay(new DispatchAnalayzer(),
                                        0L,
                                        Frequency,
                                        Units);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // serverAdd subscribes the monitor to the new server so its hintServerState events arrive
        // here; serverRemove and serverDispose clear its offline state before unsubscribing.
        switch (event.getPropertyName()) {
        case "serverAdd":
            final GenesisServer gsa =
                    (GenesisServer)event.getNewValue();
            if (gsa != null) {
                gsa.addPropertyChangeListener(this);
            }
            break;
        case "serverRemove":
        case "serverDispose":
            final GenesisServer gsr =
                    (GenesisServer)event.getNewValue();
            if (gsr != null) {
                online(gsr);
                gsr.removePropertyChangeListener(this);
            }
            break;
        case "hintServerState":
            // For this event the source is the server itself, not the new value.
            final GenesisServer gns = (GenesisServer)event.getSource();
            final DesktopUtils.ServerState ss = (DesktopUtils.ServerState)event.getNewValue();
            // Offline and Locked both count as offline; any state other than these and Online
            // leaves the offline set unchanged.
            if (ss.matches(DesktopUtils.ServerState.Offline,
                    DesktopUtils.ServerState.Locked)) {
                offline(gns);
            } else if (ss.is(DesktopUtils.ServerState.Online)) {
                online(gns);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Pushes a new entry timed from now; it is popped again in postDispatchEvent, which
     * dispatchEvent always calls from finally.
     */
    private void preDispatchEvent() {
        if (eventDispatchThread == null) {
            eventDispatchThread = Thread.currentThread();
        }
        synchronized (dispatches) {
            dispatches.addLast(new DispatchInfo(eventDispatchThread));
        }
    }

    /**
     * In debug mode two known IllegalArgumentException messages (a drag with no event source and
     * one mentioning the browser thread) are swallowed after a thread dump; every other case
     * rethrows. The finally block pops the entry even when dispatch throws, keeping the stack
     * balanced with preDispatchEvent.
     */
    @Override
    protected void dispatchEvent(AWTEvent event) {
        try {
            preDispatchEvent();
            super.dispatchEvent(event);
        } catch (IllegalArgumentException e) {
            String msg = e.toString();
            if (DesktopUtils.isDebug()) {
                // String.matches needs the whole message to match, hence the leading and trailing
                // wildcards.
                if (msg.matches(".*No event source found for the event.*DragStarted.*")
                        || msg.matches(".*Browser Thread.*")) {
                    ThreadUtils.
                            dumpAllThreads(LogMessageBuilder
                                    .create()
                                    .debug(), e);
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        } finally {
            postDispatchEvent();
            if (!visualized
                    && event.getID() == WindowEvent.WINDOW_OPENED
                    && event instanceof WindowEvent) {
                visualized = true;
            }
        }
    }

    /**
     * Marks the popped entry disposed so an analyzer still holding it sees isTimeoutExpired as
     * false. Outer entries on the same thread then restart their clocks: an outer dispatch begun
     * 10 s ago that ran a nested loop measures 0 s after the nested event ends, so time spent in a
     * modal loop does not count as a stall.
     */
    private void postDispatchEvent() {
        synchronized (dispatches) {
            final DispatchInfo last = dispatches.removeLast();
            if (last != null) {
                last.dispose();
                if (ApplicationTimeout.getSeconds() != DEFAULT_APPLICATION_TIMEOUT) {
                    ApplicationTimeout = Duration.ofSeconds(DEFAULT_APPLICATION_TIMEOUT);
                }
            }
            final Thread current = Thread.currentThread();
            for (DispatchInfo info : dispatches) {
                if (info.matches(current)) {
                    info.reset();
                }
            }
        }
    }

    /**
     * Frames are shut down only if they still have content; a failure on one frame is logged and
     * the loop moves on to the remaining frames.
     */
    private void offline(final GenesisServer source) {
        offlineServers.add(source);
        if (source.getVersion().compareTo(cutoff) > 0) {
            for (InternalAppletFrame applet : getApplets(source)) {
                if (applet.getContent() != null) {
                    try {
                        applet.forceShutdown();
                    } catch (Exception e) {
                        LogMessageBuilder
                        .create(Level.SEVERE)
                        .debug()
                        .error(e)
                        .operation("edt.offline")
                        .add(source)
                        .log();
                    }
                }
            }
        }

    }

    private void online(GenesisServer source) {
        offlineServers.remove(source);
    }

    /**
     * Matches the exact class, so subclasses of InternalAppletFrame are excluded, and compares
     * servers by identity. Returns an empty list when no context is set.
     */
    private static List<InternalAppletFrame> getApplets(GenesisServer source) {
        List<InternalAppletFrame> out = new LinkedList<InternalAppletFrame>();
        if (context != null) {
            for (JInternalFrame iframe
                    : InternalFrameHost
                    .search(InternalFrameHost.SearchParams.all(true))) {
                if (InternalAppletFrame.class == iframe.getClass()) {
                    if (source == ((InternalAppletFrame) iframe).getServer()) {
                        out.add((InternalAppletFrame) iframe);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Detects a frozen dispatch thread by comparing successive stack snapshots of it.
     */
    private static class ShutdownTracker {

        final static StackTraceElement[] EMPTY
                = new StackTraceElement[0];

        private boolean stackSame = false;

        private StackTraceElement[] stackTrace = EMPTY;

        private Instant last = Instant.MIN;

        /**
         * The first call after a reset compares the snapshot with itself, so stackSame becomes
         * true; later calls compare it with the previous snapshot and then keep the new one.
         */
        void analyze(Thread edt) {
            StackTraceElement[] cur = edt.getStackTrace();
            stackTrace = stackTrace.length == 0
                    ? cur
                    : stackTrace;
            stackSame = Arrays.equals(cur, stackTrace);
            stackTrace = cur;
            Instant now = Instant.now();
            if (last == Instant.MIN) {
                last = now;
            }
        }

        /**
         * With no stored snapshot it takes one first, which by the rule above reports stuck;
         * afterwards it returns the result of the last comparison.
         */
        boolean isStuck(Thread edt) {
            if (stackTrace.length == 0) {
                analyze(edt);
            }
            return stackSame;
        }

        /**
         * Clears the snapshot so the next isStuck or analyze starts a new comparison chain.
         */
        void reset() {
            stackTrace = EMPTY;
            last = Instant.MIN;
        }
    }

    /**
     * Periodic task that decides, on each poll, whether the newest dispatch needs the shutdown
     * check, applet stall handling or extended stall reporting. Two BackoffResolver instances
     * receive a condition, a resolving step, a reset and an action bound to a maximum duration;
     * evaluate is given the dispatch thread on each poll that reaches it.
     */
    private class DispatchAnalayzer implements Runnable {

        /**
         * After shutdown() is called, a dispatch must have run this long before the shutdown
         * resolver is evaluated.
         */
        private final Duration shutdownMontiorStart
                = Duration.ofSeconds(5);

        private final ShutdownTracker shutdownHandler
                = new ShutdownTracker();

        /**
         * compareAndSet on this flag lets the failure panel, log and exit in forceShutdown(String,
         * CharSequence) run once, even if the max action fires again.
         */
        private final AtomicBoolean forcingShutdown
                = new AtomicBoolean(false);

        private final DeadlockUtils deadlockUtils
                = DeadlockUtils.getDefault();

        /**
         * Deadlock details collected while resolving deadlocks.
         */
        private final Set<Object> deadlockInfo = new HashSet<>();

        /**
         * Deadlock resolver for a running application, with a 60 s maximum.
         */
        private final BackoffResolver<Thread> running
                = new BackoffResolver<>();

        /**
         * Frozen-stack detector used only during shutdown, with a 30 s maximum.
         */
        private final BackoffResolver<Thread> shutdown
                = new BackoffResolver<>();

        public DispatchAnalayzer() {
            running.setMaxDuration(Duration.ofSeconds(60));
            // The condition holds only for a non-null thread that deadlockUtils reports as
            // deadlocking; the resolver logs, resolves, and keeps each result in deadlockInfo,
            // which the reset clears.
            running.setCondition((Thread edt) -> edt != null && deadlockUtils.isDeadlocking(edt));
            running.setResolver((Thread edt) -> {
                if (edt != null) {
                    LogMessageBuilder
                    .create()
                    .operation("resolveDeadlocks")
                    .add(running.getTemplate())
                    .log();
                    Collection<Object> deadlocks = deadlockUtils.resolveDeadlocks(edt);
                    deadlockInfo.addAll(deadlocks);
                }

            });
            running.setReset(deadlockInfo::clear);
            running.setMaxAction((Thread edt) -> {
                // The message is built from HTML fragments and lists each collected deadlock
                // result as an item before being passed to the failure panel.
                StringBuilder appStr = new StringBuilder();
                appStr.append("MissionView has detected an application freeze due "
                                + "to legacy software loaded from server.<br>");
                appStr.append("Close this window to shut down MissionView Display.<br>");
                if (!deadlockInfo.isEmpty()) {
                    appStr.append("Details:<br>");
                    appStr.append("<ul>");
                    for (Object info : deadlockInfo) {
                        appStr.append("<li>").append(info).append("</li>");
                    }
                    appStr.append("</ul>");
                }
                appStr.append("Application dump file created, see log file for further details.<br><br>");
                forceShutdown("Freeze Detected", appStr);
            });

            // Both condition and resolver come from ShutdownTracker, and the max action exits
            // directly without showing the failure panel.
            shutdown.setCondition(shutdownHandler::isStuck);
            shutdown.setResolver(shutdownHandler::analyze);
            shutdown.setMaxDuration(Duration.ofSeconds(30));
            shutdown.setReset(shutdownHandler::reset);
            shutdown.setMaxAction((Thread edt) -> {
                forceShutdown();
            });
        }

        @Override
        public void run() {
            try {
                DispatchInfo last = null;
                // Only the newest entry is read under the lock; the analysis that follows runs
                // outside it, so dispatching is not held up while stacks are inspected.
                synchronized (dispatches) {
                    if (visualized && !dispatches.isEmpty()) {
                        last = dispatches.getLast();
                    }
                }
                if (last != null) {
                    // Both limits are 5 s, so while shutting down a dispatch that fails the first
                    // test also fails the second; during shutdown only the shutdown resolver path
                    // runs.
                    if (shuttingDown && last.isTimeoutExpired(shutdownMontiorStart)) {
                        shutdown.evaluate(last.getEDT());
                    } else if (last.isTimeoutExpired(AppletTimeout)) {
                        resolveEDTStall(last);
                        if (GeneralEDTMonitoring) {
                            analyzeEdt(last, ApplicationTimeout);
                        }
                    }
                }
            } catch (Exception e) {
                // The exception is logged rather than thrown, since a periodic task that throws
                // would not be scheduled again.
                LogMessageBuilder
                .create(Level.SEVERE)
                .debug()
                .error(e)
                .operation("dispatch.analyzer.run")
                .log();
            }
        }

        /**
         * Only offline servers whose hintEverRun switch is on have their applet frames checked;
         * the deadlock resolver is evaluated in every case.
         */
        private void resolveEDTStall(DispatchInfo last) {
            if (!offlineServers.isEmpty()) {
                // Loops over an array copy of the set rather than the set itself.
                for (GenesisServer server : offlineServers.toArray(new GenesisServer[offlineServers.size()])) {
                    if (server
                            .getHint("hintEverRun",
                                     DesktopUtils.Switch.of(false))
                            .on()) {
                        for (InternalAppletFrame frame : getApplets(server)) {
                            resolveEDTStall(last, frame);
                        }
                    }
                }
            }
            running.evaluate(last.getEDT());
        }

        /**
         * Uses the frame's content, or the abandoned reference once content is gone. An interrupt
         * is considered only when the stack matches the executeCommand wait pattern (depth 30) and
         * not the getNextEvent wait pattern (depth 6). A stopped executor always gives a reason; a
         * running one does only while content is present, and the loop stops at the first reason
         * found.
         */
        private void resolveEDTStall(DispatchInfo last, InternalAppletFrame frame) {
            if (frame != null) {
                GenesisServer gs = frame.getServer();
                Container content = frame.getContent();
                Object abandoned = frame.getAbandoned().get();
                Object applet = content == null ? abandoned : content;
                StackTraceElement[] stack = last.getStackTrace();
                if (!DeadlockUtils.find(6, stack, DeadlockUtils.wait, DeadlockUtils.getNextEvent)
                        && DeadlockUtils.find(30, stack, DeadlockUtils.wait, DeadlockUtils.executeCommand)) {
                    String reason = null;
                    Collection<Discovery.SwingSerialExecutorState> executors = Discovery.getSwingSerialExecutorStates(applet);
                    //Looks for the SwingSerialExecutor states of the applet of the
                    //offline Genesis Server.
                    //If there is no SwingSerialExecutor state, we don't need to do anything.
                    if (!executors.isEmpty()) {
                         Iterator<Discovery.SwingSerialExecutorState> iterator = executors.iterator();
                         while (iterator.hasNext() && reason == null) {
                             Discovery.SwingSerialExecutorState next = iterator.next();
                             if (!next.Running) {
                                 reason = "Server [" + gs + "] offline, SwingSerialExecutor stopped, "
                                         + "EDT blocked (6686), interrupting";
                             } else {
                                 if (content != null) {
                                     reason = "Server [" + gs + "] offline, SwingSerialExecutor running, "
                                             + "EDT blocked, interrupting";
                                 }
                             }
                         }
                    }
                    if (reason != null) {
                        LogMessageBuilder
                        .create(LevelInfo.EDT)
                        .debug()
                        .operation("dispatch.analyzer.resolveEDTStall")
                        .add("reason", reason)
                        .log();
                        try {
                            // Exceptions from the interrupt are ignored so the analyzer carries
                            // on.
                            last.interrupt();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        /**
         * A thread waiting for its next event is idle and is skipped. At or past the timeout, the
         * first report marks the entry stalled, logs its stack and deadlocks, interrupts and
         * restarts the clock. With 60 s, later reports double it without a restart: 120, 240 up to
         * 3840 s, where it stops growing since 3840 exceeds 3600.
         */
        void analyzeEdt(DispatchInfo last, Duration timeout) {
            if (last != null) {
                final Thread edt = last.getEDT();
                if (DeadlockUtils.find(6, last.getStackTrace(), DeadlockUtils.wait, DeadlockUtils.getNextEvent)) {
                    return;
                }
                if (last.getElapsed(Instant.now()).compareTo(timeout) >= 0) {
                    final Logger logger = LoggingManager
                            .getDefault()
                            .standard();
                    if (last.isStalled()) {
                        long newTimeout = ApplicationTimeout.getSeconds();
                        if (newTimeout <= 3600L) {
                            newTimeout *= 2L;
                        }
                        ApplicationTimeout = Duration.ofSeconds(newTimeout);
                        logger
                        .log(LevelInfo
                                .EDT
                                .level(Level.WARNING),
                             "Event Dispatch Thread remains stalled, retrying interrupt");
                        try {
                            last.interrupt();
                        } catch (Exception e) {
                        }
                    } else {
                        last.stalled();
                        ThreadInfoException tie = analyzeDeadlocks();
                        final RuntimeException re
                                = new RuntimeException("Event Dispatch Thread stalled, "
                                        + edt.toString());
                        // The logged exception carries the dispatch thread's stack rather than the
                        // analyzer's, so the log shows where the stalled thread is.
                        re.setStackTrace(last.getStackTrace());
                        logger
                        .log(LevelInfo
                                .EDT
                                .level(Level.SEVERE),
                             re.getLocalizedMessage(),
                             re);
                        if (tie != null) {
                            logger
                            .log(LevelInfo
                                    .EDT
                                    .level(Level.SEVERE),
                                 tie.getLocalizedMessage(),
                                 tie);
                        }
                        if (EDTBlockDump) {
                            logger
                            .log(LevelInfo
                                    .EDT
                                    .level(Level.WARNING),
                                 "For full details, see log and dump files.");
                            ThreadUtils.
                                    dumpAllThreads(LogMessageBuilder
                                            .create());
                        } else {
                            logger
                            .log(LevelInfo
                                    .EDT
                                    .level(Level.WARNING),
                                 "For full details, see log file.");
                        }
                        try {
                            logger.info("Attempting EDT interrupt");
                            last.interrupt();
                        } catch (Exception e) {
                        }
                        // Restarting the clock makes the first retry wait a full timeout after
                        // this report instead of firing on the next poll.
                        last.reset();
                    }
                }
            }
        }

        /**
         *
         * @return Any thread deadlock details found or {@code null} if none.
         */
        ThreadInfoException analyzeDeadlocks() {
            // findMonitorDeadlockedThreads returns null when no threads are deadlocked on object
            // monitors, which makes this method return null; Integer.MAX_VALUE asks for full stack
            // depth.
            final ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            final long[] deadlocked = bean.findMonitorDeadlockedThreads();
            if (deadlocked != null) {
                final ThreadInfo[] threads = bean.getThreadInfo(deadlocked,
                                                                Integer.MAX_VALUE);
                return new ThreadInfoException(threads);
            }
            return null;
        }

        /**
         * Launches FailurePanel with the java binary under this JVM's home and the classpath
         * location of Application, then waits for that process to end before logging and exiting.
         * Launch failures are ignored so the exit still happens.
         */
        void forceShutdown(String reason, CharSequence errorMsg) {
            if (forcingShutdown.compareAndSet(false, true)) {
                String separator = File.separator;
                String javaBin = System.getProperty("java.home")
                                 + separator
                                 + "bin"
                                 + separator
                                 + "java";
                try {
                    File currentJar = new File(
                            Application.class
                            .getProtectionDomain()
                            .getCodeSource()
                            .getLocation()
                            .toURI());
                    List<String> command = new ArrayList<>();
                    command.add(javaBin);
                    command.add("-cp");
                    command.add(currentJar.getPath());
                    command.add(FailurePanel.class.getName());
                    command.add("\"" + reason + "\"");
                    command.add("\"" + errorMsg + "\"");
                    ProcessBuilder failurePanelbuilder = new ProcessBuilder(command);
                    // waitFor blocks the analyzer thread, and with fixed-delay scheduling no
                    // further polls run until the panel process ends.
                    failurePanelbuilder.start().waitFor();
                } catch (URISyntaxException | IOException | InterruptedException ex) {
                }
                LogMessageBuilder builder
                        = LogMessageBuilder
                        .create(Level.SEVERE)
                        .operation("shutdown")
                        .add("edtStall", true);
                // Error codes are numbered from 1, giving errorcode1, errorcode2 and so on, one
                // per collected deadlock result.
                int index = 1;
                for (Object info : deadlockInfo) {
                    builder.add("errorcode" + index++, info);
                }
                builder.log();
                forceShutdown();
            }
        }

        /**
         * Also reached directly from the shutdown resolver's max action; logs, dumps every thread
         * and exits with the same code it logs.
         */
        void forceShutdown() {
            LogMessageBuilder builder
                    = LogMessageBuilder
                    .create()
                    .operation("shutdown")
                    .add("forced", Boolean.valueOf(true));
            builder
            .message("MissionView Display executing forced shutdown")
            .add("code", Integer.valueOf(Application.EDT_SHUTDOWN_ERROR));
            builder.log(LevelInfo.APPLICATION.level(Level.SEVERE));
            ThreadUtils.
                    dumpAllThreads(LogMessageBuilder
                            .create());
            // The exit code matches the "code" logged above.
            System.exit(Application.EDT_SHUTDOWN_ERROR);
        }
    }

    /**
     * Carries deadlocked thread details to the logger; the message is a fixed header followed by
     * each ThreadInfo's text, and getMessage returns it.
     */
    private static class ThreadInfoException extends Exception {

        private final Collection<ThreadInfo> infos = new LinkedList<>();

        private final String msg;

        public ThreadInfoException(ThreadInfo... threads) {
            StringBuilder sb = new StringBuilder("Deadlocks detected.\n");
            for (ThreadInfo info : threads) {
                sb.append(info.toString());
            }
            msg = sb.toString();
        }

        @Override
        public String getMessage() {
            return msg;
        }

        public Collection<ThreadInfo> getThreadInfo() {
            return Collections.unmodifiableCollection(infos);
        }
    }

    /**
     * One entry per dispatch in progress. The timestamp can be restarted by reset(); disposal on
     * removal keeps stale references from ever reporting a timeout, and the stalled flag, once
     * set, stays set for that entry.
     */
    private static class DispatchInfo implements Disposable {

        private boolean stalled = false;

        private boolean disposed = false;

        private final Thread eventDispatchThread;

        private Instant dispatch = Instant.now();

        DispatchInfo(Thread thread) {
            this.eventDispatchThread = thread;
            dispatch = Instant.now();
        }

        @Override
        public void dispose() {
            disposed = true;
        }

        public boolean isDisposed() {
            return disposed;
        }

        /**
         * An interrupt only sets the thread's flag and wakes interruptible waits; failures are
         * swallowed.
         */
        void interrupt() {
            try {
                eventDispatchThread.interrupt();
            } catch (Exception e) {
            }
        }

        /**
         * A live snapshot of the thread as it is now, not as it was when the dispatch began.
         */
        StackTraceElement[] getStackTrace() {
            return eventDispatchThread.getStackTrace();
        }

        Thread getEDT() {
            return eventDispatchThread;
        }

        Duration getElapsed(Instant now) {
            return Duration.between(dispatch, now);
        }

        Instant getDispatch() {
            return dispatch;
        }

        /**
         * Example: with a 5 s timeout, an entry 5 s old is expired since the comparison is
         * inclusive, while a disposed entry never is.
         */
        boolean isTimeoutExpired(Duration timeout) {
            if (isDisposed()) {
                return false;
            }
            return getElapsed(Instant.now()).compareTo(timeout) >= 0;
        }

        boolean matches(Thread other) {
            return other == eventDispatchThread;
        }

        /**
         * Restarts the elapsed time from now; called for outer entries after a nested dispatch and
         * after a first stall report.
         */
        void reset() {
            dispatch = Instant.now();
        }

        boolean isStalled() {
            return stalled;
        }

        void stalled() {
            stalled = true;
        }
    }
}
