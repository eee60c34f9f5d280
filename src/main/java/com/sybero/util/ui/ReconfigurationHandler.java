package com.sybero.util.ui;

import com.sybero.config2.Configurable;
import com.sybero.util.Disposable;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.RootPaneContainer;

/**
 * Handler to tie a reconfiguration pane to a top-level container. This handles swapping in the
 * pane when it is needed, removing it when it is not and managing any actions that need to
 * proceed afterwards.
 */
public class ReconfigurationHandler implements PropertyChangeListener, Disposable {

    /** Reconfiguration pane in use. */
    private final ReconfigurationPaneBase pane;

    /** Root pane container. */
    private final RootPaneContainer container;

    /** Glass pane in place before the reconfiguration pane was shown. */
    private Component prevGlassPane = null;

    /** Logger. */
    private final Logger logger;

    /** Disposal flag. */
    private boolean disposed = false;

    /**
     * Constructor.

     * @param container top-level container
     * @param logger logger to use
     * @param pane re-configuration pane
     */
    public ReconfigurationHandler(RootPaneContainer container, Logger logger,
        ReconfigurationPaneBase pane) {

        if ((pane == null) || (logger == null) || (pane == null)) {
            throw new IllegalArgumentException("all arguments must be non-null");
        }

        this.container = container;
        this.logger = logger;
        this.pane = pane;
        // Registering on the pane is what swaps the glass pane in on start and back on completion;
        // dispose removes this listener again.
        this.pane.addPropertyChangeListener(this);
    }

    /**
     * Get pane.
     * @return pane
     */
    public ReconfigurationPaneBase getPane() {

        return pane;
    }

    /**
     * Get action.
     * @return action
     */
    public Configurable.ReconfigurationAction getAction() {

        return pane.getAction();
    }

    /**
     * Execute an action.
     *
     * @param action action
     * @return completion future
     * @throws IllegalStateException if disposed or already executing
     */
    public CompletableFuture<Boolean> execute(Configurable.ReconfigurationAction action)
        throws IllegalStateException {

        if (isDisposed()) {
            throw new ObjectDisposedException(this.getClass().getSimpleName() + " disposed");
        }

        // Disposal and "already executing" checks on the pane itself are done by the pane.
        return pane.execute(action);
    }

    /**
     * Add property change listener.
     * @param listener listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {

        pane.addPropertyChangeListener(listener);
    }

    /**
     * Add property change listener.
     * @param property property name
     * @param listener listener
     */
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {

        pane.addPropertyChangeListener(property, listener);
    }

    /**
     * Remove property change listener.
     * @param listener listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {

        pane.removePropertyChangeListener(listener);
    }

    /**
     * Remove property change listener.
     * @param property property name
     * @param listener listener
     */
    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {

        pane.removePropertyChangeListener(property, listener);
    }

    /**
     * To string method, delegates to pane.
     * @return string representation of pane
     */
    @Override
    public String toString() {

        return pane.toString();
    }

    @Override
    public void dispose() {

        if (!isDisposed()) {
            // This only detaches this handler from the pane; the pane is not disposed and stays
            // usable.
            this.pane.removePropertyChangeListener(this);
            this.disposed = true;
        }
    }

    @Override
    public boolean isDisposed() {

        return this.disposed;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        String propertyName = event.getPropertyName();

        // A null property name, which marks several changed properties at once, is ignored.
        if (null != propertyName) {

            switch (propertyName) {
                case ReconfigurationPaneBase.PROPERTY_STARTING: {

                    // The glass pane present when work starts is kept so it can be put back once
                    // the action completes.
                    prevGlassPane = container.getGlassPane();
                    container.setGlassPane(pane);
                    break;
                }

                case ReconfigurationPaneBase.PROPERTY_COMPLETE: {

                    // A null result leaves the reconfiguration pane as glass pane and skips the
                    // completion hook.
                    Boolean result = (Boolean) event.getNewValue();

                    if (result != null) {

                        logger.log(Level.INFO, "{0}", (result) ?
                            pane + " completed successfully." : pane + " failed.");

                        if (prevGlassPane != null) {

                            container.setGlassPane(prevGlassPane);
                        }

                        // Runs after the previous glass pane is restored, so overrides see the
                        // container in its normal state.
                        reconfigurationCompleted(result);
                    }
                    break;
                }

                case ReconfigurationPaneBase.PROPERTY_MESSAGE: {

                    Object message = event.getNewValue();

                    if (message != null) {
                        logger.log(Level.INFO, message.toString());
                    }

                    break;
                }

                case ReconfigurationPaneBase.PROPERTY_EXCEPTION: {
                    Exception e = (Exception) event.getNewValue();
                    logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
                    break;
                }
            }
        }
    }

    /**
     * Called when reconfiguration has completed, may be overridden by subclasses;
     * default implementation is a no-op.
     * @param result call completed
     */
    protected void reconfigurationCompleted(boolean result) {

        // no-op
    }

    /**
     * Builds confirmation text for an action, with the action's toString in each line. Returns an
     * empty list when the action is not actionable. The single-space line yields a blank line
     * between the warning and the question.
     */
    public static List<String> getReconfigurationMessage(Configurable.ReconfigurationAction action) {

        List<String> lines = new ArrayList<>();

        if (Configurable.ReconfigurationAction.isActionable(action)) {

            lines.add("The server must " + action + " in order to complete the configuration.");
            lines.add("A " + action + " will interrupt all processing on the system.");
            lines.add(" ");
            lines.add("Do you want to " + action + " now?");
        }

        return lines;
    }
}
