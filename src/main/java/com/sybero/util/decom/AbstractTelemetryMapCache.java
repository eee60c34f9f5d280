package com.sybero.util.decom;

import com.sybero.config2.Registry;
import com.sybero.config2.RegistryException;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.RegistryPropertyStore;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.UncUtil;
import com.sybero.util.logging.LoggingSupport;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p><code>AbstractTelemetryMapCache</code> provides a base class for telemetry map consumers,
 * encapsulating the needed caching, errors, serialization and property change support needed to listen for edits of the model.</p>
 */
public abstract class AbstractTelemetryMapCache implements RegistryPropertyStore.Creatable
{
    /**
     * <p>Defines where a map should come from (or be written to) locally, such as
     * from a the properties cache, or remotely, from the registry.</p>
     */
    public static enum Location
    {

        /**
         * <p>Represents local properties cache.</p>
         */
        Cached,
        /**
         * <p>Represents the onboad registry.</p>
         */
        Remote;
    }
    /**
     * Propery name for modifcation in add map.
     */
    public static final String PROPERTY_ADD_MAP = "addMap";
    /**
     * Propery name for modifcation in delete map.
     */
    public static final String PROPERTY_REMOVE_MAP = "removeMap";
    /**
     * Propery name for modifcation in save map.
     */
    public static final String PROPERTY_SAVE_MAP = "saveMap";
    /**
     * Propery name for modifcation in save.
     */
    public static final String PROPERTY_SAVE_ALL = "saveAll";
    
    public static final String PROPERTY_RELOAD_MAP = "reloadMap";
    /**
     * Propery name for modifcation in reload.
     */
    public static final String PROPERTY_RELOAD_ALL = "reloadAll";
    /**
     * Custom log level labelled "MAP", built from Level.CONFIG, for subclasses to log map timing.
     */
    protected static final Level Performance = new LoggingUtilities.CustomLevel("MAP", Level.CONFIG);
    private final PropertyChangeSupport support;
    private final Component anchor;
    /**
     * Keyed by normalize(name). Every lookup, insert and removal must normalize first, or the
     * entry will be missed.
     */
    private final Map<String, TelemetryMapWrapper> cache = new HashMap<>();

    /**
     * <p>Creates a new <code>AbstractTelemetryMapCache</code>.</p>
     *
     * @param anchor
     *      used to provide feedback during load or save operations.
     */
    public AbstractTelemetryMapCache(Component anchor)
    {
        this.anchor = anchor;
        support = new PropertyChangeSupport(this);
    }

    /**
     * <p>Retruns the component used to provide feedback during load or save operations.</p>
     *
     * @return
     *      The component used to provide feedback during load or save operations.
     */
    public Component getAnchor()
    {
        return anchor;
    }

    /**
     * <p>Retrieves the approitate serializer for the maps in this datastore.</p>
     *
     * @return
     *      Serializer instance.
     */
    public abstract Serializer getSerializer();

    public abstract Serializer getSerializer(TelemetryMap map);

    /**
     * <p>Returns the data store backing this cache.</p>
     *
     * @return
     *      the data store backing this cache.
     */
    public abstract RegistryPropertyStore getStore();

    /**
     * <p>Returns true if a map with a the specified name exists at the specified location.</p>
     *
     * @param name
     *      name of the map to check, may be null.
     * @param location
     *      location to check.
     *
     * @return
     *      true if a map with a the specified name exists at the specified location.
     *
     * @throws RegistryException
     *      if there is an error encountered trying to access the registry.
     */
    public boolean exists(String name, Location location) throws RegistryException
    {
        // A null name is reported as absent without touching the cache or the registry.
        if (name != null)
        {
            // A null location makes the switch throw NullPointerException.
            switch (location)
            {
                case Cached:
                    return contains(name);
                // Any location other than Cached queries the registry at the store's base path for
                // the normalized name.
                default:
                    name = normalize(name); // sanitize for use as a unc
                    final RegistryPropertyStore store = getStore();
                    return store.getRegistry().exists(store.getBasePath(name));
            }
        }
        return false;
    }

    /**
     * Drops every cached wrapper, including unsaved edits, so the next get() goes back through
     * loadMap.
     */
    public void reload() {
        getStore().clear();
        cache.clear();
        support.firePropertyChange(PROPERTY_RELOAD_ALL, false, true);
    }

