/*
 * Property whose value is read and written as a primitive double.
 */
package com.sybero.config2.properties;

public interface DoublePropertyInfo extends PropertyInfo {
    double getDoubleValue() throws Property.PropertyIOException;

    void setDoubleValue(final double d) throws Property.PropertyIOException;

}
