package com.sybero.config2.properties;

import com.sybero.unc.NaUNC;

import java.util.Optional;

/**
 * Property subinterface for properties that report NaUNC values,
 * accessed via getUNC()/setUNC().
 */
public interface UNCPropertyInfo
extends PropertyInfo
{
    /**
     * Hint property for specifying the UNC provider to be used for this property.
     */
    String HINT_PROVIDER = "hint" + NaUNC.Provider.class.getName();

    /**
     * Hint property for specifying the UNC filter to be used for this property.
     */
    String HINT_FILTER = "hint" + NaUNC.Filter.class.getName();

    String HINT_NONE_ENTRY = "hintNoneEntry";
    /**
     * Editors and properties look up this exact string, so the key must stay as written.
     */
    String HINT_NONE_ENTRY_ENABLED = "hintemptyAllowed";            // Misspelt
    String HINT_WARNING_ENABLED = "hintWarningEnabled";


    /**
     * Get the current property value as a NaUNC.
     *
     * @return The property value, or the none entry if the stored value was empty.
     * @throws Property.PropertyIOException if the value could not be fetched.
     */
    public NaUNC getUNC()
    throws Property.PropertyIOException;

    /**
     * Set the property value.
     *
     * @param newValue The new property value.
     */
    public void setUNC(NaUNC newValue)
    throws Property.PropertyIOException;

    @Override
    default boolean isEmptySupported()
    {
        // Empty values are unsupported unless the hint is set to true.
        return Optional.ofNullable( (Boolean) getValue(HINT_NONE_ENTRY_ENABLED) ).orElse(false);
    }
    @Override
    default void setEmptySupported(final boolean empty)
    {
        setValue(HINT_NONE_ENTRY_ENABLED, empty);
        return;
    }

    @Override
    default boolean isEmpty()
    {
        // Empty means the value equals the none-entry hint, or NaUNC.NONE when that hint is unset.
        // A read failure counts as not empty.
        final NaUNC none = Optional.ofNullable( (NaUNC) getValue(HINT_NONE_ENTRY) ).orElse(NaUNC.NONE);
        try
        {
            return none.equals( getUNC() );
        }
        catch (Property.PropertyIOException cause)
        {
            return false;
        }
    }
}
