package com.sybero.config2.properties;

import java.util.Collection;

/**
 * An interface that properties can implement to support validation
 */
public interface ValidationSupport
{
    /**
     * Requests the property to check the current value and report any
     * validation errors
     *
     * @return a collection with all found errors or an empty collection
     *         if no errors found. The collection may be empty but never null
     */
    Collection<PropertyValidator.ValidationResult> validate();
}
