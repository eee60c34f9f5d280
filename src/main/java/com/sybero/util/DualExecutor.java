package com.sybero.util;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.Command;
import com.sybero.CORBA.recovery.CommandExecutor;
import com.sybero.CORBA.recovery.RecoveryEvent;
import com.sybero.CORBA.recovery.RecoveryListener;
import com.sybero.CORBA.recovery.SwingSerialExecutor;
import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.RemotingException;
import com.sybero.RemotingException.RuntimeRemotingException;
import com.sybero.config2.ConfigurationUtilities.Hintable;
import com.sybero.config2.ConfigurationUtilities.ScheduledThreadPoolExecutorEx;
import com.sybero.shim.LifecycleEditor;
import com.sybero.util.concurrent.DaemonThreadFactory;
import com.sybero.util.logging.LoggingSupport;
import com.sybero.util.logging.LoggingSupport.VisualLogOptions;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Closeable;
import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UserException;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static javax.swing.SwingUtilities.isEventDispatchThread;

/**
 * Command executor that runs commands through a Swing executor when called on the event
 * dispatch thread and synchronously otherwise, reporting commands that run longer than the
 * delayed timeout.
 *
 */
public class DualExecutor extends PropertyChangeSupport
    implements CommandExecutor
{
    /**
     * Property name fired when a command runs longer than the delayed timeout. The new value is
     * true when the command is reported as delayed and false when it completes.
    */
    public static final String COMMAND_DELAYED = "commandDelayed";
    private static final String RECOVERY_HANDLING = "recoveryHandling";
    private static final String OPTIONS_KEY = LoggingSupport.VisualLogOptions.class.getName();

    private boolean recovering = false;

    private final JComponent anchor;
    private final ScheduledThreadPoolExecutor service;
    private final SwingSerialExecutor swing;
    private final SynchronousExecutor standard;

    /**
     * Guards the most recent cacheable CommandMonitor.
     */
    private final Object monitorLock = new Object();
    private CommandMonitor monitor = null;

    private long delay = 5L;
    private TimeUnit delayUnits = SECONDS;

    /**
     * Primary constructor
     * @param recovery The CORBARecovery that we can delegate calls to.
     * @param anchor The component used for user notifications.
     *
     */
    public DualExecutor(CORBARecovery recovery, JComponent anchor) {
        super(recovery);
        // The recovery is read back from the Swing executor, so the synchronous executor, the
        // scheduler thread name and the listener all use the instance the Swing executor holds.
        this.swing = new SwingExecutor(recovery, anchor);
        this.anchor = anchor;
        CORBARecovery recover = swing.getRecovery();
        this.standard = new SynchronousExecutor(recover);
        // A single daemon thread runs every delay timer and does not keep the JVM running.
        this.service = new ScheduledThreadPoolExecutorEx(1,
                            new DaemonThreadFactory(recover.getHostName() + "-autoexec-pool"));
        this.addPropertyChangeListener(COMMAND_DELAYED, new PropertyChangeListener() {
            final String[] message = { "Long-running operation in progress.", "Please wait..." };

            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                String propertyName = evt.getPropertyName();
                if (null != propertyName) {
                    switch (propertyName) {
                        case COMMAND_DELAYED:
                            VisualLogOptions options = getOptions(message);
                            // The value is cast to Boolean, so anything else fired under this name
                            // throws ClassCastException.
                            if ((Boolean) evt.getNewValue()) {
                                options.owner(COMMAND_DELAYED)
                                       .introduce(Level.WARNING);
                            } else {
                                options.dismiss(COMMAND_DELAYED);
                            }
                            break;
                    }
                }
            }
        });

        recover.addRecoveryListener(
            new RecoveryListener() {
                final String[] message = { "Communications Interrupted",
                                           "Server may be offline or unavailable.",
                                           "Attempting to contact system..." };

                @Override
                public void recoveryInitiated(RecoveryEvent evt)
                {
                    initiated();
                    LoggingSupport.getDefault()
                                  .netdev()
                                  .log(Level.FINE,
                                       "host={0}, recoveryInitiated, time={1}",
                                       new Object[] { evt.getHostName(), Instant.now() });

                    // Owned by RECOVERY_HANDLING, so recoveryComplete can dismiss this notice by
                    // that key.
                    getOptions(message).owner(RECOVERY_HANDLING)
                                       .introduce(Level.WARNING);
                }

                @Override
                public void recoveryInProgress(RecoveryEvent evt) {}

                @Override
                public void recoveryComplete(RecoveryEvent evt)
                {
                    complete();
                    LoggingSupport.getDefault()
                                  .netdev()
                                  .log(Level.FINE,
                                       "host={0}, recoveryComplete, time={1}",
                                       new Object[] { evt.getHostName(), Instant.now() });

                    getOptions(message).dismiss(RECOVERY_HANDLING);
                }
            });
    }

    /**
     * Get the VisualLogOptions for the anchor. VisualLogOptions are stored as a client property
     * of the anchor component.
     * @param messages The optional messages
     * @return The options that can be used to introduce a notification to the user.
     */
    private VisualLogOptions getOptions(String... messages)
    {
        // Both notices share one options object per anchor. Each call replaces its messages with
        // the caller's own.
        VisualLogOptions options = (VisualLogOptions) anchor.getClientProperty(OPTIONS_KEY);
        if (null == options) {
            options = VisualLogOptions.build(anchor)
                                      .message(messages);

            anchor.putClientProperty(OPTIONS_KEY, options);
        } else {
            options.message(messages);
        }

        return options;
    }

