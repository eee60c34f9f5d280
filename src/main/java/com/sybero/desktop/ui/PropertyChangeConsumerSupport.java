package com.sybero.desktop.ui;

import com.sybero.desktop.util.DesktopUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Support class for listening to property change events on a Bean via consumer functions.
 * 
 * <p>A property may be associated only with a single consumer. If adding multiple handlers do this:
 * <code>
 *  handlers.computeIfPresent(key,
 *      (k,v) -> v.andThen(consumer))
 * 		.computeIfAbsent(key, k -> consumer);
 * </code>
 */
public class PropertyChangeConsumerSupport implements PropertyChangeListener
{
    private final Map<String, Consumer<PropertyChangeEvent>> handlers = new HashMap<>();
    
    /**
     * Replaces any consumer already registered for the property.
     */
    public void addHandler(String property, Consumer<PropertyChangeEvent> consumer) {
        handlers.put(property, consumer);
    }
    
    /**
     * Removes whatever consumer the property has, whichever consumer is passed in.
     */
    public void removeHandler(String property, Consumer<PropertyChangeEvent> consumer) {
        handlers.remove(property);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String property = event.getPropertyName();
        // A null property name means several properties changed, and no handler is keyed to that
        // case.
        if (null!=property) {
            Consumer<PropertyChangeEvent> handler = handlers.get(property);
            if (handler != null) {
                // The handler goes to DesktopUtils.scheduleSwing instead of running on the thread
                // that fired the event.
                DesktopUtils.scheduleSwing(() -> handler.accept(event));
            }
        }
    }
}
