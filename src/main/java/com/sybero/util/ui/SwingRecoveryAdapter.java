/*
 * Relays recovery notifications onto the Swing event dispatch thread, where the three protected
 * hook methods run; subclasses override those hooks to react in the UI. Each listener method calls
 * its hook directly when already on the dispatch thread. Otherwise it wraps the event in a small
 * Runnable and either queues it or, in blocking mode, waits for it to finish. The blocking choice
 * is fixed at construction.
 */
package com.sybero.util.ui;

import com.sybero.CORBA.recovery.RecoveryEvent;
import com.sybero.CORBA.recovery.RecoveryListener;

import javax.swing.SwingUtilities;

/**
 * Forwards recovery events to the Swing event dispatch thread, optionally waiting for them to be handled.
 */
public class SwingRecoveryAdapter implements RecoveryListener {

    /**
     * When true, the notifying thread is held until the hook has finished on the dispatch thread;
     * when false it returns as soon as the work is queued.
     */
    private final boolean blocking;

    public SwingRecoveryAdapter(boolean blocking) {
        this.blocking = blocking;
    }

    public boolean isBlocking() {
        return blocking;
    }

    public void recoveryInitiated(final RecoveryEvent re) {
        // invokeAndWait cannot be called from the dispatch thread itself, so this case runs the
        // hook inline in both modes.
        if (SwingUtilities.isEventDispatchThread()) {
            recoveryInitiatedImpl(re);
        } else if (isBlocking()) {
            try {
                SwingUtilities.invokeAndWait(new Initiated(re));
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        } else {
            SwingUtilities.invokeLater(new Initiated(re));
        }
    }

    public void recoveryInProgress(final RecoveryEvent re) {
        if (SwingUtilities.isEventDispatchThread()) {
            recoveryInProgressImpl(re);
        } else if (isBlocking()) {
            try {
                SwingUtilities.invokeAndWait(new Progress(re));
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        } else {
            SwingUtilities.invokeLater(new Progress(re));
        }
    }

    public void recoveryComplete(final RecoveryEvent re) {
        if (SwingUtilities.isEventDispatchThread()) {
            recoveryCompleteImpl(re);
        } else if (isBlocking()) {
            try {
                SwingUtilities.invokeAndWait(new Complete(re));
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
        } else {
            SwingUtilities.invokeLater(new Complete(re));
        }
    }

    /**
     * Empty hooks; they always run on the dispatch thread.
     */
    protected void recoveryInitiatedImpl(RecoveryEvent re) {
    }

    protected void recoveryInProgressImpl(RecoveryEvent re) {
    }

    protected void recoveryCompleteImpl(RecoveryEvent re) {
    }

    private static abstract class RecoveryHandler implements Runnable {
        private final RecoveryEvent re;

        protected RecoveryHandler(RecoveryEvent re) {
            this.re = re;
        }

        public RecoveryEvent getRe() {
            return re;
        }
    }

    private class Initiated extends RecoveryHandler {
        Initiated(RecoveryEvent re) {
            super(re);
        }

        public void run() {
            recoveryInitiatedImpl(getRe());
        }
    }

    private class Progress extends RecoveryHandler {
        Progress(RecoveryEvent re) {
            super(re);
        }

        public void run() {
            recoveryInProgressImpl(getRe());
        }
    }

    private class Complete extends RecoveryHandler {
        Complete(RecoveryEvent re) {
            super(re);
        }

        public void run() {
            recoveryCompleteImpl(getRe());
        }
    }
}