//---------------------------------------------------------------------
// +CommandExecutor Methods
//---------------------------------------------------------------------

    /**
     * Executes the command unless recovery is not running or in progress.
     * @param cmd The command to execute.
     * @throws SystemException
     * @throws UserException
     * @throws NA_Exception Thrown by the command.
     * @throws RejectedExecutionException When recovery is not running or in progress, or
     * when the execution was rejected.
     */
    @Override
    public void executeCommand(Command cmd)
        throws RejectedExecutionException, TimeoutException, SystemException, UserException, NA_Exception, Exception
    {
        CORBARecovery recover = recovery();
        // A recovery that is not running is reported as such even if it is also recovering. The
        // recovering flag is set and cleared by the recovery listener registered in the
        // constructor.
        if (!recover.isRunning()) {
            throw new RejectedExecutionException("Recovery for " + recover.getHostName()
                                                    + " not running. Rejecting " + cmd);
        } else if (isRecovering()) {
            throw new RejectedExecutionException("Recovery in progress for " + recover.getHostName()
                                                    + ". Rejecting " + cmd);
        }

        // An IllegalStateException from execute is reported as a rejection, the same way as the
        // recovering check above.
        try {
            execute(cmd);
        } catch (IllegalStateException ise) {
            throw new RejectedExecutionException("Recovery in progress for " + recover.getHostName()
                                                    + ". Rejecting " + cmd, ise);
        } catch (RuntimeException re) {
            // Only an exact RejectedExecutionException found anywhere in the cause chain replaces
            // re; subclasses do not match. Otherwise re itself is rethrown. Checked exceptions are
            // not caught here and pass through unchanged.
            findReject(re);

            throw re;
        }
    }

    /**
     * Walks down the cause chain of re, looking for a RejectedExecutionException and rethrows it if found.
     * @param re The exception to inspect.
     */
    static void findReject(RuntimeException re) {
        Throwable cause = re;
        while (null != cause) {
            if (cause.getClass() == RejectedExecutionException.class) {
                throw (RejectedExecutionException) cause;
            }

            cause = cause.getCause();
        }
    }

    /**
     * Starts the command executor.
     */
    @Override
    public void start()
    {
        swing.start();
        standard.start();
    }

    /**
     * Stops all relevant timers and resources.
     */
    @Override
    public void stop()
    {
        service.shutdown();

        swing.stop();
        standard.stop();
    }
