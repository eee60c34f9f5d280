package com.sybero.config;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.util.ComponentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

/**
 * An enumerated property.
 */
public class EnumProperty extends COProperty implements ConfigurationUtilities.PropertyValidationErrorBuilder {

    //////////////////////////
    // hints
    //////////////////////////

    /**
     * A hint that, when set to <code>true</code>, makes {@link #getValue()} return an error enumeration value instead
     * of throwing when the stored value is invalid.
     */
    public static final String HINT_USE_ERROR_ENUM  = "hintUserErrorEnum";
    /**
     * A hint key for showing the full enumeration of an <code>EnumProperty</code>.
     */
    public static final String HINT_SHOW_ENUMERATION    = "hintShowEnumeration";

    /**
     * A single value in an enumerated property.  Each value is comprised of an integer value (used internally) and a
     * <code>String</code> label (used when presenting the value in the user interface).
     */
    public static class EnumValue implements Comparable {
        /**
         * A standard <code>EnumValue</code> value where the integer value is zero and the label is "False".
         */
        public static final EnumValue FALSE = new EnumValue(0, "False");
        /**
         * A standard <code>EnumValue</code> value where the integer value is one and the label is "True".
         */
        public static final EnumValue TRUE = new EnumValue(1, "True");

        private final int value;
        private final String label;
        /**
         * Zero means no position was assigned, and compareTo then orders by integer value; the
         * main constructor assigns positions from one upward. setOrder also changes shared
         * instances such as FALSE and TRUE, so the last property built from them sets their
         * position.
         */
        private int order;

        /**
         * Creates a new <code>EnumValue</code> instance with the specified value and label.
         *
         * @param value
         *      the enumeration value represented by the new <code>EnumValue</code>
         * @param label
         *      the label for the new <code>EnumValue</code> (used to represent the value in the UI)
         */
        public EnumValue(final int value, final String label){
            this.value = value;
            this.label = label;
        }

        /**
         * Returns the integer value represented by this <code>EnumValue</code>.
         *
         * @return
         *      the integer value of this <code>EnumValue</code>
         */
        public int getValue(){
            return value;
        }

        /**
         * Returns the label for this <code>EnumValue</code>.
         *
         * @return
         *      the label for this <code>EnumValue</code>
         */
        @Override
        public String toString(){
            return label;
        }

        /**
         * Returns <code>true</code> if the specified <code>EnumValue</code> has the same integer value as this
         * <code>EnumValue</code>.
         *
         * @param value
         *      an <code>EnumValue</code>
         *
         * @return
         *      <code>true</code> if <code>value</code> has the same integer value as this <code>EnumValue</code>
         */
        public boolean equals(final EnumValue value){
            // Only the integer counts and labels are ignored, so 1 "On" equals 1 "True". A null
            // argument throws NullPointerException.
            return value.value == this.value;
        }

        /**
         * Returns <code>true</code> if the specified object is an <code>EnumValue</code> having the same integer value
         * as this <code>EnumValue</code>.
         *
         * @return
         *      <code>true</code> if <code>o</code> is an <code>EnumValue</code> having the same integer value as this
         *      <code>EnumValue</code>
         */
        @Override
        public boolean equals(final Object o){
            return o instanceof EnumValue && equals((EnumValue)o);
        }

        /**
         * Returns <code>true</code> if the integer value represented by this <code>EnumValue</code> is equal to the
         * current value of the specified <code>EnumProperty</code>.
         *
         * @param property
         *      an <code>EnumProperty</code>
         *
         * @return
         *      <code>true</code> if the integer value represented by this <code>EnumValue</code> is equal to the
         *      current value of <code>property</code>
         */
        public boolean equals(final EnumProperty property){
            // Reads the property's current value, so this can throw IllegalArgumentException when
            // the stored value is invalid; with the error hint set it compares against -1 instead.
            return equals(property.getValue());
        }

