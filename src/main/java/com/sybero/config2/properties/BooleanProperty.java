package com.sybero.config2.properties;

import com.sybero.util.ComponentUtils;
import com.sybero.util.text.TextUtils;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.logging.Logger;

/**
 * Property implementation representing a boolean value to set and retrieve.
 * 
 */
public class BooleanProperty extends AbstractRegistryProperty implements BooleanPropertyInfo, GenericPropertyInfo<Boolean> {

    /** Hint property name to customize the boolean format. */
    public static final String HINT_BOOLEAN_FORMAT = "hintBooleanFormat";

    /** Hint property name of the label used by the editor. */
    public static final String HINT_LABEL = "hint_label";

    /** Hint property name to customize the true label. */
    public static final String HINT_TRUE_LABEL = "hintTrueLabel";
    /** Hint property name to customize the false label. */
    public static final String HINT_FALSE_LABEL = "hintFalseLabel";

    private final boolean defaultValue;
    private Format format = null;
    private final boolean invert;

    /**
     * Raw stored strings written by restoreDefaultImpl. They bypass getFormat(), so a
     * hintBooleanFormat does not change what a restored default looks like in the store.
     */
    private static final Object FALSE = "0";
    private static final Object TRUE = "1";

    public BooleanProperty(final PropertyStore store, final String displayName, final String registryPath, final boolean defaultValue, final Logger logger) {
        this(store, displayName, registryPath, defaultValue, false, logger);

    }

    public BooleanProperty(final PropertyStore store, final String displayName, final String registryPath, final boolean defaultValue, final boolean invertValue, final Logger logger) {
        super(store, displayName, registryPath, logger);

        this.defaultValue = defaultValue;
        this.invert = invertValue;
    }

    /**
     * Get the current value.
     * 
     * @return the current value.
     */
    @Override
    public Boolean get() throws Property.PropertyIOException {
        return getBooleanValue();

    }

    /**
     * Set the value on the device.
     * 
     * @param value the new value.
     * 
     * @throws Property.PropertyIOException if the write to the device fails.
     */
    @Override
    public void set(final Boolean value) throws Property.PropertyIOException {
        if (value == null) throw new IllegalArgumentException("value cannot be null");

        setBooleanValue(value.booleanValue());
    }

    /**
     * Sets the boolean value to write to the device.
     * 
     * @param newValue the new value to set.
     */
    @Override
    public void setBooleanValue(final boolean newValue) {
        setBooleanValue(newValue, true);
    }

    /**
     * Sets the boolean value to write to the device.
     * 
     * @param newValue the new value to set.
     * @param sendPropertyValueNotification true to also send the property value change notification, false to only send the hidden value notification.
     */
    public void setBooleanValue(final boolean newValue, final boolean sendPropertyValueNotification) {

        // The string is built through getFormat(), so inversion and any hintBooleanFormat apply to
        // what gets stored.
        final String newvalue = this.getFormat().format(Boolean.valueOf(newValue));

        // -- read the current value (if supported).
        boolean oldvalue = !newValue;
        // oldvalue starts as the opposite of newValue, so the write always happens. Only when the
        // filter allows a read can an unchanged value be skipped, and a failed read still counts
        // as changed.
        if (getFilter().isFiltered()) {
            try {
                oldvalue = getBooleanValue();
            } catch (Exception e) {
                // this happens when the current value cannot be read (or does not exist),
                // in this case, it should be assumed changed.
            }
        }

        // Unchanged values cause no store write and no notification. A write always sends
        // "hintValue"; "propertyValue" is sent only on request.
        if (oldvalue != newValue) {
            this.getPropertyStore().setPropertyValue(getRegistryLeaf(), newvalue);
            this.sendNotification("hintValue");
            if (sendPropertyValueNotification) this.sendNotification("propertyValue");
        }
    }

    /**
     * Return the current value.
     * 
     * @return the current value.
     * @throws Property.PropertyIOException if the read of the value fails.
     */
    @Override
    protected Boolean getPropertyValue() throws Property.PropertyIOException {
        return getBooleanValue();
    }

    /**
     * Gets the boolean value of this property.
     * 
     * @return the boolean value of this property
     * @throws Property.PropertyIOException if the read of the cached device value fails.
     */
    @Override
    public boolean getBooleanValue() throws Property.PropertyIOException {
        // The lambda turns the raw stored string into a Boolean. A null string yields the default
        // value. A string that fails to parse yields false rather than an exception.
        return (Boolean) getStoreValue((value) -> {
            try {
                return (value == null) ? getDefaultPropertyValue() : ((Boolean) getFormat().parseObject(ComponentUtils.verifyNonEmpty(getDisplayName(), value))).booleanValue();
            } catch (ParseException pe) {
                return false;
            }
        });

    }

    /**
     * Return the string representation of this properties value.
     * 
     * @return the string representation of the value.
     */
    public String toString() {
        try {
            // Never throws on a read failure; the exception's message is returned as the text
            // instead.
            return Boolean.toString(getBooleanValue());
        } catch (Property.PropertyIOException pe) {
            return pe.getLocalizedMessage();
        }
    }

