/*
 * Coalesces requests for UI work so that at most one update is pending at a time. The first
 * scheduleSwing call with pending work starts a fixed-rate task on the shared scheduled executor,
 * and that task calls scheduleSwing again every period, so work added later is picked up without
 * another request. SwingScheduler is the single shared instance; it collects runnables and runs a
 * snapshot of them on each update.
 */
package com.sybero.desktop.glg;

import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides scheduled Swing based services guaranteed to be executed on the UI thread.
 *
 */
public abstract class AbstractSwingScheduler {
  
  
  /**
   * True from the moment an update is handed to DesktopUtils.scheduleSwing until that update
   * finishes, so repeated calls in between queue no second update.
   */
  private final transient AtomicBoolean scheduled = new AtomicBoolean(false);
  private final long period;
  private final TimeUnit units;
  private ScheduledFuture<?> future = null;
  
  public AbstractSwingScheduler(long period, TimeUnit units) {
    this.period = period;
    this.units = units;
  }

  protected synchronized void scheduleSwing() {
    if (isSwingScheduled() &&  scheduled.compareAndSet(false, true)) {
      if (future == null) {
        // Created only once. The first run comes 25 of the given units later and then repeats
        // every period; for SwingScheduler that means 25 ms, then every 40 ms.
        future = ExecutorServices.getDefault().getScheduledService().scheduleAtFixedRate(this::scheduleSwing, 25, period, units);
      }
      DesktopUtils.scheduleSwing(this::update);
    }
  }

  
  protected abstract boolean isSwingScheduled();

  protected abstract void doSwingWork();

  private void update() {
    try {
      doSwingWork();
    }finally {
      // Cleared in finally so that a doSwingWork that throws does not block later updates.
      scheduled.set(false);
    }
  }
  
public static class SwingScheduler extends AbstractSwingScheduler{
    
    private static SwingScheduler scheduler = null;
    
    
    public static synchronized SwingScheduler getScheduler() {
      if (scheduler == null) {
        scheduler = new SwingScheduler();
      }
      return scheduler;
    }

    private final List<Runnable> runnables;
    
    private SwingScheduler() {
      super(40, TimeUnit.MILLISECONDS);
      runnables = new LinkedList<>();
    }
    
    /**
     * Schedules GLG related runnables to be invoked during next update.
     * 
     * @param runnable
     */
    public synchronized void schedule(Runnable... runnable) {
      runnables.addAll(Arrays.asList(runnable));
      scheduleSwing();
    }
    /* (non-Javadoc)
     * @see com.sybero.desktop.glg.AbstractSwingScheduler#isSwingScheduled()
     */
    @Override
    protected synchronized boolean isSwingScheduled() {
      return !runnables.isEmpty();
    }
    
    /* (non-Javadoc)
     * @see com.sybero.desktop.glg.AbstractSwingScheduler#doSwingWork()
     */
    @Override
    protected void doSwingWork() {
      Runnable[] copy;
      synchronized (this) {
        // Takes a snapshot and clears the list under the lock, then runs the snapshot outside it.
        // Runnables can therefore call schedule without altering the list being iterated, and
        // whatever they add goes into the next update.
        copy = runnables.toArray(new Runnable[runnables.size()]);
        runnables.clear();
      }
      for(Runnable r : copy) {
        r.run();
      }
      
    }
    
  }
  
}