    /**
     * A null name is ignored. Only this map's store entry and cache slot are cleared. Listeners
     * receive the name as passed, not the normalized key.
     */
    public void reload(String mapName) {
        if (mapName != null) {
            final String key = normalize(mapName);
            getStore().clear(key);
            cache.remove(key);
            support.firePropertyChange(PROPERTY_RELOAD_ALL, null, mapName);
        }
    }

    /**
     * The name is normalized here and again by reload(String).
     */
    public void reload(TelemetryMap map) {
        if (map != null) {
            reload(normalize(map.getName()));
        }
    }  
    /**
     * <p>Returns true if a map with the specified name is cached in memory; false otherwise.</p>
     *
     * @param name
     *      name of the map.
     *
     * @return
     *      true if a map with the specified name is cached in memory; false otherwise.
     */
    public boolean contains(String name)
    {
        name = normalize(name); // sanitize for use as a unc
        return cache.containsKey(name);
    }

    /**
     * <p>Returns true if the specified map is cached in memory; false otherwise.</p>
     *
     * @param map
     *      map to check.
     *
     * @return
     *      true if the specified map is cached in memory; false otherwise.
     */
    public boolean contains(TelemetryMap map)
    {
        return contains(map.getName());
    }

    /**
     * <p>Adds the specified map to this cache.</p>
     *
     * @param map
     *      map to add.
     *
     * @return
     *      the previous map with the same name, or null if none.
     */
    public TelemetryMap add(TelemetryMap map)
    {
        final String key = normalize(map.getName());
        final TelemetryMapWrapper wrapper = new TelemetryMapWrapper(map);
        // Marked modified up front, so a newly added map counts as unsaved before any of its
        // properties change. The wrapper's listener only flags later changes.
        wrapper.setModified(true);
        final TelemetryMapWrapper previous = cache.put(key, wrapper);
        support.firePropertyChange(PROPERTY_ADD_MAP, null, map);
        return previous == null ? null : previous.getModel();
    }

    /**
     * <p>Commits all maps to cache and persists them to to the registry.</p>
     *
     * @throws RegistryException
     *      if an error is encountered while trying to access the registry.
     * @throws FormatException
     *      if necessary values such as name, load address and read address are missing.
     * @throws IOException
     *      if an error is encountered while trying to serialize a map.
     */
    public synchronized void save() throws RegistryException, TelemetryMap.FormatException, IOException
    {
        // Every cached map is serialized into the store, modified or not, before saveModifications
        // runs.
        for (TelemetryMapWrapper wrapper: cache.values())
        {
            commitToCache(wrapper.getModel());
            // The flag is cleared per map. If a later map throws, the earlier ones are already
            // cleared and saveModifications is not reached.
            wrapper.setModified(false);
        }
        getStore().saveModifications();
        support.firePropertyChange(PROPERTY_SAVE_ALL, false, true);
    }

    /**
     * <p>Saves the specified map to this cache and persists it to the registry.</p>
     *
     * @param map
     *      map to save.
     *
     * @throws RegistryException
     *      if an error is encountered while trying to access the registry.
     * @throws FormatException
     *      if necessary values such as name, load address and read address are missing.
     * @throws IOException
     *      if an error is encountered while trying to serialize map.
     */
    public void save(TelemetryMap map) throws RegistryException, TelemetryMap.FormatException, IOException
    {
        // Rejected here rather than letting map.getName() throw.
        if (map == null)
        {
            throw new IllegalArgumentException("Map cannot be null");
        }
        save(map.getName());
    }

    /**
     * <p>Serializes the map with the specified name and commits it to the registry.</p>
     *
     * @param name
     *      name of the map to save.
     *
     * @throws RegistryException
     * @throws FormatException
     * @throws IOException
     */
    public synchronized void save(String name) throws RegistryException, TelemetryMap.FormatException, IOException
    {
        // saveModification runs even when no wrapper is cached, so a pending store change for this
        // name is still passed on.
        final String normalized = normalize(name);
        final TelemetryMapWrapper wrapper = cache.get(normalized);
        if (wrapper != null)
        {
            commitToCache(wrapper.getModel());
            wrapper.setModified(false);
        }
        getStore().saveModification(normalized);
        support.firePropertyChange(PROPERTY_SAVE_ALL, null, name);
    }

