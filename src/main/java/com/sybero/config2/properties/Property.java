package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.RegistryException;
import com.sybero.util.Applicable;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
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
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Property extends Observable implements PropertyInfo, Disposable, Applicable, ConfigurationUtilities.Hintable {

    /**
     * Helpers that combine or guard Boolean suppliers, for use as state suppliers in hints.
     */
    public interface BooleanSupplier extends Supplier<Boolean> {

        /**
         * Suppliers are evaluated in order and evaluation stops at the first false. A null result
         * counts as false. With no suppliers the result is true.
         */
        public static Supplier<Boolean> allOf(Supplier<Boolean>... suppliers) {
            return () -> {
                boolean v = true;
                for (int i = 0; i < suppliers.length && v; ++i) {
                    Boolean b = suppliers[i].get();
                    v &= Optional.ofNullable(b).orElse(false);
                }
                return v;
            };
        }

        /**
         * Suppliers are evaluated in order and evaluation stops at the first true. A null result
         * counts as false. With no suppliers the result is false.
         */
        public static Supplier<Boolean> anyOf(Supplier<Boolean>... suppliers) {
            return () -> {
                boolean v = false;
                for (int i = 0; i < suppliers.length && !v; ++i) {
                    Boolean b = suppliers[i].get();
                    v |= Optional.ofNullable(b).orElse(false);
                }
                return v;
            };
        }

        /**
         * Any exception thrown by the getter is swallowed and replaced by deValue. A value the
         * getter returns is passed through unchanged.
         */
        public static Supplier<Boolean> wrap(
            boolean deValue,
            PropertyInfo.BooleanPropertyGetter supplier
        ) {
            return () -> {
                try {
                    return supplier.get();
                } catch (Exception ex) {
                    return deValue;
                }
            };
        }
    }

    /**
     * The default filter always reports filtered. Only a filter installed under
     * HINT_DUPLICATES_FILTER, such as the one from DuplicatesFilter.suspend, can turn filtering
     * off.
     */
    public static final DuplicatesFilter DefaultFilter = () -> true;
    public static final Level AUTOSET = new AutoSetLevel();
    @Deprecated
    public static final Level VALUE = new ValueLevel();
    @Deprecated
    public static final Level HINT = new HintLevel();

    private final Logger logger;
    private final List<PropertyValidator> validators = new ArrayList<>();

    public static final String PROPERTY_VALUE = "propertyValue";
    public static final String HINT_ENABLED = "hintEnabled";
    /**
     * This is the same key as HINT_ENABLED, so both constants address one hint, and isHintEvent
     * classifies it as a hint event.
     */
    public static final String PROPERTY_ENABLED = "hintEnabled";
    public static final String PROPERTY_DEFAULT = "propertyDefault";
    public static final String PROPERTY_RELOAD = "propertyReload";
    public static final String PROPERTY_COMMIT = "propertyCommit";
    public static final String HINT_FORMAT = "hintFormat";
    public static final String HINT_DISPLAY_NAME = "hintDisplayName";
    public static final String HINT_HTML_DISPLAY_NAME = "hintHTMLDisplayName";
    /**
     * Hint holding the {@link PropertyEditor.EditorBuilder} used to build the
     * property's editor.
     */
    public static final String HINT_PROPERTY_EDITOR_BUILDER = "hintPropertyEditorBuilder";
    public static final String HINT_CUSTOM_EDITOR = "hintCustomEditor";
    public static final String HINT_CUSTOM_EDITOR_VALUE = "hintCustomEditorValue";
    public static final String HINT_CUSTOM_EDITOR_VALUE_SEPARATOR = "hintCustomEditorValueSeparator";
    public static final String HINT_TOOLTIP = "hintToolTip";
    public static final String HINT_VALUE = "hintValue";
    public static final String HINT_VALIDATE = "hintValidate";
    public static final String HINT_WARNING = "hintWarning";
    public static final String HINT_ERROR = "hintError";

    public static final String HINT_MODIFIER = "hintModifier";

    public static final String HINT_EDIT_ACTIVE = "hintEditActive";

    public static final String HINT_DUPLICATES_FILTER = "hint" + DuplicatesFilter.class.getName();
    /**
     * This key is the bare class name with no "hint" prefix, so isHintEvent returns false for
     * notifications about it.
     */
    public static final String HINT_ERROR_BUILDER = ConfigurationUtilities.PropertyValidationErrorBuilder.class.getName();
    public static final String HINT_DEFAULT_SUPPORTED = "hintDefaultSupported";
    public static final String HINT_WRITEABLE = "hintWriteable";
    public static final String HINT_LABEL_CUSTOM_ICON = "hintLabelCustomIcon";
    public static final String HINT_VALUE_DISPLAY_PREDICATE = "hintValueDisplayPredicate";

    public static final String HINT_APPLICABLE_SUPPLIER = "hintApplicableSupplier";
    /**
     * The *_UPDATE keys are commands, not stored hints. Setting one re-runs updateState and stores
     * nothing (see setValue).
     */
    public static final String HINT_APPLICABLE_UPDATE = "hintApplicableUpdate";

    public static final String HINT_MUTATE = "hintMutateValue";

    public static final String HINT_ENABLED_SUPPLIER = "hintEnabledSupplier";
    public static final String HINT_ENABLED_UPDATE = "hintEnabledUpdate";

    public static final String HINT_STATE_UPDATE = "hintStateUpdate";

    private final String propertyName;
    private boolean enabled = true;
    private boolean disposed = false;
    private boolean applicable = true;
    private boolean defaultable = true;
    private boolean writeable = true;
    private boolean modified = false;
    private final Map<String, Object> hints = new HashMap<>();

    /**
     * Creates new Property instance with arguments of unique property name and
     * associated logger resource.
     *
     * @param name Unique valued name. Must not be null.
     * @param logger
     */
    public Property(String name, Logger logger) {
        // equals and hashCode use only this name, so it must be non-null and must not change.
        propertyName = name;
        this.logger = logger;
    }

    @Override
    public synchronized void addObserver(Observer o) {
        // Observers added after dispose are ignored, so a disposed property never gains new
        // listeners.
        if (!isDisposed()) {
            super.addObserver(o);
        }
    }

    @Override
    public synchronized void dispose() {
        // The disposed flag is set first so that the setters below take their disposed branches,
        // and sendNotification drops every event. Hints are cleared so the getters fall back to
        // the plain fields.
        disposed = true;
        deleteObservers();
        hints.clear();
        validators.clear();

        setWriteable(false);
        setDefaultSupported(false);
        setEnabled(false);
        setModified(false);
        setApplicable(false);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    public final Logger getLogger() {
        return logger;
    }

    /**
     * Notifies all observers and issues a change notification with value again
     * equal to {@link #PROPERTY_VALUE property value}.
     *
     * @see #notifyObservers(java.lang.Object)
     */
    @Override
    public final void notifyObservers() {
        notifyObservers(PROPERTY_VALUE);
    }

    /**
     * Generates a notifyObservers event using provided generic notification
     * event value.
     *
     * @param event
     * @see #sendNotification(java.lang.Object)
     */
    @Override
    public void notifyObservers(Object event) {
        // VALUE and DEFAULT events mark the property modified, RELOAD and COMMIT clear it, and any
        // other event leaves the flag alone. The flag is set before observers run, so they already
        // see the new isModified.
        boolean ss = PROPERTY_RELOAD.equals(event)
                || PROPERTY_COMMIT.equals(event);
        if (PROPERTY_VALUE.equals(event)
                || PROPERTY_DEFAULT.equals(event)) {
            /*
             Set property modification state if indicated by prior "if" check.
             */
            setModified(true);
        } else if (ss) {
            /*
             Set property modification state if indicated by prior "if" check.
             */
            setModified(false);
        }
        // Observable delivers only when setChanged was called. A direct call without
        // sendNotification still updates the modified flag but may reach no observer.
        super.notifyObservers(event);
    }

    /**
     * Returns the property name given at construction.
     */
    @Override
    public String getName() {
        return propertyName;
    }

    /**
     * Returns display name if hint exists otherwise will return existing
     * property name instance.
     *
     * @return display name or name
     * @see #HINT_DISPLAY_NAME
     */
    @Override
    public String getDisplayName() {
        // A HINT_DISPLAY_NAME hint that is not a String fails here with ClassCastException.
        String dn = (String) getValue(HINT_DISPLAY_NAME);
        return dn == null
                ? getName()
                : dn;
    }

    /**
     * Returns the current property value for the {@link #HINT_VALUE} key,
     * otherwise the hint stored under the given key. If reading the property
     * value fails, the error is logged and the stored hint is returned.
     *
     * @param key
     * @return
     */
    @Override
    public Object getValue(String key) {
        if (Property.HINT_VALUE.equals(key)) {
            try {
                return getPropertyValue();
            } catch (PropertyIOException ex) {
                logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }
        return hints.get(key);
    }

    public <T> T getValue(String key, T deValue) {
        Object v = getValue(key);
        // This cast is unchecked. A hint of the wrong type fails with ClassCastException at the
        // caller's assignment, not here.
        return v == null ? deValue : (T) v;
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, true);
    }

    /**
     * Sets key-value pair and notifies of modification if specified.
     *
     * @param key
     * @param value
     * @param notify
     */
    protected void setValue(String key, Object value, boolean notify) {
        // Unchanged values are neither stored nor notified. For HINT_VALUE the comparison is
        // against the live property value, not the stored hint. A null key with a non-null value
        // reaches the switch and throws NullPointerException.
        if (!Objects.equals(getValue(key), value)) {
            if (HINT_PROPERTY_EDITOR_BUILDER.equals(key)
                    && value != null
                    && !(value instanceof PropertyEditor.EditorBuilder)) {
                throw new IllegalArgumentException("Hint \"" + HINT_PROPERTY_EDITOR_BUILDER + "\" must be passed with argument of type: " + PropertyEditor.EditorBuilder.class.getName());
            } else {
                switch (key) {
                    case HINT_PROPERTY_EDITOR_BUILDER:
                        if (value != null
                                && !(value instanceof PropertyEditor.EditorBuilder)) {
                            throw new IllegalArgumentException("Hint \"" + HINT_PROPERTY_EDITOR_BUILDER + "\" must be type: " + PropertyEditor.EditorBuilder.class.getName());
                        }
                        break;
                    case HINT_APPLICABLE_SUPPLIER:
                    case HINT_ENABLED_SUPPLIER:
                        if (value != null
                                && !(value instanceof BooleanPropertyGetter)) {
                            throw new IllegalArgumentException("Hint \"" + HINT_APPLICABLE_SUPPLIER + "\" must be type: " + BooleanPropertyGetter.class.getName());
                        }
                        break;
                    case HINT_APPLICABLE_UPDATE:
                    case HINT_ENABLED_UPDATE:
                    // Update keys are never stored, so getValue returns null for them. Passing
                    // null is a no-op, and any non-null value such as true triggers the update. No
                    // notification is sent for the key itself.
                    case HINT_STATE_UPDATE:
                        updateState();
                        return;
                }
                // Storing a supplier hint does not recompute state. An *_UPDATE key or updateState
                // must follow for it to take effect.
                hints.put(key, value);
                if (notify) {
                    sendNotification(key);
                }
            }
        }
    }

    @Override
    public boolean isValid()
            throws PropertyIOException {
        return isValid(getPropertyValue());
    }

    /**
     * Validates given object against all registered validators. If receiver is
     * currently not applicable, if there are no validators, or if validation
     * is switched off by the {@link #HINT_VALIDATE} hint, nothing is checked.
     * <p>
     * Note that validity of the object should not be confused with the value
     * hint which can be different. Again if validators are registered and the
     * property is applicable, object being considered valid will only occur if
     * all validators agree.
     * <p>
     * Method is supported to provide a generic means of pre-validation of an
     * object prior to being assigned as the actual value.
     *
     * @param object
     * @throws PropertyValidationException if any validator rejects the object
     * @throws com.sybero.config2.properties.Property.PropertyIOException
     */
    public void validatePropertyValue(Object object)
            throws PropertyValidationException, PropertyIOException {
        // A missing HINT_VALIDATE hint means validate, and only an explicit false turns validation
        // off. A non-Boolean hint throws ClassCastException.
        Boolean override = (Boolean) getValue(HINT_VALIDATE);
        if (isApplicable()
                && !validators.isEmpty()
                && (override == null || override)) {
            PropertyValidator.ValidationResult[] results = getValidityResults(object);

            List<PropertyValidator.ValidationResult> errors = new LinkedList<>();
            for (PropertyValidator.ValidationResult result : results) {
                if (!result.Valid) {
                    errors.add(result);
                }
            }
            if (!errors.isEmpty()) {
                // Example with errors "a" and "b" on "Rate": "Rate: (1- a) ; (2- b) ". With only
                // "a": "Rate: a".
                StringBuilder messageBuilder = new StringBuilder();
                messageBuilder.append(getDisplayName()).append(": ");
                int msgIndex = 1;
                boolean stats = errors.size() > 1;
                Iterator<PropertyValidator.ValidationResult> iterator = errors.iterator();
                while (iterator.hasNext()) {
                    PropertyValidator.ValidationResult err = iterator.next();
                    if (stats) {
                        messageBuilder.append("(")
                                .append(msgIndex++)
                                .append("- ")
                                .append(err.Message)
                                .append(") ");
                    } else {
                        messageBuilder.append(err.Message);
                    }
                    if (iterator.hasNext()) {
                        messageBuilder.append("; ");
                    }
                }
                throw new PropertyValidationException(
                        this,
                        messageBuilder.toString()
                );
            }
        }
    }

    /**
     * Request the validation of the current property value using all of the
     * registered validators.
     *
     * @return validation results of current value - should be interpreted by
     * inspecting all results to ensure accuracy.
     * @throws com.sybero.config2.properties.Property.PropertyIOException
     */
    public PropertyValidator.ValidationResult[] validatePropertyValue()
            throws PropertyIOException {
        // This overload and validate() do not consult HINT_VALIDATE. Only
        // validatePropertyValue(Object) honors it.
        return getValidityResults(getPropertyValue());
    }

    @Override
    public void addValidator(PropertyValidator validator) {
        validators.add(validator);
    }

    @Override
    public void removeValidator(PropertyValidator validator) {
        validators.remove(validator);
    }

    @Override
    public Collection<PropertyValidator> getValidators() {
        // This is a read-only live view, so later add, remove or clear calls show through it.
        return Collections.unmodifiableCollection(validators);
    }

    /**
     * Clears all registered validators.
     */
    public void clearValidators() {
        validators.clear();
    }

    /**
     * Used to determine if operation to restore property default is currently
     * supported. Considerations include:
     * <ul>
     * <li>Default value is supported</li>
     * <li>Property is writable</li>
     * </ul>
     *
     * @return
     */
    @Override
    public boolean isDefaultSupported() {
        return defaultable && isWriteable();
    }

    @Override
    public void setDefaultSupported(boolean flag) {
        if (defaultable != flag) {
            defaultable = flag;
            // Only the stored flag changes here. isDefaultSupported also depends on isWriteable.
            sendNotification(HINT_DEFAULT_SUPPORTED);
        }
    }

    /**
     * Issues a restore default operations for default supported properties.
     */
    @Override
    public void restoreDefault() {
        restoreDefault(true);
    }

    /**
     * Issues a restore default operations for default supported properties.
     *
     * @param notify
     */
    public void restoreDefault(boolean notify) {
        if (isDefaultSupported()) {
            // HINT_VALUE is always announced. Only the PROPERTY_DEFAULT event marks the property
            // modified, so restoreDefault(false) leaves isModified unchanged.
            restoreDefaultImpl();
            sendNotification(HINT_VALUE);
            if (notify) {
                sendNotification(PROPERTY_DEFAULT);
            }
        }
    }

    /**
     * Sets enabled state to provided value and generates a notification of
     * state change.
     *
     * @param value
     */
    @Override
    public void setEnabled(boolean value) {
        setEnabled(value, true);
    }

    /**
     * Changes the enabled state of the property. A disposed property is always
     * disabled; if an enabled supplier hint is present, the state is taken
     * from the supplier instead of the given value.
     *
     * @param enabled
     * @param notify
     */
    public void setEnabled(boolean enabled, boolean notify) {
        if (isDisposed()) {
            // A disposed property is forced to disabled whatever value is passed. sendNotification
            // drops the event because the property is disposed.
            if (this.enabled ^ false) {
                this.enabled = false;
                sendNotification(HINT_ENABLED);
            }
        } else {
            // When an enabled supplier is set, the passed value is ignored and the supplier
            // decides. That path always notifies, regardless of notify.
            if (getValue(HINT_ENABLED_SUPPLIER) == null) {
                setEnabledImpl(enabled, notify);
            } else {
                updateState(HINT_ENABLED);
            }
        }
    }

    private void setEnabledImpl(boolean enabled, boolean notify) {
        if (enabled ^ this.enabled) {
            this.enabled = enabled;
            if (notify) {
                sendNotification(HINT_ENABLED);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        Boolean ew = (Boolean) getValue(HINT_ENABLED);
        // A stored HINT_ENABLED hint overrides the field, so setEnabled has no visible effect
        // while that hint is set.
        return ew != null ? ew : this.enabled;
    }

    @Override
    public boolean isApplicable() {
        // "hintApplicable" is used as a literal key here and in the methods below. A stored hint
        // under it overrides the field.
        Boolean aw = (Boolean) getValue("hintApplicable");
        return aw != null ? aw : applicable;
    }

    @Override
    public void setApplicable(boolean applicable) {
        if (isDisposed()) {
            if (this.applicable ^ false) {
                this.applicable = false;
                sendNotification("hintApplicable");
            }
        } else {
            if (getValue(HINT_APPLICABLE_SUPPLIER) == null) {
                setApplicableImpl(applicable);
            } else {
                updateState("hintApplicable");
            }
        }
    }

    private void setApplicableImpl(boolean applicable) {
        if (this.applicable ^ applicable) {
            this.applicable = applicable;
            sendNotification("hintApplicable");
        }
    }

    /**
     * Issues updates against applicable and enabled property hints.
     */
    public void updateState() {
        // Applicability is recomputed before enabled state.
        updateState("hintApplicable");
        updateState(HINT_ENABLED);
    }

    protected void updateState(String hint) {
        if (hint != null) {
            switch (hint) {
                case "hintApplicable":
                    Optional
                            .ofNullable((BooleanPropertyGetter) getValue(HINT_APPLICABLE_SUPPLIER))
                            .ifPresent(c -> {
                                run("applicability update", () -> {
                                    // A null result from the supplier leaves the state unchanged,
                                    // and so does a PropertyIOException, which run swallows.
                                    Boolean supplied = c.get();
                                    Optional.ofNullable(supplied).ifPresent(v -> setApplicableImpl(supplied));
                                });
                            });
                    break;
                case HINT_ENABLED:
                    Optional
                            .ofNullable((BooleanPropertyGetter) getValue(HINT_ENABLED_SUPPLIER))
                            .ifPresent(c -> {
                                run("enabled update", () -> {
                                    Boolean supplied = c.get();
                                    Optional.ofNullable(supplied).ifPresent(v -> setEnabledImpl(supplied, true));
                                });
                            });
                    break;
            }
        }
    }

    protected void run(
            String description,
            PropertyTask task
    ) {
        // Only PropertyIOException is swallowed. Runtime exceptions from the task propagate to the
        // caller.
        try {
            task.run();
        } catch (PropertyIOException ex) {
        }
    }

    @Override
    public boolean isModified() {
        PropertyModifier modifier = (PropertyModifier) getValue(HINT_MODIFIER);
        // A HINT_MODIFIER hint replaces the tracked flag entirely, so the notifyObservers
        // bookkeeping is ignored while it is set.
        return modifier == null
                ? modified
                : modifier.isModified();
    }

    private void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Returns true if property value can be modified, false otherwise.
     * Writeable means that edits can be made to the value of the property.
     * The {@link #HINT_WRITEABLE} hint, if set, takes precedence over the
     * stored state.
     *
     * @return false otherwise
     */
    @Override
    public boolean isWriteable() {
        Boolean hwv = (Boolean) getValue(Property.HINT_WRITEABLE);
        return hwv != null ? hwv : writeable;
    }

    public void setWriteable(boolean writeable) {
        if (this.writeable != writeable) {
            this.writeable = writeable;
            // isDefaultSupported depends on writability, so observers of that hint are told as
            // well.
            sendNotification(Property.HINT_WRITEABLE);
            sendNotification(Property.HINT_DEFAULT_SUPPORTED);
        }
    }

    /**
     * Two {@link Property Property-hosts} are considered equal if their names
     * values are equal.
     *
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Property) {
            // Equality ignores subclass, value and hints. Two properties with the same name are
            // equal and collide as map keys.
            return getName().equals(((Property) o).getName());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * Generates a notification to listeners with given event value unless the
     * property is disposed or the event is a default notification while
     * defaults are not supported.
     *
     * @param event value to broadcast
     */
    @Override
    public void sendNotification(Object event) {
        // setChanged is required, because Observable drops notifications otherwise. A DEFAULT
        // event is suppressed while defaults are unsupported, which keeps it from marking the
        // property modified.
        if (!isDisposed()
                && (!PROPERTY_DEFAULT.equals(event) || isDefaultSupported())) {
            setChanged();
            notifyObservers(event);
        }
    }

    /**
     * Validates the current property value against all registered validators.
     * Returns an empty collection if the property is not applicable.
     *
     * @return
     * @throws com.sybero.config2.properties.Property.PropertyIOException
     */
    @Override
    public Collection<PropertyValidator.ValidationResult> validate()
            throws PropertyIOException {
        // The value is read only when the property is applicable. A non-applicable property
        // returns an empty list without touching storage.
        return isApplicable()
                ? Arrays.asList(getValidityResults(getPropertyValue()))
                : Collections.emptyList();
    }

    /**
     * Retrieves all validity results for the given object and returns the
     * result set. Method is useful in providing detailed report on the status
     * of the receiver against ensuing validations.
     *
     * @return
     * @throws com.sybero.config2.properties.Property.PropertyIOException
     */
    protected PropertyValidator.ValidationResult[] getValidityResults(Object object)
            throws PropertyIOException {
        // This may return the shared VALID array. Callers must not write into the result.
        PropertyValidator.ValidationResult[] rs = PropertyValidator.ValidationUtils.VALID;
        if (isApplicable() && !validators.isEmpty()) {
            rs = new PropertyValidator.ValidationResult[validators.size()];
            for (int i = 0; rs.length > 0 && i < validators.size(); ++i) {
                rs[i] = validators.get(i).validate(object);
            }
        }
        return rs;
    }

    /**
     * Determines if given object is valid with registered validators.
     * If receiver is not applicable, case of validity is true. If no validators
     * are registered, validity is also true.
     * <p>
     * Note that validity of the object should not be confused with the value
     * hint which can be different. Again if validators are registered and the
     * property is applicable, object being considered valid will only occur if
     * all validators agree.
     *
     * @param object
     * @return true if not applicable, no validators are provided, or all
     * validators agree for given object. False if any validator is not
     * satisfied with the object.
     * @throws com.sybero.config2.properties.Property.PropertyIOException
     */
    protected boolean isValid(Object object)
            throws PropertyIOException {
        boolean valid = true;
        // Iteration stops at the first rejecting validator, and applicability is re-checked on
        // each step. With no validators the result is true.
        for (Iterator<PropertyValidator> vi = validators.iterator();
                isApplicable() && valid && vi.hasNext();) {
            PropertyValidator validator = vi.next();
            valid &= validator.validate(object).Valid;
        }
        return valid;
    }

    protected DuplicatesFilter getFilter() {
        DuplicatesFilter val = (DuplicatesFilter) getValue(HINT_DUPLICATES_FILTER);
        // With no filter hint, DefaultFilter applies and reports filtered.
        return val == null ? DefaultFilter : val;
    }

    protected abstract void restoreDefaultImpl();

    /**
     * Returns property value or defaultable null value if not available.
     *
     * @return
     */
    protected abstract Object getPropertyValue()
            throws PropertyIOException;

    /**
     * Returns default property value or defaultable null value if not available.
     *
     * @return default property value including null
     */
    protected abstract Object getDefaultPropertyValue();

    /**
     * Returns default property value or defaultable null value if not available.
     *
     * @return default property value including null
     * @see #getDefaultPropertyValue()
     */
    public Object getDefault() {
        return getDefaultPropertyValue();
    }

    public static boolean isPropertyEvent(Object eventValue) {
        // The prefix match ignores case, for example "propertyValue" matches. A null event counts
        // as a property event.
        return eventValue == null || eventValue.toString().toUpperCase().startsWith("PROPERTY");
    }

    public static boolean isHintEvent(Object eventValue) {
        return eventValue != null && eventValue.toString().toUpperCase().startsWith("HINT");
    }

    /**
     * Log level for value notifications, at the {@link Level#FINEST} level.
     */
    @Deprecated
    public static class ValueLevel extends Level {

        private static final long serialVersionUID = 1L;

        public ValueLevel() {
            // This level has the FINEST numeric value, so it is logged wherever FINEST is.
            super("VALUE", Level.FINEST.intValue());
        }
    }

    /**
     * Indicates that value (within reason) for the property is automatically
     * set.
     */
    public static class AutoSetLevel extends java.util.logging.Level {

        private static final long serialVersionUID = 1L;

        public AutoSetLevel() {
            // This level has the INFO numeric value, so loggers at INFO or finer show it.
            super("AUTO-SET", Level.INFO.intValue());
        }
    }

    /**
     * Indicates that value (within reason) for the property is desired to
     * support a hint from the model. Notice that this value comes before the
     * value notification code.
     */
    @Deprecated
    public static class HintLevel extends Level {

        private static final long serialVersionUID = 1L;

        public HintLevel() {
            super("HINT", 50);

        }
    }

    public static class PropertyIOException extends RegistryException {

        private static final long serialVersionUID = 1L;

        public PropertyIOException(Throwable cause) {
            super(cause);
        }

        public PropertyIOException(String message) {
            super(message);
        }

        public PropertyIOException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static class PropertyValidationException extends Property.PropertyIOException {

        private static final long serialVersionUID = 2L;

        public PropertyValidationException(
                PropertyInfo property,
                String message,
                Throwable cause
        ) {
            super(message, cause);
        }

        public PropertyValidationException(PropertyInfo property, String message) {
            super(message);
        }

        public PropertyValidationException(PropertyInfo property, Throwable cause) {
            super(cause);
        }

        public PropertyValidationException(String message, Throwable cause) {
            super(message, cause);
        }

        public PropertyValidationException(String message) {
            super(message);
        }
    }

    public static class MultiPropertyValidationException extends PropertyValidationException {

        private static final long serialVersionUID = 2L;
        /**
         * Results are copied at construction, so later changes to the passed collection are not
         * seen.
         */
        private final Collection<PropertyValidator.ValidationResult> results = new ArrayList<>();

        public MultiPropertyValidationException(String message, Collection<PropertyValidator.ValidationResult> rs, Throwable ex) {
            super(message, ex);
            results.addAll(rs);
        }

        public MultiPropertyValidationException(String message, Collection<PropertyValidator.ValidationResult> rs) {
            super(message);
            results.addAll(rs);
        }

        @Override
        public String toString() {
            // The report has one line per entry, each ending with a newline.
            List<String> report = PropertyValidator.ValidationUtils.createErrorReport(getLocalizedMessage(), results);
            StringBuilder reportString = new StringBuilder();
            for (String ln : report) {
                reportString.append(ln).append("\n");
            }
            return reportString.toString();
        }

        @Override
        public String getLocalizedMessage() {
            return super.getLocalizedMessage();
        }

        public Collection<PropertyValidator.ValidationResult> getResults() {
            return Collections.unmodifiableCollection(results);
        }

    }

    public static class ApplicabilityReloader implements Observer {

        public static void attach(
                PropertyInfo targetProperty,
                BooleanPropertyGetter updater
        ) {
            // No applicability recomputation happens here. The supplier first takes effect on the
            // next PROPERTY_RELOAD or on updateApplicability.
            targetProperty.addObserver(new ApplicabilityReloader());
            targetProperty.setValue(
                    HINT_APPLICABLE_SUPPLIER,
                    updater
            );
        }

        @Override
        public void update(Observable observable, Object eventValue) {
            // Only reload events trigger recomputation. All other events are ignored.
            if (Property.PROPERTY_RELOAD.equals(eventValue)) {
                if (observable instanceof PropertyInfo) {
                    PropertyInfo target = (PropertyInfo) observable;
                    target.setValue(HINT_APPLICABLE_UPDATE, true);
                }
            }
        }

    }

    public interface DuplicatesFilter {

        public boolean isFiltered();

        /**
         * Intended for try-with-resources. While it is open, isFiltered is false. Nested
         * suspensions must close in reverse order for each to restore the filter it replaced.
         */
        public static ComponentUtils.VoidClose suspend(Property property) {
            return new TemporaryDuplicate(property);
        }

        class TemporaryDuplicate implements ComponentUtils.VoidClose, DuplicatesFilter {

            private PropertyInfo property = null;
            private DuplicatesFilter filter = null;

            private TemporaryDuplicate(PropertyInfo property) {
                this.property = property;
                // remember the previous filter so close() can restore it
                this.filter = (DuplicatesFilter) this.property.getValue(HINT_DUPLICATES_FILTER);
                this.property.setValue(Property.HINT_DUPLICATES_FILTER, this);
            }

            @Override
            public void close() {
                if (property != null) {
                    // This restores the previous filter, which may be null. getFilter then falls
                    // back to DefaultFilter.
                    this.property.setValue(Property.HINT_DUPLICATES_FILTER, filter);
                }
            }

            @Override
            public boolean isFiltered() {
                return false;
            }
        }
    }

    public static void updateApplicability(PropertyInfo... properties) {
        for (PropertyInfo property : properties) {
            // The value true is what makes setValue act, because the update key is never stored
            // and null would be a no-op.
            property.setValue(HINT_APPLICABLE_UPDATE, true);
        }
    }

    public static class FixedFormat<T> extends Format {

        private final T value;

        public FixedFormat(T value) {
            this.value = value;
        }

        @Override
        public StringBuffer format(
                Object object,
                StringBuffer sb,
                FieldPosition pos
        ) {
            // The formatted object is ignored, so every value renders as the fixed value.
            sb.append(value);
            pos.setEndIndex(sb.length());
            return sb;
        }

        @Override
        public Object parseObject(
                String string,
                ParsePosition pos
        ) {
            // The position is not advanced, so the one-argument Format.parseObject(String) throws
            // ParseException. Use this two-argument form.
            return value;
        }
    }

    public static class EmptyValueSupport<T extends PropertyInfo>
            extends Format
            implements PropertyValidator, Observer {

        private final Format format;
        private final PropertyValidator validator;
        private final Predicate flag;
        private final PropertyInfo.PropertyValueGetter<T, Object> getter;

        public EmptyValueSupport(
                Format format,
                PropertyValidator validator,
                Predicate flag,
                PropertyInfo.PropertyValueGetter<T, Object> getter
        ) {
            this.format = format;
            this.validator = validator;
            this.flag = flag;
            this.getter = getter;
        }

        @Override
        public StringBuffer format(
                Object obj,
                StringBuffer sb,
                FieldPosition pos
        ) {
            // Values the predicate treats as empty render as an empty string. All other values go
            // to the wrapped format.
            return flag.test(obj)
                    ? sb.append("")
                    : format.format(obj, sb, pos);
        }

        @Override
        public Object parseObject(
                String source,
                ParsePosition pos
        ) throws UnsupportedOperationException {
            throw new UnsupportedOperationException("parseObject not supported for " + getClass());
        }

        @Override
        public PropertyValidator.ValidationResult validate(
                Object candidateValue
        ) throws Property.PropertyIOException {
            // Empty values always pass, and other values are checked by the wrapped validator.
            return flag.test(candidateValue)
                    ? PropertyValidator.ValidationResult.Success
                    : validator.validate(candidateValue);
        }

        @Override
        public void update(Observable target, Object event) {
            // This runs on every event, including its own HINT_WARNING notification. The loop ends
            // because setValue skips an unchanged value. On a read failure the warning keeps its
            // previous value.
            Optional.ofNullable((T) target).ifPresent(t -> {
                try {
                    Object value = getter.get(t);
                    t.setValue(Property.HINT_WARNING, flag.test(value));
                } catch (PropertyIOException piex) {
                }
            });
        }

        public void register(PropertyInfo target) {
            // Unregistering first means repeated register calls do not add this validator or
            // observer twice.
            unregister(target);
            target.addValidator(this);
            target.addObserver(this);
            target.setValue(Property.HINT_FORMAT, this);
        }

        public void unregister(PropertyInfo target) {
            target.removeValidator(this);
            target.deleteObserver(this);
            // The format hint is cleared only if it is still this instance, so a format installed
            // later by someone else is kept.
            if (target.getValue(Property.HINT_FORMAT) == this) {
                target.setValue(Property.HINT_FORMAT, null);
            }
        }
    }

    public interface PropertyModifier {
        boolean isModified();
    }
}
