package com.sybero.config2;

import com.sybero.config2.properties.PropertyEditor;
import com.sybero.util.ComponentUtils;
import com.sybero.util.logging.LoggingSupport;

import java.awt.LayoutManager;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Convenience class for quick setup of loggable JPanel.
 */
public class LoggingSupportPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of this class.
     */
    public LoggingSupportPanel() {
        super();
    }

    /**
     * Creates a new instance of this class.
     * 
     * @param b
     */
    public LoggingSupportPanel(boolean b) {
        super(b);
    }

    /**
     * Creates a new instance of this class.
     * 
     * @param lm
     */
    public LoggingSupportPanel(LayoutManager lm) {
        super(lm);
    }

    /**
     * Overridden to find the logger when the component hierarchy is realized.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // The logger is looked up after the superclass call, once the panel is connected to its
        // ancestors.
        findLogger();
    }

    /**
     * Overridden to reset the logger upon removal from the component hierarchy.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        // Clearing the cached logger means that if the panel is added to a different hierarchy,
        // the next lookup uses that hierarchy's logger.
        logger = null;
    }

    /**
     * Returns the logger for use in this panel. <br>
     * <br>
     * Default implementation uses
     * {@link ConfigurationUtilities#findLoggable(Component)} to locate the
     * implementing logger. In the event that a logger cannot be located for
     * use, the result of a call to {@link LoggingSupport#netdev()} is returned.
     * Subclasses may over ride to provide custom locating.
     * 
     * @return The logger to use in this panel.
     */
    public Logger getLogger() {
        return findLogger();
    }

    /**
     * Extracts the label from the editing form and prepares it for use.
     * 
     * @return The label for editing.
     */
    protected JLabel extract( JComponent editor ) {
        if( editor instanceof PropertyEditor )
            return (JLabel) ( (PropertyEditor) editor ).getPropertyLabel();
        // Any editor that is not a PropertyEditor is rejected.
        throw new IllegalArgumentException("editor is not a " + PropertyEditor.class);
    }

    /**
     * Locates the field navigating the local component hierarchy and uses
     * <code>ComponentUtils#find(String, Class, Container)</code> as its search
     * function. If it is found, then the editor's property label is returned,
     * otherwise the name is represented as a new label (something is better
     * than nothing).
     * 
     * @param name The name of the component to be found.
     * @return A label that is an intermediary to the key.
     */
    protected JLabel find( String name ) {
        PropertyEditor component = ComponentUtils.find(name, PropertyEditor.class, this);
        if( component == null )
            System.err.println("could not find " + name);
        // The fallback label shows the name as its text and is tied to no editor.
        return (JLabel) ( component == null ? new JLabel(name) : component.getPropertyLabel() );
    }

    /**
     * Finds and returns the logger.
     * 
     * @return The located or default logger.
     */
    private synchronized Logger findLogger() {
        // Only a logger that was found is cached. When none is found, the default logger is
        // returned and the search runs again on the next call.
        if( logger == null ) {
            ConfigurationUtilities.Loggable loggable = ConfigurationUtilities.findLoggable(this);
            if( loggable != null ) {
                logger = loggable.getLogger();
            } else
                logger = null;
        }
        return logger == null ? LoggingSupport.getDefault().netdev() : logger;
    }

    /**
     * Every given component gets the same tooltip. With no components, nothing happens.
     */
    protected static void setToolTipText( String message, JComponent... components ) {
        for( JComponent component : components ) {
            component.setToolTipText(message);
        }
    }

    /**
     * The logger.
     */
    private Logger logger = null;
}