        /**
         * Returns a hash code value for this <code>EnumValue</code> suitable for using as a key in hash-code-based
         * collections containing <code>EnumValue</code> objects.
         *
         * @return
         *      a hash code suitable for using as a key in hash-code-based collections containing <code>EnumValue</code>
         *      objects
         */

        @Override
        public int hashCode() {
                        // Uses the integer alone so hashing agrees with equals, which ignores the
                        // label.
                        return value;
        }

        /**
         * This value's own position decides the mode: non-zero compares positions, zero compares
         * integers. A null or non-EnumValue argument ends in the catch and returns -1.
         */
        public int compareTo(Object ev) {
            try {
                if (order != 0) {
                    return order - ((EnumValue)ev).order;
                } else {
                    return value - ((EnumValue)ev).value;
                }
            } catch(Exception e) {
                return -1;
            }
        }

        protected void setOrder(int order) {
            this.order = order;
        }

        /**
         * Returns <code>true</code> if the specified <code>EnumValue</code> value represents the same integer value and
         * label as this <code>EnumValue</code>.
         *
         * @param value
         *        an <code>EnumValue</code>
         *
         * @return
         *        <code>true</code> if <code>value</code> represents the same integer value and label as this
         *        <code>EnumValue</code>.
         */
        public boolean fullyEquals(final EnumValue value) {
            // A null argument, or a null label on the argument, ends in the catch and gives false.
            try {
                if (value.value != this.value) return false;
                if (!value.label.equals(this.label)) return false;
                return true;
            } catch(Exception e) {
                return false;
            }
        }
    }

    ////////////////////////////////////////////
    // static utilities
    ////////////////////////////////////////////

    /**
     * Retrieves from <code>store</code> a set of <code>EnumValue</code> objects that are parsed from the string
     * represented by the property with the name <code>valueListName</code>.
     *
     * @param store
     *        a property store
     * @param valueListName
     *        the name of the <code>Property</code> defining a set of <code>EnumValue</code> objects
     *
     * @return
     *        a <code>Set</code> of <code>EnumValue</code> objects
     *
     * @throws RuntimeException
     *           if <code>store</code> does not have a property named <code>valueListName</code>
     */
    public static Set<EnumValue> getValueList(final PropertyStore store, final String valueListName){
        return readValueList(store, valueListName);
    }

    /**
     * Performs the work of {@link #getValueList}.
     *
     * @param store
     *        a property store
     * @param valueListName
     *        the name of the <code>Property</code> defining a set of <code>EnumValue</code> objects
     *
     * @return
     *        a <code>Set</code> of <code>EnumValue</code> objects
     *
     * @throws RuntimeException
     *           if <code>store</code> does not have a property named <code>valueListName</code>
     */
    protected static Set<EnumValue> readValueList(final PropertyStore store, final String valueListName){
        try{
            // Every failure, including a malformed line, is rethrown as RuntimeException naming
            // the list, with the original as cause.
            return toValuesList(store.getProperty(valueListName));
        }catch(final Exception e){
            throw new RuntimeException("Enumeration value list " + valueListName + " is absent or incorrectly formatted", e);
        }
    }