//---------------------------------------------------------------------
// -CommandExecutor Methods
//---------------------------------------------------------------------

    public void setDelayedTimeout(long delay, TimeUnit unit)
    {
        // Only commands scheduled after this call use the new timeout; timers already armed keep
        // theirs.
        this.delayUnits = Objects.requireNonNull(unit);
        this.delay= delay;

    }

    public Duration getDelayedTimeout(TimeUnit unit)
    {
        // Converted to whole milliseconds. The default of 5 seconds gives 5000 ms, and 1500
        // microseconds gives 1 ms.
        return Duration.ofMillis(TimeUnit.MILLISECONDS.convert(this.delay, this.delayUnits));
    }

    /**
     * The default implementation performs the work of the underlying NetDev Command's execution.
     * Developers that are interested in particular semantic or technical changes should override
     * this implementation.
     * @param cmd The command to be executed.
     * @throws SystemException
     * @throws UserException
     * @throws NA_Exception
     * @throws IllegalStateException
     * @throws RejectedExecutionException Thrown when the underlying executor rejects the command.
     */
    protected void execute(final Command cmd)
        throws RejectedExecutionException, SystemException, UserException, NA_Exception, IllegalStateException, Exception
    {
        CommandMonitor mon = create(cmd);

        Throwable failure = null;
        try {
            boolean swingThread = SwingUtilities.isEventDispatchThread();
            if (swingThread) {
                // A cached monitor can only come from a call made off the event dispatch thread,
                // because SwingMonitor is not cacheable. Holding monitorLock keeps that monitor's
                // own close from clearing it while it is inspected.
                synchronized (monitorLock) {
                    Optional.ofNullable(getMonitor())
                            .ifPresent((monitor) -> {
                                // A command from an earlier call that is still delayed is
                                // abandoned so that this one can proceed.
                                monitor.command()
                                       .ifPresent((existing) -> {
                                            if (monitor.isDelayed()) {
                                                LoggingSupport.getDefault()
                                                              .netdev()
                                                              .log(Level.FINE,
                                                                   "executor=swing, preempt=true, {0}",
                                                                   existing);
                                                existing.getRecovery()
                                                        .abandon();
                                            }
                                       });
                            });
                }
            } else {
                // Off the event dispatch thread the monitor is armed to run after the delayed
                // timeout. With the default 5 seconds, a command still pending after 5 s is
                // reported as delayed. On the event dispatch thread no timer is armed, so a
                // SwingMonitor never reports.
                mon.setFuture(service.schedule(mon,
                                               delay,
                                               delayUnits));
            }

            CommandExecutor executor = executor();
            LoggingSupport.getDefault()
                          .netdev()
                          .log(Level.FINE, "execute, executor={0}, command={1}[{2}], time={3}",
                               new Object[] { executor.getClass().getSimpleName(), cmd,
                                              System.identityHashCode(cmd), Instant.now() });

            executor.executeCommand(cmd);
        } catch (Throwable th) {
            failure = th;
            throw th;
        } finally {
            // The monitor is always closed, which cancels its timer and withdraws any delayed
            // notice. If the command failed, a failure inside close is attached as suppressed, so
            // the command's own exception still propagates.
            if (null != mon) {
                if (null != failure) {
                    try {
                        mon.close();
                    } catch (Throwable th) {
                        failure.addSuppressed(th);
                    }
                } else {
                    mon.close();
                }
            }
        }
    }

    /**
     * These three methods share this object's lock, so listener threads and callers see the latest
     * recovering flag.
     */
    protected synchronized boolean isRecovering()
    {
        return recovering;
    }

    protected synchronized void initiated()
    {
        recovering = true;
    }

    protected synchronized void complete()
    {
        recovering = false;
    }

    CORBARecovery recovery()
    {
        return swing.getRecovery();
    }

    CommandExecutor executor() {
        // Chosen by the calling thread, which matches the monitor type that create picks for the
        // same call.
        return (isEventDispatchThread()) ? swing : standard;
    }

    /**
     * Virtual factory method used to instantiate a CommandMonitor.
     * @param command
     */
    CommandMonitor create(Command command)
    {
        return (isEventDispatchThread()) ? new SwingMonitor(command) : new CommandMonitor(command);
    }

    CommandMonitor getMonitor()
    {
        synchronized (monitorLock) {
            return monitor;
        }
    }

    void setMonitor(CommandMonitor mon)
    {
        synchronized (monitorLock) {
            monitor = mon;
        }
    }

    class CommandMonitor
        implements Runnable, Closeable
    {
        private final Instant start = Instant.now();
        private Instant end = Instant.MIN;

        private final Command cmd;
        private volatile boolean closed = false;
        private volatile boolean delayed = false;

        private ScheduledFuture<?> future = null;

        /**
         * The monitor registers itself as the cached one during construction, so each new
         * cacheable monitor replaces the previous one. isCacheable runs before subclass fields are
         * set, so it must not depend on them.
         */
        CommandMonitor(Command command)
        {
            this.cmd = command;
            if (isCacheable()) {
                setMonitor(this);
            }
        }

        /**
         * Fires on the single scheduler thread once the delayed timeout elapses. Whichever of run
         * and close reaches closeImpl first wins. If the command finished first, close has already
         * claimed the monitor and nothing is reported. When the timer wins, end is stamped here,
         * so both delayed events carry the time up to this point rather than the full command
         * time.
         */
        @Override
        public void run()
        {
            // The guarded action is treated like a one-shot operation.
            // The one-shot operation prevents a race condition where
            // the executing thread and this thread are writing to the
            // same state variable.
            if (closeImpl()) {
                // Written under the command's lock, which isDelayed also takes, so the flag is
                // read consistently with the command's own state.
                synchronized (cmd) {
                    CORBARecovery recovery = recovery();
                    // A command that is still pending while recovery is running but
                    // not recovering is reported as delayed.
                    delayed = recovery.isRunning()
                              && !recovery.isRecoveryInProgress()
                              && !cmd.hasCompleted()
                              && !cmd.wasAbandoned();
                }

                notifyDelayed();
            }
        }

        @Override
        public void close()
        {
            // cancel(true) may interrupt the scheduler thread if run is already underway.
            // closeImpl is still called; it only stamps the end time if the timer has not already
            // done so.
            future().ifPresent((f) -> f.cancel(true));

            closeImpl();

            notifyComplete();

            // Another command may have replaced the cached monitor since this one was created, so
            // the cache is only cleared if it still holds this monitor.
            synchronized (monitorLock) {
                if (getMonitor() == this) {
                    setMonitor(null);
                }
            }
        }

        void setFuture(ScheduledFuture<?> future)
        {
            this.future = future;
        }

        Optional<ScheduledFuture<?>> future()
        {
            return Optional.ofNullable(future);
        }

        Duration duration()
        {
            synchronized (this) {
                // Instant.MIN marks a monitor that has not been closed yet; such a monitor reports
                // zero rather than a span from the start.
                return (end == Instant.MIN) ? Duration.ZERO : Duration.between(start, end);
            }
        }

        Optional<Command> command()
        {
            return Optional.ofNullable(cmd);
        }

        boolean isDelayed()
        {
            synchronized (cmd) {
                return delayed;
            }
        }

        /**
         * Used to indicate if this CommandMonitor should be cached.
         * @return Defaults to true. Subclasses override this to return false.
         */
        boolean isCacheable()
        {
            return true;
        }

        void notifyDelayed()
        {
            if (isDelayed()) {
                // The old value is the elapsed Duration and the new value a Boolean. They never
                // compare equal, so firePropertyChange never drops the event. The event source is
                // the command, not the recovery passed to the superclass.
                PropertyChangeEvent evt = new PropertyChangeEvent(cmd, COMMAND_DELAYED, duration(), true);
                firePropertyChange(evt);
            }
        }

        void notifyComplete()
        {
            if (isDelayed()) {
                PropertyChangeEvent evt = new PropertyChangeEvent(cmd, COMMAND_DELAYED, duration(), false);
                firePropertyChange(evt);
            }
        }

        synchronized boolean closeImpl()
        {
            if (!closed) {
                closed = true;
                end = Instant.now();
                return true;
            }

            return false;
        }
    }

    class SwingMonitor
        extends CommandMonitor
    {
        SwingMonitor(Command command)
        {
            super(command);
        }

        @Override
        void notifyDelayed() {}

        @Override
        void notifyComplete() {}

        @Override
        boolean isCacheable()
        {
            return false;
        }
    }

    class SynchronousExecutor
        implements CommandExecutor
    {
        private final CORBARecovery recovery;
        private long increment = 75;
        private TimeUnit unit = SECONDS;
        private long millis = MILLISECONDS.convert(increment, unit);

        public SynchronousExecutor(CORBARecovery recovery)
        {
            this.recovery = recovery;
        }

        @Override
        public void start() {}

        @Override
        public void stop() {}

        @Override
        public void executeCommand(Command command)
            throws RejectedExecutionException, TimeoutException, SystemException,
                    UserException, NA_Exception, Exception
        {
            ExecutionVerifier verifier = new ExecutionVerifier(command);
            try {
                // A command that has not completed when the wait returns is turned into a
                // COMM_FAILURE by verify below.
                recovery.invoke(command);
                command.waitForCompletion(getWaitTime());

                verifier.finish();
            } catch (InterruptedException ie) {
                // Abandon the recovery to release the pending command.
                recovery.abandon();
                // The interrupt is recorded here, and verify then reports it as a timeout.
                verifier.finish(ie);
            } finally {
                // Logged for every outcome and before verify runs, so the timeout flag in this
                // entry is still false. If invoke or the wait throws anything other than
                // InterruptedException, finish has not run and the entry shows the initial state.
                recovery.getLogger()
                        .log(Level.FINE, "{0}", verifier.getJsonValue());
            }

            verifier.verify();
        }

        /**
         * Truncated to int, so the timeout must stay at or below Integer.MAX_VALUE milliseconds,
         * about 24.8 days. The default of 75 seconds gives 75000.
         */
        int getWaitTime()
        {
            return (int) millis;
        }

        void setTimeout(long value, TimeUnit unit)
        {
            this.unit = Objects.requireNonNull(unit);
            this.increment = value;

            this.millis = MILLISECONDS.convert(increment, this.unit);
        }
    }

    static class ExecutionVerifier
    {
        private final AtomicBoolean monitorComplete = new AtomicBoolean(false);

        private final Command command;
        private final Instant start = Instant.now();
        /**
         * end starts equal to start, so an unfinished verifier reports zero elapsed time.
         */
        private Instant end = start;

        // Local copies of the state owned by the command.
        private Exception error = null;
        private boolean completed = false;
        private boolean abandonned = false;

        // State produced by the verifier.
        private boolean timeout = false;
        private InterruptedException interrupt = null;

        public ExecutionVerifier(Command command)
        {
            this.command = command;
        }

        void verify()
            throws SystemException, UserException, NA_Exception, Exception
        {
            // finish is one-shot, so this only records state if the executor did not already call
            // it.
            finish();

            // An interrupt or an incomplete command replaces any exception the command itself
            // recorded. Example: a span of 75 s and 125 ms gives "timed out in 75.125 seconds".
            if (null != interrupt || !completed) {
                timeout = true;

                Duration duration = Duration.between(start, end);
                long seconds = duration.getSeconds();
                long millis = duration.getNano() / 1000000L;

                String message = "The " + command + " operation has timed out in "
                                + seconds + "." + millis + " seconds";
                error = new COMM_FAILURE(message, 1414463488, CompletionStatus.COMPLETED_NO);
                error.fillInStackTrace();
            }

            if (null != error) {
                throw error;
            }
        }

        void finish()
        {
            finish(null);
        }

        void finish(InterruptedException e)
        {
            // compareAndSet keeps the first snapshot. Later calls, including the one from verify,
            // do nothing.
            if (monitorComplete.compareAndSet(false, true)) {
                end = Instant.now();
                synchronized (command) {
                    completed = command.hasCompleted();
                    error = command.getException();
                    abandonned = command.wasAbandoned();

                    interrupt = e;
                }
            }
        }

        @Override
        public String toString()
        {
            return getJsonValue().toString();
        }

        public JsonObject getJsonValue()
        {
            return Json.createObjectBuilder()
                    .add("command",
                            Json.createObjectBuilder(command.getJsonValue())
                              .add("complete", completed)
                              .add("abandoned", abandonned)
                              .add("timeout", timeout)
                              .build())
                    .add("initiated", start.toString())
                    .add("completed", end.toString())
                    .build();
        }
    }

    static class SwingExecutor
        extends SwingSerialExecutor
    {
        private final Object commandLock = new Object();
        private volatile Command current = null;

        SwingExecutor(CORBARecovery recovery, Component anchor)
        {
            super(recovery, anchor);
        }

        Optional<Command> command()
        {
            synchronized (commandLock) {
                return Optional.ofNullable(current);
            }
        }

        public boolean isRecoveryInProgress()
        {
            return getRecovery().isRecoveryInProgress();
        }

        @Override
        public void recoveryInitiated(RecoveryEvent evt)
        {
            // Recovery notifications are only passed on while a
            // command is in progress.
            command().ifPresent((c) -> super.recoveryInitiated(evt));
        }

        /**
         * Records references to any Commands that SwingSerialExecutor processes by
         * delegating back up to the super class.
         *
         * @param command
         * @throws RejectedExecutionException
         * @throws TimeoutException
         * @throws SystemException
         * @throws UserException
         * @throws NA_Exception
         * @throws IllegalStateException
         * @throws Exception
         */
        @Override
        public void executeCommand(Command command)
            throws RejectedExecutionException, TimeoutException, SystemException,
                    UserException, NA_Exception, IllegalStateException, Exception
        {
            Instant execution = Instant.now();
            try {
                synchronized (commandLock) {
                    current = command;
                }
                super.executeCommand(command);
            } catch (Exception e) {
                throw e;

            } finally {
                Instant complete = Instant.now();
                synchronized (commandLock) {
                    // Cleared even on failure, so recovery notices stop being forwarded once no
                    // command is in flight.
                    current = null;
                }
            }
        }
    }

    public static class RemoteCallHelper
    {
        public static final String HINT_REMOTE_EXISTS = "hintRemoteExists";

        private final JComponent anchor;
        private final Supplier<Hintable> model;

        public RemoteCallHelper(JComponent anchor, Supplier<Hintable> model)
        {
            this.anchor = anchor;
            this.model = model;
        }

        /**
         * Reads the "hintRemoteExists" hint from the hintable model.
         *
         * @return The hint's value, or true if there is no model or no hint.
         */
        public boolean isRemotePresent()
        {
            boolean remExists = true;
            Hintable hintable = model.get();
            if (null != hintable) {
                // A missing hint counts as present. A hint that is not a Boolean throws
                // ClassCastException.
                remExists = Optional.ofNullable(
                                               (Boolean) hintable.getValue(HINT_REMOTE_EXISTS))
                                              .orElse(true);
            }

            return remExists;
        }

        /**
         * Invokes the callback and, on success, marks the remote object as present on the
         * hintable model.
         *
         * @param <T> The callback's return type.
         * @param callback The callback to invoke.
         * @return An object representing the results of the query.
         * @throws CompletionException wrapping any exception thrown by the callback.
         */
        public <T> T query(Callable<T> callback)
            throws CompletionException
        {
            try {
                // The hint is only set after the callback returns normally. Any exception,
                // including one from setValue, is wrapped in a CompletionException.
                T value = callback.call();
                Optional.ofNullable(model.get())
                    .ifPresent((hintable) -> hintable.setValue(HINT_REMOTE_EXISTS, true));
                return value;
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        }

        /**
         * Invokes the callback and, on success, marks the remote object as present on the
         * hintable model.
         *
         * @param callback The callback to invoke.
         * @throws CompletionException wrapping any exception thrown by the callback.
         */
        public void call(Requestable callback)
            throws CompletionException
        {
            try {
                callback.call();
                Optional.ofNullable(model.get())
                    .ifPresent((hintable) -> hintable.setValue(HINT_REMOTE_EXISTS, true));
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        }

        /**
         * Process the exception and, if its cause chain contains OBJECT_NOT_EXIST, mark the
         * remote object as absent on the hintable model. The resulting exception is logged
         * as a warning.
         *
         * @param e The exception to process.
         */
        public void process(Throwable e)
        {
            // If we encounter an OBJECT_NOT_EXIST exception, set the hint of the Hintable context to signal
            // that we should short-circuit any subsequent calls.
            OBJECT_NOT_EXIST ne = null;
            Throwable cause = e;
            // Stops at the first OBJECT_NOT_EXIST in the cause chain.
            while (null != cause && null == ne) {
                if (cause instanceof OBJECT_NOT_EXIST) {
                    ne = (OBJECT_NOT_EXIST) cause;
                }

                cause = cause.getCause();
            }

            Optional.ofNullable(ne)
                .ifPresent((exception) -> {
                    if (exception instanceof OBJECT_NOT_EXIST) {
                        // Marking the remote as absent makes isRemotePresent return false until a
                        // later query or call succeeds.
                        Optional.ofNullable(model.get())
                                .ifPresent((hintable) -> hintable.setValue(HINT_REMOTE_EXISTS, false));
                    }
                });

            Exception captured = null;

            // A RuntimeRemotingException is unwrapped to its RemotingException when it carries
            // one; otherwise it is used as is.
            if (e instanceof RuntimeRemotingException) {
                // Use the wrapped RemotingException when there is one.
                RuntimeRemotingException ex = (RuntimeRemotingException) e;
                RemotingException rex = ex.getRemotingException();
                captured = (null != rex) ? rex : ex;
            } else if (e instanceof Exception) {
                captured = (Exception) e;
            }

            LifecycleEditor editor = ComponentUtils.find(anchor, LifecycleEditor.class);
            // When the anchor yields a LifecycleEditor, its ORB is used to generate the exception.
            Exception exception = (null == editor) ? ExceptionFactory.getSingleton().generateException(captured)
                                                    : ExceptionFactory.getSingleton().generateException(captured, editor.getORB());

            LoggingSupport.getDefault()
                          .netdev()
                          .log(Level.WARNING, exception.getLocalizedMessage(), exception);
        }

        public interface Requestable {
            void call() throws Exception;
        }
    }
}
