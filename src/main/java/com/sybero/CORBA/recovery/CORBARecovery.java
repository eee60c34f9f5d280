package com.sybero.CORBA.recovery;

import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.CORBA.util.RuntimeCredentialException;
import com.sybero.CORBA.util.RuntimeUnauthorizedTokenException;
import com.sybero.CORBA.util.TokenCredentials;
import com.sybero.SybeRo.AuthenticationSupport;
import com.sybero.RemotingException;
import com.sybero.util.Disposable;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.Ping;
import com.sybero.util.concurrent.DaemonThreadFactory;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

public class CORBARecovery extends AuthenticationSupport.DefaultAuthenticationSupport implements Disposable {

    public static final String PROPERTY_RECOVERY_INITIATED = "recoveryInitiated";
    public static final String PROPERTY_RECOVERY_COMPLETED = "recoveryComplete";
    public static final String PROPERTY_RUNNING = "runningState";
    public static final String PROPERTY_FLUSH_REQUEST = "flushRequested";

    private static final int PING_WAIT_TIME = 5000; // 5 SECONDS
    private static final int EVENT_BEGIN = 0;
    private static final int RECOVER_ATTEMPT_FREQUENCY = 3 * 1000; // 3 seconds
    private static final int DEFAULT_TIMEOUT = 60000; // 60 seconds

    private static final int WATCHDOG_TASK_WAIT_STOP_TIME = 1000; // 1 second

    static final Logger logger = CORBAUtils.getDefaultLogger();

    protected static Logger getDefaultLogger() {
        return logger;
    }

    /**
     * WatchdogTask is our representation of a command harness.  It contains two
     * fields: the command itself and a flag {@code stopRequested} that can be
     * used to stop that command and wake up the watchdog thread.
     */
    protected class WatchdogTask {
        protected final Command command;
        protected boolean stopRequested;

        protected WatchdogTask(Command command) {
            this.command = command;
        }

        protected synchronized void stop() {
            this.stopRequested = true;
            notifyAll();
        }

        /**
         * Waits for a request to be stopped issued by another thread via
         * {@link #stop()}.
         * @param timeout the maximum time to wait for a stop request.
         */
        protected synchronized void waitStopRequested(int timeout) {
            // Already stopped: return at once, since stop() will not notify again.
            if (stopRequested) {
                return;
            }

            try {
                // Returns on timeout, on notify or on a spurious wakeup; callers re-check
                // stopRequested instead of trusting the return.
                wait(timeout);
            } catch (InterruptedException e) {
                // return without a stop request
            }
        }
    }

    private final ExceptionFactory exFactory = ExceptionFactory.getSingleton();
    private boolean running = false; // assume not running until invoked.
    private boolean disposed = false;

    private final Ping ping;

    protected final LinkedBlockingDeque<Command> commandQueue = new LinkedBlockingDeque<>();
    protected final Set<RecoveryListener> recoveryListeners = Collections.synchronizedSet(new LinkedHashSet<>());
    protected final Set<CommandListener> commandListeners = Collections.synchronizedSet(new LinkedHashSet<>());
    protected final Set<RecoveryProbe> recoveryProbes = Collections.synchronizedSet(new LinkedHashSet<>());

    protected final Thread watchdogThread;
    @Deprecated
    protected final HostMonitor hostMonitor;
    protected final Object watchdogTaskLock = new Object();

    /**
     * The ORB for which this stub belongs to.
     */
    protected final ORB orb;

    private final Object ListenerLock = new Object();

    /**
     * With an unbounded work queue ThreadPoolExecutor never grows past its core size, so submitted
     * tasks run one at a time on a single daemon thread.
     */
    private final ThreadPoolExecutor recoveryExecutor = new ThreadPoolExecutor(1, 5, 10,
            TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new DaemonThreadFactory("recovery-pool-thread-")) {
        @Override
        protected void finalize() {
            shutdown();
            super.finalize();
        }
    };

    /**
     * The target host that this recovery object serves.
     */
    protected final String hostname;

    /**
     * The thread that services {@link #invoke}.  It is only started when a
     * command is issued and no live servicer exists.
     */
    protected Thread workerThread;

    private QueueServicer servicer = null;

    /**
     * The current command that is being executed for {@code hostname}.  This
     * field is non-null only when a command has been assigned to a {@link
     * #workerThread}.  The watchdog thread is the predominant task.  All
     * other threads should defer to the watchdog thread before changing this
     * value.
     */
    protected WatchdogTask watchdogTask;