    /**
     * Returns a <code>Set</code> of <code>EnumValue</code> objects parsed from the specified <code>String</code>.
     * <code>text</code> should be a string in the format "(&lt;<i>value</i>&gt; &lt;<i>label</i>&gt;)[CR/LF], repeated
     * any number of times."  Each value should be seperated by a carriage return or line feed character.
     *
     * Note the returned collection is an ordered set.
     *
     * @param text
     *        a string of <code>EnumValue</code> objects
     *
     * @return
     *        a <code>Set</code> of <code>EnumValue</code> objects
     *
     * @throws NumberFormatException
     *           if a value substring cannot be converted to an integer value via
     *           {@link ComponentUtils.NumberUtils#parseInteger}
     */
    public static Set<EnumValue> toValuesList(final String text) throws NumberFormatException{
        // Insertion order is kept. Because EnumValue equality uses only the integer, a repeated
        // integer keeps the first line's label and drops the later line.
        final Set<EnumValue> set = new LinkedHashSet<>();
        // CR and LF are both delimiters and are not returned, so CRLF endings and runs of empty
        // lines yield no empty tokens.
        for(final StringTokenizer tokenizer = new StringTokenizer(text, "\r\n", false); tokenizer.hasMoreTokens();){
            final String line = tokenizer.nextToken().trim();
            // Catches lines holding only spaces or tabs, which survive tokenizing but are empty
            // after trim.
            if(line.length() == 0) // skip blank lines
                continue;
            // The integer ends at the first space and the trimmed rest is the label, so "2 Very
            // High" gives 2 with label "Very High". A line with no space makes substring(0, -1)
            // throw StringIndexOutOfBoundsException.
            final int split = line.indexOf(' ');
            set.add(new EnumValue(
                    ComponentUtils.NumberUtils.parseInteger(line.substring(0, split)),
                    line.substring(split).trim()));
        }
        return set;
    }

    //////////////////////////////////
    // properties
    //////////////////////////////////

    protected final List<EnumValue> valueList;
    /**
     * All the enumeration values.
     */
    protected final Map<Integer, EnumValue> values = Collections.synchronizedMap(new TreeMap<Integer, EnumValue>());

    /**
     * The default enumeration value.
     */
    protected int defaultValue;

    //////////////////////////////////
    // construction
    //////////////////////////////////

    /**
     * Creates a new <code>EnumProperty</code> instance within the specified
     * <code>PropertyStore</code> with the specified allowable enumeration values.
     *
     * @param store
     *        the <code>PropertyStore</code> into which this <code>EnumProperty</code>
     *        will be placed
     * @param propertyName
     *        the name by which the newly-created property will be known; this name should be unique within the
     *        property domain of the <code>PropertyStore</code>
     * @param title
     *        the enumeration's title (for presentation in the user interface)
     * @param values
     *        a <code>Collection</code> of allowable enumeration values
     * @param defaultValue
     *        the newly-created property's default value
     */
    public EnumProperty(final PropertyStore store,
                        final String       propertyName,
                        final String       title,
                        final Collection   values,
                        final int          defaultValue){
        super(store, propertyName, title);
        this.valueList = new ArrayList<>();
        // Non-EnumValue elements get their zero-based index as integer and their toString as
        // label, while positions start at one, so compareTo uses position. For ["Low", "High"]
        // that gives 0 "Low" at position 1 and 1 "High" at position 2.
        int order = 0;
        for (Object o : values) {
            EnumValue enumValue = o instanceof EnumValue ? (EnumValue) o : new EnumValue(order, o.toString());
            enumValue.setOrder(++order);
            // A repeated integer replaces the earlier entry in the map, but both stay in
            // valueList, so size() can be smaller than getAllValues().size().
            this.values.put(enumValue.getValue(), enumValue);
            valueList.add(enumValue);
        }
        this.defaultValue = defaultValue;
        // With no values the property is marked not applicable, which makes getValue return an
        // ErrorEnumValue instead of throwing.
        if(this.values.isEmpty())
            setApplicable(false);
        // Registers this object as the validation error builder, so messages can list the valid
        // set produced by build.
        setValue(Property.HINT_ERROR_BUILDER, this);
        // Must run after the loop, because it checks the default against the values just added and
        // falls back to the first listed value.
        ensureDefault();
    }

