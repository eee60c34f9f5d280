/*
 * Routes change notifications from observed COProperty and PropertyInfo objects to listeners
 * registered by property name. Each added property is observed through one shared Observer per
 * kind; on a notification the handler copies that name's listener list under the object lock and
 * calls each listener with a PropertyEvent holding the name, the property and the notification
 * argument. Properties are held by name, so adding another object with an existing name replaces
 * the old one and stops observing it. dispose detaches every observer and drops all listeners.
 */
package com.sybero.config2;

import com.sybero.config.COProperty;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.util.Disposable;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PropertyChangeHandler extends Disposable.DisposableAdapter {

    public static interface PropertyEventListener {

        public void propertyChange(PropertyEvent evt);
    }

    public static class PropertyEvent extends EventObject {

        private final String name;
        private final Object property;

        /**
         * The notification argument becomes the EventObject source, which is why getArg returns
         * getSource; EventObject rejects a null source, so a null argument makes this throw
         * IllegalArgumentException.
         */
        public PropertyEvent(String name, Object property, Object arg) {
            super(arg);
            this.name = name;
            this.property = property;
        }

        public String getName() {
            return name;
        }

        public Object getArg() {
            return getSource();
        }

        public Object getProperty() {
            return property;
        }
    }
    /**
     * Keyed by name only, so a listener hears changes from either kind of property that carries
     * that name.
     */
    private final Map<String, List<PropertyEventListener>> listeners = new HashMap();
    private final Map<String, COProperty> cops = new HashMap();
    private final Map<String, PropertyInfo> infos = new HashMap();
    /**
     * A single observer per kind is shared by all properties, so deleteObserver can detach it by
     * the same reference.
     */
    private final Observer coObs = (Observable o, Object arg) -> {
        fireConfig1PropertyEvent((COProperty) o, arg);
    };
    private final Observer infoObs = (Observable o, Object arg) -> {
        fireConfig2PropertyEvent((PropertyInfo) o, arg);
    };

    @Override
    public void dispose() {
        if (!isDisposed()) {
            removeAll();
            listeners.clear();
        }
        super.dispose();
    }

    public synchronized void addListener(String propertyName, PropertyEventListener listener) {
        List<PropertyEventListener> list = listeners.get(propertyName);
        if (list == null) {
            list = new LinkedList();
            listeners.put(propertyName, list);
        }
        list.add(listener);
    }

    public void removeListener(String propertyName, PropertyEventListener listener) {
        List<PropertyEventListener> list = listeners.get(propertyName);
        if (list != null) {
            // An emptied list stays in the map, and a later change to that name then finds it and
            // fires nothing.
            list.remove(listener);
        }
    }

    public void addProperty(COProperty... properties) {
        for (COProperty prop : properties) {
            addProperty(prop);
        }
    }

    public void addProperty(COProperty property) {
        // For example, adding a second object named "x" stores it, observes it, then detaches the
        // old "x"; re-adding the same object skips the detach because it was just attached again.
        final COProperty prev = cops.put(property.getName(), property);
        property.addObserver(coObs);
        if (prev != null && prev != property) {
            prev.deleteObserver(coObs);
        }
    }

    public void removeProperty(COProperty... properties) {
        for (COProperty prop : properties) {
            removeProperty(prop);
        }
    }

    public void removeProperty(COProperty property) {
        // Removal goes by name, so any object sharing the name detaches whichever one is currently
        // stored.
        final COProperty prev = cops.remove(property.getName());
        if (prev != null) {
            prev.deleteObserver(coObs);
        }
    }

    public void addProperty(PropertyInfo... infos) {
        for (PropertyInfo prop : infos) {
            addProperty(prop);
        }
    }

    public void addProperty(PropertyInfo info) {
        final PropertyInfo prev = infos.put(info.getName(), info);
        info.addObserver(infoObs);
        if (prev != null && prev != info) {
            prev.deleteObserver(infoObs);
        }
    }

    public void removeProperty(PropertyInfo... infos) {
        for (PropertyInfo prop : infos) {
            removeProperty(prop);
        }
    }

    public void removeProperty(PropertyInfo info) {
        final PropertyInfo prev = infos.remove(info.getName());
        if (prev != null) {
            prev.deleteObserver(infoObs);
        }
    }

    /**
     * Only the observed properties are dropped; listeners stay registered and will hear properties
     * added later.
     */
    public void removeAll() {
        for (COProperty prop : cops.values()) {
            prop.deleteObserver(coObs);
        }

        for (PropertyInfo info : infos.values()) {
            info.deleteObserver(infoObs);
        }
        cops.clear();
        infos.clear();
    }

    /**
     * The listener list is copied so listeners can add or remove listeners during delivery without
     * changing the loop.
     */
    private void fireConfig1PropertyEvent(COProperty prop, Object arg) {
        final String name = prop.getName();
        final List<PropertyEventListener> list;
        synchronized (this) {
            // Only the map lookup and list copy hold the lock. Listeners are called without it.
            final List<PropertyEventListener> found = listeners.get(name);
            list = found == null ? null : new ArrayList<>(found);
        }
        if (list != null && !list.isEmpty()) {
            final PropertyEvent evt = new PropertyEvent(name, prop, arg);
            for (PropertyEventListener listener : list) {
                listener.propertyChange(evt);
            }
        }
    }

    private void fireConfig2PropertyEvent(PropertyInfo info, Object arg) {
        final String name = info.getName();
        final List<PropertyEventListener> list;
        synchronized (this) {
            final List<PropertyEventListener> found = listeners.get(name);
            list = found == null ? null : new ArrayList<>(found);
        }
        if (list != null && !list.isEmpty()) {
            final PropertyEvent evt = new PropertyEvent(name, info, arg);
            for (PropertyEventListener listener : list) {
                listener.propertyChange(evt);
            }
        }
    }
}
