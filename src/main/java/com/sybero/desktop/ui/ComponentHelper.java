/*
 * Tracks a set of components and stamps each Swing component with the current server, stored as a
 * client property keyed by the GenesisServer class name. add stamps a component at once, setServer
 * stamps every tracked component again, and remove clears the property. The set holds components
 * weakly, so components that are no longer referenced elsewhere drop out without a call to remove.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisServer;

import java.awt.Component;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;

/**
 * Keeps the components a window helper covers marked with the server they show (client property
 * named after {@link GenesisServer}).
 */
public class ComponentHelper {

    private final Set<Component> components = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Null until setServer is called, so components added before then carry a null property.
     */
    private GenesisServer server = null;

    public synchronized void add(Component component) {
        components.add(component);
        mark(component);
    }

    public synchronized void remove(Component component) {
        components.remove(component);
        // Clears the property even on a component that was never added.
        if (component instanceof JComponent) {
            ((JComponent) component).putClientProperty(GenesisServer.class.getName(), null);
        }
    }

    public synchronized void setServer(GenesisServer server) {
        this.server = server;
        components.forEach(this::mark);
    }

    private void mark(Component component) {
        if (component instanceof JComponent) {
            ((JComponent) component).putClientProperty(GenesisServer.class.getName(), server);
        }
    }
}
