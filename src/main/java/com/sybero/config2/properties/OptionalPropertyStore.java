package com.sybero.config2.properties;

import com.sybero.config2.AdapterUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.Set;

/**
 * A PropertyStore that permits keys that are not present in the store.
 * 
 * If a key is not present, a default value will be returned instead.
 * 
 * If the delegate store throws a runtime exception, the key is marked as not
 * present and the default value is used.
 * 
 * If a retrieved key is present in the delegate store, then the default value
 * will not be used.
 */
public class OptionalPropertyStore extends PropertyStore.AbstractDelegatePropertyStore {
	/**
	 * A hint that indicates whether the property cache is supported.
	 */
	public static final String HINT_CACHE_SUPPORTED = "hintPropertyCacheSupported";

	/**
	 * A hint that indicates the location of the cache.
	 */
	public static final String HINT_CACHE = "hintPropertyCache";

	/**
	 * A hint that indicates that the system has completed determining whether or not
	 * the resource is present.
	 */
	public static final String HINT_DETERMINED_MISSING = "hintDeterminedMissing";

	/**
	 * A mapping that contains the keys that this store is aware of.
	 */
	private final Map<String, AdapterUtils.OptionalDelegator.OptionalKeyInfo> defaults = new HashMap<>();

	/**
	 * The value that is returned if a key is not mapped in the defaults map, and
	 * access is requested
	 */
	private String globalDefault = null;

	public OptionalPropertyStore(PropertyStore delegate) {
		// With a non-null global default, every key counts as default-supported, so reads do not
		// throw UnsupportedKeyException.
		this(delegate, "");
	}

	public OptionalPropertyStore(PropertyStore delegate, String globalDefault) {
		super(delegate);

		this.globalDefault = globalDefault;
	}

	/**
	 * Clear the cache of every key that has a property attached. This will cause
	 * those keys to be re-queried from the underlying store.
	 */
	public void clear() {
		// Duplicate into temporary array so the following clear operation does
		// not cause an exception
		Set<String> keys = defaults.keySet();
		for (String key : keys.toArray(new String[keys.size()])) {
			// Keys whose info has no attached property keep their cached values.
			Optional.ofNullable(defaults.get(key)).ifPresent((info) -> {
				Optional.ofNullable(info.getProperty()).ifPresent((hintable) -> {
					// Presence is reset from the property's HINT_DETERMINED_MISSING hint. Only an
					// explicit true keeps the key marked missing; otherwise the next read queries
					// the delegate again.
					Boolean bValue = (Boolean) hintable.getValue(HINT_DETERMINED_MISSING);
					info.setPresent(!(bValue != null && bValue));
					super.clear(key);
				});
			});
		}
	}

	/**
	 * Clear the cache of a particular property. This is used to flush the cache
	 * during operations that result in a probable property value change.
	 */
	public void clear(AbstractRegistryProperty property) {
		String normalized = normalize(property.getRegistryLeaf());
		Optional.ofNullable(defaults.get(normalized)).ifPresent((info) -> {
			Boolean bValue = (Boolean) property.getValue(HINT_DETERMINED_MISSING);
			info.setPresent(!(bValue != null && bValue));
			super.clear(normalized);
		});
	}

	public void addDefault(AbstractRegistryProperty property) {
		Object value = property.getDefaultPropertyValue();

		// Enumerated types require that the ID value be used instead of the
		// underlying type.
		if (value instanceof EnumProperty.EnumValue) {
			value = new Integer(((EnumProperty.EnumValue) value).getValue());
		}

		// Replaces any earlier entry for the leaf, including one that getPropertyValue created for
		// a previously unknown key.
		defaults.put(normalize(property.getRegistryLeaf()),
				new AdapterUtils.OptionalDelegator.OptionalKeyInfo(value == null ? null : String.valueOf(value)));

		String normalized = normalize(property.getRegistryLeaf());
		AdapterUtils.OptionalDelegator.OptionalKeyInfo info = defaults.get(normalized);
		info.setProperty(property);
	}

	public void removeDefault(AbstractRegistryProperty property) {
		removeDefault(property.getRegistryLeaf());
	}

	public void removeDefault(String key) {
		defaults.remove(normalize(key));
	}

	public String getDefault(String key) {
		AdapterUtils.OptionalDelegator.OptionalKeyInfo info = defaults.get(normalize(key));

		return info == null ? null : info.toString();
	}

