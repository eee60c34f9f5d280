package com.sybero.config2.properties;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps another store and converts the values of selected registry leaves with a Factor in both
 * directions. Other leaves pass through unchanged.
 */
public class NumericFactoringPropertyStore extends PropertyStore.AbstractDelegatePropertyStore
{
	public static interface Factor
	{
		Number toLocal(String remoteValue);

		Number toRemote(String localValue);

	}

	/**
	 * Keyed by lower-cased registry leaf, so registering and lookup ignore case. Each leaf has one
	 * factor, and a later addFormat replaces the earlier one.
	 */
	private final Map factors = new HashMap();

	public NumericFactoringPropertyStore(PropertyStore delegate)
	{
		super(delegate);
	}

	public void addFormat(String registryLeaf, Factor factor)
	{
		factors.put(registryLeaf.toLowerCase(), factor);
	}

	public void removeFormat(String registryLeaf)
	{
		factors.remove(registryLeaf.toLowerCase());
	}

	/**
	 * Get a value. If a factor has been registered for this registry leaf, the delegate's value is converted
	 * with {@link Factor#toLocal(String)} before being returned.
	 */
	public String getPropertyValue(String registryLeaf) throws Property.PropertyIOException
	{
		String value = getDelegate().getPropertyValue(registryLeaf);
		Factor factor = (Factor)factors.get(registryLeaf.toLowerCase());
		return (factor == null) ? value : factor.toLocal(value).toString();
	}

	/**
	 * Set a value. If a factor has been registered for this registry leaf, the value is converted with
	 * {@link Factor#toRemote(String)} before being stored.
	 */
	public void setPropertyValue(String registryLeaf, String value)
	{
		Factor factor = (Factor)factors.get(registryLeaf.toLowerCase());
		// Converted before delegating, so for factored leaves the delegate only receives values
		// from toRemote.
		value = (factor == null) ? value : factor.toRemote(value).toString();
		getDelegate().setPropertyValue(registryLeaf, value);
	}
}
