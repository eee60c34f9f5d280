package com.sybero.util.decom;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.properties.RegistryPropertyStore;
import com.sybero.config2.properties.ThreadContextBulkStore;
import com.sybero.util.Disposable;

import java.awt.Component;

/**
 * Creates a {@link ThreadContextBulkStore} for maps associated to the given
 * {@link ConfigurationUtilities.Remotable} and ties the use of the map cache
 * to the given {@link Component}.
 * 
 */
public class SwingAdapterTelemetryMapCache extends AbstractTelemetryMapCache
        implements Disposable {
    private final ThreadContextBulkStore store;
    private final Serializer csv;
    
    /**
     * Creates a {@link ThreadContextBulkStore} for maps associated to the
     * given {@link ConfigurationUtilities.Remotable} and ties the use of the
     * map cache to the given {@link Component}.
     * 
     * @param target
     *            the {@link ConfigurationUtilities.Remotable} housing the maps
     * @param log
     *            used for logging
     * @param controller
     *            the {@link Component} that handles disposing of resources
     */
    public SwingAdapterTelemetryMapCache(ConfigurationUtilities.Remotable target,
            ConfigurationUtilities.Loggable log, Component controller) {
        super(controller);
        // Both getSerializer forms return this one CSV instance, whatever map is passed.
        csv = new CSVSerializer();
        // The store is created at construction, rooted at the maps registry path, and receives
        // this cache.
        store = new ThreadContextBulkStore(target, target.getRegistry(), "/netacq/server/maps", this,
                log);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Serializer getSerializer() {
        return csv;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Serializer getSerializer(TelemetryMap map) {
        return getSerializer();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized RegistryPropertyStore getStore() {
        return store;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Disposal goes to the store, and isDisposed reports the store's state.
        this.store.dispose();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDisposed() {
        return this.store.isDisposed();
    }
}
