/*
 * Routes each property-change event by its exact runtime class to the matching typed update, whose
 * empty defaults let subclasses override only what they need.
 */
package com.sybero.desktop.naps;

import java.beans.PropertyChangeEvent;

public class PublicationUpdateListenerAdapter implements PublicationUpdateListener {
    
    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        Class<?> evtClass = evt.getClass();
        // Exact class comparison drops subclasses other than the cached change event.
        if (PublicationChangeEvent.class == evtClass || Publication.CachedChangeEvent.class == evtClass) {
            update((PublicationChangeEvent)evt);
        } else if (PublicationConnectionEvent.class == evtClass) {
            update((PublicationConnectionEvent)evt);
        }
    }
    
    @Override
    public void update(PublicationChangeEvent evt) {}

    @Override
    public void update(PublicationConnectionEvent evt) {}
    
}
