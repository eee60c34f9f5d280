/*
 * Drives a restart-style action on the NA server while showing a translucent glass pane with a
 * loading image and an elapsed-time clock. execute marks the pane as working and starts a
 * once-a-second clock on the shared scheduler. It then runs a task, on the Swing event thread or
 * on a worker pool, that arms a restart probe before issuing the command through DesktopSupport
 * or, failing that, the CORBA system stub. The default probe polls the server's web monitor until
 * the server is online and, when a starting value was read, the value under the uptime key has
 * changed; then it notifies its observer, which frees the pane, stops the clock, fires the
 * completion property and completes the future. Listeners follow progress through the property
 * names declared here, and after dispose both executors are shut down and execute or registerWork
 * throws.
 */
package com.sybero.util.ui;

import com.sybero.CORBA.NA_CONTROL.NA_System;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.util.UnauthorizedCredentialException;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.RemotingException;
import com.sybero.config2.Configurable;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.WorkingPane;
import com.sybero.shim.DesktopSupport;
import com.sybero.util.Disposable;
import com.sybero.util.NaServerMonitor;
import com.sybero.util.RTIException;
import com.sybero.util.concurrent.DaemonThreadFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.Observable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.omg.CORBA.SystemException;

/**
 * Glass pane, responsible for providing UI feedback and veto for any components tied
 * to a reconfiguration work pane.
 */
public abstract class ReconfigurationPaneBase extends WorkingPane implements Disposable {

        /**
         * Observable restart check: schedule arms it, and its observers are notified when it
         * decides the outcome, which isSuccessful then reports. execute reads isSuccessful inside
         * the observer callback, so an implementation must set its result before notifying.
         */
        public static abstract class RestartProbe extends Observable {

                /**
                 * Executor on which the probe queues its checks; the default monitor gets the
                 * pane's own scheduler, so dispose stops its checks as well.
                 */
                private final ScheduledThreadPoolExecutor scheduler;

                public RestartProbe(ScheduledThreadPoolExecutor scheduler) {

                        this.scheduler = scheduler;
                }

                public ScheduledThreadPoolExecutor getScheduler() {

                        return scheduler;
                }

                /**
                 * A RemotingException thrown here makes execute fail the action before any command
                 * is sent.
                 */
                public abstract void schedule() throws RemotingException;

                public abstract boolean isSuccessful();

        }

        /**
         * Fired by registerWork with the work message as the new value, before the work is
         * registered; ReconfigurationHandler installs this pane as the glass pane on it.
         */
        public static final String PROPERTY_STARTING = "reconfigureStart";

        /**
         * Fired after the CORBA command call returns, with the action as the new value; it is not
         * fired when DesktopSupport issued the command.
         */
        public static final String PROPERTY_COMMANDED = "reconfigureCommanded";

        /**
         * Fired from the probe observer, with the success flag as the new value and its negation
         * as the old value.
         */
        public static final String PROPERTY_COMPLETE = "reconfigureComplete";

        /**
         * The new value is the exception: a RemotingException when the action could not start, or
         * an error or TimeoutException from the restart monitor.
         */
        public static final String PROPERTY_EXCEPTION = "exception";

        /**
         * The new value is a status string, such as the executing notice or the restart-complete
         * notice.
         */
        public static final String PROPERTY_MESSAGE = "message";

        /** Format. */
        protected static final DecimalFormat twoDigitFormat = new DecimalFormat("00");

        /** Execution pool. */
        private final ExecutorService pool = new ConfigurationUtilities.ThreadPoolExecutorEx(1, 5, 5,
                TimeUnit.SECONDS, new LinkedBlockingQueue());

        /** Scheduler. */
        private final ScheduledThreadPoolExecutor scheduler =
            new ConfigurationUtilities.ScheduledThreadPoolExecutorEx(2,
                new DaemonThreadFactory("reconfig-base-pool"));

        /** Countdown handler. */
        private final CountdownHandler handler = new CountdownHandler();

        /** Loading image. */
        private final ImageIcon icon;

        /** Swing deployment mode. */
        private final boolean doSwing;

        /** Web host for the NA server. */
        private final String host;

        /** Credentials. */
        private Credentials credentials = NullCredentials.Singleton;

        /** Disposal flag. */
        private boolean disposed = false;

        /** Interval between checks of the NA server during re-start mode. */
        private long interval = 500;

