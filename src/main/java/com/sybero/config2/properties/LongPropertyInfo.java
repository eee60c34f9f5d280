package com.sybero.config2.properties;

/** An interface for information about a property interpreted as a long. */
public interface LongPropertyInfo extends PropertyInfo
{
	/**
	 * Get the current value of this property
	 * 
	 * @return the current value
	 * @throws PropertyIOException
	 *             if the value cannot be retrieved
	 */
	long getLongValue() throws Property.PropertyIOException;

	/**
	 * Set the current value of this property. The provided value will be validated.
	 * 
	 * @param value
	 *            the value to be set
	 * @throws PropertyIOException
	 *             if the value cannot be set
	 */
	void setLongValue(long value) throws Property.PropertyIOException;
}
