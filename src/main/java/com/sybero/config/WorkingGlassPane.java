/*
 * Shows a translucent overlay with a message and progress bar while a remote command runs, polling
 * its status until it completes, fails or is stopped. startWork builds status stubs from the
 * recovery and executor passed earlier to setStubInfo, marks the pane as working, and then, on the
 * Swing thread, shows the pane, sets the wait cursor and registers with a freshly supplied poller.
 * Each poll tick arrives through stateChanged, which queries the status stub, pushes the message
 * and percent to the widgets, and calls finish on completion or error. finish resets the flags,
 * hides the pane, resets the cursor, notifies change listeners and unsubscribes from the poller.
 */
package com.sybero.config;

import com.sybero.CORBA.NA_CONTROL.NA_AdvancedCommandStatusHolder;
import com.sybero.CORBA.NA_CONTROL.NA_CommandStatus;
import com.sybero.CORBA.recovery.AdvancedCommandStatusStub;
import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.CommandExecutor;
import com.sybero.CORBA.recovery.CommandStatusStub;
import com.sybero.util.AbstractPollingSupport;
import com.sybero.util.Disposable;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;

import org.omg.CORBA.DoubleHolder;
import org.omg.CORBA.StringHolder;

public class WorkingGlassPane extends JPanel
 implements
  Disposable,
  ChangeListener {
	private AbstractPollingSupport support = null;
	private Color bg = new Color(0xd3, 0xd3, 0xd3);
	private boolean passMouseEvents = true;
	/**
	 * While this no-op listener is attached, the pane itself receives mouse events, so clicks do
	 * not reach the components underneath it.
	 */
	private final MouseListener mouse = new MouseInputAdapter() {};
	private final List<ChangeListener> listeners = new LinkedList<>();

	private final Supplier<AbstractPollingSupport> polling;

	private CORBARecovery recovery = null;
	private CommandExecutor executor = null;
	private CommandStatusStub commandStatus = null;
	private AdvancedCommandStatusStub advCommandStatus = null;

	/**
	 * Moves from Initialized to Started in startWork, then to Stopped, Complete or Error in
	 * finish.
	 */
	private String state = sSTATE_INITIALIZED;
	private Exception exObject = null;

	private boolean disposed = false;
	private boolean working = false;
	private boolean active = false;

	public static final String sSTATE_INITIALIZED	= "Initialized";
	public static final String sSTATE_STARTED		= "Started";
	public static final String sSTATE_STOPPED		= "Stopped";
	public static final String sSTATE_COMPLETE		= "Complete";
	public static final String sSTATE_ERROR			= "Error";

	/**
	 * Constructor for WorkingGlassPane, with a supplier of the polling support
	 */
	public WorkingGlassPane(Supplier<AbstractPollingSupport> supplier) {
		super();
		initComponents();

		// passMouseEvents starts true, so the guard below lets the listener be added and the pane
		// blocks mouse input from the start.
		enableMouseEventPassThrough(false);

		this.polling = Objects.requireNonNull(supplier);
	}

	@Override
	public void dispose() {
		this.active = false;

		Optional.ofNullable(this.support).ifPresent(support -> support.removeChangeListener(this));

		this.disposed = true;
	}

	@Override
	public boolean isDisposed() {
		return this.disposed;
	}

	public void setStubInfo(CORBARecovery recovery, CommandExecutor executor) {
		this.recovery = recovery;
		this.executor = executor;
	}

	public synchronized void addChangeListener(ChangeListener listener) {
		this.listeners.add(listener);
	}

	public synchronized void removeChangeListener(ChangeListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Passing false adds the blocking listener, and repeated false calls return early so it is
	 * never added twice; passing true removes it.
	 */
	public void enableMouseEventPassThrough(boolean enabled) {
		if (!enabled) {
			if (!this.passMouseEvents)
				return;

			addMouseListener(this.mouse);
		} else {
			removeMouseListener(this.mouse);
		}

		this.passMouseEvents = enabled;
	}

	public void setUsePercent(boolean value) {
		// In percent mode the bar is determinate and draws its percentage; otherwise it animates
		// indeterminately.
		this.progress.setIndeterminate(!value);
		this.progress.setStringPainted(value);
	}

	public void setProgress(String message, int value) {
		if (message != null && message.trim().length() > 0)
			this.messageLabel.setText(message);

		// Values are applied only in percent mode and only when non-negative, so setProgress(null,
		// -1) leaves both the text and the bar unchanged.
		if (!this.progress.isIndeterminate() && value >= 0)
			this.progress.setValue(value);
	}

	/**
	 * Needs setStubInfo first. Returns silently once disposed and throws IllegalStateException if
	 * a run is already in progress.
	 */
	public synchronized void startWork(NA_CommandStatus cmdStatus) throws Exception {
		if (isDisposed())
			return;

		if (this.working)
			throw new IllegalStateException(getClass() + " poller already active");

		this.active = true;

		// Set up commandstatus
		this.commandStatus = new CommandStatusStub(this.recovery, this.executor, cmdStatus);
		boolean advanced = false;
		NA_AdvancedCommandStatusHolder advStatus = null;

		try {
			// and advanced status, if it is supported
			advStatus = new NA_AdvancedCommandStatusHolder();

			// When this returns true, the holder carries the advanced status object used to build
			// the second stub.
			advanced = this.commandStatus.SupportsAdvancedStatus(advStatus);

			if (advanced)
				this.advCommandStatus = new AdvancedCommandStatusStub(this.recovery, this.executor, advStatus.value);
			else
				this.advCommandStatus = null;
		} catch (Exception e) {
			// Clearing the stubs before rethrowing leaves working false, so startWork can be
			// called again.
			this.commandStatus = null;
			this.advCommandStatus = null;

			throw e;
		}

		this.working = true;
		this.state = sSTATE_STARTED;

		final boolean adv = advanced;

		SwingUtilities.invokeLater(() -> {
			setUsePercent(adv);
			SwingUtilities.getWindowAncestor(WorkingGlassPane.this).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			setVisible(true);

			// A new poller is obtained on the Swing thread for each run, and the pane subscribes
			// after the stubs are set, so the first tick finds them.
			WorkingGlassPane.this.support = WorkingGlassPane.this.polling.get();

			WorkingGlassPane.this.support.addChangeListener(WorkingGlassPane.this);
		});

		fireChangeEvent();
	}

	/**
	 * Stops the polling if work is in progress.
	 */
	public synchronized void stopWork() {
		if (this.working)
			finish(sSTATE_STOPPED, null);
	}

	public String getState() {
		return this.state;
	}

	public Exception getException() {
		return this.exObject;
	}

	@Override
	public void stateChanged(ChangeEvent evt) {
		// active is false after finish or dispose, so ticks that arrive late from the poller are
		// ignored.
		if (!this.active)
			return;

		try {
			Double value = null;
			boolean complete = false;
			final StringHolder message = new StringHolder();

			// The advanced stub is preferred because it also reports a percent. The double is
			// truncated by intValue, so 42.9 shows as 42.
			if (this.advCommandStatus != null) {
				final DoubleHolder percent = new DoubleHolder();

				complete = this.advCommandStatus.AdvancedCommandIsComplete(message, percent);
				value = percent.value;
			}
			else
			{
				if (this.commandStatus != null)
					complete = this.commandStatus.CommandIsComplete(message);
			}

			// value stays null on the plain path, so the bar is left as it is.
			final Optional<Double> inner = Optional.ofNullable(value);

			SwingUtilities.invokeLater(() -> {
				inner.ifPresent(v -> this.progress.setValue(v.intValue()));
				this.messageLabel.setText(message.value == null ? "" : message.value);
			});

			if (complete) {
				// Ticks come from the poller's thread, so the lock keeps finish from interleaving
				// with startWork or stopWork.
				synchronized (this) {
					finish(sSTATE_COMPLETE, null);
				}
			}
		} catch (Exception e) {
			synchronized (this) {
				finish(sSTATE_ERROR, e);
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		Composite composite = g2.getComposite();
		Color c = g2.getColor();
		g2.setColor(this.bg);  // draw a translucent overlay

		// Fills the whole pane with light grey at 30% opacity, then restores the saved color and
		// composite before the children paint.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));

		g2.fillRect(0, 0, getWidth(), getHeight());

		g2.setColor(c);
		g2.setComposite(composite);

		super.paint(g);
	}

	/**
	 * Callers hold the lock on this pane, so the flag and state updates happen together.
	 */
	private void finish(String finalState, Exception ex) {
		this.active = false;
		this.working = false;
		this.state = finalState;
		this.exObject = ex;

		SwingUtilities.invokeLater(() -> {
			setVisible(false);
			SwingUtilities.getWindowAncestor(WorkingGlassPane.this).setCursor(Cursor.getDefaultCursor());
		});

		fireChangeEvent();

		// Unsubscribing comes after listeners have seen the final state, and no further ticks act
		// because active is already false.
		Optional.ofNullable(this.support).ifPresent(support -> support.removeChangeListener(this));
	}

	private void fireChangeEvent() {
		ChangeEvent evt = new ChangeEvent(this);

		// Listeners run on whichever thread called startWork or finish, not necessarily the Swing
		// thread.
		for (ChangeListener l : this.listeners)
			l.stateChanged(evt);
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		messageLabel = new JLabel();
		progress = new JProgressBar();

		setBackground(Color.white);
		setOpaque(false);
		setLayout(new GridBagLayout());

		//---- messageLabel ----
		messageLabel.setFont(messageLabel.getFont().deriveFont(messageLabel.getFont().getSize() + 1f));
		add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));

		//---- progress ----
		progress.setIndeterminate(true);
		progress.setPreferredSize(new Dimension(160, 22));
		add(progress, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(3, 0, 0, 0), 0, 0));
	}

	private JLabel messageLabel;
	private JProgressBar progress;
}
