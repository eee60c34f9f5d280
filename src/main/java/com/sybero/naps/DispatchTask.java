package com.sybero.naps;

/**
 * Task posted to a deliver agent for updating SubscriptionListeners.
 */
public abstract class DispatchTask implements Runnable {
    /**
     * Performs the delivery.
     */
    public abstract void run();
}
