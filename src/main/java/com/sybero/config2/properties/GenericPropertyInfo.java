/*
 * Adds typed get and set to PropertyInfo, with defaults for nearly everything else. By default the
 * property is read-only, enabled, applicable and always valid. It has no defaults, hints,
 * observers or validators. Setters for these states, and restoreDefault and delete, do nothing. An
 * implementer supplies get, set and the remaining PropertyInfo methods, such as getName, which
 * getDisplayName reuses.
 */
package com.sybero.config2.properties;

import com.sybero.config2.properties.Property.PropertyIOException;
import com.sybero.config2.properties.PropertyValidator.ValidationResult;

import java.util.Collection;
import java.util.Collections;
import java.util.Observer;

public interface GenericPropertyInfo<Type> extends PropertyInfo
{
    Type get()
            throws PropertyIOException;

    void set(Type value)
            throws PropertyIOException;

    @Override
    public default String getDisplayName()
    {
        return getName();
    }

    @Override
    public default void delete()
    {
    }

    /**
     * Read-only unless overridden, even though set is declared.
     */
    @Override
    public default boolean isWriteable()
    {
        return false;
    }

    @Override
    public default boolean isModified()
    {
        return false;
    }

    @Override
    public default boolean isEnabled()
    {
        return true;
    }

    @Override
    public default void setEnabled(boolean enabled)
    {
    }

    @Override
    public default boolean isApplicable()
    {
        return true;
    }

    @Override
    public default void setApplicable(boolean applicable)
    {
    }

    @Override
    default boolean isDefaultSupported()
    {
        return false;
    }

    @Override
    default void setDefaultSupported(boolean flag)
    {
    }

    @Override
    public default void restoreDefault()
    {
    }

    /**
     * Every key gives null, so hint lookups such as a tooltip find nothing.
     */
    @Override
    public default Object getValue(String key)
    {
        return null;
    }

    @Override
    public default void setValue(String key, Object value)
    {
    }

    /**
     * Observers are dropped and sendNotification does nothing, so no observer is ever notified.
     */
    @Override
    public default void addObserver(Observer obs)
    {
    }

    @Override
    public default void deleteObserver(Observer obs)
    {
    }

    @Override
    public default void sendNotification(Object arg)
    {
    }

    /**
     * Always valid: validate returns an empty list and added validators are discarded.
     */
    @Override
    public default boolean isValid()
            throws PropertyIOException
    {
        return true;
    }

    @Override
    public default Collection<ValidationResult> validate()
            throws PropertyIOException
    {
        return Collections.<ValidationResult>emptyList();
    }

    @Override
    public default void addValidator(PropertyValidator validator)
    {
    }

    @Override
    public default void removeValidator(PropertyValidator validator)
    {
    }

    @Override
    public default Collection<PropertyValidator> getValidators()
    {
        return Collections.<PropertyValidator>emptyList();
    }

}
