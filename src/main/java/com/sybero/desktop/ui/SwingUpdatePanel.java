package com.sybero.desktop.ui;

import com.sybero.util.ComponentUtils;

import java.util.function.Supplier;

import javax.swing.event.ChangeListener;

/**
 * Class implemented to associate any subclass with the timer-driven event
 * update.
 */
public abstract class SwingUpdatePanel extends ComponentUtils.OpaquePanel implements ChangeListener {

    public void SwingUpdatePanel() {
    }

    /**
     * Determines if this interface requires a current value to be
     * updated.
     *
     * @return <b>true</b> if updates should be applied; <b>false</b>
     * otherwise.
     */
    public boolean isUpdating() {
        return updating;
    }

    /**
     * Sets the update requirements associated with the panel.
     * <p>
     * If <b>false</b> will remove from the timer update and return.
     * <p>
     * If <b>true</b> will (re-)register the panel with the timer.
     *
     * @param b Value indicating if panel is requiring update information.
     */
    public void setUpdating(boolean b) {
        // Fetched first so the lazily created manager exists before registering or unregistering.
        TimerManager m = getTimerManager();
        updating = b;
        if (updating) {
            // Removing before adding keeps repeated setUpdating(true) calls from registering this
            // panel twice.
            m.removeListener(this);
            m.addListener(this);
        } else {
            m.removeListener(this);
        }
    }

    /**
     * The timer instance associated with this panel.
     * @return The {@link TimerManager}#getDefault.
     */
    protected synchronized TimerManager getTimerManager() {
        // The supplier is consulted until it yields a non-null manager; after that the cached
        // instance is always returned.
        if (manager == null) {
            manager = timer().get();
        }
        return manager;
    }

    /**
     * Subclasses can override the timer manager instance.
     * <p>
     * For example, if the subclass implements a non-server centric key-frame.
     *
     * @return The non-null supplier of a {@link TimerManager} object.
     */
    protected Supplier<TimerManager> timer() {
        // An override only takes effect if it is in place before the first getTimerManager() call.
        return () ->
            TimerManager.getDefault();
    }

    /**
     * The lazily obtained timer manager.
     */
    private TimerManager manager = null;

    /**
     * Indicates if the panel is requiring updates to internal information.
     */
    protected boolean updating = false;
}