    /**
     * Creates a new <code>EnumProperty</code> instance within the specified
     * <code>PropertyStore</code> with the specified allowable enumeration values and default value.
     *
     * @param set
     *        the <code>PropertyStore</code> into which this <code>EnumProperty</code>
     *        will be placed
     * @param propName
     *        the name by which the newly-created property will be known; this name should be unique within the
     *        property domain of the <code>PropertyStore</code>
     * @param title
     *        the enumeration's title (for presentation in the user interface)
     * @param firstValue
     *        the default value
     * @param additionalValues
     *        a variable number of allowable enumeration values
     */
    public EnumProperty(final PropertyStore set,
                        final String propName,
                        final String title,
                        final EnumValue firstValue,
                        final EnumValue... additionalValues){
        // firstValue only supplies the default integer and is not added to the allowed values. If
        // that integer is not among additionalValues, ensureDefault replaces it with the first of
        // them.
        this(set, propName, title, additionalValues, firstValue.getValue());
    }

    /**
     * Creates a new <code>EnumProperty</code> instance within the specified
     * <code>PropertyStore</code> with the specified allowable enumeration values and default value.
     *
     * @param set
     *        the <code>PropertyStore</code> into which this <code>EnumProperty</code>
     *        will be placed
     * @param propName
     *        the name by which the newly-created property will be known; this name should be unique within the
     *        property domain of the <code>PropertyStore</code>
     * @param title
     *        the enumeration's title (for presentation in the user interface)
     * @param values
     *        the enumerations values that make up this <code>EnumPropert</code> instance
     * @param defaultValue
     *        the newly-created property's default value
     */
    public EnumProperty(final PropertyStore set,
                        final String propName,
                        final String title,
                        final EnumValue[] values,
                        final int defaultValue){
        this(set, propName, title, Arrays.asList(values), defaultValue);
    }

    /**
     * Creates a new <code>EnumProperty</code> instance within the specified
     * <code>PropertyStore</code> with the allowable enumeration values determined by the value list retrieved by
     * <code>readValueList(store, valueListName)</code> and the specified default value.
     *
     * @param store
     *        the <code>PropertyStore</code> into which this <code>EnumProperty</code>
     *        will be placed
     * @param propertyName
     *        the name by which the newly-created property will be known; this name should be unique within the
     *        property domain of the <code>PropertyStore</code>
     * @param title
     *        the enumeration's title (for presentation in the user interface)
     * @param valueListName
     *        the name of the <code>Property</code> defining a set of <code>EnumValue</code> objects (see
     *        {@link #readValueList} for details)
     * @param defaultValue
     *        the newly-created property's default value
     *
     * @throws RuntimeException
     *           if <code>store</code> does not have a property named <code>valueListName</code>
     */
    public EnumProperty(final PropertyStore store,
                        final String       propertyName,
                        final String       title,
                        final String       valueListName,
                        final int          defaultValue){
        // readValueList runs while the arguments are evaluated, so a missing or malformed list
        // throws before any constructor body runs. The parsed entries are EnumValues, so their own
        // integers are kept.
        this(store, propertyName, title, readValueList(store, valueListName), defaultValue);
    }

    /**
     * Transforms the specified integral representation of an enumerated value into a valid
     * <code>EnumProperty</code> value.
     *
     * @param value
     *        an integral enumeration value
     *
     * @throws IllegalArgumentException
     *         if <code>value</code> does not represent a valid enumerated value
     */
    public void setValue(final int value) throws IllegalArgumentException{
        setValue(value, true);
    }

    /**
     * Transforms the specified integral representation of an enumerated value into a valid
     * <code>EnumProperty</code> value.  If <code>notify</code> is <code>true</code>, all the registered
     * listeners will be notified of the change.
     *
     * @param value
     *        an integral enumeration value
     * @param notify
     *        if <code>true</code>, notify all registered listeners of the property change
     *
     * @throws IllegalArgumentException
     *         if <code>value</code> does not represent a valid enumerated value
     */
    public void setValue(final int value, final boolean notify) throws IllegalArgumentException{
        // Only integers in the allowed set are stored, as decimal text under registryLeaf. An
        // invalid value throws before anything is written or sent.
        if(values.containsKey(value)){
            parent.setProperty(registryLeaf, String.valueOf(value));
            if(notify)
                sendNotification(VALUE);
        }else
            throw new IllegalArgumentException(propertyName + ": invalid value " + value);
    }

