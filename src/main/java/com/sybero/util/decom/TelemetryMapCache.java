package com.sybero.util.decom;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.Registry;
import com.sybero.config2.properties.BulkRegistryPropertyStore;
import com.sybero.config2.properties.RegistryPropertyStore;

import java.awt.Component;

/**
 * Creates a {@link BulkRegistryPropertyStore} for maps associated to the given
 * {@link ConfigurationUtilities.Remotable} and ties the use of the map cache
 * to the given {@link Component}.
 * 
 */
public class TelemetryMapCache extends AbstractTelemetryMapCache {
    /**
     * This stays null until the first getStore call.
     */
    private BulkRegistryPropertyStore store = null;
    private final Serializer serializer;
    private final Registry registry;
    private final ConfigurationUtilities.Loggable loggable;
    
    /**
     * Creates a {@link BulkRegistryPropertyStore} for maps associated to the
     * given {@link ConfigurationUtilities.Remotable} and ties the use of the
     * map cache to the given {@link Component}. The store is created on first
     * use.
     * 
     * @param target
     *            the {@link ConfigurationUtilities.Remotable} housing the maps
     * @param controller
     *            the {@link Component} that handles disposing of resources
     * @param log
     *            used for logging
     */
    public TelemetryMapCache(ConfigurationUtilities.Remotable target, Component controller,
            ConfigurationUtilities.Loggable log) {
        super(controller);
        registry = target.getRegistry();
        this.serializer = new CSVSerializer();
        this.loggable = log;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Serializer getSerializer() {
        return serializer;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Serializer getSerializer(TelemetryMap map) {
        // The same serializer serves every map.
        return getSerializer();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized RegistryPropertyStore getStore() {
        // Because getStore is synchronized, concurrent first calls create only one store.
        if (this.store == null) {
            this.store = new BulkRegistryPropertyStore("/netacq/server/maps", this.registry, this,
                    this.loggable);
        }
        return this.store;
    }
}
