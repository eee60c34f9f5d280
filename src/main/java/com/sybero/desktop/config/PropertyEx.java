/*
 * Provides an observable base for named configuration properties. Subclasses supply get, set and
 * getType, while the base keeps a per-property hint map, enabled and applicable flags, and an
 * optional list of validators. Hint and flag changes go through sendNotification, which filters
 * the key in isNotifyable and then calls setChanged before notifying, so observers see only hint-
 * or property-prefixed string keys and nothing after dispose. Validation runs each validator
 * against a candidate value, and validatePropertyValue joins the failing messages into one
 * exception. Nested classes adapt the base to a Supplier, to boolean, integer, double, string and
 * enum values with read-only variants, and to TimeUnit through a fixed enum table.
 */
package com.sybero.desktop.config;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.properties.BooleanPropertyInfo;
import com.sybero.config2.properties.DoublePropertyInfo;
import com.sybero.config2.properties.EnumProperty.EnumValue;
import com.sybero.config2.properties.EnumPropertyInfo;
import com.sybero.config2.properties.GenericPropertyInfo;
import com.sybero.config2.properties.GenericPropertyUtils.Reloadable;
import com.sybero.config2.properties.IntegerPropertyInfo;
import com.sybero.config2.properties.Property.PropertyIOException;
import com.sybero.config2.properties.Property.PropertyValidationException;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.config2.properties.PropertyValidator.ValidationResult;
import com.sybero.config2.properties.PropertyValidator.ValidationUtils;
import com.sybero.config2.properties.StringPropertyInfo;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.util.Applicable;
import com.sybero.util.Disposable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;

public abstract class PropertyEx<Type> extends Observable implements GenericPropertyInfo<Type>, Disposable, Applicable, ConfigurationUtilities.Hintable {

    /**
     * One logger is shared by every instance and handed out by getLogger.
     */
    private static final Logger logger = LoggingManager.getDefault().standard();

    private final String propertyName;
    private boolean enabled = true;
    private boolean disposed = false;
    private boolean applicable = true;
    /**
     * Backs getValue and setValue for every key except 'hintValue', which getValue answers with
     * the live value instead of this map.
     */
    private final Map<String, Object> hints = new HashMap<>(1);
    /**
     * Created lazily by addValidator; the validation methods treat both null and an empty list as
     * having no validators.
     */
    private List<PropertyValidator> validators = null;

    public PropertyEx(String name) {
        this.propertyName = name;
    }

    /**
     * Emits 'propertyReload', which passes the property-prefix check in isNotifyable, so observers
     * are told to reread the value unless the property is disposed.
     */
    public void reload() {
        sendNotification("propertyReload");
    }
    
    public abstract Class<Type> getType();
    public abstract Type get();
    public abstract void set(Type newValue) throws PropertyIOException;
    /**
     * The base does nothing here; subclasses that persist values may override it.
     */
    public void delete() {
    }

    @Override
    public synchronized void addObserver(Observer obs) {
        if (!isDisposed()) {
            super.addObserver(obs);
        }
    }