    /**
     * Sets this <code>EnumProperty</code> instance to the specified <code>EnumValue</code>.
     *
     * @param value
     *        the <code>EnumValue</code> to represent as this <code>EnumProperty</code>'s current value
     *
     * @throws IllegalArgumentException
     *           if <code>value</code> does not represent a valid enumerated value
     */
    public void setValue(final EnumValue value) throws IllegalArgumentException{
        setValue(value.getValue());
    }

    /**
     * Sets this <code>EnumProperty</code> instance to the specified <code>EnumValue</code>.  If <code>notify</code>
     * is <code>true</code>, all the registered listeners will be notified of the change.
     *
     * @param value
     *        the <code>EnumValue</code> to represent as this <code>EnumProperty</code>'s current value
     * @param notify
     *        if <code>true</code>, notify all registered listeners of the property change
     *
     * @throws IllegalArgumentException
     *           if <code>value</code> does not represent a valid enumerated value
     */
    public void setValue(final EnumValue value, final boolean notify) throws IllegalArgumentException{
        setValue(value.getValue(), notify);
    }

    /**
     * Returns this <code>EnumProperty</code>'s current value.  If the stored value is not an integer or is not present
     * in the set of allowable values, this property is applicable and the hint {@link #HINT_USE_ERROR_ENUM} has not
     * been set to <code>true</code>, <code>IllegalArgumentException</code> is thrown.  Otherwise, an error enumeration
     * value with an invalid integer value of {@code -1} is returned.  If logging is requested (via Loggable), the
     * warning is logged later on the AWT thread.
     *
     * @return
     *        this <code>EnumProperty</code>'s current value
     *
     * @throws IllegalArgumentException
     *           if the property is {@link #isApplicable applicable}, the stored string is not an integer or is not
     *           present in the allowable values and {@code HINT_USE_ERROR_ENUM} is not set to {@code true}
     *
     * @see #HINT_USE_ERROR_ENUM
     */
    public EnumValue getValue(){
        String storedValue = parent.getProperty(registryLeaf);
        try{
            // The NumberFormatException from parseInteger is a subclass of
            // IllegalArgumentException, so unparsable text ends in the same catch as an unknown
            // integer.
            final int intValue = ComponentUtils.NumberUtils.parseInteger(ComponentUtils.verifyNonEmpty(getName(), storedValue));
            EnumValue v = values.get(intValue);
            if (v == null) {
                // The empty message only routes an unknown integer into the catch; the message
                // callers see is built there.
                throw new IllegalArgumentException("");
            }
            return v;
        }catch(final IllegalArgumentException e){
            // A property that is not applicable never throws here and gets an ErrorEnumValue for
            // bad stored text.
            if(isApplicable()) {
                final String msg = createFormatValidationError(storedValue, e);
                // An absent hint counts as false, so throwing is the default.
                final Boolean useErrorValue = (Boolean)(getValue(HINT_USE_ERROR_ENUM));
                if (useErrorValue == null || !useErrorValue)
                    throw new IllegalArgumentException(msg, e);
                else {
                    // The warning is queued on the Swing event thread, so getValue returns before
                    // it is logged. Without a loggable hint nothing is logged.
                    final ConfigurationUtilities.Loggable loggable = (ConfigurationUtilities.Loggable) getValue("hintLoggable");
                    if (loggable != null)
                        SwingUtilities.invokeLater(() -> loggable.getLogger().warning(msg));
                }

            }
            // The stored text becomes the label and the integer is -1. This is reached only when
            // the property is not applicable or the hint is true.
            return new ErrorEnumValue(storedValue);
        }
    }

