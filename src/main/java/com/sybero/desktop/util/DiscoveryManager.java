/*
 * Keeps one shared discovery configuration and notifies PropertyChangeSupport listeners, with the
 * class object as event source, when a new configuration is set. getConfiguration always hands out
 * the same settings instance, because setConfiguration copies each field into it instead of
 * swapping it.
 */
package com.sybero.desktop.util;

import java.beans.PropertyChangeSupport;

public class DiscoveryManager extends PropertyChangeSupport {

    private static final long serialVersionUID = 5969358798176506317L;
    
    public static final String PROPERTY_CONFIGURATION = "CONFIGURATION";

    private static DiscoveryManager singleton = null;
    
    public synchronized static DiscoveryManager getDefault() {
        if (null == singleton) {
            singleton = new DiscoveryManager();
        }
        return singleton;
    }
    
    private final DiscoverySettings config = new DiscoverySettings();

    private DiscoveryManager() {
        super(DiscoveryManager.class);
    }
    
    public DiscoverySettings getConfiguration() {
        return config;
    }
    
    public void setConfiguration(DiscoverySettings config, boolean fireEvent) {
        // The copy, not the caller's object, is sent as the new value. The event fires before the
        // fields are copied in, so during notification getConfiguration still holds the old
        // values.
        DiscoverySettings copy = new DiscoverySettings(config);
        if (fireEvent) {
            firePropertyChange(PROPERTY_CONFIGURATION, this.config, copy);
        }
        this.config.setScanAddresses(config.getScanAddresses());
        this.config.setPingTimeout(config.getPingTimeout());
        this.config.setTCPPort(config.getTCPPort());
        this.config.setNumThreads(config.getNumThreads());
        this.config.setClearManual(config.isClearManual());
        this.config.setRefreshAuto(config.isRefreshAuto());
        this.config.setIncludeOthers(config.isIncludeOthers());
    }
}
