package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.Registry;
import com.sybero.config2.RegistryException;
import com.sybero.util.UncUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Registry store that fetches registered properties in one batched read and saves all
 * modifications in one batched write.
 */
public class BulkRegistryPropertyStore extends RegistryPropertyStore {

    /** True if the property batch should be atomic. */
    private boolean atomic = false;

    /** Empty key value array used to avoid NPE's. */
    private final Registry.KeyValue[] EMPTY = new Registry.KeyValue[0];

    public BulkRegistryPropertyStore(final String cachename, final Registry registry, final RegistryPropertyStore.Creatable parent, final ConfigurationUtilities.Loggable logging) {
        super(cachename, registry, parent, logging);
    }

    /**
     * Determines if the store should batch the writes as a transaction.
     * 
     * @return true if the writes are atomic, false otherwise
     */
    public boolean isAtomic() {
        return atomic;
    }

    /**
     * Sets if the store should batch the writes as a transaction if possible.
     * 
     * @param isAtomic true to make the writes atomic, false otherwise.
     */
    public void setAtomic(boolean isAtomic) {
        this.atomic = isAtomic;
    }

    /**
     * Sets the property, synchronized on this store, and also stores the value under its base path.
     * 
     * @param key the portion of the path to set the properties for.
     * @param value the new property value.
     * @param writer the writer used to write the property.
     */
    @Override
    public synchronized void setProperty(String key, String value, PropertyCache.PropertyWriter writer) {
        super.setProperty(key, value, writer);

        final String path = getBasePath(key);
        // Also caching the value under its base path lets read() return the pending value for a
        // registered leaf without reloading.
        properties.put(path, value);
    }

    /** Map used to store the batched keys. */
    protected final Map<String, AbstractRegistryProperty> bulk = Collections.synchronizedMap(new HashMap<String, AbstractRegistryProperty>());

    @Override
    public String read(final String registryLeaf) throws Property.PropertyIOException {
        try {
            final String key = getBasePath(registryLeaf);

            boolean load = false;
            String value = null;

            // Registered leaves are served from the batch cache. The first uncached one triggers a
            // load of every unloaded registered key. If the load does not supply the key, null is
            // returned.
            final boolean hasLeaf = this.bulk.containsKey(key);
            if (hasLeaf && !this.properties.containsKey(key)) {
                load();
            }

            // -- take the bulk value if registered, otherwise read directly.
            value = (hasLeaf) ? this.properties.get(key) : super.read(registryLeaf); // assume node leaf.

            return value;
        } catch (RegistryException re) {
            throw new Property.PropertyIOException(re.getMessage(), re);
        }
    }

    @Override
    public synchronized void saveModifications() throws Property.PropertyIOException {
        final List<Registry.KeyValue> writes = new LinkedList<>();
        // Iterates over a snapshot of the modified keys.
        for (String query : new ArrayList<String>(this.modified.keySet())) {
            String value = this.properties.get(query);

            // this is a query if the key is not explicitly contained by
            // the modified list, as all query paths will be added
            // before they can be set in this process.
            if (value == null) {
                // Falls back to the value cached under the base path by setProperty.
                final String key = getBasePath(query);
                value = this.properties.get(key);
            }

            // only write if a value is assigned for the node, as to avoid a
            // write of null string.
            if (value != null) {
                final AbstractRegistryProperty csrp = this.bulk.get(query);
                // we can write what is known in the query or key list.
                final String path = (csrp == null) ? getBasePath(query) : normalize(CorbaRegistry.resolve(csrp, getRoot()));

                writes.add(new Registry.KeyValue(path, value));
            }
        }

        if (!writes.isEmpty()) {
            final Registry.KeyValue[] kvp = writes.toArray(new Registry.KeyValue[writes.size()]);

            try {
                // All values go out in one call, atomically when setAtomic(true) was used.
                this.getRegistry().write(kvp, this.isAtomic(), true);
            } catch (RegistryException rx) {
                throw new Property.PropertyIOException("Failed to write all registry keys in bulk operation.", rx);
            }
        }
        // Cleared only after a successful write. A failure throws first and keeps the
        // modifications for a later save.
        this.modified.clear();
    }

    @Override
    public void setValue(String propertyName, Object value) {
        super.setValue(propertyName, value);

        if ("bulkProperty".equals(propertyName)) {
            // A "bulkProperty" value must be an AbstractRegistryProperty; it is registered or
            // unregistered according to isBatchingSupported().
            updateRegistration((AbstractRegistryProperty) value);
        }
    }

    @Override
    public Object getValue(String propertyName) {
        // Always reports TRUE for "bulkProperty", whatever was set.
        return ("bulkProperty".equals(propertyName)) ? Boolean.TRUE : super.getValue(propertyName);
    }

    /**
     * Determines if a key was changed since the property store last
     * was loaded.
     * 
     * @param key the key to query.
     * 
     * @return true if the key was modified, false otherwise.
     */
    @Override
    public boolean isModified(final String key) {
        // A key counts as modified when either it or its base path was changed.
        return super.isModified(key) || super.isModified(getBasePath(key));
    }

    @Override
    public synchronized void clear() {
        super.clear();

        final Collection<AbstractRegistryProperty> rcache = this.bulk.values();
        // Resets the missing flag of every registered node, working on a copied array of the
        // nodes.
        updateMissing(Arrays.asList(rcache.toArray(new AbstractRegistryProperty[rcache.size()])), false);
    }