    /**
     * Flag that allows recovery probes to be bypassed.  If an instance of a
     * command executes and no exceptions are thrown, then the recovery
     * controller "knows" that it has so far no problems connecting to the
     * remote host; therefore it is safe to invoke remote commands without
     * running through recovery probes again.
     */
    private boolean probesComplete = true;
    private boolean recoveryInProgress = false;
    private boolean recoveryRequested;

    /**
     * Creates a new recovery mechanism.  The recovery object is not running
     * until {@link #start()} is called.
     * @param hostName the hostname to pass to any {@link RecoveryListener}s.
     * This also provides visibility into whether this recovery controller is
     * dealing with more than one host.
     * @param orb the ORB.
     */
    public CORBARecovery(String hostName, ORB orb) {
        this.hostname = hostName;
        this.orb = orb;
        // Reachability goes through ping; isHostAlive always throws.
        this.hostMonitor = new HostMonitor(hostName, DEFAULT_TIMEOUT) {
            @Override
            public boolean isHostAlive(int timeout) {
                throw new UnsupportedOperationException("use "+Ping.class);
            }
        };
        this.watchdogThread = new Thread(new Runnable() {
            public void run() {
                runWatchdog();
            }
        }, "Recovery Watchdog for "+hostName);
        watchdogThread.setDaemon(true);
        // The ping targets PAGE_ONLINE_TARGET on this host and is given recoveryExecutor.
        this.ping = new Ping(getHostName(),PAGE_ONLINE_TARGET, recoveryExecutor);
    }

    /**
     * Final and empty, so the logger is always the shared default returned by createCustomLogger.
     */
    @Override
    @Deprecated
    public final void setLogger(Logger logger) {
        // intentionally blank and final;
    }

    @Override
    public final Logger getLogger() {
        return super.getLogger();
    }

    @Override
    protected final Logger createCustomLogger() {
        return getDefaultLogger();
    }

    @Override
    public void dispose() {
        if (!isDisposed()) {
            // The flag is set before stopping so concurrent add and invoke calls already fail with
            // ObjectDisposedException; repeat calls do nothing.
            disposed = true;

            stopImpl();

            abandon();
            ping.dispose();

            commandListeners.clear();
            recoveryListeners.clear();
            recoveryProbes.clear();
        }
     }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Flush references so that newly established connections are made.
     */
    public void flush() {
        // Fired before the root objects are flushed; WeakPropertyChangeListeners added by
        // addStubListener release their stubs on it.
        firePropertyChange(PROPERTY_FLUSH_REQUEST,false,true);
        CORBAUtils.flushRootObjects(getHostName(), getORB());
    }

    /**
     * Returns the target host name to which this stub is associated.
     */
    public String getHostName() {
        return hostname;
    }

    /**
     * Returns the ORB to which this stub was created.
     */
    public ORB getORB() {
        return orb;
    }

    /**
     * Adds a test to be run during recovery.
     */
    public void addRecoveryProbe(RecoveryProbe probe) {
        disposalCheck();
        recoveryProbes.add(probe);
    }

    /**
     * Removes a test that was added via {@link #addRecoveryProbe}.
     */
    public void removeRecoveryProbe(RecoveryProbe probe) {
        recoveryProbes.remove(probe);
    }

    // subclasses may override to check token credentials.
    protected void runRecoveryProbes() throws Exception {
        Iterator<RecoveryProbe> probeIteration = Arrays.asList(getRecoveryProbes()).iterator();
        // Stops early without an error once the instance is not running, so callers then count the
        // probes as passed.
        while (isRunning() && probeIteration.hasNext()) {
            probeIteration.next().probe(this);
        }
    }

    /**
     * Starts the recovery provided that it is not already started.
     */
    public void start() {
        disposalCheck();
        if (!isRunning()) {
            setRunning(true);
            // A Thread can be started only once, so starting again after stop makes this throw
            // IllegalThreadStateException.
            watchdogThread.start();
            firePropertyChange(PROPERTY_RUNNING, false, true);
        }
    }

    private JsonObjectBuilder builder() {
        return Json.createObjectBuilder()
                .add("host", getHostName())
                .add("recovery", Json.createObjectBuilder()
                        .add("requested", recoveryRequested)
                        .add("in-progress", recoveryInProgress)
                        .build());
    }

    /**
     * Stops the recovery object from recovering the remote host.  Subsequent
     * calls to {@link #invoke} will not be executed; however {@link #invoke}
     * is asynchronous and if commands were already queued, then is not
     * guaranteed that they will stop immediately.
     */
    public void stop() {
        if (isRunning()) {
            stopImpl();
        }
    }

    /**
     * Returns whether recovery is in progress.
     */
    public synchronized boolean isRecoveryInProgress() {
        return recoveryInProgress;
    }

