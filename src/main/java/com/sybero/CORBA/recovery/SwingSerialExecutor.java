package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.util.AppletUtilities;
import com.sybero.util.DialogUtils;
import com.sybero.util.Disposable;
import com.sybero.util.LoggingUtilities;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.Closeable;
import java.time.Instant;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A thread-safe <code>{CommandExecutor}</code> that serializes command
 * invocations and shows command in progress and recovery dialogs on the AWT
 * EventQueue.
 */
public class SwingSerialExecutor extends Disposable.DisposableAdapter implements
		CommandExecutor, RecoveryListener, CommandListener {

	/**
	 * CANCEL is both the button label and the value that windowClosing stores. Closing a dialog
	 * from its frame therefore reads the same as pressing Cancel.
	 */
	public static final String CANCEL = "Cancel";

	private static final String SIMPLE_CLASS_NAME = LoggingUtilities
			.getSimpleClassName(SwingSerialExecutor.class);

	private static final String SWING_ERROR = "Call " + SIMPLE_CLASS_NAME
			+ ".executeCommand from AWT EventQueue thread only.";

//	------------------------------------------------------------------------------
//	Custom Log Levels
//	------------------------------------------------------------------------------

	protected final static Level COMMAND_DIALOG = new LoggingUtilities.CustomLevel(
			"COMMAND Dialog", Level.FINE);

	protected final static Level RECOVERY_DIALOG = new LoggingUtilities.CustomLevel(
			"RECOVERY Dialog", Level.FINE);

	protected final static Level SERIALIZATION_VIOLATION = new LoggingUtilities.CustomLevel(
			"COMMAND In Progress", Level.FINE);

	protected final static Level OFFSWING = new LoggingUtilities.CustomLevel(
			"AWT EventQueue", Level.WARNING);

	protected final static Level CANCELLED = new LoggingUtilities.CustomLevel(
			"CANCELLED", Level.INFO);

	protected final static Level ABANDONED = new LoggingUtilities.CustomLevel(
			"ABANDONED", Level.INFO);

	protected final static Level RECOVERY = new LoggingUtilities.CustomLevel(
			"RECOVERY", Level.FINE);

	protected final static Level COMMAND = new LoggingUtilities.CustomLevel(
			"COMMAND", Level.FINEST);

	/**
	 * Sentinel for no command in progress. isCommandInProgress compares against it by identity,
	 * and its invoke does nothing.
	 */
	protected static final Command Complete = new Command() {
		protected void invoke() throws Exception {
		}
		public JsonObject getJsonValue() {
			return Json.createObjectBuilder()
					.add("command", "complete: no command in progress")
					.build();
		}
	};

//	------------------------------------------------------------------------------
//	Static Convenience Methods
//	------------------------------------------------------------------------------

	protected static void repaint(Component component) {
		Component parent = component.getParent();
		component.repaint();
		if (parent != null) {
			parent.repaint();
		}
	}

//	------------------------------------------------------------------------------
//	Inner Classes
//	------------------------------------------------------------------------------

	private class DialogHelper implements Closeable {

		private JDialog recovery;

		private JDialog command;

		private final RecoveryOptionPane recoveryPane;

		private final RecoveryOptionPane commandPane;

		private Component parentComponent;

		/**
		 * Must run on the EventQueue. The executor constructor arranges this through
		 * executeSwingWork.
		 */
		DialogHelper(Component parentComponent) {
			if (!SwingUtilities.isEventDispatchThread()) {
				throw new IllegalThreadStateException(getClass().getName()
						+ " can only be instantiated from the EventQueue thread.");
			}
			this.parentComponent = parentComponent;
			DialogUtils.verifyWindowContext(parentComponent);

			recoveryPane = new RecoveryOptionPane("Attempting to contact system...",
					JOptionPane.ERROR_MESSAGE);
			recoveryPane.setOptions(new Object[] { CANCEL });

			commandPane = new RecoveryOptionPane("Operation in progress...",
					JOptionPane.INFORMATION_MESSAGE);
			commandPane.setOptions(new Object[] { CANCEL });
		}

		/**
		 * Depending on {@code visible}, show or hide the Command In Progress
		 * dialog on the AWT EventQueue, unless the {@link Invocation invocation}
		 * is already closed or complete. The recovery dialog takes precedence: the
		 * command dialog is not shown while the recovery dialog is visible.
		 * 
		 * @param visible {@code boolean} <b><code>true</code></b> to show
		 *        {@code command} in progress dialog, or <b><code>false</code></b>
		 *        to hide {@code command}.
		 * @return <b><code>false</code></b> if the user cancelled the shown dialog
		 *         or the invocation is closed.
		 */
		boolean setCommandVisible(final boolean visible, final Command command, String reason) {
			// A closed invocation means the executor has stopped. Returning false makes
			// executeCommand abandon the recovery.
			if (invocation.isClosed()) { return false; }
			final boolean modifiedVisible = visible && !isVisible(recovery);
			boolean cancelled = false;

			try {
				if (modifiedVisible != isVisible(this.command))
				{
					Runnable task = new Runnable() {
						public void run() {
							// don't change a completed command's dialog
							JDialog commandWindow = getCommandWindow();
							// Rechecked on the EventQueue because the command can complete between
							// scheduling this task and running it.
							if (commandWindow != null && !invocation.isComplete() && modifiedVisible != commandWindow.isVisible())
							{
								// A completion between that check and the dialog showing found it hidden and
								// hid nothing: look again from within the modal dialog, once it shows.
								if (modifiedVisible)
								{
									SwingUtilities.invokeLater(() -> {
										if (!command.isIdle())
										{
											commandWindow.setVisible(false);
										}
									});
								}
								commandWindow.setVisible(modifiedVisible);
								repaint(commandWindow);
							}
						}
					};
					AppletUtilities.executeSwingWork(new AppletUtilities.RunnableSwingTask(
							task));

					Object choice = null;
					if (this.command == null)
					{
						// no dialog could be created, treat as cancelled
						choice = CANCEL;
					} else {
						choice = commandPane.getValue();
					}
					// Only a request to show counts as cancellable. Hiding the dialog never
					// reports a cancel, even if a stale CANCEL value is still set.
					cancelled = visible &&
							choice != null &&
							CANCEL.equals(choice);
				}
			} catch (Exception e) {
				// ignore - no dialog constructed
			} finally {
				// Clearing the value lets the next display, or a later windowClosing, be told
				// apart from this one.
				commandPane.setValue(null); // reset
			}
			return !cancelled;
		}

		void setRecoveryVisible(final boolean vis) {
			if (invocation.isClosed()) { return; }
			final CORBARecovery localRecovery = getRecovery();
			try {
				// The dialog should be visible only when asked for and while the recovery reports
				// one in progress.
				if ((localRecovery.isRecoveryInProgress() && vis) != isVisible(
						recovery)) {
					AppletUtilities.scheduleSwingWork(new Runnable() {
						public void run() {
							JDialog recoveryWindow = getRecoveryWindow();
							if (recoveryWindow == null) {
								// already closed and nulled on event queue
								recoveryDialogCancelled();
							} else {
								// Re-evaluated on the EventQueue because the recovery may finish
								// before this task runs.
								boolean visible =	localRecovery.isRecoveryInProgress() && vis;
								if (visible != recoveryWindow.isVisible())
								{
									// we need to kill any command dialog for this
									// kind of failure
									setCommandVisible(false, Complete, "DialogHandler: setRecoveryVisible(" + visible + ")");

									recoveryWindow.setVisible(visible);
									repaint(recoveryWindow);
									try {
										// createDialog returns a modal dialog, so after showing it
										// this read sees the user's choice. A CANCEL abandons the
										// recovery.
										Object value = recoveryPane.getValue();
										if (visible && value != null && CANCEL.equals(
												value)) {
											recoveryDialogCancelled();
										}
									} finally {
										// reset the value so future cancellation via
										// the window listener can be detected
										recoveryPane.setValue(null);
									}
								}
							}

						}

					});
				}
			} catch (Exception e) {
				// no recovery dialog could be constructed
			}
		}

		void recoveryDialogCancelled() {
			getRecovery().abandon();
		}

		public void close() {
			// Cleared first so both window getters return null and no new dialog is created while
			// disposal is still queued.
			parentComponent = null;
			AppletUtilities.scheduleSwingWork(new Runnable() {

				@Override
				public void run() {
					// Uses the same lock as the window getters, so a dialog cannot be created
					// while it is being disposed.
					synchronized (DialogHelper.this) {
						if (command != null) {
							command.dispose();
							command.removeWindowListener(commandPane);
							Window owner = command.getOwner();
							if (owner != null) { owner.remove(command); }
							command = null;
						}
						if (recovery != null) {
							recovery.dispose();
							recovery.removeWindowListener(recoveryPane);
							Window owner = recovery.getOwner();
							if (owner != null) { owner.remove(recovery); }
							recovery = null;
						}
					}
				}
			});
		}

		synchronized boolean isVisible(Window window) {
			return window == null ? false : window.isVisible();
		}

		synchronized JDialog getRecoveryWindow() {
			if (parentComponent == null) { return null; }
			if (recovery == null) {
				recovery = recoveryPane.createDialog(parentComponent,
						"Server Unavailable");
				recovery.setName("recovery dialog");
				recovery.addWindowListener(recoveryPane);
			}
			return recovery;
		}

		synchronized JDialog getCommandWindow() {
			if (parentComponent == null) { return null; }
			if (command == null) {
				command = commandPane.createDialog(parentComponent,
						"Awaiting Response");
				command.setName("command dialog");
				command.addWindowListener(commandPane);
			}
			return command;
		}

	}

	/**
	 * Synchronized state tracking completion of the current invocation and
	 * closure of the executor.
	 */
	private class Invocation implements Closeable {

		private boolean closed = false;

		private boolean complete = false;

		/**
		 * Clears the completed flag in preparation for starting an invocation.
		 */
		public synchronized void reset() {
			// Waiters are woken before the flag is cleared, so any thread still blocked on an
			// earlier invocation is released.
			commandComplete();
			complete = false;
		}

		/**
		 * Sets the completed flag to {@code true}, notifying all waiting
		 * {#waitForInvocationComplete} threads.
		 */
		public synchronized void commandComplete() {
			complete = true;
			notifyAll();
		}

		public synchronized void waitForInvocationComplete()
				throws InterruptedException {
			// Returns at once if the command has finished or the executor is closed. Otherwise it
			// blocks until commandComplete, reset, open or close notifies.
			if (!(isComplete() || isClosed())) {
				wait();
			}
		}

		public synchronized boolean isComplete() {
			return complete;
		}

		public synchronized boolean isClosed() {
			return closed;
		}

		public synchronized void open() {
			closed = false;
			notifyAll();
		}

		/* (non-Javadoc) @see java.io.Closeable#close() */
		@Override
		public synchronized void close() {
			// Wakes blocked executeCommand callers. They then see the closed flag and abandon
			// their command.
			closed = true;
			notifyAll();
		}
	}

	private static class RecoveryOptionPane extends JOptionPane implements
			WindowListener {

		public RecoveryOptionPane(String s, int i) {
			super(s, i);
		}

		@Override
		public void windowOpened(WindowEvent windowEvent) {
			// NOOP
		}

		@Override
		public void windowClosing(WindowEvent windowEvent) {
			// set the value so external check on getValue() will treat
			// this as a cancellation
			setValue(CANCEL);
		}

		@Override
		public void windowClosed(WindowEvent windowEvent) {
			// NOOP
		}

		@Override
		public void windowIconified(WindowEvent windowEvent) {
			// NOOP
		}

		@Override
		public void windowDeiconified(WindowEvent windowEvent) {
			// NOOP
		}

		@Override
		public void windowActivated(WindowEvent windowEvent) {
			// NOOP
		}

		@Override
		public void windowDeactivated(WindowEvent windowEvent) {
			// NOOP
		}

	}

	private class CommandInfo {

		private JsonObjectBuilder builder = null;

		public CommandInfo(Command command) {
			builder = Json.createObjectBuilder();
			builder
				.add("host", getRecovery().getHostName())
				.add("command", command.getJsonValue())
				.add("created", now());
		}

		public synchronized void
				append(Consumer<JsonObjectBuilder> consumer) {
			consumer.accept(builder);
		}

		public String toString() {
			return build().toString();
		}

		synchronized JsonObject build() {
			// The builder is recreated from the built object. Later appends then add to the fields
			// already present, and toString can be called more than once.
			JsonObject object = builder.build();
			builder = Json.createObjectBuilder(object);
			return object;
		}

	}

//	------------------------------------------------------------------------------
//	Static Members
//	------------------------------------------------------------------------------

	public static final int INITIAL_COMMAND_WAIT_TIME = 5000;

//	------------------------------------------------------------------------------
//	Instance Members
//	------------------------------------------------------------------------------

	private final CORBARecovery recovery;

	private boolean recoveryInProgress = false;

	private Command current = Complete;

	private Date recoveryInitiated = Calendar.getInstance().getTime();

	private boolean running = false;

	private final Object syncRoot = new Object();

	private DialogHelper helper;

	private final Invocation invocation = new Invocation();

	/**
	 * Commands started but not yet completed or abandoned, with the tracking
	 * information logged when they finish.
	 */
	private final Map<Command, CommandInfo> tracking = Collections
			.synchronizedMap(new HashMap<>());

//	------------------------------------------------------------------------------
//	Constructors
//	------------------------------------------------------------------------------

	/**
	 * Constructs an executor whose dialogs are created on the AWT EventQueue.
	 * 
	 * @param recovery A {@link CORBARecovery} which can encounter interrupted
	 *        communications with the server.
	 * @param parentComponent A <code>{Component}</code> used as the parent for
	 *        any dialogs presented to the user.
	 */
	public SwingSerialExecutor(CORBARecovery recovery,
			final Component parentComponent) {
		super();

		this.recovery = recovery;
		// Dialogs must be created on the EventQueue. Any failure there is rethrown unchecked, so
		// construction fails.
		AppletUtilities.SwingTask task = new AppletUtilities.SwingTask() {
			public void execute() {
				helper = new DialogHelper(parentComponent);
			}
		};
		try {
			AppletUtilities.executeSwingWork(task);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

//	------------------------------------------------------------------------------
//	Public Methods
//	------------------------------------------------------------------------------

	/* (non-Javadoc) @see com.sybero.util.Disposable.DisposableAdapter#dispose() */@Override
	public void dispose() {
		// stopImpl runs whether or not start was ever called, so listeners are removed and waiting
		// callers are released before disposal.
		if (!isDisposed()) { stopImpl(); }
		super.dispose();
	}

	/* (non-Javadoc) @see com.sybero.CORBA.recovery.RecoveryListener#recoveryInitiated(com.sybero.CORBA.recovery.RecoveryEvent) */
	@Override
	public void recoveryInitiated(RecoveryEvent event) {
		// Recovery events are ignored while the executor is stopped.
		if (isRunning()) {
			setRecoveryInProgress(true);
			helper.setRecoveryVisible(true);
		}
	}

	/* (non-Javadoc) @see com.sybero.CORBA.recovery.RecoveryListener#recoveryInProgress(com.sybero.CORBA.recovery.RecoveryEvent) */
	@Override
	public void recoveryInProgress(RecoveryEvent event) {
	}

	/* (non-Javadoc) @see com.sybero.CORBA.recovery.RecoveryListener#recoveryComplete(com.sybero.CORBA.recovery.RecoveryEvent) */
	@Override
	public void recoveryComplete(RecoveryEvent event) {
		helper.setRecoveryVisible(false);
		setRecoveryInProgress(false);
	}

	/* (non-Javadoc) @see com.sybero.CORBA.recovery.CommandListener#commandInitiated(com.sybero.CORBA.recovery.CommandEvent) */
	@Override
	public void commandInitiated(CommandEvent event) {
		Optional.ofNullable(tracking.get(event.getCommand()))
				.ifPresent(info -> info.append(builder -> builder.add("initiated", now())));
	}

	/* (non-Javadoc) @see com.sybero.CORBA.recovery.CommandListener#commandInProgress(com.sybero.CORBA.recovery.CommandEvent) */
	@Override
	public void commandInProgress(CommandEvent event) {
		Command command = event.getCommand();
		Optional.ofNullable(tracking.get(command))
			.ifPresent(info -> info.append(builder -> builder.add("progressing", now())));
	}

	/* (non-Javadoc) @see com.sybero.CORBA.recovery.CommandListener#commandComplete(com.sybero.CORBA.recovery.CommandEvent) */
	@Override
	public void commandComplete(CommandEvent event) {
		// The dialog is hidden before the waiting executeCommand is woken.
		helper.setCommandVisible(false, event.getCommand(),
				"Handler: command complete");
		invocation.commandComplete();
		synchronized (tracking) {
			Optional.ofNullable(tracking.remove(event.getCommand())).ifPresent(info -> {
				// The in-progress timestamp is replaced by the completion time before the record
				// is logged.
				info.append(builder -> builder.remove("progressing").add("completed", now()));
				getLogger().log(RECOVERY, "{0}", info);
			});
		}
	}

	/* (non-Javadoc) @see com.sybero.CORBA.recovery.CommandListener#commandAbandoned(com.sybero.CORBA.recovery.CommandEvent) */
	@Override
	public void commandAbandoned(CommandEvent event) {
		// Same as completion but stamped as abandoned. The woken caller finds the command not
		// completed and throws.
		synchronized (tracking) {
			Optional.ofNullable(tracking.remove(event.getCommand())).ifPresent(info -> {
				info.append(builder -> builder.remove("progressing").add("abandoned", now()));
				getLogger().log(RECOVERY, "{0}", info);
			});
		}
		helper.setCommandVisible(false, event.getCommand(),
				"Handler: command abandoned");
		invocation.commandComplete();
	}

	/**
	 * Registers this executor as a recovery and command listener and opens it
	 * for command invocations.
	 */
	@Override
	public synchronized void start() {
		disposalCheck();
		// A repeated start is a no-op. Starting resets the current command and the recovery flag
		// and reopens the invocation, so commands are accepted again.
		if (!isRunning()) {
			synchronized (getSyncRoot()) {
				recovery.addRecoveryListener(this);
				recovery.addCommandListener(this);
				setCommandInProgress(Complete);
				setRecoveryInProgress(false);
				running = true;
				invocation.open();
			}
		}
	}

	/**
	 * Unregisters this executor as a recovery and command listener, closes its
	 * dialogs and releases any waiting invocation.
	 */
	@Override
	public synchronized void stop() {
		if (isRunning()) { stopImpl(); }
	}

	/**
	 * Executes a command via the recovery and blocks the calling thread until
	 * the command is done, has failed, or has been abandoned. Only one command
	 * may be in progress at a time; a command in progress dialog is shown if
	 * the command does not complete within {@link #getEventQueueWaitTime()}.
	 * If the command failed, the method throws whatever
	 * {@link Command#getException() error} occurred during the operation.
	 * 
	 * @param command a <code>{Command}</code> to execute.
	 * @throws IllegalStateException if the executor is not running, or another
	 *         command or a recovery is in progress.
	 * @throws NA_Exception Indicates a system exception has occurred.
	 * @throws Exception Any other error that occurred issuing the command.
	 */
	@Override
	public void executeCommand(Command command) throws IllegalStateException,
			NA_Exception, Exception {
		synchronized (tracking) {
			tracking.put(command, new CommandInfo(command));
		}
		CORBARecovery recovery = getRecovery();
		// Validating, marking the command current, resetting and invoking all happen under the
		// executor's locks, taken in the same order as start and stop, so a second caller sees
		// this command in progress and is refused. The reset comes
		// before invoke so that a completion event arriving during invoke is not wiped out by a
		// later reset.
		synchronized (this) {
			synchronized (getSyncRoot()) {
				validateState(command);
				setCommandInProgress(command);
				invocation.reset();
				try {
					recovery.invoke(command);
				} catch (Exception e) {
					setCommandInProgress(Complete);
					throw e;
				}
			}
		}

		try {
			// Waits up to getEventQueueWaitTime milliseconds, 5000 by default.
			command.waitForCompletion(getEventQueueWaitTime());
		} catch (InterruptedException e) {
			// False means the user cancelled or the executor closed. Either way the recovery is
			// abandoned.
			if (!helper.setCommandVisible(true, command, "executeCommand: need Dialog")) {
				// the user cancelled the command dialog
				recovery.abandon();
			}
		}

		try {
			// Blocks until the completion or abandonment event arrives, or until stop.
			if (isRunning() && !command.hasCompleted()) {
				invocation.waitForInvocationComplete();
			}

			// Not completed at this point means abandoned. A closed invocation means the executor
			// stopped, so the recovery is abandoned before reporting.
			if (!command.hasCompleted()) {
				if (invocation.isClosed()) {
					recovery.abandon();
					throw new RuntimeException("Command abandoned, " +
							SIMPLE_CLASS_NAME + " shutdown: " +
							command.toString());
				}
				throw new RuntimeException("Command abandoned: " +
						command.toString());
			} else if (command.getException() != null) {
				// The command's own failure is rethrown unchanged.
				throw command.getException();
			}
		} finally {
			// Always clears the current command so that the next executeCommand passes validation.
			setCommandInProgress(Complete);
		}
	}

	private synchronized void validateState(Command command) throws IllegalStateException {
		disposalCheck();
		if (!isRunning() || invocation.isClosed()) {
			throw new IllegalStateException(SIMPLE_CLASS_NAME + " not running.");
		}

		if (isCommandInProgress()) {
			String message = "(" + current + ") in progress, denying (" + command +
					") on thread (" + Thread.currentThread().getName() + ")";
			throw new IllegalStateException(message);
		}

		if (isRecoveryInProgress()) {
			throw new IllegalStateException("Recovery in progress since " +
					recoveryInitiated);
		}

		// Calls made off the EventQueue are only logged, not refused.
		if (!SwingUtilities.isEventDispatchThread()) {
			getLogger().log(OFFSWING, SWING_ERROR);
		}
	}

	public CORBARecovery getRecovery() {
		return recovery;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	/**
	 * Get the default {@link CORBARecovery} logger.
	 * 
	 * @return <b><code>Logger</code></b> used for logging.
	 */
	public final Logger getLogger() {
		return CORBARecovery.getDefaultLogger();
	}

	/**
	 * Has no effect.
	 * 
	 * @deprecated the logger is always the default {@link CORBARecovery}
	 *             logger.
	 * @param logger <b><code>Logger</code></b> used for logging.
	 */
	@Deprecated
	public final void setLogger(Logger logger) {
		// NOOP
	}

	public boolean isCommandInProgress() {
		synchronized (getSyncRoot()) {
			return current != Complete;
		}
	}

	public boolean isRecoveryInProgress() {
		synchronized (getSyncRoot()) {
			return recoveryInProgress;
		}
	}

//	------------------------------------------------------------------------------
//	Protected Methods
//	------------------------------------------------------------------------------

	/**
	 * @return the number of milliseconds a synchronous command will wait for
	 *         completion before the command in progress dialog may be shown.
	 */
	protected int getEventQueueWaitTime() {
		return INITIAL_COMMAND_WAIT_TIME;
	}

	/**
	 * Lock guarding the executor's command and recovery state.
	 * 
	 * @return a non null object for synchronization.
	 */
	protected final Object getSyncRoot() {
		return syncRoot;
	}

//	------------------------------------------------------------------------------
//	Private Methods
//	------------------------------------------------------------------------------

	private void stopImpl() {
		synchronized (getSyncRoot()) {
			recovery.removeRecoveryListener(this);
			recovery.removeCommandListener(this);
			running = false;
			helper.close();
			invocation.close();
		}
	}

	/**
	 * The time is stamped on every change. It is only reported while recovery is in progress, so
	 * it shows when that recovery began.
	 */
	private void setRecoveryInProgress(boolean recoveryInProgress) {
		synchronized (getSyncRoot()) {
			this.recoveryInProgress = recoveryInProgress;
			recoveryInitiated = Calendar.getInstance().getTime();
		}
	}

	/**
	 * Null is refused because Complete, not null, marks the idle state.
	 */
	private void setCommandInProgress(Command current) {
		synchronized (getSyncRoot()) {
			if (current == null) {
				throw new IllegalArgumentException("Command cannot be null");
			}
			this.current = current;
		}
	}

	static String now() { return Instant.now().toString(); }
}