    /**
     * Writes the serialized form into the property store only. The registry is written by
     * saveModification(s). The version is set after the store accepts the value, so a failed write
     * leaves it unchanged. A null map is skipped.
     */
    protected void commitToCache(TelemetryMap map) throws TelemetryMap.FormatException, IOException, Property.PropertyIOException
    {
        if (map != null)
        {
            final Serializer.SerializationResult result = getSerializer(map).serialize(map);
            final String key = normalize(map.getName());
            getStore().setPropertyValue(key, result.getMap());
            map.setVersion(result.getVersion());
        }
    }

    /**
     * <p>Deletes the map with the specified name.</p>
     *
     * @param name
     *      name of the map to delete.
     */
    public synchronized void delete(String name)
    {
        // Deletes from the store, then drops the cached wrapper through reload. Listeners
        // therefore see the reload event before the remove event.
        getStore().deleteProperty(normalize(name));
        reload(name);
        support.firePropertyChange(PROPERTY_REMOVE_MAP, null, name);
    }

    /**
     * <p>Deletes the map with the specified name.</p>
     *
     * @param map
     *      map to delete.
     */
    public synchronized void delete(TelemetryMap map)
    {
        if (map == null)
        {
            throw new IllegalArgumentException("Map cannot be null");
        }
        delete(map.getName());
    }

    /**
     * Returns the cached map if there is one. Otherwise it caches a new empty map without reading
     * the registry and, unlike add(), without marking it modified.
     */
    public TelemetryMap create(String name) throws RegistryException, TelemetryMap.FormatException, IOException
    {
        final String key = normalize(name);

        TelemetryMapWrapper wrapper = cache.get(key);
        if (wrapper
            == null)
        {
            wrapper = new TelemetryMapWrapper(new TelemetryMap(name));
            cache.put(key, wrapper);
        }
        return wrapper.getModel();
    }

    /**
     * <p>Returns the map with the specified name, or a new empty map if there is no match.
     * This method will first check the cache before querying the registry</p>
     *
     * @param name
     *      name of the map to fetch.
     *
     * @return
     *      the map with the specified name, or a new empty map if there is no match.
     *
     * @throws RegistryException
     *      if there is an error encountered trying to access the registry.
     * @throws FormatException
     *      if there is an error encounter trying to deserialize this map.
     */
    public TelemetryMap get(String name) throws RegistryException, TelemetryMap.FormatException, IOException
    {
        return get(name, false);
    }

    /**
     * Only a cache miss reads the registry, so requiresRefresh has no effect once the map is
     * cached. A map missing from the registry is cached as a new empty map, and later calls return
     * that same instance.
     */
    public TelemetryMap get(String name, boolean requiresRefresh) throws RegistryException, TelemetryMap.FormatException, IOException
    {
        final String key = normalize(name);
        TelemetryMapWrapper wrapper = cache.get(key);
        if (wrapper
            == null)
        {
            final TelemetryMap map = loadMap(key, requiresRefresh);
            wrapper = new TelemetryMapWrapper(map);
            cache.put(key, wrapper);
        }
        return wrapper.getModel();
    }

    protected TelemetryMapWrapper getWrapper(String name)
    {
        final String key = normalize(name);
        return cache.get(key);
    }

    /**
     * Returns a new array, so callers can iterate over it while the cache changes.
     */
    protected TelemetryMapWrapper[] getWrappers()
    {
        final Collection<TelemetryMapWrapper> collection = cache.values();
        return collection.toArray(new TelemetryMapWrapper[collection.size()]);
    }

    /**
     * <p>Returns the map names at the specified location. For the cache, the names of the cached
     * maps are returned; otherwise, the names listed in the registry are returned.</p>
     *
     * @param location
     *      location to retrieve the names from.
     *
     * @return
     *      a <code>java.util.Set</code> containing the requested names.
     *
     * @throws RegistryException
     *      if an error is encountered while trying to access the registry.
     */
    public Set<String> list(Location location) throws RegistryException
    {
        // Cached names are the normalized keys. Registry entries under the store root are passed
        // in place through UncUtil.getDir. The set drops duplicates and keeps the registry's
        // order.
        switch (location)
        {
            case Cached:
                return new LinkedHashSet<>(cache.keySet());
            default:
                final RegistryPropertyStore store = getStore();
                String[] array = store.getRegistry().list(store.getRoot());

                for (int i = 0; i < array.length; i++)
                {
                    array[i] = UncUtil.getDir(array[i]);
                }
                return new LinkedHashSet<>(Arrays.asList(array));
        }
    }

