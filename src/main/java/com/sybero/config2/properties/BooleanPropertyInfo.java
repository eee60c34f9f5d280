package com.sybero.config2.properties;

import java.util.Optional;

/**
 * Property information for an boolean value.
 * 
 */
public interface BooleanPropertyInfo extends PropertyInfo {

    /**
     * Gets the boolean value of this property.
     * 
     * @return the boolean value of this property
     * 
     * @throws Property.PropertyIOException if the underlying property throws it when retrieving the value.
     */
    public boolean getBooleanValue() throws Property.PropertyIOException;

    /**
     * Sets the boolean value of this property.
     * 
     * @param value the new value.
     *
     * @throws Property.PropertyIOException if this cannot be obtained.
     */
    public void setBooleanValue(boolean value) throws Property.PropertyIOException;

    /**
     * Optionally extract the value.
     * 
     * @return the value, or empty if it cannot be read.
     */
    public default Optional<Boolean> optionally() {
        try {
            // Only a PropertyIOException becomes an empty result; runtime exceptions from
            // getBooleanValue still propagate.
            return Optional.of(getBooleanValue());

        } catch (Property.PropertyIOException ex) {
            // -- no op
        }
        return Optional.empty();
    }
}
