package com.sybero.desktop.util;

import com.sybero.desktop.logging.LoggingManager;
import com.sybero.util.Disposable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * Single daemon thread that runs posted work one item at a time in FIFO order. Delayed work passes
 * through a daemon Timer before joining the same queue.
 */
public class WorkerQueue extends Thread implements Disposable {

    /**
     * A static counter for default naming suffix.
     */
    static int count = 1;

    /**
     * Handles all the deferred work.
     */
    private final Timer schedulingTimer;

    /**
     * All waiting work, in execution order.
     */
    private final List<Worker> queue = Collections.synchronizedList(new LinkedList<>());

    /**
     * Logs worker failures.
     */
    private final Logger logger = LoggingManager.getDefault().standard();

    /**
     * Handle all thread stuff being in occasionally non-deterministic state.
     */
    private boolean running = false, disposed = false;

    public WorkerQueue(String name) {
        setDaemon(true);
        // count is shared by all queues, so names are numbered across instances, e.g. "io-1" then
        // "net-2".
        setName(name + "-" + (count++));
        // A daemon timer, like this daemon thread, does not keep the JVM alive.
        schedulingTimer = new Timer(true);
    }

    /**
     * A way to run non-blocking, or delayed work.
     * <br/><br/>
     * Because this is dispatched in a separate thread, delay is non-deterministic.
     * <br/><br/>
     * The system dispatcher is not used directly, though this will occasionally require it.
     *
     * @param runnable the work
     */
    public void post(Runnable runnable) {
        create(runnable).schedule(0);
    }

    @Override
    public void start() {
        if (disposed) {
            throw new IllegalStateException("Cannot start a disposed WorkerQueue!");
        }

        // Set before super.start so run does not see false and exit at once.
        this.running = true;
        super.start();
    }

    /**
     * A way to run non-blocking, or delayed work.
     * <br/><br/>
     * You are guaranteed that all work scheduled from the same context will execute serialized,
     * that is after the last one completes.
     * <br/><br/>
     * Because this is dispatched in a timer, delay is non-deterministic.
     * <br/><br/>
     * The system dispatcher is not used directly, though this will occasionally require it.
     *
     * @param runnable the work
     */
    public Worker create(Runnable runnable) {
        return new Worker(runnable);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Disposes if the queue becomes unreachable undisposed. Failures are ignored so
            // super.finalize still runs.
            dispose();
        } catch (Exception ex) {
            //silent
        }

        super.finalize();
    }

    private synchronized void enqueue(Worker worker) {
        queue.add(worker);
        // Wakes the run loop from wait. notify requires this monitor, hence the synchronized
        // method.
        notify();
    }

    private synchronized Worker dequeue() {
        // Removes from the head, so work runs in enqueue order.
        return queue.isEmpty() ? null : queue.remove(0);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void dispose() {
        if (!disposed) {
            // Set first so a second call does nothing.
            disposed = true;

            synchronized (this) {
                running = false;

                // Cancelling the timer stops pending delayed work from reaching the queue. Later
                // delayed schedule calls are then ignored.
                schedulingTimer.cancel();
                queue.clear();

                synchronized (this) {
                    // Interrupt and notify both wake the thread from wait, and with running false
                    // the loop exits.
                    this.interrupt();
                    notify();
                }
            }
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Defers any non-blocking work.  Goes to sleep when empty.
     */
    @Override
    public void run() {
        while (running) {
            try {
                Worker worker;

                // Drains everything queued before sleeping. An exception from a worker is logged
                // and the drain continues.
                while ((worker = dequeue()) != null) {
                    try {
                        if (!worker.isCancelled()) {
                            worker.doWork();
                        }
                    } catch (Exception ex) {
                        logger.warning(ex.getLocalizedMessage());
                    }
                }

            } catch (Exception ex) {
                logger.warning(ex.getLocalizedMessage());
            }

            try {
                synchronized (this) {
                    while (running && queue.isEmpty()) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is treated as a request to shut down.
                dispose();
            }
        }
    }


    /**
     * Executes as non-blocking, serialized Runnables.
     */
    public final class Worker {
        private boolean working = false, cancelled = false;

        private final Runnable runnable;

        Worker(Runnable runnable) {
            this.runnable = runnable;
        }

        /**
         * Cancels the current work, if any.
         */
        public synchronized void cancel() {
            this.cancelled = true;
        }

        /**
         * Returns true if cancelled, false otherwise.
         **/
        public synchronized boolean isCancelled() {
            return cancelled;
        }

        /**
         * Queues this worker for execution with a delay in milliseconds.
         * <br/>
         * The thread ignores work that is cancelled.
         * <br/>
         * You are guaranteed that any previously scheduled work will finish before this one,
         * regardless of what state it is in when it is starts processing.
         *
         * @param ms zero for immediate, any number for deferred
         */
        public void schedule(int ms) {
            synchronized (this) {
                // Clearing the flag lets a cancelled worker be scheduled again.
                cancelled = false;
            }

            //asynchronous execution
            if (ms == 0) {
                enqueue(this);
            }

            //deferred execution
            else {
                try {
                    // A negative ms makes Timer.schedule throw IllegalArgumentException, which
                    // reaches the caller.
                    schedulingTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                // The delay only postpones queuing. Cancellation is checked when
                                // the worker is dequeued and again in doWork.
                                enqueue(Worker.this); //no cancelled check as this is not a runnable worker thread

                            } catch (RuntimeException e) {
                                logger.warning(e.getLocalizedMessage());
                            }
                        }
                    }, ms);
                } catch (IllegalStateException ex) {
                    //silent
                }
            }
        }

        /**
         * Returns true if currently working.
         */
        public boolean isWorking() {
            return this.working;
        }

        /**
         * This method is called by the running WorkerQueue thread.
         * <br/><br/>
         * The thread ignores cancelled work.
         */
        void doWork() {
            if (!this.isCancelled()) {
                try {
                    working = true;
                    runnable.run();
                } finally {
                    // Reset in finally so the flag clears even if the work throws.
                    working = false;
                }
            }
        }
    }
}
