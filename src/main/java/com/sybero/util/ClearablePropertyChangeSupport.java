/*
 * Wraps PropertyChangeSupport and records each property name that received a named listener, so
 * that removeAllListeners can walk those names and remove their listeners as well as the general
 * ones. Firing and single removal go straight to the wrapped support.
 */
package com.sybero.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Set;

/**
 * Class wraps {@link PropertyChangeSupport} to provide ability to
 * {@link #removeAllListeners() remove} all listeners.
 */

public class ClearablePropertyChangeSupport {

  private final PropertyChangeSupport pcs;
  /**
   * Names are added on named registration, are not dropped by the single named remove, and are
   * emptied only by removeAllListeners.
   */
  private final Set<String> propertyNames = new HashSet<>();

  /**
   * Constructs a <code>ClearablePropertyChangeSupport</code> object.
   * @param sourceBean the bean to be given as the source for any events.
   */
  public ClearablePropertyChangeSupport(Object sourceBean) {
    pcs = new PropertyChangeSupport(sourceBean);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(listener);
  }

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    propertyNames.add(propertyName);
    pcs.addPropertyChangeListener(propertyName, listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(propertyName, listener);
  }

  public void removeAllListeners() {
    // The first pass removes whatever getPropertyChangeListeners returns; the second pass then
    // asks for each recorded name and removes what is still registered under it.
    for(PropertyChangeListener pcl: pcs.getPropertyChangeListeners())
      pcs.removePropertyChangeListener(pcl);
    for(String name: propertyNames)
      for(PropertyChangeListener pcl: pcs.getPropertyChangeListeners(name))
        pcs.removePropertyChangeListener(name, pcl);
    // Reset so that a later clear does not revisit names from earlier registrations.
    propertyNames.clear();
  }

  public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    pcs.firePropertyChange(propertyName, oldValue, newValue);
  }

  public void firePropertyChange(PropertyChangeEvent evt) {
    pcs.firePropertyChange(evt);
  }
}
