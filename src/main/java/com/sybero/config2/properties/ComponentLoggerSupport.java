package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.logging.LoggingSupport;

import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * Utility class that provides easier logger support for components.
 * 
 */
public class ComponentLoggerSupport {
    /**
     * Static helpers only; not instantiated.
     */
    private ComponentLoggerSupport() {}

    /**
     * Gets the logger to use when logging to the component.
     * 
     * @param component the component to get the logging utilities of.
     * 
     * @return the logger to use to log errors.
     */
    public static Logger getLogger(final JComponent component) {
        final ConfigurationUtilities.Loggable logging = ConfigurationUtilities.findLoggable(component);

        // Falls back to the default netdev logger when no Loggable is found for the component.
        return (logging == null) ? LoggingSupport.getDefault().netdev() : logging.getLogger();
    }
}