        /** Delay before first try in reconfiguration monitor. */
        private long delay = 5;

        /** Unit of the interval between checks of the NA server during re-start mode. */
        private TimeUnit intervalUnit = TimeUnit.MILLISECONDS;

        /** Unit of the delay before first try in reconfiguration monitor. */
        private TimeUnit delayUnit = TimeUnit.SECONDS;

        /** Current action. */
        private Configurable.ReconfigurationAction current = Configurable.ReconfigurationAction.None;

        /**
         * Constructor.
         * @param host host to use
         * @param doSwing true if running in Swing deployment mode
         */
        public ReconfigurationPaneBase(String host, boolean doSwing) {

                this.host = host;
                setTransparency(0.9f);
                // The elapsed label is visible from the start; CountdownHandler writes its
                // hh:mm:ss text.
                elapsedLabel.setVisible(true);
                this.doSwing = doSwing;
                icon = new ImageIcon(this.getClass().getResource(
                    "/com/sybero/config2/resource/ajax-loader.gif"));
                setContent(new JLabel(icon));
                // Once dispose shuts the scheduler down, pending restart checks and clock ticks
                // are dropped instead of running.
                scheduler.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
                scheduler.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        }

        /**
         * Get NA system stub.
         * @return system
         * @throws RemotingException if remoting fails
         */
        public abstract NA_System getSystem() throws RemotingException;

        /**
         * Get credentials.
         * @return credentials
         */
        public Credentials getCredentials() {

                // Defaults to NullCredentials; RestartMonitor reads credentials through this
                // getter, so an override such as the one in ReconfigurationPane decides what the
                // monitor uses.
                return credentials;
        }

        /**
         * Set credentials.
         * @param credentials credentials
         */
        public void setCredentials(Credentials credentials) {

                // Only the base getCredentials reads this field.
                this.credentials = credentials;
        }

        /**
         * Get scheduler to use.
         * @return scheduler
         */
        public ScheduledThreadPoolExecutor getScheduler() {

                // Shared by the default restart monitor and the elapsed-time clock.
                return scheduler;
        }

        /**
         * Swing deployment.
         * @return true if swing
         */
        public boolean isSwing() {

                // Decides where execute runs its task: true puts it on the Swing event thread,
                // false on the worker pool.
                return doSwing;
        }

        @Override
        public void registerWork(Object object, String message) {

                // Checked first, so a disposed pane neither fires the event nor registers work.
                disposeCheck();
                // Fired before the superclass registers the work, so listeners act on it first.
                firePropertyChange(ReconfigurationPaneBase.PROPERTY_STARTING, null, message);
                super.registerWork(object, message);
        }

        @Override
        public void dispose() {

                // Repeat calls do nothing, because the flag is set on the first call.
                if (!isDisposed()) {

                        disposed = true;
                        // Running tasks may finish, but both executors refuse new submissions from
                        // here on.
                        pool.shutdown();
                        getScheduler().shutdown();
                }
        }

        @Override
        public boolean isDisposed() {

                return disposed;
        }

        /**
         * Get current action in progress.
         * @return current action
         */
        public Configurable.ReconfigurationAction getAction() {

                // None until the first execute. It keeps the last action after that action
                // finishes, because nothing resets it except an execute(None) while idle.
                return current;
        }

        /**
         * Execute desktop operation.
         * @param action action to execute
         * @return true if op initiated
         */
        protected boolean desktopExecute(Configurable.ReconfigurationAction action) {

                try {
                        // Returning true means only that the command was handed over; whether the
                        // restart happened is confirmed by the probe.
                        DesktopSupport.getInstance(this)
                                .issueSystemCommand(host, action.toString());
                        return true;

                } catch (ReflectiveOperationException e) {

                        // Only logged; the false result sends execute down the CORBA path.
                        ConfigurationUtilities.findLoggable(this).getLogger().log(Level.WARNING,
                            "Desktop operation {0} failed: {1}",
                            new Object[] { action, e.getLocalizedMessage(), e });
                        return false;
                }
        }

