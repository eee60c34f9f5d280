/*
 * Defines an enumeration-valued property: reading and writing its current EnumValue, the allowed
 * values and their count, plus helpers built on it. ConditionalObserver subclasses are told, for
 * chosen event names only, whether the current value is one of a set of condition values.
 * PropertyEventConditionalObserver preloads the value, default, reload and commit events.
 * EnumApplicabilityObserver sets applicability once from whether any values exist. The
 * createFormatException overloads build validation exceptions that list the valid selections.
 */
package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.properties.EnumProperty.EnumValue;
import com.sybero.config2.properties.EnumProperty.ErrorEnumValue;
import com.sybero.config2.properties.Property.PropertyIOException;
import com.sybero.config2.properties.Property.PropertyValidationException;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface EnumPropertyInfo extends PropertyInfo
{
    /**
     * Shared error value; as an ErrorEnumValue, EnumPropertyEditor shows it with the error icon.
     */
    static final EnumValue UNKNOWN = new ErrorEnumValue("Unknown");

    // Function<Integer, EnumValue>
    static final String HINT_ENUM_LOOKUP = "hintSummaryEnumeration";

    /**
     * Event name for a changed value list; EnumPropertyEditor rebuilds its entries when it
     * receives it.
     */
    static final String PROPERTY_ENUMERATION = "propertyEnumeration";

    public EnumValue getEnumValue()
            throws PropertyIOException;

    public void setEnumValue(EnumValue value)
            throws PropertyIOException;

    public EnumValue[] getEnumeration();

    public int size();

    /**
     * Calls propertyChanged with whether the observed property's current value is among the
     * conditions, but only for notifications whose argument is a registered event name.
     */
    static public abstract class ConditionalObserver implements Observer
    {
        /**
         * Sets ignore duplicates and match by equals, so conditions depend on EnumValue equality.
         */
        private final Set<EnumValue> conditions = new LinkedHashSet<>();
        private final Set<String> events = new LinkedHashSet<>();
        private final Logger logger;

        public ConditionalObserver(Logger logger)
        {
            this.logger = logger;
        }

        public ConditionalObserver(EnumValue[] values, Logger logger)
        {
            this.logger = logger;
            conditions.addAll(Arrays.asList(values));
        }

        /**
         * Every failure, including from getEnumValue or propertyChanged, is logged at SEVERE and
         * not rethrown, so it never reaches the notifying property.
         */
        @Override
        public void update(Observable obs, Object arg)
        {
            try
            {
                EnumPropertyInfo prop = (EnumPropertyInfo) obs;
                // A null observable casts to null and is skipped.
                if (prop != null && containsEvent(arg))
                {
                    propertyChanged(containsCondition(prop.getEnumValue()));
                }
            }
            catch (ClassCastException x)
            {
                getLogger().log(Level.SEVERE,
                        "{0} can only observe types/subtypes of {1}",
                        new Object[]{ getClass(), obs.getClass(), x });
            }
            catch (Exception ex)
            {
                getLogger().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }

        public Logger getLogger()
        {
            return logger;
        }

        /**
         * Receives true when the current value is a condition; any exception it throws is logged
         * by update.
         */
        public abstract void propertyChanged(boolean condition)
                throws PropertyIOException;

        public void addCondition(EnumValue condition)
        {
            conditions.add(condition);
        }

        public void removeCondition(EnumValue condition)
        {
            conditions.remove(condition);
        }

        public void addEvent(String event)
        {
            events.add(event);
        }

        public void removeEvent(String event)
        {
            events.remove(event);
        }

        /**
         * Exact equals match, so a non-String argument never matches.
         */
        public boolean containsEvent(Object event)
        {
            return events.contains(event);
        }

        public boolean containsCondition(EnumValue value)
        {
            return conditions.contains(value);
        }
    }

    static public abstract class PropertyEventConditionalObserver extends ConditionalObserver
    {
        public PropertyEventConditionalObserver(EnumValue[] values, Logger logger)
        {
            super(values, logger);
            addEvent("propertyValue");
            addEvent("propertyDefault");
            addEvent("propertyReload");
            addEvent("propertyCommit");
        }

    }

    /**
     * Runs once: on the first property event it detaches itself and marks the property applicable
     * only if its enumeration has entries, e.g. size 0 makes it not applicable.
     */
    static public class EnumApplicabilityObserver implements Observer
    {
        private final EnumPropertyInfo property;
        public EnumApplicabilityObserver(EnumPropertyInfo property)
        {
            this.property = property;
        }
        @Override
        public void update(Observable o, Object arg)
        {
            if (Property.isPropertyEvent(arg))
            {
                // Detaching first means later events, including any notification setApplicable may
                // send, never run it again.
                property.deleteObserver(this);
                property.setApplicable(property.size() > 0);
            }
        }
    }

    /**
     * Names the resolved value when a HINT_ENUM_LOOKUP function is present and returns one,
     * otherwise the raw number; e.g. ordinal 7 with no resolver gives "unable to resolve value (7)
     * in the current enumeration. Valid selections [...]".
     */
    public static PropertyValidationException createFormatException(
            EnumPropertyInfo prop, int ordinal)
    {
        @SuppressWarnings("unchecked")
        Function<Integer, EnumValue> resolver = (Function<Integer, EnumValue>) prop.getValue(HINT_ENUM_LOOKUP);
        EnumValue resolvedValue = resolver == null ? null : resolver.apply(ordinal);
        StringBuilder sb = new StringBuilder();
        if (resolvedValue == null)
        {
            sb.append("unable to resolve value (").append(ordinal).append(") in the current enumeration.");
        }
        else
        {
            sb.append("value (").append(resolvedValue).append(") is not valid in the current enumeration.");
        }
        EnumValue[] values = prop.getEnumeration();
        sb.append(" Valid selections ").append(Arrays.toString(values));
        ConfigurationUtilities.PropertyValidationErrorBuilder builder =
                (ConfigurationUtilities.PropertyValidationErrorBuilder) prop.getValue(
                Property.HINT_ERROR_BUILDER);
        // Optional extra text from the error builder hint, called with null as its third argument.
        if (builder != null)
            sb.append(" ").append(builder.build(prop, ordinal, null));
        return new PropertyValidationException(prop, sb.toString());
    }

    /**
     * A null value throws NullPointerException; neither the lookup nor the builder hint is used.
     */
    public static PropertyValidationException createFormatException(
            EnumPropertyInfo prop, EnumValue value)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("value (").append(Objects.requireNonNull(value)).append(
                ") is not valid in the current enumeration.");
        EnumValue[] values = prop.getEnumeration();
        sb.append(" Valid selections ").append(Arrays.toString(values));
        return new PropertyValidationException(prop, sb.toString());
    }

}
