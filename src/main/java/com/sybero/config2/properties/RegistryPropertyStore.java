/*
 * Stores configuration properties in a registry under a root path, using the inherited
 * PropertyCache with this object as both reader and writer. Relative paths become registry keys by
 * joining them to the root with "/" and normalizing. Writes create missing keys when the Creatable
 * allows it, or when a write fails with an NA_Exception cause; registry failures are wrapped in
 * PropertyIOException. A hint map and a second cache map are kept alongside the inherited cache,
 * and that map is exposed through the "hintPropertyCache" hint. The store also supplies error text
 * naming the registry key of registry-backed properties.
 */
package com.sybero.config2.properties;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.Registry;
import com.sybero.config2.RegistryException;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class RegistryPropertyStore extends PropertyCache implements PropertyStore, PropertyCache.PropertyReader, PropertyCache.PropertyWriter, ConfigurationUtilities.PropertyValidationErrorBuilder  {
    /**
     * Decides whether write may create a key that does not yet exist.
     */
    public static interface Creatable {
        boolean isCreateEnabled();
    }

    private final String root;
    private final Registry registry;
    private final Creatable createable;
    private final ConfigurationUtilities.Loggable provider;
    private final Map<String, Object> hints = new HashMap<>();
    /**
     * Keyed by normalized names, cleared alongside the inherited cache, exposed as a hint and
     * never replaceable.
     */
    private final Map cache = new HashMap();

    public RegistryPropertyStore(String root, Registry registry, Creatable createable, ConfigurationUtilities.Loggable provider) {
        // The superclass receives the root as given, while this class keeps the normalized form
        // for building paths.
        super(root);

        this.root = normalize(root);
        this.registry = registry;
        this.createable = createable;
        this.provider = provider;

        // Registers this store as a hint value, including as the builder of property error
        // messages.
        setValue("hintModifier", this);
        setValue(Property.HINT_ERROR_BUILDER, this);
    }

    @Override
    public String getPropertyValue(String path) throws Property.PropertyIOException {
        String value = getProperty(path, this);
        // Values are trimmed, and null passes through unchanged.
        return value==null?value:value.trim();
    }

    @Override
    public void setPropertyValue(String path, String value) {
        setProperty(path, value, this);
    }

    @Override
    public void deleteProperty(String path) {
        // The cached value is dropped before the registry delete. A failed delete is only logged
        // at CONFIG level and does not reach the caller.
        clear(path);
        try {
            getRegistry().delete(getBasePath(path));
        } catch (RegistryException ex) {
            getProvider().getLogger().log(Level.CONFIG, "Failed to delete: {0}", getBasePath(path));
        }
    }

    public String read(String path) throws Property.PropertyIOException {
        try {
            return getRegistry().read(getBasePath(path));
        } catch (RegistryException ex) {
            throw new Property.PropertyIOException(ex.getMessage(), ex);
        }
    }

    public void write(String path, String value) throws Property.PropertyIOException {

        try {
            path = getBasePath(path);
            Registry registry = getRegistry();

            // When creation is enabled, an absent key is created with the value instead of
            // written.
            if (getCreateable().isCreateEnabled() && !registry.exists(path)) {
                registry.create(path, value);
            } else {
                try {
                    registry.write(path, value);
                } catch (RegistryException ex) {
                    // A RuntimeException cause is rethrown unwrapped and an NA_Exception cause
                    // triggers a create. Any other failure is rethrown.
                    Throwable cause = ex.getCause();
                    if (cause instanceof RuntimeException){
                        throw (RuntimeException)cause;
                    } else if (cause instanceof NA_Exception)
                        registry.create(path, value);
                    else
                        throw ex;
                }
            }
        } catch (RegistryException ex) {
            // Any RegistryException, including one from the fallback create, reaches the caller as
            // PropertyIOException.
            throw new Property.PropertyIOException(ex);
        }
    }



    @Override
    public String build(PropertyInfo property, Object computedInput, Exception error) {
        String msg = null;
        // Only registry-backed properties get a message naming their full key; other properties
        // yield null.
        if (property instanceof AbstractRegistryProperty) {
            String pathLocation = getBasePath(((AbstractRegistryProperty)property).getRegistryLeaf());
            msg = new StringBuffer("Registry key: ").append(pathLocation).toString();
        }
        return msg;
    }

    @Override
    public synchronized void saveModification(String name) throws Property.PropertyIOException {
        // The parent saves under the name as given, and the entry here is then removed under its
        // normalized name.
        super.saveModification(name);
        name = normalize(name);
        cache.remove(name);
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        super.clear();
    }

    @Override
    public synchronized void clear(String name) {
        String normalized = normalize(name);
        cache.remove(normalized);

        super.clear(name);
    }

    @Override
    public Object getValue(String hint) {
        // These two fixed hints are answered before the map, so setValue cannot shadow them.
        if ("hintPropertyCacheSupported".equals(hint))
            return Boolean.TRUE;

        if ("hintPropertyCache".equals(hint))
            return cache;

        return hints.get(hint);
    }

    @Override
    public void setValue(String hint, Object value) {
        //cannot modify cache
        if ("hintPropertyCache".equals(hint))
            throw new UnsupportedOperationException("Cannot replace cache!");

        hints.put(hint, value);
    }

    public String getBasePath(String relativePath) {
        // For example, root "app" and path "port" are joined as "app/port" before normalizing.
        return normalize(getRoot() + "/" + relativePath);
    }

    public String getRoot() {
        return root;
    }

    public Registry getRegistry() {
        return this.registry;
    }

    public Creatable getCreateable() {
        return this.createable;
    }

    public ConfigurationUtilities.Loggable getProvider() {
        return this.provider;
    }


    /**
     * Prints the contents of this object.
     *
     * @param out the PrintStream on which to print the contents of this object.
     * @param wideFormat true if a wide report format is desired, false
     *   otherwise.
     */
    public void print(PrintStream out, boolean wideFormat) throws Property.PropertyIOException {
        // Keys come from the inherited properties map and are sorted, and each value is read
        // through getPropertyValue, which may reach the registry.
        Object[] keys = properties.keySet().toArray();
        Arrays.sort(keys);

        out.println("-------------------------------");
        out.println("root: " + getRoot());
        for (int i = 0; i < keys.length; i++) {
            String key = String.valueOf(keys[i]),
                value = getPropertyValue(key);
            // The wide format lists only keys that have values; the narrow format lists every key
            // and stars those with values.
            if (wideFormat) {
                if (value!=null){
                    out.print(key);
                    out.print(" ("+value+")");
                    out.println();
                }
            } else {
                if (value != null)
                    out.print("* ");
                out.print(key);
                if (value != null)
                    out.print(" ("+value+")");
                out.println();
            }
        }
        out.flush();
        out.println("-------------------------------");
    }
}
