package com.sybero.config2.properties;

/**
 * String-valued property. Both getValue and setValue deal in non-null strings.
 */
public interface StringPropertyInfo
extends PropertyInfo
{
    /**
     * The current property value.
     *
     * @return A non-null string.
     * @throws Property.PropertyIOException if the value could not be fetched from the property store.
     */
    public String getValue()
    throws Property.PropertyIOException;

    /**
     * Set the property value.
     *
     * @param value A non-null string.
     * @throws Property.PropertyIOException if the underlying property could not store the value.
     */
    public void setValue(String value)
    throws Property.PropertyIOException;
}
