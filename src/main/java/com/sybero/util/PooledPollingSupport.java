/*
 * Fires change events to registered listeners on a fixed delay, on a single daemon thread from a
 * lazily created executor. start creates and schedules one PollingTask, and stop cancels it and
 * purges the queue. dispose clears the listeners, stops, shuts the executor down and then blocks
 * any further start. getService exposes the same executor, so other work runs on the polling
 * thread. The interval is read only when the task is scheduled, so a new value takes effect at the
 * next start after a stop.
 */
package com.sybero.util;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.concurrent.DaemonThreadFactory;
import com.sybero.util.logging.LoggingSupport;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PooledPollingSupport extends AbstractPollingSupport.ChangeSupportEx implements Disposable, AbstractPollingSupport.ExecutorPollingSupport {

	/**
	 * Holds the most recent future so another thread can cancel it; complete clears the reference
	 * once that work is done.
	 */
	public static class PollHelper {

		private CompletableFuture future = null;

		synchronized CompletableFuture getFuture() {
			return future;
		}

		public synchronized <T> CompletableFuture<T> register(CompletableFuture<T> future) {
			this.future = future;
			return future;
		}

		public void cancel() {
			CompletableFuture future;
			synchronized (this) {
				future = getFuture();
			}
			// The future is read under the lock but cancelled outside it.
			Optional.ofNullable(future).ifPresent(ftr -> ftr.cancel(true));
		}

		public void complete() {
			register(null);
		}
	}

	private class PollingTask implements Runnable {
		private ScheduledFuture<?> future = null;

		@Override
		public void run() {
			if (!isDisposed() && !future.isCancelled()) {
				try {
					// Exceptions are caught because a scheduleWithFixedDelay task that throws is
					// never run again.
					fireChangeEvent();
				} catch (RuntimeException rte) {
					logger.log(Level.SEVERE, rte.getLocalizedMessage(), rte);
				}
			}
		}

		public void cancel() {
			if (future != null) future.cancel(true);
		}

		public void schedule() {
			if (future == null || future.isCancelled()) {
				// The initial delay and the period both equal the interval. scheduleWithFixedDelay
				// rejects a period of zero or less with IllegalArgumentException.
				future = getExecutor().scheduleWithFixedDelay(this, getInterval(), getInterval(), TimeUnit.MILLISECONDS);
			}
		}

		public boolean isScheduled() {
			return future != null && !future.isCancelled();
		}
	}

	private final Logger logger = LoggingSupport.getDefault().netdev();

	private ScheduledThreadPoolExecutor executor = null;
	private boolean disposed = false;
	/**
	 * Milliseconds between the end of one poll and the start of the next.
	 */
	private int interval = 500;

	private PollingTask pollTask = null;


	public Logger getLogger() {
		return logger;
	}

	@Override
	public synchronized void start() throws ObjectDisposedException {
		if (isDisposed())
			throw new ObjectDisposedException(getClass().getSimpleName() + " already disposed");
		if (!isRunning()) getTask().schedule();
	}

	private synchronized PollingTask getTask() {
		if (pollTask == null) pollTask = new PollingTask();
		return pollTask;
	}

	private synchronized ScheduledThreadPoolExecutor getExecutor() {
		if (executor == null) executor = new ConfigurationUtilities.ScheduledThreadPoolExecutorEx(1, new DaemonThreadFactory(getClass().getSimpleName() + "-thread"));
		return executor;
	}

	@Override
	public synchronized void stop() {
		if (!isDisposed()) {
			// Dropping the task makes the next start build a fresh one, and cancel(true)
			// interrupts a poll already in progress.
			Optional.ofNullable(pollTask).ifPresent(ps -> {
				pollTask = null;
				ps.cancel();
			});
			Optional.ofNullable(executor).ifPresent(se -> se.purge());
		}
	}

	@Override
	public int getInterval() {
		return interval;
	}

	@Override
	public void setInterval(int interval) {
		this.interval = interval;
	}

	@Override
	public boolean isRunning() {
		return pollTask != null && pollTask.isScheduled();
	}

	@Override
	public void dispose() {
		if (!isDisposed()) {
			clearListeners();
			stop();
			Optional.ofNullable(executor).ifPresent(se -> se.shutdown());
			// Set last, because stop does nothing once the object is disposed.
			disposed = true;
		}
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Interruption is fixed on: cancellation always passes true, and the setter has no effect.
	 */
	@Deprecated
	public final boolean isTaskInterruptionEnabled() {
		return true;
	}

	@Deprecated
	public final void setTaskInterruptionEnabled(boolean enable) { ; }

	@Override
	public Executor getService() {
		return getExecutor();
	}

}
