/*
 * Caches string values for a chosen set of registry keys and tells listeners when they change.
 * Keys are stored in normalized form. Each update(), called directly or through stateChanged,
 * reads every key in one registry call and stores each value under its cleaned path. It then fires
 * one event per changed key, named by that path, followed by a single UPDATE_OCCURRED event.
 * CacheProperty ties a configuration property to one key in a cache, and Store gives the same
 * cache a read-only PropertyStore face.
 */
package com.sybero.util;

import com.sybero.config.COProperty;
import com.sybero.config.PropertyStore;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.Registry;
import com.sybero.config2.RegistryException;
import com.sybero.config2.properties.GenericPropertyInfo;
import com.sybero.config2.properties.Property;
import com.sybero.unc.NaUNC;
import com.sybero.util.logging.LoggingSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RegistryCache implements ChangeListener, Disposable {

    public static final String UPDATE_OCCURRED = "updateOccured";

    private final ClearablePropertyChangeSupport support;
    /**
     * Guards update() against overlap: a call that arrives while another update runs returns at
     * once and is not queued.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);
    private final Registry registry;
    /**
     * Synchronized set. update() copies it to an array before the read, so a key added during a
     * read is first read on the next update.
     */
    private final Set<String> keys = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, String> cache = Collections.synchronizedMap(new HashMap<>());
    private boolean notifyKeyChanges = true;
    private boolean disposed = false;

    public RegistryCache(Registry registry) {
        this.registry = registry;
        support = new ClearablePropertyChangeSupport(this);
    }

    /**
     * Keys are normalized with CorbaRegistry.resolve and then UncUtil.cleanUnc, so the same key
     * written two ways is stored once.
     */
    public void addKey(String key) {
        keys.add(UncUtil.cleanUnc(CorbaRegistry.resolve(key)));
    }

    public void removeKey(String key) {
        keys.remove(UncUtil.cleanUnc(CorbaRegistry.resolve(key)));
    }

    public boolean isNotifyingKeyChanges() {
        return notifyKeyChanges;
    }

    public void setNotifyingKeyChanges(boolean notifyKeyChanges) {
        this.notifyKeyChanges = notifyKeyChanges;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        update();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * The key is not normalized here, so it must already be in cleaned form, as CacheProperty
     * passes it. A key not yet read gives "", the same as an empty value.
     */
    public String getValue(String key) {
        return cache.getOrDefault(key, "");
    }

    @Override
    public void dispose() {
        // Disposing only drops listeners and blocks later registration and updates. Keys and
        // cached values stay readable through getValue.
        if (!isDisposed()) {
            disposed = true;
            support.removeAllListeners();
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (!isDisposed()) {
            support.addPropertyChangeListener(listener);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (!isDisposed()) {
            support.removePropertyChangeListener(listener);
        }
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (!isDisposed()) {
            support.addPropertyChangeListener(propertyName, listener);
        }
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (!isDisposed()) {
            support.removePropertyChangeListener(propertyName, listener);
        }
    }

    public void update() {
        if (!isDisposed()) {
            if (updating.compareAndSet(false, true)) {
                try {
                    // a single summary event is fired after the per-key events when anything changed
                    boolean occured = false;
                    String[] keyArray = keys.toArray(new String[0]);
                    // A failed read throws RegistryException before the cache is touched, so every
                    // value stays as it was and no event fires.
                    Registry.KeyValue[] values = registry.read(keyArray, false, false);
                    List<PropertyChangeEvent> list = new LinkedList<>();
                    // Events are collected under the cache lock but fired after it is released, so
                    // listeners run without holding that lock.
                    synchronized (cache) {
                        boolean notifyingKeyChanges = isNotifyingKeyChanges();
                        for (Registry.KeyValue value : values) {
                            String path = UncUtil.cleanUnc(value.getPath());
                            String newValue = value.getValue() == null ? "" : value.getValue().toString();
                            // On the first read of a key oldValue is null, so it always counts as
                            // a change. For example, reading "5" for a new key gives an event from
                            // null to "5".
                            String oldValue = cache.put(path, newValue == null ? "" : newValue);

                            if (!Objects.equals(newValue, oldValue)) {
                                occured = true;
                                // With key notifications off, the cache is still updated and the
                                // summary event still fires; only the per-key events are skipped.
                                if (notifyingKeyChanges) {
                                    list.add(new PropertyChangeEvent(this, path, oldValue, newValue));
                                }
                            }
                        }
                    }
                    for (PropertyChangeEvent event : list) {
                        support.firePropertyChange(event);
                    }
                    if (occured) {
                        PropertyChangeEvent event = new PropertyChangeEvent(this, UPDATE_OCCURRED, false, true);
                        support.firePropertyChange(event);
                    }
                } catch (RegistryException e) {
                    LoggingSupport.getDefault().netdev().log(Level.WARNING, e.getLocalizedMessage());
                } finally {
                    updating.set(false);
                }
            }
        }
    }

    /**
     * Binds a property to one registry key in a RegistryCache. The cache can be set later or
     * swapped, and each swap moves the key and this listener from the old cache to the new one.
     */
    public abstract static class CacheProperty<Type> extends COProperty implements GenericPropertyInfo<Type>,
        PropertyChangeListener, Disposable {

        private RegistryCache cache = null;
        private final String fullRegistryPath;
        private boolean disposed = false;
        private boolean inited = false;
        /**
         * When true, the first setCacheImpl call sends no "propertyReload"; every later call sends
         * one.
         */
        private final boolean delayedInit;

        public CacheProperty(String path, String fullRegistryPath) {
            super(new Store(), path, fullRegistryPath);

            this.fullRegistryPath = fullRegistryPath;
            this.delayedInit = true;
        }

        public CacheProperty(String path, String fullRegistryPath, RegistryCache cache) {
            super(new Store(), path, fullRegistryPath);

            this.fullRegistryPath = fullRegistryPath;
            // A non-null cache is attached silently below. With a null cache, delayedInit is
            // false, so the constructor itself sends "propertyReload" and so does every later
            // setCache.
            this.delayedInit = cache != null;

            setCacheImpl(cache);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void dispose() {
            if (!isDisposed()) {
                // Must run before disposed is set, because changeCache does nothing once the
                // property is disposed. It detaches the key and listener from the current cache.
                changeCache(null);

                disposed = true;
            }
        }

        public Store getPropertyStore() {
            return (Store) parent;
        }

        public Optional<RegistryCache> cache() {
            return Optional.ofNullable(cache);
        }

        public void setCache(RegistryCache cache) {
            setCacheImpl(cache);
        }

        protected final void setCacheImpl(RegistryCache cache) {
            changeCache(cache);

            if (!delayedInit || inited) {
                sendNotification("propertyReload");
            }

            inited = true;
        }

        private void changeCache(RegistryCache cache) {
            synchronized(this) {
                if(this.cache != cache && !isDisposed()) {
                    // Normalized as in RegistryCache.addKey, so removeKey and the listener name
                    // match what addKey stored.
                    String registryKey = UncUtil.cleanUnc(CorbaRegistry.resolve(getRegistryKey()));

                    cache().ifPresent(oldCache -> {
                        oldCache.removeKey(registryKey);
                        oldCache.removePropertyChangeListener(registryKey, this);
                    });

                    this.cache = cache;
                    // Keeps the Store on the same cache, so getProperty on the store reads the
                    // cache this property now uses.
                    getPropertyStore().setCache(cache);
                    cache().ifPresent(newCache -> {
                        newCache.addKey(registryKey);
                        newCache.addPropertyChangeListener(registryKey, this);
                    });
                }
            }
        }

        public String getRegistryKey() {
            return fullRegistryPath;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            sendNotification("propertyReload");
        }

        public void setProvider(NaUNC.Provider provider) {
            setValue(NaUNC.Provider.class.getName(), provider);
        }

        @Override
        public void sendNotification(Object notification) {
            super.sendNotification(notification);
        }

        @Override
        protected void setDefaultValue() {
            // Not needed for cache properties
        }

        protected String getCacheValue() {
            String returnVal = "";

            // Uses the same lock changeCache holds, so the cache can't be swapped between
            // isPresent and get.
            synchronized(this) {
                if (cache().isPresent()) {
                    returnVal = cache().get().getValue(UncUtil.cleanUnc(CorbaRegistry.resolve(getRegistryKey())));
                }
            }

            return returnVal;
        }

    }

    public static class TypedCacheProperty<Type> extends CacheProperty<Type> {

        /**
         * Converts the cached string to Type on every get. It receives "" when nothing is cached,
         * so it must handle an empty string.
         */
        private final TypedCacheProperty.ConvertFunction<String, Type> converter;

        public TypedCacheProperty(String path, String fullRegistryPath, TypedCacheProperty.ConvertFunction<String, Type> converter) {
            super(path, fullRegistryPath);
            this.converter = converter;
        }

        public TypedCacheProperty(String path, String fullRegistryPath, RegistryCache cache, TypedCacheProperty.ConvertFunction<String, Type> converter) {
            super(path, fullRegistryPath, cache);
            this.converter = converter;
        }

        @Override
        public Type get() throws Property.PropertyIOException {
            return converter.apply(getCacheValue());
        }

        @Override
        public void set(Type value) {}

        @FunctionalInterface
        public interface ConvertFunction<Input, Output> {
            Output apply(Input input) throws Property.PropertyIOException;
        }

    }

    public static class Store implements PropertyStore {

        private RegistryCache cache = null;

        public RegistryCache getCache() {
            return cache;
        }

        public void setCache(RegistryCache cache) {
            this.cache = cache;
        }

        public Optional<RegistryCache> cache() {
            return Optional.ofNullable(cache);
        }

        @Override
        public String getProperty(String key) {
            return getProperty(key, true);
        }

        @Override
        public String getProperty(String key, boolean trim) {
            String rv = null;

            // Without a cache the result is null. With one it is never null, because getValue
            // returns "" for unknown keys. Keys are looked up exactly as given.
            if (cache().isPresent()) {
                rv = cache().get().getValue(key);
                if (rv != null) {
                    rv = trim ? rv.trim() : rv;
                }
            }

            return rv;
        }

        @Override
        public void setProperty(String key, String value) {
            // Not needed for cache properties
        }

        @Override
        public void deleteProperty(String key) {
            // Not needed for cache properties
        }

    }

}