	@Override
	public boolean exists(String key) {
		boolean value = false;

		try {
			if (getDelegate() instanceof AdapterUtils.KeySupplier) {
				// A KeySupplier answers presence directly; otherwise presence means a non-null
				// delegate value. A PropertyIOException counts as absent.
				value = ((AdapterUtils.KeySupplier) getDelegate()).get(key);
			} else {
				value = getDelegate().getPropertyValue(key) != null;
			}
		} catch (Property.PropertyIOException e) {
			// ignore
		}

		return value;
	}

	public boolean exists(AbstractRegistryProperty property) {
		return exists(property.getRegistryLeaf());
	}

	public boolean isDefaultSupported(String key) {
		String defaultValue = getDefault(key);
		String globalDefaultValue = getGlobalDefault();

		// True when either a per-key default or the global default exists.
		return (defaultValue != null || globalDefaultValue != null);
	}

	public boolean isDefaultSupported(AbstractRegistryProperty property) {
		return isDefaultSupported(property.getRegistryLeaf());
	}

	/**
	 * @throws UnsupportedKeyException
	 *             if key unknown to this store
	 * 
	 * @see com.sybero.config2.properties.PropertyStore#getPropertyValue(java.lang.String)
	 */
	@Override
	public String getPropertyValue(String key) throws UnsupportedKeyException, Property.PropertyIOException {
		String normalized = normalize(key);
		String value = null;

		// A cached value, including a cached default, is returned without touching the delegate.
		value = getCached(normalized);

		if (value == null)
		{
			// Throws UnsupportedKeyException when neither default exists, before the delegate is
			// consulted.
			String defaultValue = getDefaultOrGlobal(normalized);

			AdapterUtils.OptionalDelegator.OptionalKeyInfo info = defaults.get(normalized);
			if (info == null) {
				// Key not yet known to this store; register it with the default.
				info = new AdapterUtils.OptionalDelegator.OptionalKeyInfo(defaultValue);
				defaults.put(normalized, info);
			}

			try {
				if (value == null) {
					if (info.isPresent()) {
						value = getDelegate().getPropertyValue(normalized);

						// Populate the cache with the retrieved value.
						info.setPresent(true);
						cache(normalized.toLowerCase(), value);
					} else {
						// Not present, use the default value.
						value = defaultValue;
						cache(normalized.toLowerCase(), value);
					}
				}
			} catch (Property.PropertyIOException pe) {
				// Failed to communicate with the underlying transport; the default
				// value is used below.
			} catch (RuntimeException rte) {
				// Failed in some fashion or another, mark as not present and then get
				// the default value.
				info.setPresent(false);
			}
			// Covers both a failed read and a null delegate value. The default is cached in place
			// of the missing value.
			if (value == null) {
				value = defaultValue;
				cache(normalized.toLowerCase(), value);
			}
			if (value == null) {
				// Reached only when the resolved default itself is null.
				throw new MissingResourceException(normalized + " is not registered with optional store.", this.getClass().getName(), normalized);
			}
		}

		return value;
	}

	/**
	 * Returns the default value or the global value if the default is not set.
	 */
	protected String getDefaultOrGlobal(String key) throws UnsupportedKeyException {
		String defaultValue = getDefault(key);
		String globalDefault = getGlobalDefault();

		if (!isDefaultSupported(key)) {
			throw new UnsupportedKeyException(key);
		}

		// A per-key default takes precedence over the global default.
		return (defaultValue == null) ? globalDefault : defaultValue;
	}

	/**
	 * Set the specified value to the underlying store and place it in the cache.
	 * 
	 * @see com.sybero.config2.properties.PropertyStore#setPropertyValue(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void setPropertyValue(String key, String value) {
		// Written through to the delegate first. The cache is updated only when one exists.
		super.setPropertyValue(key, value);
		Map cache = getCache();
		if (cache != null)
		{
			cache.put(normalize(key), value);
		}
	}

	public String getGlobalDefault() {
		return globalDefault;
	}

	/**
	 * Set the value used for keys that have no default of their own.
	 */
	public void setGlobalDefault(String globalDefault) {
		this.globalDefault = globalDefault;
	}

	public Set<String> getKeys() {
		// Returns a copy, so callers cannot alter the registered keys.
		return new HashSet<>(defaults.keySet());
	}

	/**
	 * Thrown for a key that has neither a per-key default nor a global default.
	 */
	public static class UnsupportedKeyException extends Property.PropertyIOException {
		public UnsupportedKeyException(String key) {
			super(key + " is not registered with optional store.");
		}
	}
}
