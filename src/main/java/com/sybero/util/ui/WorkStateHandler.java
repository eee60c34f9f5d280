package com.sybero.util.ui;

/**
 * Keeps track of work that is in progress. Work is registered when it starts and deregistered when it
 * is complete; while any registered work remains, the handler reports that it is working.
 */
public interface WorkStateHandler {
    /**
     * Registers that some work is being performed.
     * @param helper registers that work is being performed.
     */
    public void registerWork(Object helper);

    /**
     * Notifies that some work is complete. The work must have been a registered task.
     * @param helper notifies that some work is complete.
     */
    public void deregisterWork(Object helper);

    /**
     * Is there work in progress.
     * @return true if there is that some work in progress; false if not.
     */
    public boolean isWorking();
}