    protected String createFormatValidationError(final String value, final Exception cause){
        // Names the expected type as "Integer", since the stored form is decimal integer text.
        return createFormatExceptionMessage(this, Integer.class.getSimpleName(), value, cause);
    }

    /**
     * Returns all of this <code>EnumProperty</code>'s allowable enumeration values.
     *
     * @return
     *        a <code>Collection</code> containing all of this <code>EnumProperty</code>'s allowable enumeration values
     */
    public Collection<EnumValue> getAllValues(){
        // Locks the map's own monitor, which Collections.synchronizedMap also uses, so the copy
        // never catches resetEnumValues halfway through replacing both collections. The copy is in
        // listed order, not integer order, and callers may change it freely.
        synchronized(values){
            return new ArrayList<>(valueList);
        }
    }

    /**
     * Returns the number of allowable enumerated values.
     *
     * @return
     *        the number of allowable enumeration values
     */
    public int size(){
        // Counts distinct integers from the map, which can be fewer than the listed entries.
        return values.size();
    }

    /**
     * Records the default only; it is not checked against the allowed values, and the stored value
     * is untouched.
     */
    public void setDefaultValue(final int defaultValue){
        this.defaultValue = defaultValue;
    }
    public int getDefaultValue(){
        return defaultValue;
    }

    @Override
    protected void setDefaultValue(){
        // Unlike the int overload, this writes the default into the store as the current value.
        parent.setProperty(registryLeaf, String.valueOf(getDefaultValue()));
    }

    public void resetEnumValues(Collection enumValues, int currentValue, int defaultValue) {
        List oldEnums = new ArrayList(getAllValues());
        List currentEnums = new ArrayList(enumValues);

        // calculate change
        boolean sameCollectionSize = (oldEnums.size() == currentEnums.size());
        // Any size difference counts as a change. With equal sizes, entries are compared pairwise
        // by position, so reordering the same entries also counts. When nothing changed,
        // currentValue and defaultValue are ignored and nothing is stored or sent.
        boolean enumChanged = !sameCollectionSize;
        Map newValueMap = new TreeMap();
        List newValueList = new ArrayList();
        for (int j = 0; j < currentEnums.size(); j++) {
            Object o = currentEnums.get(j);
            // Positions here start at zero, so the first entry has position 0 and compares by
            // integer. Non-EnumValue elements get their index as integer. setOrder changes the
            // passed EnumValue instances themselves.
            EnumValue ev = o instanceof EnumValue ? (EnumValue) o : new EnumValue(j, o.toString());
            ev.setOrder(j);
            newValueMap.put(ev.getValue(), ev);
            newValueList.add(ev);
            // Once a difference is found the remaining pairs are not compared, but the new map and
            // list are still built in full.
            if (sameCollectionSize && !enumChanged) {
                EnumValue oev = (EnumValue)(oldEnums.get(j));
                boolean sameLabel = oev.label.equals(ev.label);
                boolean sameValue = oev.value == ev.value;
                if (!(sameLabel && sameValue)) {
                    enumChanged = true;
                }
            }
        }

        if (enumChanged) {
            // Both collections are replaced under the map's lock, so getAllValues sees either the
            // old pair or the new one.
            synchronized(values){
                values.clear();
                valueList.clear();
                values.putAll(newValueMap);
                valueList.addAll(newValueList);
            }
            // The new default is taken as given; ensureDefault is not run again.
            this.defaultValue = defaultValue;

            setApplicable(!values.isEmpty());
            int validatedCurrentValue = currentValue;
            // A current value outside the new list falls back to the default. If the default is
            // outside too, or the list is empty, setValue throws after the new values are already
            // installed.
            if (!values.containsKey(validatedCurrentValue)) {
                validatedCurrentValue = defaultValue;
            }
            // Stored silently first so STRUCTURE listeners read a value from the new list. The
            // second call then sends VALUE, so listeners see STRUCTURE before VALUE.
            setValue(validatedCurrentValue, false);
            sendNotification(STRUCTURE);
            setValue(validatedCurrentValue);
        }
    }