        /**
         * Execute an action.
         * @param action action to take
         * @return future
         * @throws IllegalStateException if disposed or already executing
         */
        public CompletableFuture<Boolean> execute(
            Configurable.ReconfigurationAction action) throws IllegalStateException {

                // Fails with ObjectDisposedException once the pane is disposed.
                disposeCheck();

                // Only one action may be in progress; deregisterWork in the probe observer or in the
                // failure handler frees the pane again.
                if (isWorking()) {

                        // The action reported is the one still running, because current is
                        // replaced only after this check.
                        throw new IllegalStateException("System already executing: " + getAction());
                }

                final CompletableFuture<Boolean> future =
                    new CompletableFuture<>();

                // Stored before the None check, so execute(None) while idle resets getAction and
                // toString to None.
                current = action;

                // For None, nothing is registered or sent, and the future is returned without
                // being completed.
                if (!Configurable.ReconfigurationAction.None.equals(action)) {

                        // The message is the action text followed by ing..., so an action printing
                        // as restart shows restarting...; registering makes isWorking true, which
                        // blocks a second execute until deregisterWork runs.
                        registerWork(this, action + "ing...");
                        // The elapsed-time counter starts here and is stopped when the probe
                        // reports back or the action fails.
                        handler.restart();

                        // Runs off the calling thread; every checked failure in it arrives as a
                        // RemotingException and goes through the cleanup in the catch below.
                        Runnable task = () -> {

                                try {

                                        // A fresh probe for each action, so each run compares
                                        // against its own starting value.
                                        RestartProbe probe = this.createProbe();

                                        // The observer runs on whichever thread notifies (the
                                        // scheduler thread for the default monitor), and it is the
                                        // only place where the future completes normally.
                                        probe.addObserver((Observable o, Object arg) -> {

                                                // Read inside the callback because the monitor sets
                                                // its flag before notifying.
                                                boolean success = probe.isSuccessful();

                                                deregisterWork(this);

                                                handler.stop();
                                                // The old value is the negation of the new one, so
                                                // the two always differ; java.beans property change
                                                // support skips events whose old and new values are
                                                // equal.
                                                this.firePropertyChange(
                                                        ReconfigurationPaneBase.PROPERTY_COMPLETE,
                                                        !success, success);
                                                future.complete(success);
                                        });

                                        // Armed before the command is sent, so the starting uptime
                                        // value is read while the server is still up; sending
                                        // first could let the restart begin before the baseline is
                                        // taken.
                                        probe.schedule();

                                        // Fired on the task thread, which is the event thread only
                                        // in Swing mode.
                                        firePropertyChange(PROPERTY_MESSAGE, null,
                                            "Executing " + action);

                                        // The CORBA command is used only when DesktopSupport could
                                        // not issue it.
                                        if (!this.desktopExecute(action)) {

                                                try {

                                                        // getSystem may build the stub on first use and can
                                                        // throw a RemotingException itself, which the outer
                                                        // catch handles.
                                                        this.getSystem().CommandEntity(
                                                            action.toString());

                                                        firePropertyChange(
                                                            ReconfigurationPaneBase.PROPERTY_COMMANDED,
                                                            null, action);

                                                } catch (NA_Exception | SystemException ex) {
                                                        // Wrapping routes CORBA failures into the same
                                                        // cleanup as probe and stub failures.
                                                        throw new RemotingException(ex);
                                                }
                                        }

                                } catch (RemotingException e) {

                                        // Mirrors the observer: free the pane, stop the clock and
                                        // report, then complete the future exceptionally.
                                        deregisterWork(this);
                                        handler.stop();
                                        this.firePropertyChange(
                                                ReconfigurationPaneBase.PROPERTY_EXCEPTION, null,
                                                e);
                                        future.completeExceptionally(e);
                                }
                        };

                        if (isSwing()) {

                                // invokeLater returns at once, so execute does not wait for the
                                // task in either mode.
                                SwingUtilities.invokeLater(task);

                        } else {

                                pool.submit(task);
                        }
                }

                // Completed later by the probe observer or by the failure handler, on another
                // thread.
                return future;
        }

        /** Normal checks interval, (defaults to 500 ms). */
        public long getInterval() {
                return interval;
        }

        /* Normal checks interval, (defaults to 500 ms). */
        public void setInterval(long interval) {
                // Read on every reschedule, so a change takes effect at the next poll.
                this.interval = interval;
        }

        /** Interval unit, defaults to milliseconds. */
        public TimeUnit getIntervalUnit() {
                return intervalUnit;
        }

        /** Interval unit, defaults to milliseconds. */
        public void setIntervalUnit(TimeUnit intervalUnit) {
                // Read on every reschedule, together with the interval.
                this.intervalUnit = intervalUnit;
        }

