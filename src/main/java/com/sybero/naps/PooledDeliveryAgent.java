package com.sybero.naps;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.Disposable;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs dispatch tasks on an executor. The agent counts as disposed once that executor is shut
 * down.
 */
public class PooledDeliveryAgent extends DeliveryAgent
      implements
         Disposable,
         Closeable
{
   /** Pool of agents */
   private final ExecutorService executor;

   /** State of the agent */
   private boolean enabled = true;

   /** State of disposal */
   private boolean disposing = false;

   /**
    * Create an instance of {@link PooledDeliveryAgent}.
    */
   public PooledDeliveryAgent()
   {
      // Uses an unbounded queue, as the executor constructor below requires.
      this(
            new ConfigurationUtilities.ThreadPoolExecutorEx(
                  1,
                  1,
                  5,
                  TimeUnit.SECONDS,
                  new LinkedBlockingQueue()));
   }

   /**
    * Create an instance of {@link PooledDeliveryAgent}.
    * 
    * @param executor
    *           the {@link ExecutorService} servicing the dispatch task
    *           queue. It is expected that queue of pending tasks be
    *           unbounded, otherwise the system may hang trying to insert
    *           a task into a queue at the same time as freeing up a
    *           queue entry.
    */
   public PooledDeliveryAgent(ExecutorService executor)
   {
      this.executor = executor;
   }

   /**
    * Dispose of the agent.
    * 
    * @see java.io.Closeable#close()
    */
   @Override
   public void close() throws IOException
   {
      this.dispose();
   }

   /**
    * Dispose of the resources used by the object.
    * 
    * @see java.io.Closeable#close()
    * @see java.lang.AutoCloseable#close()
    */
   @Override
   public void dispose()
   {
      // Repeat calls do nothing because disposal is tracked by the executor's shutdown state.
      if (!this.isDisposed()) {
         // Indicate we are disposing...
         this.disposing = true;

         // Disable and clear the queue of pending tasks...
         this.setEnabled(false);
         // drain() restores the enabled state it found, which is already false because disposing
         // is set, so the agent stays disabled.
         this.drain();

         // Shutdown and free up resources...
         this.executor.shutdown();
      }
   }

   /**
    * Return true if the object has been disposed.
    * 
    * @return true if the object has been disposed.
    */
   @Override
   public boolean isDisposed()
   {
      // Also true if whoever supplied the executor shut it down.
      return this.executor.isShutdown();
   }

   /**
    * Determine if the agent is enabled.
    * 
    * @return true if the agent is enabled. Disposing of the agent
    *         forces
    *         this value to false.
    */
   public synchronized boolean isEnabled()
   {
      // The disposing flag reports the agent as disabled before the executor has finished shutting
      // down.
      return !this.disposing && !isDisposed() && this.enabled;
   }

   /**
    * Enable or disable the agent. When disabled, no new tasks are
    * scheduled.
    * 
    * @param enabled
    *           If true, the agent will accept updates
    */
   public synchronized void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   /**
    * Drain the queue of pending work requests.
    */
   public void drain()
   {
      // Capture the prior state so drain() leaves enablement as it found it.
      boolean enabled = isEnabled();

      try {
         this.setEnabled(false);

         // Queue access is only available on the class specific implementation.
         if (this.executor instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) this.executor).getQueue().clear();
         }
      }
      finally {
         // Restore the previous state.
         this.setEnabled(enabled);
      }
   }

   /**
    * Schedule the task for eventual execution by the agent.
    * 
    * @param task
    *           the task to execute.
    */
   protected void schedule(final DispatchTask task)
   {
      // While disabled or disposed, tasks are dropped, not queued for later.
      if (this.isEnabled()) {
         this.executor.submit(task);
      }
   }
}