    /**
     * Constructs a description of the valid values for this <code>EnumProperty</code> when the user has specified
     * an invalid value.
     *
     * @param value
     *        the user's chosen value
     * @param cause
     *        the cause of the unboxing or conversion failure
     *
     * @return
     *        a description of the enumeration's valid values
     */
    @Override
    public String build(final PropertyInfo info, final Object value, final Exception cause){
        // info, value and cause are not used. The text lists integers only, in listed order, for
        // example "Valid set [0,1]", and is empty when there are no values.
        final StringBuilder explanation = new StringBuilder();
        final Collection possibleValues = getAllValues();
        if(!possibleValues.isEmpty()){
            explanation.append("Valid set [");
            for(final Iterator validValues = possibleValues.iterator(); validValues.hasNext(); ){
                final EnumValue e = (EnumValue)validValues.next();
                explanation.append(e.getValue());
                if(validValues.hasNext())
                    explanation.append(",");
            }
            explanation.append("]");
        }
        return explanation.toString();
    }

    /**
     * Tests the type, not the integer, so an ordinary EnumValue holding -1 is not an error.
     */
    public static boolean isError(EnumValue ev) {
        return ev instanceof ErrorEnumValue;
    }

    public static class ErrorEnumValue extends EnumValue {

        public ErrorEnumValue(String label) {
            // -1 marks the error; the label is the stored text, which may be null.
            super(-1, label);
        }

        public boolean equals(Object o) {
            // Every ErrorEnumValue equals every other one regardless of label. Calls whose
            // argument's static type is EnumValue use the inherited integer-only overload instead.
            return o instanceof ErrorEnumValue;
        }
    }

    @Override
    public String toString() {
        try {
            // Gives the current value's label, or the exception message when getValue throws for
            // an invalid stored value.
            return String.valueOf(getValue());
        } catch(RuntimeException e) {
            return e.getLocalizedMessage();
        }
    }

    /**
     * If current {@link #defaultValue} is not part of this enum,
     * sets the default to the first value.
     */
    private void ensureDefault() {
        // Works on the listed order, so the fallback is the first listed value, not the lowest
        // integer: values 5 "A" and 2 "B" with default 9 give default 5. An empty list leaves the
        // default as it is.
        Collection allValues = getAllValues();
        if (!allValues.isEmpty()) {
            boolean containDefault = false;

            // check if this enum contains default
            for (Iterator i = allValues.iterator(); i.hasNext() && !containDefault;) {
                EnumValue v = (EnumValue)i.next();
                containDefault = (v.getValue() == defaultValue);
            }

            if (!containDefault) {
                EnumValue[] ev = (EnumValue[])allValues.toArray(new EnumValue[allValues.size()]);
                // Goes through the overridable setter, so in BooleanProperty the fallback is also
                // mapped to 0 or 1.
                setDefaultValue(ev[0].getValue());
            }
        }
    }

    /**
     * An <code>EnumProperty</code> that allows set of values to false or true.
     */
    public static class BooleanProperty extends EnumProperty {
        /**
         * Affects only get and set; the stored integer stays 1 for TRUE and 0 for FALSE. It is
         * assigned after the superclass constructor, which does not read it.
         */
        private boolean invert = false;

        /**
         * Creates a new <code>BooleanProperty</code> instance within the
         * specified <code>PropertyStore</code> with the specified default value.
         *
         * @param set
         *        the <code>PropertyStore</code> into which this
         *        <code>BooleanProperty</code> will be placed
         * @param propName
         *        the name by which the newly-created property will be known;
         *        this name should be unique within the property domain of
         *        the <code>PropertyStore</code>
         * @param title
         *        the boolean's title (for presentation in the user interface)
         * @param defaultValue
         *        the newly-created property's default value
         */
        public BooleanProperty(final PropertyStore set,
                               final String propName,
                               final String title,
                               final boolean defaultValue) {
                super(set,
                      propName,
                      title,
                      new EnumValue[] {EnumValue.FALSE, EnumValue.TRUE},
                      defaultValue ? 1 : 0);
        }