        /** Delay unit, defaults to seconds. */
        public TimeUnit getDelayUnit() {
                return delayUnit;
        }

        /** Delay unit, defaults to seconds. */
        public void setDelayUnit(TimeUnit delayUnit) {
                // Read when a probe is armed, so a change affects only actions started afterwards.
                this.delayUnit = delayUnit;
        }

        /** Restart check delay for first ping of NA server, (defaults to 5 seconds). */
        public long getDelay() {
                return delay;
        }

        /** Restart check delay for first ping of NA server, (defaults to 5 seconds). */
        public void setDelay(long delay) {
                // Read when a probe is armed, so a change affects only actions started afterwards.
                this.delay = delay;
        }

        @Override
        public String toString() {

                // The text of the current action; ReconfigurationHandler prints the pane through
                // this.
                return getAction().toString();
        }

        protected RestartProbe createProbe() {

                // Subclasses may supply another probe; the default one polls the server's web
                // monitor on the shared scheduler.
                return new RestartMonitor(getScheduler());
        }

        /**
         * Checks the NA server first after the delay and then at the interval, and judges a
         * restart by a change in the value read under the uptime key. It notifies observers when
         * it succeeds or times out, and it stops rescheduling at that point.
         */
        protected class RestartMonitor extends RestartProbe implements Runnable {

                /**
                 * Baseline taken before the command; when it is null, no baseline was read and the
                 * first online check counts as success.
                 */
                private String initial = null;
                /**
                 * The latest value read while polling, compared with the baseline.
                 */
                private String subsequent = null;
                /**
                 * Deadline in epoch milliseconds; Integer.MAX_VALUE milliseconds is roughly 24.9
                 * days.
                 */
                private final long timeout;
                private final NaServerMonitor monitor;
                /**
                 * Set before each notification, so isSuccessful is accurate inside the observer.
                 */
                private boolean complete = false;

                public RestartMonitor(ScheduledThreadPoolExecutor scheduler) {

                        super(scheduler);
                        // Targets the pane's host with the credentials read at construction, so
                        // later credential changes do not reach this monitor.
                        monitor = new NaServerMonitor(getHost());
                        monitor.setCredentials(getCredentials());
                        monitor.setVersionKey("kernel/uptime");
                        timeout = System.currentTimeMillis() + Integer.MAX_VALUE;
                }

                /**
                 * Takes a known baseline, so schedule does not read one.
                 */
                public RestartMonitor(String initial, ScheduledThreadPoolExecutor scheduler) {

                        super(scheduler);
                        this.initial = initial;
                        monitor = new NaServerMonitor(getHost());
                        monitor.setCredentials(getCredentials());
                        monitor.setVersionKey("kernel/uptime");
                        timeout = System.currentTimeMillis() + Integer.MAX_VALUE;
                }

                @Override
                public boolean isSuccessful() {
                        return complete;
                }

                @Override
                public void schedule() throws RemotingException {

                        // The baseline is read only when none was given; a failure here reaches
                        // execute's catch, so the command is never sent.
                        if (initial == null) {

                                try {

                                        monitor.refresh();
                                        initial = monitor.getVersion();
                                } catch (RTIException e) {

                                        // The error number is compared with HTTP status codes: 401
                                        // and 403 become an UnauthorizedCredentialException
                                        // carrying the credentials in use, and other numbers are
                                        // wrapped as they are.
                                        switch (e.getNumber()) {

                                                // HTTP unauthorized / forbidden
                                                case HttpURLConnection.HTTP_UNAUTHORIZED:
                                                case HttpURLConnection.HTTP_FORBIDDEN: {
                                                        throw new RemotingException(
                                                            new UnauthorizedCredentialException(
                                                                getCredentials()));
                                                }

                                                default: {

                                                        throw new RemotingException(e);
                                                }
                                        }
                                } catch (Exception e) {

                                        // Every other failure is wrapped too, so schedule only
                                        // ever fails with a RemotingException.
                                        throw new RemotingException(e);
                                }
                        }

                        // Only the first check is queued here; each run then reschedules itself as
                        // needed instead of using a fixed-rate task.
                        getScheduler().schedule(this, getDelay(), getDelayUnit());
                }

