package com.sybero.config2.properties;

import com.sybero.util.UncUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Caches property values by normalized field name and remembers, per field, the writer to use when
 * a pending change is saved. Mutators synchronize on this instance; the read-only queries below
 * rely only on the synchronized maps.
 */
public class PropertyCache implements PropertyStore.Modifier
{
    /**
     * Keys in both maps are always normalized, because every public entry point normalizes the
     * field before touching them.
     */
    protected final Map<String, String> properties = Collections.synchronizedMap(new HashMap<String, String>());
    protected final Map<String, PropertyWriter> modified = Collections.synchronizedMap(new HashMap<String, PropertyWriter>());
    private final Object owner;

    /**
     * Constructs a new instance.
     */
    public PropertyCache(Object owner)
    {
        super();
        this.owner = owner;
    }

    /**
     * Places a specified property in the cache, with a specified writer in case
     * the value must be persisted later.
     * @param field
     * @param value
     * @param writer
     */
    public synchronized void setProperty(String field, String value, PropertyWriter writer)
    {
        field = normalize(field);
        properties.put(field, value);
        // A later set replaces the earlier writer for the same field. A null writer still marks
        // the field modified, but saving it writes nothing.
        modified.put(field, writer);
    }

    /**
     * Obtains a specified property in the cache using the specified reader if the property
     * is not already in the cache.
     * @param field
     * @param reader
     * @return
     */
    public synchronized String getProperty(String field, PropertyReader reader)
        throws Property.PropertyIOException
    {
        field = normalize(field);
        String value = properties.get(field);

        // A null result from the reader is stored too. Null is treated as "not cached", so the
        // reader is called again next time, yet isCached already reports true.
        if (value == null)
        {
            value = reader.read(field);
            properties.put(field, value);
        }

        return value;
    }

    /**
     * Saves all modifications for this cache.
     * @throws Property.PropertyIOException
     */
    public synchronized void saveModifications()
        throws Property.PropertyIOException
    {
        // Keys are copied to an array first because saveModification removes entries from
        // modified; iterating the key set directly would fail on the concurrent change.
        Set<String> set = modified.keySet();
        String [] fields = set.toArray(new String[set.size()]);

        // If a write throws, the remaining fields stay marked and clearModified is not reached, so
        // a later save retries them.
        for (String field : fields)
            saveModification(field);

        clearModified();
    }

    /**
     * Saves any modification for the specified field.
     * @param field
     * @throws Property.PropertyIOException
     */
    public synchronized void saveModification(String field)
        throws Property.PropertyIOException
    {
        field = normalize(field);

        PropertyWriter writer = modified.get(field);

        if (writer != null)
            writer.write(field, properties.get(field));

        // The mark is cleared even when no writer was registered. It is not cleared when write
        // throws.
        modified.remove(field);
    }

    /**
     * Clears all cache properties and modifications.
     */
    public synchronized void clear()
    {
        properties.clear();
        modified.clear();
        clearModified();
    }

    /**
     * Clears the cache and modification of the specified field.
     * @param field
     */
    public synchronized void clear(String field)
    {
        field = normalize(field);
        properties.remove(field);
        modified.remove(field);
    }

    /**
     * Indicates whether a specified field has a cached value.
     * @param field
     * @return
     */
    public boolean isCached(String field)
    {
        // True also for a field whose cached value is null.
        return properties.containsKey(normalize(field));
    }

    /**
     * Indicates whether this cache or any property in it has been modified.
     * @return
     */
    public boolean isModified()
    {
        return !modified.isEmpty();
    }

    /* (non-Javadoc)
     * @see com.sybero.config2.properties.PropertyStore.Modifier#isModified(java.lang.String)
     */
    public boolean isModified(String field)
    {
        return modified.containsKey(normalize(field));
    }
    /**
     * Indicates whether any cached modification remains after discarding the
     * fields of registry properties in the collection that report themselves
     * as unmodified.
     * @param infos
     * @return false if this cache does not contain a modified property.
     */
      public boolean isModified(Collection<PropertyInfo> infos) {
          // Works on a copy, so discarding fields here never changes the cache's own marks. When
          // nothing is modified, the empty map stays empty and removals find nothing.
          Map<String, PropertyWriter> mfields =
              Collections.emptyMap();

              if (isModified()) {
                  mfields =
                      new HashMap<String, PropertyWriter>();

                      mfields.putAll(modified);
              }

              String field;

              for (PropertyInfo info : infos) {
                  if (info instanceof AbstractRegistryProperty) {
                      AbstractRegistryProperty rinfo = (AbstractRegistryProperty) info;

                      // Only registry properties that report themselves unmodified are discarded.
                      // Modified ones and non-registry infos leave their fields in place.
                      if (info.isModified())
                          continue;

                      // The leaf is normalized the same way as the cache keys, so it can match
                      // them.
                      field = normalize(rinfo.getRegistryLeaf());
                      mfields.remove(field);
                  }
              }

              return !mfields.isEmpty();
      }

    /**
     * Clears all marked modifications.
     */
    private void clearModified()
    {
        modified.clear();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return String.valueOf(owner);
    }

    /**
     * Returns a normalized representation of the specified field - cleaned
     * with UncUtil.cleanUnc and lowercased.
     * @param field
     * @return
     */
    protected String normalize(String field)
    {
        // Lowercasing makes fields that differ only in case share one entry. toLowerCase() uses
        // the default locale.
        return UncUtil.cleanUnc(field).toLowerCase();
    }

    /**
     * Basic interface that classes must implement responsible for actually
     * persisting cache modifications stored in this cache.  This is
     * a delegate interface which saveModification() hands off to.
     */
    public interface PropertyWriter
    {
        void write(String field, String value)
            throws Property.PropertyIOException;
    }

    /**
     * Basic interface that classes must implement responsible for actually
     * reading properties that are not yet cached.
     */
    public interface PropertyReader
    {
        String read(String field)
            throws Property.PropertyIOException;
    }
}