    /*
     * Restores the default value, unless the filter shows the value is already the default.
     */
    @Override
    protected void restoreDefaultImpl() {

        boolean modified = true; // always unless comparison shows unchanged.

        if (getFilter().isFiltered()) {
            try {
                // With the filter active, nothing is written when the stored value already equals
                // the default. A failed read leaves modified true.
                modified = getBooleanValue() != this.defaultValue;
            } catch (Exception ignored) {
                // assume modified.
            }
        }

        if (modified) {
            String value = null;

            // Default or inverted
            if (!this.invert) {
                // Inversion swaps the stored string. With invert set, a default of true is written
                // as "0".
                value = (this.defaultValue) ? TRUE.toString() : FALSE.toString();
            } else {
                value = (this.defaultValue) ? FALSE.toString() : TRUE.toString();
            }

            this.getPropertyStore().setPropertyValue(getRegistryLeaf(), value);
        }
    }

    @Override
    protected Boolean getDefaultPropertyValue() {
        return (this.defaultValue) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Creates the format to use to parse the boolean values.
     * 
     * @return a format that can parse booleans.
     */
    @Override
    protected synchronized Format getFormat() {
        // Resolved once and cached. Later changes to HINT_BOOLEAN_FORMAT are not picked up. The
        // method is synchronized so concurrent first calls share one instance.
        if (this.format == null) {
            final Format f = (Format) getValue(HINT_BOOLEAN_FORMAT);
            this.format = (f == null) ? new TextUtils.BooleanFormat(this.invert) : f;
        }

        return this.format;
    }

    /**
     * Format for boolean values formatted as strings.
     * 
     */
    public static class CustomBooleanFormat extends Format {
        private final boolean invert;

        private final String trueValue;
        private final String falseValue;

        /**
         * Creates the Boolean format with default true and false values of "0" and
         * "1".
         * 
         */
        public CustomBooleanFormat() {
            this(false, "0", "1");
        }

        /**
         * Creates the Boolean format with default true and false values of "0" and
         * "1" that allows the true and false values to be inverted.
         * 
         * @param invert true to invert the boolean values.
         */
        public CustomBooleanFormat(final boolean invert) {
            this(invert, "0", "1");
        }

        /**
         * Constructs a BooleanFormat using the specified text values for true and
         * false values.
         * 
         * @param trueValue the String representation of the true value.
         * @param falseValue the String representation of the false value.
         */
        public CustomBooleanFormat(final String trueValue, final String falseValue) {
            this(false, trueValue, falseValue);
        }

        /**
         * Constructs a BooleanFormat using the specified text values for true and
         * false values.
         * 
         * @param invert true to invert the boolean values.
         * @param trueValue the String representation of the true value.
         * @param falseValue the String representation of the false value.
         */
        public CustomBooleanFormat(final boolean invert, final String trueValue, final String falseValue) {
            super();

            this.invert = invert;
            this.trueValue = trueValue;
            this.falseValue = falseValue;
        }

        /**
         * Parses "true", "yes" or the true value as true, anything else as false.
         * 
         * @param s the value to parse.
         * @param pp parse position.
         * @return the parsed boolean, inverted if requested.
         */
        public Object parseObject(final String s, final ParsePosition pp) {
            Boolean value = Boolean.FALSE;

            // Blank input returns false (true when inverted) and leaves the parse position
            // unmoved. Format.parseObject(String) therefore throws ParseException for it, and
            // getBooleanValue turns that into false.
            if (s.trim().length() > 0) {
                final String stacln = s.toLowerCase().trim();
                // Compare a few different ways
                if (stacln.equalsIgnoreCase("true") || "yes".equals(stacln)) {
                    value = Boolean.TRUE;
                } else {
                    // Besides "true" and "yes", only trueValue is recognised. falseValue is never
                    // consulted, so any other text parses as false.
                    value = (this.trueValue.equalsIgnoreCase(stacln)) ? Boolean.TRUE : Boolean.FALSE;
                }
                // Non-blank input is always consumed in full.
                pp.setIndex(s.length());
            }

            // Inversion applies after matching, so "yes" with invert set parses to false.
            return (this.invert ? !value.booleanValue() : value.booleanValue());
        }

        /**
         * Appends the formatted value onto the specified StringBuffer.
         * 
         * @param obj the object to format as a string.
         * @param toAppendTo string buffer to append to.
         * @param pos the current position in the string buffer.
         * 
         * @return a string buffer with the formatted value appended.
         */
        public StringBuffer format(final Object obj, final StringBuffer toAppendTo, final FieldPosition pos) {
            // A non-Boolean object counts as true only when its text is "true" in any case, for
            // example "1" gives false. A null object gives false.
            final Boolean nvalue = (obj instanceof Boolean) ? ((Boolean) obj) : (obj == null) ? Boolean.FALSE : Boolean.valueOf(obj.toString());

            // Inversion swaps the output strings: with invert set, true is written as falseValue
            // and null as trueValue.
            return (!this.invert ? toAppendTo.append(((obj == null) ? falseValue : ((nvalue.booleanValue() ? trueValue : falseValue)))) : toAppendTo.append(((obj == null) ? trueValue : ((nvalue.booleanValue() ? falseValue : trueValue)))));
        }
    }
}