        /**
         * Creates a new <code>BooleanProperty</code> instance within the
         * specified <code>PropertyStore</code> with the specified default value.
         *
         * @param set
         *        the <code>PropertyStore</code> into which this
         *        <code>BooleanProperty</code> will be placed
         * @param propName
         *        the name by which the newly-created property will be known;
         *        this name should be unique within the property domain of
         *        the <code>PropertyStore</code>
         * @param title
         *        the boolean's title (for presentation in the user interface)
         * @param defaultValue
         *        the newly-created property's default value
         * @param invertLogic
         *        indicates whether the resulting property should be inverted. If <b>invertLogic</b> is
         *        <code>true</code> then the value of the property will be true, if the associated <code>EnumProperty</code>
         *        value is <b>false</b> and vice versa.
         */
        public BooleanProperty(final PropertyStore set,
                               final String propName,
                               final String title,
                               final boolean defaultValue,
                               final boolean invertLogic) {
                super(set,
                      propName,
                      title,
                      new EnumValue[] {EnumValue.FALSE, EnumValue.TRUE},
                      (defaultValue != invertLogic) ? 1 : 0);
                invert = invertLogic;
        }

        /**
         * The <code>BooleanProperty</code> can never being reseted.
         *
         * @param values
         *        a <code>Collection</code> of allowable enumeration values
         * @param currentValue
         *        the property's current value
         * @param defaultValue
         *        the property's default value
         *
         * @throws UnsupportedOperationException
         *         a <code>BooleanProperty</code> instance is never reseted
         */
        @Override
        public void resetEnumValues(final Collection values, final int currentValue, final int defaultValue)
                                                                                    throws UnsupportedOperationException{
            // Throws on every call, so the allowed set stays FALSE and TRUE.
            throw new UnsupportedOperationException("cannot reset enumeration for " + getClass());
        }

        /**
         * Sets the default value, mapping any non-zero value to one.
         *
         * @param value
         *        the default value that is to be used
         */
        @Override
        public void setDefaultValue(final int value) {
                // Any non-zero value, including a negative one, becomes 1: -5 gives 1.
                super.setDefaultValue((value == 0) ? 0 : 1);
        }

        /**
         * Transforms the specified integral representation of a Boolean value into a valid
         * <code>EnumProperty</code> value.
         *
         * @param value
         *        an integral enumeration value
         *
         * @throws IllegalArgumentException
         *         if <code>value</code> does not representa valid enumerated value
         */
        @Override
        public void setValue(final int value, final boolean notify){
            // setValue(int) and setValue(EnumValue) both reach this override, so setValue(7)
            // stores 1 rather than throwing.
            super.setValue((value == 0) ? 0 : 1, notify);
        }

        /**
         * Returns the current value of this <code>BooleanProperty</code> as a
         * <code>boolean</code> value.
         *
         * @return
         *        the current value of this <code>BooleanProperty</code>
         */
        public boolean get() {
            // Compares integers with FALSE, so anything other than 0 reads as true, including the
            // -1 of an ErrorEnumValue. invert then flips the result.
            final boolean result = !EnumValue.FALSE.equals(getValue());
            return invert ? !result : result;
        }

        /**
         * Sets the value of this <code>BooleanProperty</code> to the specified
         * <code>boolean</code> value.
         *
         * @param value
         *        the <code>boolean</code> value to set for this
         *        <code>BooleanProperty</code>
         */
        public void set(final boolean value) {
                // Inverts before storing, so with invert set, set(true) stores 0 and get() then
                // returns true.
                setValue((invert ? !value : value) ? EnumValue.TRUE : EnumValue.FALSE);
        }
    }

}
