package com.sybero.config2.properties;

import com.sybero.util.ComponentUtils;

import java.util.logging.Logger;

/**
 * A long-valued property stored as decimal text under its registry leaf in the property store. A
 * missing entry reads as the default value.
 */
public class LongProperty extends AbstractRegistryProperty implements LongPropertyInfo, GenericPropertyInfo<Long>
{
	private long defaultValue;
	public LongProperty(final PropertyStore store, final String registryLeaf, final String displayName,
						final long defaultValue, final Logger logger)
	{
		super(store, registryLeaf, displayName, logger);
		this.defaultValue = defaultValue;
	}

	@Override
	public Long get() throws Property.PropertyIOException
	{
		return getLongValue();
	}

	@Override
	public void set(Long value) throws Property.PropertyIOException
	{
		// Null is rejected here because unboxing it for setLongValue would throw a
		// NullPointerException instead.
		if (value == null)
		{
			throw new IllegalArgumentException("value cannot be null");
		}
		setLongValue(value);
	}

	/**
	 * Sets this property to the specified value and notifies any PropertyObservers of the change in
	 * value.
	 * 
	 * @param value
	 *            the new value
	 * @throws PropertyIOException
	 *             if the value could not be set
	 */
	public void setLongValue(final long value) throws Property.PropertyIOException
	{
		setLongValue(value, true);
	}

	/**
	 * Sets this property to the specified value and optionally notifies any PropertyObservers of the
	 * change in value.
	 * 
	 * @param value
	 *            the new value
	 * @param sendValue
	 *            whether to also send a "propertyValue" event
	 * @throws PropertyIOException
	 *             if the value could not be set
	 */
	public void setLongValue(final long value, boolean sendValue) throws Property.PropertyIOException
	{
		final Long newValue = value;
		// Long.MIN_VALUE marks the current value as unknown. It is replaced only when the filter
		// is active and the read succeeds; a failed read is ignored.
		long currentValue = Long.MIN_VALUE;
		if (getFilter().isFiltered())
		{
			try
			{
				currentValue = getLongValue();
			}
			catch (Exception e)
			{
			}
		}
		
		if (currentValue != value)
		{
			// Validation runs before the store write, so a rejected value never reaches the store
			// and no event is sent.
			validatePropertyValue(newValue);
			getPropertyStore().setPropertyValue(getRegistryLeaf(), Long.toString(value));

			// "hintValue" is sent on every change, and "propertyValue" only when sendValue is
			// true.
			sendNotification("hintValue");
			if (sendValue)
			{
				sendNotification("propertyValue");
			}
		}
	}

	/**
	 * Gets the current value of this property
	 * 
	 * @return the value
	 * @throws PropertyIOException
	 *             if the value could not be retrieved
	 */
	public long getLongValue() throws Property.PropertyIOException
	{
		return getStoreValue((storedValue) -> {
			// Only a null stored value falls back to the default. Any other text goes through
			// verifyNonEmpty before it is parsed.
			return (storedValue == null) ? getDefaultValue()
					: ComponentUtils.NumberUtils.parseLong(ComponentUtils.verifyNonEmpty(getDisplayName(), storedValue));
		});
	}

	@Override
	protected Long getPropertyValue() throws Property.PropertyIOException
	{
		return getLongValue();
	}

	/**
	 * Sets the default value for this property.
	 * 
	 * @param value
	 *            the default value
	 */
	public void setDefaultValue(final long value)
	{
		defaultValue = value;
	}

	/**
	 * Gets the default value for this property.
	 * 
	 * @return the default value
	 */
	public long getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Gets the default value of this property as a property value.
	 * 
	 * @return the default value
	 */
	@Override
	protected Long getDefaultPropertyValue()
	{
		return getDefaultValue();
	}

	/**
	 * Get a string representation of {@link #getLongValue()}.
	 * 
	 * @return a string representation of the property value
	 */
	@Override
	public String toString()
	{
		try
		{
			return Long.toString(getLongValue());
		}
		catch (final Property.PropertyIOException exc)
		{
			// Returns the error message instead of throwing, so toString never propagates a read
			// failure.
			return exc.getLocalizedMessage();
		}
	}

	/** Restore the default value of the LongProperty. */
	@Override
	protected void restoreDefaultImpl()
	{
		boolean setValue = true;
		// With the filter active, the write is skipped when the stored value already equals the
		// default. A failed read is logged and the default is written anyway.
		if (getFilter().isFiltered())
		{
			try
			{
				setValue = getLongValue() != defaultValue;
			}
			catch (Exception e)
			{
				getLogger().severe(e.getLocalizedMessage());
			}
		}
		
		if (setValue)
		{
			final String value = String.valueOf(defaultValue);
			// Writes straight to the store, without validation or notifications.
			getPropertyStore().setPropertyValue(getRegistryLeaf(), value);
		}
	}

	protected long parseValue(String value)
	{
		return ComponentUtils.NumberUtils.parseLong(value);
	}
}
