/*
 * Runs a probe repeatedly on a ScheduledExecutorService. schedule() starts the first run at once,
 * and each run reschedules itself after the configured delay until the object is disposed. A run
 * calls the supplied Runnable only while not cancelled, so cancel() pauses probing without ending
 * the loop, and a later schedule() resumes it. The current future marks the end of the run in
 * progress, which cancel() waits on unless it is called from the probe thread.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.util.Disposable;

import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public abstract class ProbeTask extends Disposable.DisposableAdapter {

  /**
   * Starts true, so nothing runs until schedule() is first called.
   */
  private boolean cancelled = true;
  private ScheduledFuture<?> task = null;
  private Thread probeThread = null;
  /**
   * Already complete while no run is active; each run replaces it with a pending future and
   * completes that future with its thread at the end.
   */
  private CompletableFuture<Thread> current = CompletableFuture.completedFuture(Thread.currentThread());

  private final ScheduledExecutorService service;
  private final Runnable probeRunner;

  private long time = 5_000L;
  private TimeUnit units = TimeUnit.MILLISECONDS;

  public ProbeTask(ScheduledExecutorService service, Runnable runner) {
    this.service = service;

    probeRunner = new Runnable() {
      @Override
      public void run() {
        synchronized (ProbeTask.this) {
          current = new CompletableFuture<>();
          probeThread = Thread.currentThread();
        }
        try {
          if (!isCancelled()) {
            disposalCheck(); // throws once disposed
            runner.run();
          }
        } catch (Disposable.ObjectDisposedException ex) {
          // Disposal sets cancelled; the finally block then skips rescheduling because isDisposed
          // is true.
          cancelled = true;
        } catch (Exception ex) {
          LogMessageBuilder.create(Level.SEVERE)
              .debug()
              .error(ex)
              .operation("probe.task")
              .log();
        } finally {
          try {
            synchronized(ProbeTask.this) {
              current.complete(probeThread);
            }
          } finally {
            if (!isDisposed()) {
              // Schedule another execution
              task =
                  service.schedule(this, time, units);
            }
          }
        }
      }
    };
  }

  public synchronized Thread getProbeThread() {
    return probeThread;
  }

  public synchronized boolean isTaskThread() {
    return Thread.currentThread() == probeThread;
  }

  public synchronized void test() throws CancellationException {
    if (isCancelled()) {
      throw new CancellationException("cancelled: " + toString());
    }
  }

  public synchronized void schedule(final long time, final TimeUnit units)
      throws Disposable.ObjectDisposedException {
    disposalCheck();

    this.time = time;
    this.units = units;
    this.current = CompletableFuture.completedFuture(Thread.currentThread());

    cancelled = false;
    // Only the first call submits the runner, with zero delay. Later calls just update the delay
    // and units and clear cancelled, and the running loop picks up the new values at its next
    // reschedule.
    if (task == null) {
      task = service.schedule(probeRunner, 0, units);
    }
  }

  public boolean isCancelled() {
    return cancelled || isDisposed();
  }

  public void cancel() {
    if (task != null) {
      boolean current = false;
      CompletableFuture<Thread> c;
      synchronized(this) {
        Thread pt = getProbeThread();
        current = pt == Thread.currentThread();

        cancelled = true;
        c = current();
        if (pt != null) {
          pt.interrupt();
        }
      }
      // Wait for a running probe to finish unless called from the probe itself
      if (!current) {
        try {
          c.get();
        } catch (InterruptedException
            | ExecutionException
            | CancellationException ignore) {
        }
      }
    }
  }

  @Override
  public void dispose() {
    // Cancels the pending scheduled future with interruption; once disposed, a run in progress
    // skips rescheduling.
    cancelled = true;
    if (!isDisposed()) {
      Optional.ofNullable(task).ifPresent(te -> {
        te.cancel(true);
      });
    }
    super.dispose();
  }

  protected abstract String getName();

  @Override
  public String toString() {
    CompletableFuture<Thread> future = current;
    return "Probe{"
        + getName()
        + ", thread=" + probeThread
        + ", future.done=" + future.isDone()
        + ", cancelled=" + cancelled
        + '}';
  }

  public synchronized CompletableFuture<Thread> current() {
    return current;
  }
}
