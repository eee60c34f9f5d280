/*
 * Receives publication value changes and connection changes as two typed callbacks, on top of
 * plain property-change delivery.
 */
package com.sybero.desktop.naps;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public interface PublicationUpdateListener extends PropertyChangeListener {

    void update(PublicationChangeEvent evt);

    void update(PublicationConnectionEvent evt);
    
    @Override
    public void propertyChange(PropertyChangeEvent evt);
}