    /**
     * <p>Returns true of this cache has been modified and is not in sync with the registry.</p>
     *
     * @return
     *      true of this cache has been modified and is not in sync with the registry.
     */
    public boolean isModified()
    {
        // Store-level changes are checked first. The loop stops at the first modified wrapper.
        boolean modified = getStore().isModified();
        if (!modified)
        {
            for (final Iterator<TelemetryMapWrapper> it = cache.values().iterator(); it.hasNext() && !modified;)
            {
                modified = it.next().isModified();
            }
        }
        return modified;
    }

    /**
     * A map that is not cached is never reported as modified.
     */
    public boolean isModified(TelemetryMap map)
    {
        final TelemetryMapWrapper wrapper = cache.get(normalize(map.getName()));
        return wrapper != null && wrapper.isModified();
    }

    @Override
    public boolean isCreateEnabled()
    {
        return true;
    }

    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        support.removePropertyChangeListener(propertyName, listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
    {
        support.removePropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
    {
        support.addPropertyChangeListener(listener);
    }

    /**
     * A blank name (per ComponentUtils.isBlank) skips the registry read and yields a new empty
     * map. Only the first value read is deserialized. Its errors go to logMapErrors with the
     * anchor, and the map is still returned. A loaded map gets the name as passed; an absent one
     * gets the normalized key.
     */
    protected TelemetryMap loadMap(String name, boolean requiresRefresh) throws RegistryException, TelemetryMap.FormatException, IOException
    {
        final String key = normalize(name); // sanitize for use as a unc
        final RegistryPropertyStore store = getStore();
        final Registry registry = store.getRegistry();
        final String[] uncs = new String[]
        {
            store.getBasePath(key)
        };
        final Registry.KeyValue[] keyValues =
            ComponentUtils.isBlank(name) ? new Registry.KeyValue[0] : registry.read(uncs, true, requiresRefresh);
        if (keyValues.length > 0)
        {
            final Serializer.DeserlizationResult result = getSerializer().deserialize(name, keyValues[0].getValue().toString());
            Serializer.logMapErrors(result, getAnchor());
            return result.getMap();
        }
        else
        {
            return new TelemetryMap(key);
        }
    }

    /**
     * The cache and store key is cleanUnc followed by lower case, so names that differ only in
     * letter case share one entry. toLowerCase() uses the default locale.
     */
    protected String normalize(String name)
    {
        return UncUtil.cleanUnc(name).toLowerCase();
    }

    /**
     * <p><code>TelemetryMapWrapper</code> encapsulates the modified state of TelemetryMaps in a cache.</p>
     */
    public static class TelemetryMapWrapper implements Disposable
    {
        private final static Logger wrapperLogger = LoggingSupport.getDefault().netdev();
        private boolean modified = false;
        private boolean disposed = false;
        private final TelemetryMap model;
        /**
         * Any property change on the model marks the wrapper modified. save() clears the flag.
         */
        private final PropertyChangeListener propertyChangeListener = new PropertyChangeListener()
                             {

                                 @Override
                                 public void propertyChange(PropertyChangeEvent evt)
                                 {
                                     wrapperLogger.log(Level.CONFIG, "{0} [{1}]", new Object[]{evt.getPropertyName(), evt.getNewValue()});
                                     setModified(true);
                                 }
                             };

        TelemetryMapWrapper(TelemetryMap model)
        {
            this.model = model;
            // The listener stays attached to the model until dispose() is called.
            model.addPropertyChangeListener(propertyChangeListener);
        }

        public TelemetryMap getModel()
        {
            return model;
        }

        boolean isModified()
        {
            return modified;
        }

        void setModified(boolean modified)
        {
            this.modified = modified;
        }

        @Override
        public void dispose()
        {
            // Repeated calls detach the listener only once.
            if (!isDisposed())
            {
                disposed = true;
                model.removePropertyChangeListener(propertyChangeListener);
            }
        }

        @Override
        public boolean isDisposed()
        {
            return disposed;
        }
    }
}