    @Override
    public synchronized void clear(final String query) {
        super.clear(query);

        // -- clear parent, as to retrigger query.
        super.clear(getBasePath(query));

        final String key = getBasePath(query);

        // -- indicate to the source node as to the status of existence.
        Optional.ofNullable(this.bulk.get(key)).ifPresent((node) -> updateMissing(node, false));
    }

    public boolean isRegistered(final String query) {
        final String key = normalize(UncUtil.getDir(query));
        return this.bulk.containsKey(key);
    }

    public boolean isRegistered(final AbstractRegistryProperty property) {
        String leaf = property.getRegistryLeaf();
        leaf = getBasePath(leaf);

        return this.isRegistered(leaf);
    }

    public void updateRegistration(final AbstractRegistryProperty property) {
        String leaf = property.getRegistryLeaf();
        leaf = getBasePath(leaf);

        // Registration is keyed by base path, so a later property with the same base path replaces
        // the earlier one.
        if (property.isBatchingSupported()) {
            this.bulk.put(leaf, property);
        } else {
            this.bulk.remove(leaf);
        }
    }

    public synchronized void load() throws RegistryException {
        final Registry registry = getRegistry();
        // Starting from an empty array keeps the loop below safe when nothing is read.
        Registry.KeyValue[] kvps = this.EMPTY; // -- avoid potential null-pointers.

        if (!this.bulk.isEmpty()) {

            // -- attempt to load all matching paths, unless one or more were modified.
            final String[] paths = getFilteredList();

            Optional<List<PropertyInfo>> sources = Optional.empty();
            try {
                // Only paths not yet cached and not modified are requested (see getFilteredList).
                kvps = registry.read(paths, this.isAtomic(), false);

                // -- extract the keys, so we can determine what was missing.
                final Map<?, ?> results = CorbaRegistry.map(kvps);
                for (String query : paths) {
                    // Requested paths absent from the result whose node is found are collected so
                    // the node can be flagged missing.
                    if (!results.containsKey(query)) {
                        final AbstractRegistryProperty node = this.bulk.get(query);

                        // -- indicate to the source node as to the status of existence.
                        if (node != null) {
                            if (!sources.isPresent()) sources = Optional.of(new ArrayList<PropertyInfo>());
                            sources.get().add(node);
                        }
                    }
                }
            } catch (RegistryException rx) {
                throw rx;
            }

            for (Registry.KeyValue keyset : kvps) {
                final String key = UncUtil.cleanUnc(keyset.getPath());
                final Object value = keyset.getValue();

                // Null values are not cached, so the key stays unloaded and is requested again by
                // the next load.
                if (value != null) {
                    final String s_value = String.valueOf(value);
                    this.properties.put(key, s_value);
                }
            }
            // Missing flags are set only after the returned values have been cached.
            sources.ifPresent((list) -> updateMissing(list, true));
        }
    }

    /**
     * Sets all of the nodes missing state on the UI thread.
     * since it may not be on the UI thread allowing for a synchronous operation
     * on the bulk list may create a deadlock.
     * 
     * @param sources the nodes who should be updated.
     * @param missing true to indicate the key doesn't exist, false otherwise.
     */
    private void updateMissing(final Collection<PropertyInfo> sources, final boolean missing) {
        // Runs asynchronously on the Swing thread. The caller may hold this store's lock and does
        // not wait for the update.
        ConfigurationUtilities.executeAsyncSwingEvent(() -> {
            sources.forEach((p) -> p.setValue("hintDeterminedMissing", missing));
        });
    }

    /**
     * Sets all of the nodes missing state on the UI thread.
     * since it may not be on the UI thread allowing for a synchronous operation
     * on the bulk list may create a deadlock.
     * 
     * @param source the node who should be updated.
     * @param missing true to indicate the key doesn't exist, false otherwise.
     */
    private void updateMissing(final PropertyInfo source, final boolean missing) {
        ConfigurationUtilities.executeAsyncSwingEvent(() -> {
            source.setValue("hintDeterminedMissing", missing);
        });
    }

    /**
     * Creates a bulk list of registered bulk keys registry queries mapped to them.
     * 
     * @return the bulk list of keys.
     */
    protected Map<String, String> getBulkKeys() {
        final Map<String, String> keys = new HashMap<String, String>();

        // use temporary collection, to avoid synchronizing on map (prevents locks when updating property status).
        final Collection<String> bulk;
        // The key snapshot is taken under the map's lock; lookups happen afterwards. A node may
        // have been removed in between, hence the null check.
        synchronized (this.bulk) {
            bulk = new ArrayList<String>(Arrays.asList(this.bulk.keySet().toArray(new String[0])));
        }

        for (String key : bulk) {
            // -- only keys that are not loaded yet
            if (!this.properties.containsKey(key)) {
                final AbstractRegistryProperty node = this.bulk.get(key);
                if (node != null) {
                    // Maps base path to resolved registry path.
                    keys.put(key, CorbaRegistry.resolve(node, getRoot()));
                }
            }
        }
        return keys;
    }

    /**
     * Access the list of resolved and filtered keys of the bulk cache.
     * 
     * @return the list of keys to read.
     */
    private String[] getFilteredList() {
        final Map<String, String> keys = getBulkKeys();
        String[] paths = keys.values().toArray(new String[keys.size()]);

        // Modified paths are left out, so a reload cannot overwrite unsaved values in the cache.
        if (isModified()) {
            final List<String> query = new ArrayList<String>(Arrays.asList(paths));

            // -- filter out those nodes that were modified.
            for (Iterator<String> qp = query.iterator(); qp.hasNext();) {
                final String path = qp.next();
                if (isModified(path)) {
                    qp.remove();
                }
            }
            paths = query.toArray(new String[query.size()]);
        }
        return paths;
    }
}
