/*
 * Swing Timer that keeps ticking but drops its action events while a recovery is underway or while
 * its Activator reports inactive. The recovery callbacks flip the active flag. Each tick checks
 * both the flag and the activator before notifying listeners.
 */
package com.sybero.util;

import com.sybero.CORBA.recovery.RecoveryEvent;
import com.sybero.CORBA.recovery.RecoveryListener;
import com.sybero.CORBA.recovery.SwingSerialExecutor;

import java.awt.event.ActionEvent;

import javax.swing.Timer;

@Deprecated
public class RecoveryListenerTimer extends Timer implements
	RecoveryListener {

	public static class SwingActivator implements Activator {
		private final SwingSerialExecutor executor;

		public SwingActivator(SwingSerialExecutor executor) {
			this.executor = executor;
		}

		@Override
		public boolean isActive() {
			// Inactive while the executor has a command in progress, so ticks are dropped until
			// that command finishes.
			return !executor.isCommandInProgress();
		}
	}

	public interface Activator {

		boolean isActive();
	}

	private static final Activator Always = new Activator() {
		/**
		 * @see com.sybero.util.RecoveryListenerTimer.Activator#isActive()
		 */
		@Override
		public boolean isActive() {
			return true;
		}
	};

	private Activator activator = Always;

	private boolean active;

	/**
	 * @see javax.swing.Timer#Timer(int, java.awt.event.ActionListener)
	 */
	public RecoveryListenerTimer(int i) {
		// Starts with no listener; listeners are added later through addActionListener.
		super(i, null);
		this.active = true;
	}

	public void recoveryInitiated(RecoveryEvent event) {
		setActive(false);
	}

	public void recoveryInProgress(RecoveryEvent event) { ; }

	public void recoveryComplete(RecoveryEvent event) {
		setActive(true);
	}

	public Activator getActivator() {
		return activator;
	}

	public void setActivator(Activator activator) {
		// Null is rejected because isActive calls the activator on every tick.
		if (activator != null) {
			this.activator = activator;
		} else {
			throw new IllegalArgumentException("activator cannot be null");
		}
	}

	@Override
	protected void fireActionPerformed(ActionEvent e) {
		// Suppressed ticks are discarded, not queued for later.
		if (isActive()) {
			super.fireActionPerformed(e);
		}
	}

	protected synchronized boolean isActive() {
		return active && activator.isActive();
	}

	protected synchronized void setActive(boolean active) {
		this.active = active;
	}
}
