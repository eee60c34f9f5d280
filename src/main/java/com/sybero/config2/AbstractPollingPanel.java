package com.sybero.config2;

import com.sybero.util.AbstractPollingSupport;

import java.awt.LayoutManager;

import javax.swing.event.ChangeListener;

/**
 * Implements a panel that supports polling of a GUI component. Many components display
 * information that is obtained by polling. Implementations of this class should override the
 * {@link #addNotify()} and {@link #removeNotify()} method and not forget to call the super class
 * method first. The panel locates the first enclosing {@link AbstractPollingSupport.Pollable} and
 * associates itself with it. This panel components will receive a state changed callback, if the
 * {@link AbstractPollingSupport} changes state.
 */
public abstract class AbstractPollingPanel extends LoggingSupportPanel implements ChangeListener {
    //~ Static fields ~[CLASS]-----------------------------------------------------------------------

    private static final AbstractPollingSupport EMPTY = new AbstractPollingSupport.VoidPollingSupport();
    /**
     * EMPTY is a placeholder, so polling is never null and callers need no null check.
     */
    private static final long serialVersionUID = 1L;
    //~ Instance fields ~----------------------------------------------------------------------------

    private final Object pollingLock = new Object();

    /**
     * The polling support.
     */
    private AbstractPollingSupport polling = AbstractPollingPanel.EMPTY;

    //~ Constructors ~-------------------------------------------------------------------------------

    /**
     * Constructor for an Abstract Swing Component.
     *
     * @see JPanel
     */
    public AbstractPollingPanel(final LayoutManager layout) {
        super(layout);
    }

    /**
     * Constructor for an Abstract Swing Component.
     *
     * @see JPanel
     */
    public AbstractPollingPanel() {
        super();
    }

    //~ Methods ~------------------------------------------------------------------------------------

    /**
     * Gets the polling support.
     *
     * @return the polling support
     */
    public AbstractPollingSupport getPollingSupport() {
        return polling;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNotify() {
        // The superclass is called first so the panel is in the component hierarchy before the
        // enclosing pollable is looked up.
        super.addNotify();
        synchronized (pollingLock) {
            final AbstractPollingSupport.Pollable pollable = ConfigurationUtilities.findPollable(this);
            // Binds only once: after a real polling support is taken, later addNotify calls keep
            // it.
            if (polling == AbstractPollingPanel.EMPTY && pollable != null) {
                polling = pollable.getPollingSupport();
                // Removing before adding keeps the panel registered at most once.
                polling.removeChangeListener(this);
                polling.addChangeListener(this);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeNotify() {
        // It acts only once a real polling support is bound, and restores the EMPTY placeholder so
        // a later addNotify binds again.
        synchronized (pollingLock) {
            if (polling != AbstractPollingPanel.EMPTY) {
                polling.removeChangeListener(this);
                polling = AbstractPollingPanel.EMPTY;
            }
        }
        super.removeNotify();
    }
}