    protected synchronized void setRecoveryInProgress(boolean recoveryInProgress)
    {
        // XOR is true only when the value changes, so the state is logged on transitions only;
        // ending a recovery also clears last.
        if (this.recoveryInProgress ^ recoveryInProgress) {
            getLogger().log(Level.FINE, "{0}", builder().build());
            if (!recoveryInProgress) {
                last = null;
            }
        }
        this.recoveryInProgress = recoveryInProgress;
    }

    /**
     * Indicates whether this recovery object has been started or not.
     */
    public synchronized boolean isRunning() {
        return running;
    }

    protected synchronized void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Invoke a command asynchronously.
     *
     * @param command the command to invoke (runs synchronously in a background thread)
     */
    public synchronized void invoke(Command command) {
        disposalCheck();
        // Commands passed while not running are dropped without notice.
        if (isRunning()) {
            // A servicer disposed by abandon is replaced by a new one on a new worker thread,
            // which serves the commands left in the queue in order.
            if (servicer == null || servicer.isDisposed() || workerThread == null) {
                servicer = new QueueServicer();
                workerThread = start(servicer);
            }
            command.setRecovery(this);

            commandQueue.offerLast(command);
        }
    }

    static Thread start(Runnable runnable) {
        Thread workerThread = new Thread(runnable, "Recovery Invocation Worker");
        workerThread.setDaemon(true);
        workerThread.start();
        return workerThread;
    }

    /**
     * Cancels the command that is currently being watched.
     */
    public void abandon() {
        abandon(false);
    }

    /**
     * Checks that the instance has not already been disposed of.
     *
     * @throws ObjectDisposedException if the instance was previously disposed of.
     */
    public void disposalCheck() throws Disposable.ObjectDisposedException {
        if (isDisposed()) {
            throw new ObjectDisposedException("object already disposed");
        }
    }

