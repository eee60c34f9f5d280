package com.sybero.config2.properties;

import com.sybero.unc.NaUNC;
import com.sybero.unc.NaUNCFormat;

import java.text.Format;
import java.util.logging.Logger;

/**
 * A property holding a NaUNC value, stored in the property store as the UNC path.
 * A UNC property cannot be set to null; an empty stored value reads as the
 * none entry.
 */
public class UNCProperty
extends AbstractRegistryProperty
implements UNCPropertyInfo, GenericPropertyInfo<NaUNC>
{
    /**
     * Restored by restoreDefaultImpl and written as its path, so it must be non-null.
     */
    private NaUNC defaultValue = NaUNC.NONE;
    private final Format uncFormat;


// Constructors
    /**
     * @see #UNCProperty(PropertyStore, java.lang.String, java.lang.String, com.sybero.unc.NaUNC.Provider, com.sybero.unc.NaUNC, java.util.logging.Logger)
     */
    public UNCProperty(final PropertyStore propertyStore, final String name, final String leafPath, final NaUNC.Provider provider, final Logger logger)
    {
        this(propertyStore, name, leafPath, provider, NaUNC.NONE, logger);
        return;
    }
    /**
     * Create a property backed by a String value.
     *
     * @param propertyStore The registry to get the value from.
     * @param name The name of the property.
     * @param leafPath Leaf path when using composition style addressing.
     * @param defaultValue The value restored as default (must be non-null).
     * @param provider Provider for validation.
     */
    public UNCProperty(final PropertyStore propertyStore, final String name, final String leafPath, final NaUNC.Provider provider, final NaUNC defaultValue, final Logger logger)
    {
        this(propertyStore, name, leafPath, provider, defaultValue, new NaUNCFormat(), logger);
        this.defaultValue = defaultValue;
        return;
    }

    /**
     * Create a property backed by a String value.
     *
     * @param propertyStore The registry to get the value from.
     * @param name The name of the property.
     * @param leafPath Leaf path when using composition style addressing.
     * @param provider Provider for validation.
     * @param format Format used to create UNC values.
     */
    public UNCProperty(final PropertyStore propertyStore, final String name, final String leafPath, final NaUNC.Provider provider, final Format format, final Logger logger)
    {
        this(propertyStore, name, leafPath, provider, NaUNC.NONE, format, logger);
        return;
    }

    /**
     * Create a property backed by a String value.
     *
     * @param propertyStore The registry to get the value from.
     * @param name The name of the property.
     * @param leafPath Leaf path when using composition style addressing.
     * @param defaultValue The value restored as default (must be non-null).
     * @param provider Provider for validation.
     * @param uncFormat Format used to create UNC values.
     */
    public UNCProperty(final PropertyStore propertyStore, final String name, final String leafPath, final NaUNC.Provider provider, final NaUNC defaultValue, final Format uncFormat, final Logger logger)
    {
        super(propertyStore, name, leafPath, logger);
        this.defaultValue = defaultValue;
        this.uncFormat = uncFormat;
        // The provider is kept as a hint; UNCPropertyEditor reads it when this property is
        // attached.
        setValue(HINT_PROVIDER, provider);
        return;
    }


// UNCPropertyInfo
    /**
     * @see com.sybero.config2.properties.UNCPropertyInfo#getUNC()
     */
    @Override
    public NaUNC getUNC()
    throws Property.PropertyIOException
    {
        return getStoreValue(s->
        {
            final NaUNC unc;
            // A null, empty or whitespace-only stored value reads as the none-entry hint, or as
            // NaUNC.NONE when that hint is unset.
            if ( s == null || s.trim().isEmpty() )
            {
                unc = getValue(HINT_NONE_ENTRY, NaUNC.NONE);
            }
            else
            {
                unc = new NaUNC(s, uncFormat);
            }

            return unc;
        });
    }
    /**
     * Update the value of this UNC in the registry.
     *
     * @param unc Value to assign to this property.
     * @see #getUNC()
     */
    @Override
    public void setUNC(final NaUNC unc)
    throws Property.PropertyIOException
    {
        // The value is rebuilt with this property's format when there is one, so the stored path
        // follows that format.
        setValue( uncFormat == null ? new NaUNC(unc)  :  new NaUNC(unc, uncFormat) , true );
        return;
    }
    /**
     * If the property is filtered and the value is the same as the previous
     * value this call has no effect.
     *
     * @param unc Value to assign to this property.
     * @param hasChanges True to also send a property value notification.
     * @see #getUNC()
     */
    public void setValue(final NaUNC unc, final boolean hasChanges)
    throws Property.PropertyIOException
    {
        NaUNC previousValue = null;
        // Only filtered properties compare against the current value. A failed read leaves
        // previousValue null, which forces the write.
        if ( getFilter().isFiltered() )
        {
            try
            {
                previousValue = getUNC();
            }
            catch (Exception e) {}
        }
        // Unfiltered properties always write and notify, even for an unchanged value.
        if ( previousValue == null  ||  previousValue.equals(unc) == false )
        {
            // Validated before anything is written, so a rejected value leaves the store
            // untouched.
            validatePropertyValue(unc);
            getPropertyStore().setPropertyValue(getRegistryLeaf(), unc.getPath());
            // "hintValue" is always sent. "propertyValue" is sent only when hasChanges is true,
            // which setUNC always passes.
            sendNotification("hintValue");
            if ( hasChanges )
            {
                sendNotification("propertyValue");
            }
        }
        return;
    }


// Object
    @Override
    public String toString()
    {
        try
        {
            return getUNC().toString();
        }
        catch (Property.PropertyIOException e)
        {
            // A read failure shows as the error message rather than throwing.
            return e.getLocalizedMessage();
        }
    }


 // AbstractRegistryProperty
    @Override
    protected NaUNC getDefaultPropertyValue()
    {
        return defaultValue;
    }

    @Override
    protected NaUNC getPropertyValue()
    throws Property.PropertyIOException
    {
        return getUNC();
    }

    @Override
    protected void restoreDefaultImpl()
    {
        boolean diff = true;

        // Same filtering rule as setValue: filtered properties skip rewriting an equal default,
        // and a failed read still writes. No notification is sent here.
        if ( getFilter().isFiltered() )
        {
            try
            {
                diff = !getUNC().equals(defaultValue);
            }
            catch (Exception e) {}
        }

        if ( diff )
        {
            getPropertyStore().setPropertyValue(getRegistryLeaf(), defaultValue.getPath());
        }
        
        return;
    }


// GenericPropertyInfo
    @Override
    public NaUNC get()
    throws Property.PropertyIOException
    {
        return getUNC();
    }

    @Override
    public void set(NaUNC value)
    throws Property.PropertyIOException
    {
        if ( value == null )
        {
            // Rejected here before setUNC, which would otherwise build a NaUNC from null.
            throw new IllegalArgumentException("value cannot be null");
        }
        setUNC(value);
    }
}
