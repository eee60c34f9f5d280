/*
 * Stores a double property as text in a PropertyStore under the property's registry leaf, and
 * reads it back by parsing that text or falling back to an in-memory default when nothing is
 * stored. Writes go through validation and then send a "hintValue" notification, plus
 * "propertyValue" when they are overrides. When the filter is active, both setting and restoring
 * first read the current value and skip writes that would not change it. Display text uses the
 * "hintFormat" hint if set, otherwise the shared DecimalFormat.
 */
package com.sybero.config2.properties;

import com.sybero.util.ComponentUtils;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.logging.Logger;

/**
 * <p>
 * Defines a double property with either default or formatted output.
 * </p>
 * <p>
 * Output is formatted using the {@link #DoubleFormat} entity of this property implementation, or a format set with the hint name <code>hintFormat</code>.
 * </p>
 */
public class DoubleProperty extends AbstractRegistryProperty implements DoublePropertyInfo, GenericPropertyInfo<Double> {
    /**
     * Groups thousands and keeps up to nine fraction digits, so 1234567.5 prints as "1,234,567.5"
     * in an English locale.
     */
    public static final DecimalFormat DoubleFormat = new DecimalFormat("###,###.#########");

    public static Format getDefaultFormat(){
        return DoubleFormat;
    }

    /**
     * the default value.
     */
    protected double defaultValue;

    public DoubleProperty(PropertyStore propStore, String pKey, String pName, double defaultEntry, Logger logger) {
        super(propStore, pKey, pName, logger);
        defaultValue = defaultEntry;
    }

    public Double get() throws Property.PropertyIOException {
        return getDoubleValue();
    }

    public void set(Double value) throws Property.PropertyIOException {
        if (value == null) {
            throw new IllegalArgumentException("value cannot be null");
        }
        setDoubleValue(value.doubleValue());
    }

    public void setDoubleValue(double value) throws Property.PropertyIOException {
        setDoubleValue(value, true);
    }

    /**
     * {@inheritDoc}
     */
    public void setDoubleValue(double pValue, boolean isOverride) throws Property.PropertyIOException {
        Double value = pValue;
        // NaN compares unequal to every double, NaN included, so an unfiltered call or a failed
        // read always reaches the write below.
        double initialValue = Double.NaN;
        if (getFilter().isFiltered()) {
            try {
                initialValue = getDoubleValue();
            } catch (Exception e) {// ignore
            }
        }

        if (initialValue != pValue) {
            // modify the value
            validatePropertyValue(value);
            getPropertyStore().setPropertyValue(getRegistryLeaf(), value.toString());
            sendNotification("hintValue");
            // Only overrides report "propertyValue"; the "hintValue" notification is sent for
            // every write.
            if (isOverride) {
                sendNotification("propertyValue");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public double getDoubleValue() throws Property.PropertyIOException {
        // A null store value means nothing is stored, so the default is used; any stored text is
        // checked with the display name before it is parsed.
        return (Double) getStoreValue((String val)->val == null?getDefaultValue():ComponentUtils.NumberUtils.parseDouble(ComponentUtils.verifyNonEmpty(getDisplayName(), val)));
    }

    @Override
    protected Double getPropertyValue() throws Property.PropertyIOException {
        return getDoubleValue();
    }

    /**
     * {@inheritDoc}
     */
    public void setDefaultValue(double value) {
        defaultValue = value;
    }

    /**
     * {@inheritDoc}
     */
    public double getDefaultValue() {
        return defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        try {
            // The hint must hold a Format, or the cast throws ClassCastException.
            Format fmt = (Format)getValue("hintFormat");

            double value = getDoubleValue();
            if (fmt == null) {
                return getDefaultFormat().format(value);
            }
            return fmt.format(value);
        } catch (Property.PropertyIOException e) {
            // A read failure yields the error message as display text instead of throwing.
            return e.getLocalizedMessage();
        }
    }

    /**
     * Resets the property to the default value.
     */
    @Override
    protected void restoreDefaultImpl() {
        boolean doRestore = true;
        if (getFilter().isFiltered()) {
            try {
                // A read error leaves doRestore true, so the default is written anyway.
                doRestore = getDoubleValue() != defaultValue;
            } catch (Exception e) {
                // ignore, restore the default value
            }
        }

        if (doRestore) {
            getPropertyStore().setPropertyValue(getRegistryLeaf(), String.valueOf(defaultValue));
        }

    }

    @Override
    protected Double getDefaultPropertyValue() {
        return getDefaultValue();
    }
}
