package com.sybero.naps;

/**
 * Receiver of subscription deliveries.
 * 
 * Passes DispatchTask instances for each event to some thread.
 */
public class DeliveryAgent {

    /**
     * A single thread drains the queue, so tasks run one at a time in the order they were queued.
     * A null task ends the loop and the thread.
     */
    private class DispatchLoop  implements Runnable {
        public void run() {
            TaskQueue dqueue = getQueue();
            for (;;) {
                DispatchTask task = dqueue.dequeue();
                if (task == null)
                    return; // Terminate
                task.run();
            }
        }
    }
    
    private TaskQueue queue = new TaskQueue();
    private Thread runner = null;

    public DeliveryAgent() { }
    
    /**
     * The pool-size arguments are ignored. Delivery always uses the single dispatch thread.
     */
    public DeliveryAgent(int corePoolSize) { }
    
    public DeliveryAgent(int corePoolSize, int maximumPoolSize) { }
    
    /**
     * Constructs a Dispatcher for this subscription managed by this DeliveryAgent.
     *
     * @param Subscription
     */
    Dispatcher create(Subscription Subscription) {
        return new ActiveDispatcher(Subscription, this);
    }

    /** Posts a new task to the implementation.
     *
     * @param task Task to dispatch - will only be viewed as Runnable
     */
    protected void schedule(DispatchTask task) {
        getQueue().enqueue(task);
    }

    /**
     * The first call starts the daemon dispatch thread, so queued tasks do not keep the JVM alive.
     */
    synchronized TaskQueue getQueue() {
        getRunner();
        return queue;
    }
    
    synchronized Thread getRunner() {
        if (runner == null) {
            runner = new Thread(new DispatchLoop());
            runner.setDaemon(true);
            runner.start();
        }
        return runner;
    }
}