    @Override
    public void dispose() {
        // The flag is set before cleanup so isNotifyable blocks any notification raised from here
        // on; nothing clears it again, so dispose cannot be undone.
        this.disposed = true;
        deleteObservers();
        clearValidators();
        if (hints != null) {
            hints.clear();
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

	public final Logger getLogger() {
		return logger;
	}

    @Override
    public final void notifyObservers() {
        notifyObservers("propertyValue");
    }

    @Override
    public final void notifyObservers(Object arg) {
        super.notifyObservers(arg);
    }

    @Override
    public String getName() {
        return propertyName;
    }

    @Override
    public String getDisplayName() {
        // The cast expects any stored display-name hint to be a String; with no hint the raw
        // property name is shown.
        String displayName = (String) getValue("hintDisplayName");
        return null == displayName ? getName() : displayName;
    }

    @Override
    public Object getValue(String key) {
        // 'hintValue' is a virtual key answered by the live value; any other key reads the hint
        // map and yields null when absent.
        return "hintValue".equals(key) ? get() : hints.get(key);
    }

    public Object getHint(String key) {
        return getValue(key);
    }

    public Object getHint(String key, Object orDefault) {
    	Object obj = getValue(key);
        // A hint stored as null cannot be told apart from a missing one, so both give orDefault.
        return null == obj ? orDefault : obj;
    }


    @Override
    public void setValue(String key, Object newValue) {
        setValue(key, newValue, false);
    }

    public void setHint(String key, Object newValue) {
        setValue(key, newValue);
    }

    public void setValue(String key, Object newValue, boolean silent) {
        // Compares against getValue rather than the map, so setting the same value twice notifies
        // once; for 'hintValue' the comparison is with get(). Example: setValue("hintEnabled",
        // false) on a fresh property stores false and sends 'hintEnabled', and isEnabled then
        // returns false although the enabled field is still true.
        boolean isChange = !Objects.equals(getValue(key), newValue);
        if (isChange) {
            hints.put(key, newValue);
            // A silent update still stores the hint; only the observer notification is skipped.
            if (!silent) {
                sendNotification(key);
            }
        }
    }

    public void setHint(String key, Object newValue, boolean silent) {
        setValue(key, newValue, silent);
    }

    public void consumeHints(Consumer<Map<String, Object>> hintProcessor) {
        // The consumer receives the live map, so any change it makes bypasses change detection and
        // sends no notification.
        hintProcessor.accept(hints);
    }

    static Map<Object, Integer> hintOccur = new HashMap<>();
    @Override
    public void sendNotification(Object notification) {
        if (isNotifyable(notification)) {
            // setChanged must come first, because Observable ignores notifyObservers while the
            // flag is unset and clears it after each delivery.
            setChanged();
            notifyObservers(notification);
        }
    }

    protected boolean isNotifyable(Object notification) {
        // A disposed property never notifies. Only String notifications go through the key filter;
        // any other type passes while not disposed, and the notification must be non-null because
        // getClass is called on it.
        boolean notify = !isDisposed();
        if (notify && String.class.equals(notification.getClass())) {
            // Editor-internal keys are never forwarded; otherwise only hint and property keys are
            switch ((String) notification) {
                case "publicationUpdateReceived":
                case "hintReadThrough":
                case "hintPropertyEditorBuilder":
                case "hintCustomEditor":
                case "hintCustomEditorValue":
                    notify = false;
                    break;
                default:
                    // Example: 'hintDisplayName' and 'propertyReload' pass, 'valueChanged' matches
                    // neither pattern, and 'hintCustomEditor' is stopped by its case above despite
                    // its hint prefix.
                    notify = ((String) notification).matches("hint.*") || ((String) notification).matches("property.*");
                    break;
            }
        }
        return notify;
    }

    public void addValidator(PropertyValidator validator) {
        // Only creation of the list is inside the lock; the add below runs outside it.
        synchronized (this) {
            if (validators == null) {
                validators = new LinkedList<>();
            }
        }
        validators.add(validator);
    }

    public void removeValidator(PropertyValidator validator) {
        if (validators != null) {
            validators.remove(validator);
        }
    }

    public Collection<PropertyValidator> getValidators() {
        // Returns a read-only view of the live list, so later adds and removes show through it.
        return validators == null ? Collections.emptyList() : Collections.unmodifiableCollection(validators);
    }

    public void clearValidators() {
        if (validators != null) {
            validators.clear();
        }
    }

    /**
     * Defaults are unsupported in the base; setDefaultSupported and restoreDefault are empty so
     * subclasses can override all three together.
     */
    public boolean isDefaultSupported() {
        return false;
    }

    public void setDefaultSupported(boolean newValue) {
    }

    public void restoreDefault() {
    }

    @Override
    public void setEnabled(boolean newValue) {
        setEnabled(newValue, true);
    }

    public void setEnabled(boolean newValue, boolean notify) {
        // XOR is true only when the value really changes, so repeated calls with the same value
        // send nothing. Only the field is updated; a stored 'hintEnabled' hint still overrides it
        // in isEnabled.
        if (enabled ^ newValue) {
            enabled = newValue;
            if (notify) {
                sendNotification("hintEnabled");
            }
        }
    }

    @Override
    public boolean isEnabled() {
        Boolean enabledFlag = (Boolean) getValue("hintEnabled");
        // A 'hintEnabled' hint, when present, overrides the field; the cast expects it to hold a
        // Boolean.
        return null != enabledFlag ? enabledFlag : enabled;
    }

    @Override
    public boolean isApplicable() {
        Boolean applicableFlag = (Boolean) getValue("hintApplicable");
        // A 'hintApplicable' hint overrides the field, and the result gates whether
        // validatePropertyValue runs the validators.
        return null != applicableFlag ? applicableFlag : applicable;
    }

    @Override
    public void setApplicable(boolean newValue) {
        setApplicable(newValue, true);
    }

    public void setApplicable(boolean newValue, boolean notify) {
        // Same change-only rule as setEnabled, notifying with 'hintApplicable' when asked.
        if (applicable ^ newValue) {
            applicable = newValue;
            if (notify) {
                sendNotification("hintApplicable");
            }
        }
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean isWriteable() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by name alone and accepts any PropertyInfo, so properties of different
        // classes with the same name are equal; hashCode hashes the same name to stay consistent
        // with it.
        if (obj instanceof PropertyInfo) {
            return this.getName().equals(((PropertyInfo) obj).getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    public Collection<ValidationResult> validate() throws PropertyIOException {
        // Runs every validator on the current value whatever the applicable flag or the
        // 'hintValidate' hint say, unlike validatePropertyValue.
        return Arrays.asList(getValidityResults(get()));
    }

    public boolean isValid() {
        return true;
    }

    public void validatePropertyValue(Type value) throws PropertyValidationException, PropertyIOException {
        Boolean hint = (Boolean) getValue("hintValidate");
        // Runs only when the property is applicable, at least one validator exists, and the
        // 'hintValidate' hint is absent or true; a false hint turns validation off.
        if (isApplicable() && validators != null && !validators.isEmpty() && (null == hint || hint)) {
            ValidationResult[] results = getValidityResults(value);
            List<ValidationResult> invalid = new LinkedList<>();
            for (ValidationResult r : results) {
                if (!r.Valid) {
                    invalid.add(r);
                }
            }
            if (!invalid.isEmpty()) {
                int count = 1;
                StringBuilder messages = new StringBuilder(getDisplayName()).append(": ");
                // With several failures each message is numbered and separated by a semicolon:
                // messages 'too big' and 'odd' on a property shown as Port give 'Port: (1- too
                // big) ; (2- odd) '. With one failure the text is 'Port: too big'.
                boolean number = invalid.size() > 1;
                for (Iterator<ValidationResult> it = invalid.iterator(); it.hasNext();) {
                    ValidationResult result = it.next();
                    if (number) {
                        messages.append("(").append(count++).append("- ").append(result.Message).append(") ");
                        if (it.hasNext()) {
                            messages.append("; ");
                        }
                    } else {
                        messages.append(result.Message);
                    }
                }
                // Reached only when at least one result is invalid; a fully valid value returns
                // normally.
                throw new PropertyValidationException(this, messages.toString());
            }
        }
    }

    public ValidationResult[] validatePropertyValue() throws PropertyIOException {
        // Returns the shared VALID results when validation does not apply, otherwise one result
        // per validator for the current value; the 'hintValidate' hint is not consulted here.
        return validators == null || validators.isEmpty() || !isApplicable() ? ValidationUtils.VALID : getValidityResults(get());
    }

    protected ValidationResult[] getValidityResults(Type value) throws PropertyIOException {
        // The result array lines up with the validator list by index; with no validators the
        // shared VALID array is returned as is.
        ValidationResult[] results = validators == null || validators.isEmpty() ? ValidationUtils.VALID : new ValidationResult[validators.size()];
        for (int i = 0; results.length > 0 && i < validators.size(); ++i) {
            results[i] = validators.get(i).validate(value);
        }
        return results;
    }

    protected boolean isValid(Object value) throws PropertyIOException {
        // Stops at the first failing validator and returns false; the validator list must already
        // exist.
        for (PropertyValidator validator : validators) {
            if (!validator.validate(value).Valid) {
                return false;
            }
        }
        return true;
    }


    /**
     * A read-only property whose value is recomputed from the supplier on every get, so reload
     * only has to notify observers.
     */
    public static class SupplierProperty<T> extends PropertyEx<T> implements Reloadable {

        private final Supplier<T> supplier;

        public SupplierProperty(String name, Supplier<T> supplier) {
            super(name);
            this.supplier = supplier;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Class<T> getType() {
            // Reports Object.class whatever T is, because the type argument is not available at
            // runtime.
            return (Class<T>) Object.class;
        }

        @Override
        public T get() {
            return supplier.get();
        }

        @Override
        public final void set(T newValue) {
            // Read Only Property
        }

        @Override
        public void reload() {
            sendNotification("propertyReload");
        }

        @Override
        public String toString() {
            // Shows the supplied value's own text rather than the display name used by the base
            // toString.
            return get().toString();
        }
    }

    /**
     * A Boolean base whose typed accessors pass through the abstract get and set; getBooleanValue
     * unboxes, so get must not return null when it is used.
     */
    public static abstract class BooleanDelegateProperty extends PropertyEx<Boolean> implements BooleanPropertyInfo {

        public BooleanDelegateProperty(String name) {
            super(name);
        }

        public boolean getBooleanValue() {
            return get();
        }

        /**
         * Autoboxes and hands off to set, so any validation or storage is whatever the subclass's
         * set does.
         */
        public void setBooleanValue(boolean newValue) throws PropertyIOException {
            set(newValue);
        }

        @Override
        public Class<Boolean> getType() {
            return Boolean.class;
        }

        @Override
        public String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * A read-only Boolean variant: set ignores input, isValid accepts anything, and isWriteable,
     * isModified and isDefaultSupported report false.
     */
    public static abstract class ImmutableBooleanDelegateProperty extends BooleanDelegateProperty {

        public ImmutableBooleanDelegateProperty(String name) {
            super(name);
        }

        @Override
        public void set(Boolean newValue) {
            // Read Only Property
        }

        @Override
        protected boolean isValid(Object value) throws PropertyIOException {
            return true;
        }

        @Override
        public boolean isWriteable() {
            return false;
        }

        @Override
        public boolean isModified() {
            return false;
        }

        @Override
        public boolean isDefaultSupported() {
            return false;
        }
    }

    /**
     * An Integer base; getIntegerValue unboxes get, so a null value cannot be read through it.
     */
    public static abstract class IntegerDelegateProperty extends PropertyEx<Integer> implements IntegerPropertyInfo{

        public IntegerDelegateProperty(String name) {
            super(name);
        }

        @Override
        public int getIntegerValue() {
            return get();
        }

        @Override
        public void setIntegerValue(int newValue) throws PropertyIOException {
            set(newValue);
        }

        @Override
        public Class<Integer> getType() {
            return Integer.class;
        }

        @Override
        public String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * A read-only Integer variant with the same rules as the other immutable delegates.
     */
    public static abstract class ImmutableIntegerDelegateProperty extends IntegerDelegateProperty {

        public ImmutableIntegerDelegateProperty(String name) {
            super(name);
        }

        @Override
        public void set(Integer newValue) {
            // Read Only Property
        }

        @Override
        protected boolean isValid(Object value) throws PropertyIOException {
            return true;
        }

        @Override
        public boolean isWriteable() {
            return false;
        }

        @Override
        public boolean isModified() {
            return false;
        }

        @Override
        public boolean isDefaultSupported() {
            return false;
        }
    }

    /**
     * A Double base; getDoubleValue unboxes get the same way.
     */
    public static abstract class DoubleDelegateProperty extends PropertyEx<Double> implements DoublePropertyInfo{

        public DoubleDelegateProperty(String name) {
            super(name);
        }

        @Override
        public double getDoubleValue() {
            return get();
        }

        @Override
        public void setDoubleValue(double newValue) throws PropertyIOException {
            set(newValue);
        }

        @Override
        public Class<Double> getType() {
            return Double.class;
        }

        @Override
        public String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * A read-only Double variant: writes are ignored and every value counts as valid.
     */
    public static abstract class ImmutableDoubleDelegateProperty extends DoubleDelegateProperty {

        public ImmutableDoubleDelegateProperty(String name) {
            super(name);
        }

        @Override
        public void set(Double newValue) {
            // Read Only Property
        }

        @Override
        protected boolean isValid(Object value) throws PropertyIOException {
            return true;
        }

        @Override
        public boolean isWriteable() {
            return false;
        }

        @Override
        public boolean isModified() {
            return false;
        }

        @Override
        public boolean isDefaultSupported() {
            return false;
        }
    }

    /**
     * A String base; no unboxing takes place, so a null value can pass through these accessors.
     */
    public static abstract class StringDelegateProperty extends PropertyEx<String> implements StringPropertyInfo {

        public StringDelegateProperty(String name) {
            super(name);
        }

        /**
         * This no-argument getValue is an overload returning the property value, separate from
         * getValue(String key), which reads hints.
         */
        public String getValue() {
            return get();
        }

        /**
         * With a single String argument this overload writes the property value through set, while
         * the two-argument setValue stores a hint instead.
         */
        public void setValue(String newValue) throws PropertyIOException {
            set(newValue);
        }

        @Override
        public Class<String> getType() {
            return String.class;
        }

        @Override
        public String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * A read-only String variant: set ignores input and writes are reported as unsupported.
     */
    public static abstract class ImmutableStringDelegateProperty extends StringDelegateProperty {

        public ImmutableStringDelegateProperty(String name) {
            super(name);
        }

        @Override
        public void set(String newValue) {
            // Read Only Property
        }

        @Override
        protected boolean isValid(Object value) throws PropertyIOException {
            return true;
        }

        @Override
        public boolean isWriteable() {
            return false;
        }

        @Override
        public boolean isModified() {
            return false;
        }

        @Override
        public boolean isDefaultSupported() {
            return false;
        }
    }

    /**
     * An enum base holding an EnumValue; getEnumValue and setEnumValue pass straight through to
     * get and set.
     */
    public static abstract class EnumDelegateProperty extends PropertyEx<EnumValue> implements EnumPropertyInfo {

        public EnumDelegateProperty(String name) {
            super(name);
        }

        public EnumValue getEnumValue() {
            return get();
        }

        public void setEnumValue(EnumValue newValue) throws PropertyIOException {
            set(newValue);
        }

        @Override
        public Class<EnumValue> getType() {
            return EnumValue.class;
        }

        @Override
        public String toString() {
            return String.valueOf(get());
        }
    }

    /**
     * A read-only enum variant with the same ignored writes and permissive validation.
     */
    public static abstract class ImmutableEnumDelegateProperty extends EnumDelegateProperty {

        public ImmutableEnumDelegateProperty(String name) {
            super(name);
        }

        @Override
        public void set(EnumValue newValue) {
            // Read Only Property
        }

        @Override
        protected boolean isValid(Object value) throws PropertyIOException {
            return true;
        }

        @Override
        public boolean isWriteable() {
            return false;
        }

        @Override
        public boolean isModified() {
            return false;
        }

        @Override
        public boolean isDefaultSupported() {
            return false;
        }
    }

    /**
     * Maps java.util.concurrent.TimeUnit onto six enum entries whose integer values 0 to 5 drive
     * convert; subclasses decide where set stores the choice.
     */
    public static abstract class TimeUnitProperty extends EnumDelegateProperty {

        public static final EnumValue DAYS = new EnumValue(0, "Days");
        public static final EnumValue HOURS = new EnumValue(1, "Hours");
        public static final EnumValue MINUTES = new EnumValue(2, "Minutes");
        public static final EnumValue SECONDS = new EnumValue(3, "Seconds");
        public static final EnumValue MILLISECONDS = new EnumValue(4, "Milliseconds");
        /**
         * The label carries HTML markup so the disabled choice is shown in italics.
         */
        public static final EnumValue DISABLED = new EnumValue(5, "<html><i>Disabled</i>");

        public TimeUnitProperty(String name) {
            super(name);
        }

        public EnumValue[] getEnumeration() {
            // A new array is built on each call, in the order of the integer values.
            return new EnumValue[]{DAYS, HOURS, MINUTES, SECONDS, MILLISECONDS, DISABLED};
        }

        public int size() {
            return 5;
        }

        @Override
        abstract public void set(EnumValue newValue);

        public void setTimeUnit(TimeUnit newValue) {
            // NANOSECONDS and MICROSECONDS reach the default branch and select DISABLED.
            switch (newValue) {
                case DAYS:
                    set(DAYS);
                    break;
                case HOURS:
                    set(HOURS);
                    break;
                case MINUTES:
                    set(MINUTES);
                    break;
                case MILLISECONDS:
                    set(MILLISECONDS);
                    break;
                case SECONDS:
                    set(SECONDS);
                    break;
                default:
                    set(DISABLED);
            }
        }

        public TimeUnit getTimeUnit() {
            // The current enum entry is turned back into a TimeUnit through the static table
            // below.
            return convert(this.get());
        }

        public static TimeUnit convert(EnumValue val) {
            // Starts from NANOSECONDS, so any integer outside 0 to 4 maps to it as well; DISABLED
            // (5) and an unknown 9 both give NANOSECONDS.
            TimeUnit unit = TimeUnit.NANOSECONDS;
            switch (val.getValue()) {
                case 0:
                    unit = TimeUnit.DAYS;
                    break;
                case 1:
                    unit = TimeUnit.HOURS;
                    break;
                case 2:
                    unit = TimeUnit.MINUTES;
                    break;
                case 3:
                    unit = TimeUnit.SECONDS;
                    break;
                case 4:
                    unit = TimeUnit.MILLISECONDS;
                    break;
                case 5:
                    unit = TimeUnit.NANOSECONDS;
            }
            return unit;
        }

        public static EnumValue convert(TimeUnit unit) {
            // Starting from DISABLED covers NANOSECONDS and MICROSECONDS, so DISABLED survives a
            // round trip: 5 becomes NANOSECONDS and converts back to DISABLED.
            EnumValue val = DISABLED;
            switch (unit) {
                case DAYS:
                    val = DAYS;
                    break;
                case HOURS:
                    val = HOURS;
                    break;
                case MINUTES:
                    val = MINUTES;
                    break;
                case MILLISECONDS:
                    val = MILLISECONDS;
                    break;
                case SECONDS:
                    val = SECONDS;
            }
            return val;
        }
    }
}