                @Override
                public void run() {

                        // Stays false unless refresh and isOnline both succeed, so any failure
                        // before that point is treated as offline.
                        boolean online = false;

                        // The deadline is checked before contacting the server; when it has
                        // passed, failure is reported and polling stops.
                        if (System.currentTimeMillis() > timeout) {

                                complete = false;
                                setChanged();
                                notifyObservers();
                                firePropertyChange(PROPERTY_EXCEPTION, null,
                                    new TimeoutException(getAction() + " timeout exceeded."));
                                return;
                        }

                        try {

                                monitor.refresh();
                                online = monitor.isOnline();

                                // Without a baseline there is nothing to compare against, so no
                                // value is read.
                                if (initial != null) {

                                        subsequent = monitor.getVersion();
                                }

                        } catch (IOException | TimeoutException e) {
                                /* server not reachable yet, retried below */
                        } catch (Exception e) {

                                // An unexpected error is reported, but the finally block still
                                // decides whether to poll again.
                                firePropertyChange(PROPERTY_EXCEPTION, null, e);

                        } finally {

                                if (online) {

                                        // With no baseline, reaching the server at all counts as
                                        // success.
                                        if (initial == null) {

                                                complete = true;
                                                setChanged();
                                                notifyObservers();

                                        } else if ((subsequent == null)
                                            || initial.equals(subsequent)) {

                                                // Example: with baseline A, a poll that reads A or
                                                // gets no value comes here and checks again after
                                                // the interval, while a poll that reads B takes the
                                                // success branch below.
                                                getScheduler().schedule(this, getInterval(),
                                                    getIntervalUnit());
                                        } else {

                                                // The value has changed, which is taken to mean the
                                                // server has restarted.
                                                complete = true;
                                                setChanged();
                                                notifyObservers();

                                                try {

                                                        // A failure while sending this message is swallowed,
                                                        // because the outcome has already been delivered.
                                                        firePropertyChange(PROPERTY_MESSAGE, null,
                                                            "Restart complete.");

                                                } catch (Exception e) {
                                                        /* no-op */
                                                }
                                        }

                                } else {

                                        // Offline: give up once past the deadline, otherwise poll
                                        // again.
                                        if (System.currentTimeMillis() > timeout) {

                                                complete = false;
                                                setChanged();
                                                notifyObservers();
                                                firePropertyChange(PROPERTY_EXCEPTION, null,
                                                    new TimeoutException(
                                                        getAction() + " timeout exceeded."));

                                        } else {

                                                getScheduler().schedule(this, getInterval(),
                                                    getIntervalUnit());
                                        }
                                }
                        }
                }
        }

        /**
         * Refreshes the elapsed label once a second on the shared scheduler while counting is
         * true; stop only clears the flag, so the next pending tick neither writes the label nor
         * reschedules.
         */
        private class CountdownHandler implements Runnable {

                private boolean counting = false;
                private long start = 0;

                public void restart() {

                        // Does nothing while already counting, so a repeated call does not reset
                        // the start time.
                        if (!counting) {

                                this.counting = true;
                                this.start = System.currentTimeMillis();
                                // The immediate run shows 00:00:00 at once instead of after a
                                // second.
                                this.run();
                                getScheduler().schedule(this, 1L, TimeUnit.SECONDS);
                        }
                }

                public void stop() {

                        this.counting = false;
                }

                @Override
                public void run() {

                        if (counting) {

                                // Example: 3725 s elapsed gives 01:02:05, because 3725/3600 is 1,
                                // 3725%3600/60 is 2 and 3725%60 is 5; past 99 hours the hour field
                                // grows beyond two digits.
                                long elapsed = (System.currentTimeMillis() - start) / 1000;

                                elapsedLabel.setText(
                                        twoDigitFormat.format(elapsed / 3600) + ':'
                                        + twoDigitFormat.format(elapsed % 3600 / 60) + ':'
                                        + twoDigitFormat.format(elapsed % 60));
                        }

                        if (counting) {

                                getScheduler().schedule(this, 1L, TimeUnit.SECONDS);
                        }
                }
        }

        /**
         * Used by execute and registerWork to reject calls after dispose.
         */
        protected void disposeCheck() throws ObjectDisposedException {

                if (isDisposed()) {
                        throw new ObjectDisposedException(
                            this.getClass().getSimpleName() + " already disposed");
                }
        }

        /**
         * The host given at construction; the default restart monitor polls it.
         */
        public String getHost() {
                return host;
        }
}
