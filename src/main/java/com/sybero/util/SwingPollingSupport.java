/*
 * Polls by firing change events from a Swing Timer, so each tick reaches listeners on the event
 * dispatch thread. Exceptions from listeners are logged rather than passed to the timer.
 * getService hands out an Executor that queues tasks on that same thread.
 */
package com.sybero.util;

import com.sybero.util.logging.LoggingSupport;

import java.awt.event.ActionListener;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

@Deprecated
public final class SwingPollingSupport extends AbstractPollingSupport.ChangeSupportEx implements AbstractPollingSupport.ExecutorPollingSupport {

    /**
     * Milliseconds between ticks.
     */
    private static final int DEFAULT_DELAY = 250;
    private final Timer timer;
    private Logger logger = null;

    private final ActionListener listener = (event) -> {
        fireChangeEvent();
    };
    
    public SwingPollingSupport(Object parent) {
        super(parent);

        timer = new Timer(DEFAULT_DELAY, listener);
    }

    public SwingPollingSupport(Object parent, int delay) {
        super(parent);

        timer = new Timer(delay, listener);
    }

    public SwingPollingSupport(Object parent, Timer timer) {
        super(parent);

        this.timer = timer;
        // A supplied timer keeps its own delay and any listeners it already has; this one is added
        // alongside them.
        this.timer.addActionListener(listener);
    }

    @Override
    public void start() {
        if(!timer.isRunning()) {
            timer.start();
        }
    }

    @Override
    public void stop() {
        timer.stop();
    }

    @Override
    public int getInterval() {
        return timer.getDelay();
    }

    @Override
    public void setInterval(int millis) {
        // Restarts the timer even if it was stopped before the call.
        stop();
        timer.setDelay(millis);
        start();
    }
    
    @Override
    public void addChangeListener(ChangeListener listener) {
        // prevent double registration of listeners
        if(getListeners().contains(listener) == false) {
            super.addChangeListener(listener);
        }
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        super.removeChangeListener(listener);
    }

    @Override
    public boolean isRunning() {
        return timer.isRunning();
    }

    @Override
    public void fireChangeEvent() {
        try {
            super.fireChangeEvent();
        }
        catch(RuntimeException ex) {
            // Logging here keeps a failing listener from escaping into the timer's event handling.
            getLogger().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    public Logger getLogger() {
        // Falls back to the default logger until one is set. setLogger rejects null, so the
        // fallback can't be restored.
        return Optional.ofNullable(logger).orElseGet(() -> LoggingSupport.getDefault().netdev());
    }

    public void setLogger(Logger logger) {
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null");
        }
        this.logger = logger;
    }

    @Override
    public Executor getService() {
        // Each execute call becomes a SwingUtilities.invokeLater call.
        return SwingUtilities::invokeLater;
    }

}