    /**
     * Runs under watchdogTaskLock so the watched task cannot change while it is being marked.
     */
    protected void abandon(boolean timedOut) {
        synchronized (watchdogTaskLock) {
            if (watchdogTask != null) {
                // Disposing the servicer interrupts the worker thread and ends its loop; the next
                // invoke starts a fresh one.
                servicer.dispose();
                if (timedOut) {
                    watchdogTask.command.setTimedOut();
                } else {
                    watchdogTask.command.setAbandoned();
                }

                getLogger().log(Level.FINE, "{0}", builder()
                        .add("operation", "abandon")
                        .add("reason", timedOut ? "timeout" : "cancel").build());

                // Wakes the watchdog, which sends the final event and frees the slot.
                watchdogTask.stop();
            }
        }
    }
    
    
    /**
     * Watches the command currently assigned to {@link #watchdogTask}: dispatches
     * command events while it runs and starts recovery and abandons it when it
     * exceeds the timeout.  Runs until the watchdog thread is interrupted.
     */
    protected void runWatchdog() {
        WatchdogTask currTask = null;
        long lastDispatch = 0;

        for (;;) {
            try {
                // With no task watched, a pending recovery request is served first, then the
                // thread waits for startWatchdog to assign a task.
                if (currTask == null) {
                    if (isRecoveryRequested()) {
                        performRecovery(Json.createValue("requested"));
                    }

                    int commandElapsed = EVENT_BEGIN;

                    synchronized (watchdogTaskLock) {
                        if (watchdogTask == null) {
                            // An interrupt during this wait ends the watchdog; this is where
                            // stopImpl's interrupt takes effect while no task is watched.
                            watchdogTaskLock.wait();
                        } else {
                            currTask = watchdogTask;
                            // Elapsed time counts from this first dispatch, which carries
                            // EVENT_BEGIN (0) so listeners get commandInitiated.
                            lastDispatch = System.currentTimeMillis();
                            // starting our specific 'task'
                            dispatchEvent(new CommandEvent(this, hostname, currTask.command,
                                    commandElapsed, false, false));

                        }
                    }
                }

                if (currTask == null) {
                    continue;
                }

                // Waits at most one second, so progress events come about once a second; an
                // interrupt here is absorbed and does not end the loop.
                currTask.waitStopRequested(WATCHDOG_TASK_WAIT_STOP_TIME);

                int commandElapsed = (int) (System.currentTimeMillis()-lastDispatch);

                if (currTask.stopRequested) {
                    // watchdogTask is cleared and waiters notified under the lock, which wakes a
                    // handleCommand blocked in startWatchdog.
                    synchronized (watchdogTaskLock) {
                        // task complete...
                        dispatchEvent(new CommandEvent(this, hostname, currTask.command,
                                commandElapsed, currTask.command.hasCompleted(), currTask.command.wasAbandoned()));

                        watchdogTask = null;
                        currTask = null;
                        watchdogTaskLock.notifyAll();
                    }
                    continue;
                } else {
                    // intermediate task -- notification only..
                    dispatchEvent(new CommandEvent(this, hostname, currTask.command,
                            commandElapsed, false, false));
                }

                // Example: with one-second polls this first passes at the poll just after 60
                // seconds; recovery runs first, and the command is abandoned only if it still has
                // not completed after that.
                if (commandElapsed > DEFAULT_TIMEOUT) {
                    performRecovery(Json.createValue("timeout"));
                    if (!currTask.command.hasCompleted()) {
                        // abandon(true) marks the command timed out, which keeps it rerunnable,
                        // and disposes the servicer, interrupting the worker thread.
                        abandon(true);
                    }
                }
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Assign a newly commenced command harness to be the watchdog task that is responsible
     * for dispatching events and ensuring that commands do not hang.
     */
    protected void startWatchdog(WatchdogTask watchdogTask) {
        synchronized (watchdogTaskLock) {
            // Interrupts are ignored, so this returns only once the slot is free and the new task
            // is assigned.
            while (this.watchdogTask != null) {
                try {
                    watchdogTaskLock.wait();
                } catch (InterruptedException e) {
                    // ignore the interruption and keep waiting
                }
            }

            this.watchdogTask = watchdogTask;
            // Wakes the watchdog thread waiting for a task.
            watchdogTaskLock.notifyAll();
        }
    }

    /**
     * Idle or timed-out commands may be invoked again; completed or abandoned ones may not.
     */
    static boolean isRerunabble(Command command) {
        return command.isIdle() || command.isTimedOut();
    }

    boolean quiet = false;

    /**
     * Runs the command under the watchdog, running recovery probes first if
     * needed and rerunning the command after recoverable failures.
     */
    protected void handleCommand(Command command) {
        disposalCheck();
        // Commands abandoned while still queued are dropped here.
        if (!isRunning() || command.wasAbandoned()) {
            return; // skip; abandoned command.
        }

        // quiet the rpc logging
        if (!quiet) {
            // Done once per instance; quiet is never reset.
            LoggingUtilities.setLevels("rpc", Level.SEVERE);
            quiet = true;
        }
        
        boolean rerun;
        int numberTimesRerun = 0;
        int numberTimesRenewedToken = 0;

        WatchdogTask currTask = new WatchdogTask(command);
        // Blocks until the previously watched command has been released, so at most one command is
        // watched at a time.
        startWatchdog(currTask);

        boolean tunnelling;
        // The outer try catches only ExecutionException, which ping() throws when its task is
        // rejected; the whole instance is then disposed.
        try {
        
        do {
            rerun = false;

            // we are done when the command is executed without encountering an exception.
            // otherwise, what we do here depends on what exception is hit...

            if (!isProbingComplete()) {
                try {
                    runRecoveryProbes();
                    setProbingComplete(true);
                } catch (BAD_PARAM e) {
                    ExceptionFactory.TokenExpiredException tokenExpiry = getTokenExpiry(e);
                    if (tokenExpiry != null) {
                        command.setException(e);
                        break;
                    } else {
                        // A probe failure without a token expiry starts a recovery, which waits
                        // for the probes to pass; the command is then invoked in this same pass.
                        performRecovery(Json.createValue(
                                exFactory.generateException(e,orb).getLocalizedMessage()));
                    }
                } catch (RuntimeException e) {
                    performRecovery(Json.createValue(
                            exFactory.generateException(e,orb).getLocalizedMessage()));
                } catch (Exception e) {
                    // recovery is failing outright
                    command.setException(e);
                    break;
                }
            }

            try {
                // Same condition as isRerunabble: only idle or timed-out commands are invoked.
                if (command.isIdle() || command.isTimedOut()) {
                    command.invoke();
                    command.setCompleted();
                }
            } catch (COMM_FAILURE e) {
                // Only these two minor codes, and only when the ORB is tunnelling, send the
                // failure straight to recovery without first pinging the host.
                tunnelling = (ExceptionFactory.OMGVMCID_CONNECTION_ABORT == e.minor || ExceptionFactory.OMGVMCID_CONNECT_FAILURE == e.minor) &&
                        CORBAUtils.isTunnelling(getORB());

                // Inside a do-while, continue jumps to the loop condition, and rerun is still
                // false here, so a command that has already completed or been abandoned leaves the
                // loop.
                if (!isRerunabble(command)) {
                    continue;
                }

                // A ping reply means the host is up and only the remote object may be gone, so the
                // probes are marked to run again and the command gets at most one rerun.
                if (!tunnelling && ping(PING_WAIT_TIME)) {

                    // the remote host replied but may no longer have the object
                    setProbingComplete(false);
                    // numberTimesRerun is shared with the OBJECT_NOT_EXIST and token paths, so
                    // after any earlier rerun this branch ends the loop.
                    if (numberTimesRerun == 0) {
                        ++numberTimesRerun;
                        rerun = true;
                    }
                } else {
                    // the remote host did not reply
                    performRecovery(Json.createValue(
                            exFactory.generateException(e,orb).getLocalizedMessage()));
                    rerun = true;
                }

            } catch (OBJECT_NOT_EXIST e) {
                if (isRerunabble(command)) {
                    // the remote host is reachable but does not have the remote object.
                    setProbingComplete(false);
                    // Example: the first OBJECT_NOT_EXIST sees 0, reruns and leaves the count at
                    // 1; the next one records the exception and ends the loop.
                    rerun = numberTimesRerun++ == 0;
                    if (!rerun) {
                        command.setException(e); // done with recovery.
                    }
                }
            } catch (BAD_PARAM|RuntimeCredentialException e) {
                // if the token has expired, renew it, rerun the probes and then
                // rerun the command.

                ExceptionFactory.TokenExpiredException tokenExpiry = null;

                // Short-circuit order matters: getTokenExpiry runs, and tokenExpiry is assigned,
                // only for a rerunnable command that has not yet renewed its token, so renewal
                // happens at most once per command.
                if (isRerunabble(command)
                    && numberTimesRenewedToken == 0
                    && (tokenExpiry = getTokenExpiry(e)) != null )
                {
                    setProbingComplete(false);

                    Instant log = Instant.now();
                    // Waits for the host's web page before renewing the token, then waits for the
                    // probes to pass with it; both waits are skipped when not running.
                    waitForWeb(() -> { });
                    renewToken(tokenExpiry, command);
                    waitForProbes((_complete) -> { });

                    ++numberTimesRenewedToken;
                    // Renewal also uses up the single rerun, so a later COMM_FAILURE with a ping
                    // reply, or an OBJECT_NOT_EXIST, is not rerun.
                    ++numberTimesRerun;
                    rerun = true;
                } else {
                    command.setException(e);
                }
            } catch (Exception e) {
                command.setException(e);
            }
        } while (rerun && command.isIdle());
        } catch (ExecutionException e) {
            // the ping could not be run:  self-destruct!
            dispose();
        }
        // Marks the watched task finished so the watchdog sends the final command event and frees
        // the slot for the next startWatchdog.
        currTask.stop();
    }

    /**
     * Walks the cause chain; the first link of one of the three handled types decides the result,
     * even when that result is null, and deeper causes are not examined.
     */
    static ExceptionFactory.TokenExpiredException getTokenExpiry(Exception e) {
        ExceptionFactory.TokenExpiredException tokenExpiry = null;
        Throwable weakRef = e;
        while (weakRef != null) {
            if (weakRef instanceof RuntimeUnauthorizedTokenException) {
                // The wrapped exception is taken from getSource rather than getCause.
                tokenExpiry = getTokenExpiry(((RuntimeUnauthorizedTokenException)weakRef).getSource());
                break;
            } else if (weakRef instanceof ExceptionFactory.TokenExpiredException) {
                tokenExpiry = (ExceptionFactory.TokenExpiredException) weakRef;
                break;
            } else if (weakRef instanceof SystemException) {
                tokenExpiry = getTokenExpiry((SystemException)weakRef);
                break;
            }
            weakRef = weakRef.getCause();
        }
        return tokenExpiry;
    }
    
    static ExceptionFactory.TokenExpiredException getTokenExpiry(SystemException e) {
        ExceptionFactory.TokenExpiredException tokenExpiry = null;
        if (e != null) {
            Throwable cause = e.getCause();
            // Only a TokenExpiredException cause together with one of these two minor codes counts
            // as an expiry; any other SystemException yields null.
            if (cause instanceof ExceptionFactory.TokenExpiredException && (e.minor == ExceptionFactory.OMGVMCID_TOKEN_FAILURE || e.minor == ExceptionFactory.OMGVMCID_SESSION_FAILURE)) {
                tokenExpiry = (ExceptionFactory.TokenExpiredException) cause;
            }
        }
        return tokenExpiry;
    }

    private JsonValue last = null;

    /**
     * Sets the value of {@link #recoveryInProgress} to {@code true}, returning
     * immediately if recovery is already in progress or this object is not
     * running.  Otherwise waits for the host to answer a ping and for the
     * recovery probes to succeed, notifying the {@link #recoveryListeners}
     * along the way.
     */
    private void performRecovery(JsonValue why) {
        disposalCheck();

        JsonObjectBuilder event = builder().add("why", why);
        if (last == null || !last.equals(event)) {
            getLogger().log(Level.FINE, "{0}", builder().add("why", why).build());
        }
        last = why;
        // The pending request is consumed even when a recovery is already running, so it does not
        // trigger another one later.
        setRecoveryRequested(false);

        // Check and set happen under one lock so only one caller runs the recovery; the others
        // return at once without waiting for it.
        synchronized(this) {
            if (isRecoveryInProgress() || !isRunning()) {
                return; // already recovering
            } else {
                setRecoveryInProgress(true); // recovery is now declared in progress prior to exit of lock
            }
        }

        long mark = System.currentTimeMillis();

        // Elapsed 0 makes this the initiated event; later events carry milliseconds since mark,
        // e.g. 2000 two seconds in, and the last one has complete set.
        dispatchEvent(new RecoveryEvent(this, hostname, EVENT_BEGIN, false)); // fired upon the first commencement of recovery

        // wait until the host answers the ping
        waitForWeb(() ->
                dispatchEvent(new RecoveryEvent(this, hostname,
                        (int)(System.currentTimeMillis() - mark), false)));

        // wait until all probes have completed or the wait was interrupted.
        waitForProbes((complete) ->
                dispatchEvent(new RecoveryEvent(this, hostname,
                        (int) (System.currentTimeMillis() - mark), complete)));
    }

    protected void performRecovery() {
        performRecovery(Json.createValue("perform"));
    }

    /**
     * Pings the {@code natestp.txt} page of the host and waits for the
     * response, running {@code complete} whenever the ping reports.
     * @param complete run on each ping notification
     */
    protected void waitForWeb(Runnable complete) {
        if (isRunning()) {
            // Credentials are set on the ping before every wait so it uses those current at call
            // time.
            ping.setCredentials(getCredentials());
            // try-with-resources closes the AsyncPing on exit; complete runs on each notification
            // it sends.
            try (Ping.AsyncPing ping = new Ping.AsyncPing(this.ping, 5,2, TimeUnit.SECONDS)) {
                ping.addObserver((observable, o) -> complete.run());
                ping.getResponse();
            }
        }
    }

    // waits until the probes have run in the recovery executor.
    protected void waitForProbes(Consumer<Boolean> complete) {
        if (isRunning())  {
            Boolean probed = false;
            try {
                RecoveryWorker worker = new RecoveryWorker(() -> complete.accept(false));
                
                // Blocks the calling thread until the probes pass or the worker is interrupted;
                // each failed round reports progress through the callback with complete false.
                probed = recoveryExecutor.submit(worker).get();
            } catch (InterruptedException | ExecutionException e) {
            }

            // On interruption or failure probed stays false, so the probes run again before the
            // next command, but recovery is still ended and the complete event still sent.
            setProbingComplete(probed);
            setRecoveryInProgress(false);

            complete.accept(true);
        }
    }

    /**
     * Transfers the host's current token into the expired token credentials
     * when they differ.
     * @param exception the token expiry that was reported.
     * @param probe what ran into the expired token.
     */
    protected void renewToken(ExceptionFactory.TokenExpiredException exception, Object probe) {
        try {
            TokenCredentials theirs = exception.getTokenCredentials();
            TokenCredentials ours = CORBAUtils.lookupToken(getHostName(), getCredentials());
            if (!theirs.equals(ours)) {
                TokenCredentials.transfer(theirs, ours);
            }
        } catch (RemotingException e) {
        }
    }

    protected boolean isRecoveryRequested() {
        return recoveryRequested;
    }

    protected void setRecoveryRequested(boolean recoveryRequested) {
        this.recoveryRequested = recoveryRequested;
    }
    /**
     * Accessor method for the flag that indicates whether all probes have run.
     */
    protected boolean isProbingComplete() {
        return probesComplete;
    }

    private boolean notified = false;
    static final String PAGE_ONLINE_TARGET = "/natestp.txt";

    /**
     * Sets whether {@link #isProbingComplete()} is true or false.
     * @param complete {@code true} indicates that the probes have run to
     * completion.
     */
    protected void setProbingComplete(boolean complete) {
        if (!complete && !notified) {
            notified = true;
        }
        if (probesComplete != complete && complete) {
            notified = false;
        }
        // false makes handleCommand run the probes again before its next invocation.
        this.probesComplete = complete;
    }

    /**
     * Propagates an event out to all recovery listeners.  The listener
     * method called depends on whether the event marks a complete, an
     * initiated or an ongoing recovery.<p>
     *
     * The matching bean properties are fired for complete and initiated
     * recoveries.
     */
    protected void dispatchEvent(RecoveryEvent recovery) {
        boolean complete = recovery.isComplete();
        boolean initial = recovery.getRecoveryElapsed() == EVENT_BEGIN;

        int i, listenerCount;
        RecoveryListener[] listeners;

        // Iterates a snapshot, so a WeakRecoveryListener can remove itself during dispatch;
        // dispatch stops at the next listener after a stop.
        for (i = 0, listeners = getRecoveryListeners(), listenerCount = listeners.length;
                isRunning() && i < listenerCount; i++) {
            RecoveryListener listener = listeners[i];
            if (complete) {
                listener.recoveryComplete(recovery);
            } else if (initial) {
                listener.recoveryInitiated(recovery);
            } else {
                listener.recoveryInProgress(recovery);
            }
        }

        // provide global notifications storing information about the recovery process.
        if (complete) {
           firePropertyChange(PROPERTY_RECOVERY_COMPLETED, false, true);
        } else if (initial) {
           firePropertyChange(PROPERTY_RECOVERY_INITIATED, false, true);
        }
    }

    protected void dispatchEvent(CommandEvent command) {
        for (Iterator<CommandListener> listeners = Arrays.asList(getCommandListeners()).iterator();
                isRunning() && listeners.hasNext(); ) {
            CommandListener listener = listeners.next();
            // Abandoned is checked before complete, and an elapsed time of EVENT_BEGIN (0) marks
            // the start; anything else still running is progress.
            if (command.isAbandoned()) {
                listener.commandAbandoned(command);
            } else if (command.isComplete()) {
                listener.commandComplete(command);
            } else if (command.getCommandElapsed() == EVENT_BEGIN) { // fired upon the start of the command
                listener.commandInitiated(command);
            } else { // while the command runs issue commandInProgress to give some indication to user
                listener.commandInProgress(command);
            }
        }
    }

    /**
     * Adds a recovery listener provided only that the listener was not
     * previously added.
     */
    public void addRecoveryListener(RecoveryListener recoveryListener) {
        disposalCheck();
        synchronized (ListenerLock) {
            recoveryListeners.add(recoveryListener);
        }
    }

    /**
     * Removes the previously added recovery listener that was added via
     * {@link #addRecoveryListener}.
     */
    public void removeRecoveryListener(RecoveryListener recoveryListener) {
        synchronized (ListenerLock) {
            recoveryListeners.remove(recoveryListener);
        }
    }

    /**
     * Adds a command listener provided only that the listener was not
     * previously added.
     */
    public void addCommandListener(CommandListener commandListener) {
        disposalCheck();
        commandListeners.add(commandListener);
    }

    /**
     * Removes the previously added command listener that was added via
     * {@link #addCommandListener}.
     */
    public void removeCommandListener(CommandListener commandListener) {
        commandListeners.remove(commandListener);
    }

    protected RecoveryListener[] getRecoveryListeners() {
        synchronized (ListenerLock) {
            // Copied under ListenerLock into an array that callers can iterate while listeners are
            // added or removed.
            return recoveryListeners.toArray(new RecoveryListener[recoveryListeners.size()]);
        }
    }

    protected CommandListener[] getCommandListeners() {
        return commandListeners.toArray(new CommandListener[commandListeners.size()]);
    }

    protected RecoveryProbe[] getRecoveryProbes() {
        return recoveryProbes.toArray(new RecoveryProbe[recoveryProbes.size()]);
    }

    private void stopImpl() {
        // running is cleared first so every loop and dispatch that checks isRunning winds down.
        setRunning(false);
        try {
            watchdogThread.interrupt();
        } catch (SecurityException e) {
            // can't cancel our watchdog thread
        }

        // Queued commands are discarded; only the one in progress is abandoned below.
        commandQueue.clear();

        // Interrupting the worker and abandoning happen under one lock so the watched task stays
        // the same between them.
        synchronized (watchdogTaskLock) {
            if (workerThread != null) {
                try {
                    workerThread.interrupt();
                } catch (SecurityException e) {
                    //ignore
                }
            }
            
            abandon();
        }
        firePropertyChange(PROPERTY_RUNNING, true, false);
    }

    /**
     * Pings the host, returning whether it replied within the timeout.  Only a
     * rejected ping is reported as an exception.
     * @param timeout the time to wait for a reply
     */
    boolean ping(long timeout) throws ExecutionException {
        ping.setCredentials(getCredentials());
        try {
            // A null response counts as no reply.
            return ping.getResponse(timeout) != null;
        } catch (RejectedExecutionException e) {
            throw new ExecutionException(e);
        } catch (Exception e) {
            return false;
        }
    }
    
    void addStubListener(Stub stub) {
        if (stub != null) {
            synchronized (stub.stubLock) {
                // The stub holds both listeners strongly while they hold the stub only weakly, so
                // they live as long as the stub and remove themselves once it is collected.
                stub.recoveryListener = new WeakRecoveryListener(stub);
                stub.recoveryMonitor = new WeakPropertyChangeListener(stub);

                addRecoveryListener(stub.recoveryListener);
                addPropertyChangeListener("propertyAuthentication",stub.recoveryMonitor);
                addPropertyChangeListener(CORBARecovery.PROPERTY_FLUSH_REQUEST, stub.recoveryMonitor);
            } 
        }
    }

    /**
     * Runs the recovery probes until they succeed or the worker is interrupted.
     */
    private class RecoveryWorker implements Callable<Boolean> {

        private final Runnable callback;
        private boolean successful = false;
        private boolean cancelled = false;

        public RecoveryWorker(Runnable callback) {
            this.callback = callback;
        }
        
        public boolean isRecovered() {
            return successful;
        }
        
        @Override
        public Boolean call() throws Exception {
            // Each failed round renews an expired token if the failure carries one, waits three
            // seconds and reports through the callback; example: probes failing twice and then
            // passing give two callbacks and about six seconds of waiting.
            do {
                try {
                    runRecoveryProbes();
                    successful = true;
                } catch (Exception e) {
                    //successful stays false
                    ExceptionFactory.TokenExpiredException tokenExpiry = getTokenExpiry(e);

                    if (tokenExpiry != null) {
                        renewToken(tokenExpiry, "asyncProbe");
                    }
                }
                
                if (!successful) {
                    try {
                        Thread.sleep(RECOVER_ATTEMPT_FREQUENCY);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop after one more callback, returning false.
                        cancelled = true;
                    }
                    callback.run();
                }
            } while (!successful && !cancelled);
            return successful;
        }
    }

    /**
     * Takes the commands destined for this host off the queue and handles them.
     */
    private class QueueServicer implements Runnable, Disposable {

        private boolean disposed = false;

        @Override
        public void run() {
            while (isRunning() && !isDisposed()) {
                try {
                    // Blocks until a command arrives; an interrupt disposes this servicer and ends
                    // the loop.
                    Command command = commandQueue.takeFirst();
                    handleCommand(command);
                } catch (InterruptedException e) {
                    dispose();
                }
            }
        }

        @Override
        public void dispose() {
            disposed = true;
            if (workerThread != null) {
                workerThread.interrupt();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    static class WeakListenerHandler<T> {
        private final WeakReference<T> ref;

        public WeakListenerHandler(T object) {
            this.ref = new WeakReference<>(object);
        }

        public T get() {
            return ref.get();
        }
    }

    /**
     * Recovery listener that holds its delegate weakly and removes itself once
     * the delegate has been collected.
     */
    class WeakRecoveryListener extends WeakListenerHandler<RecoveryListener> implements RecoveryListener {

        public WeakRecoveryListener(RecoveryListener delegate) {
            super(delegate);
        }

        @Override
        public void recoveryInitiated(RecoveryEvent recovery) {
            RecoveryListener delegate = get();
            if (delegate == null) {
                removeRecoveryListener(this);
            } else {
                delegate.recoveryInitiated(recovery);
            }
        }

        @Override
        public void recoveryInProgress(RecoveryEvent recovery) {
            RecoveryListener delegate = get();
            if (delegate == null) {
                removeRecoveryListener(this);
            } else {
                delegate.recoveryInProgress(recovery);
            }
        }

        @Override
        public void recoveryComplete(RecoveryEvent recovery) {
            RecoveryListener delegate = get();
            if (delegate == null) {
                removeRecoveryListener(this);
            } else {
                delegate.recoveryComplete(recovery);
            }
        }
    }

    /**
     * Property change listener that holds its stub weakly, releases the stub
     * on each change and removes itself once the stub has been collected.
     */
    class WeakPropertyChangeListener extends WeakListenerHandler<Stub> implements PropertyChangeListener {

        private final Class forStub;

        public WeakPropertyChangeListener(Stub stub) {
            super(stub);
            forStub = stub.getClass();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            Stub stub = get();
            if (stub == null) {
                removePropertyChangeListener(this);
            } else {
                // Any registered change, authentication or flush, releases the stub.
                stub.release();
            }
        }
    }
}
