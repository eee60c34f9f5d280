package com.sybero.config2.properties;

import com.sybero.util.Applicable;

import java.util.Collection;
import java.util.Objects;
import java.util.Observer;
import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * A Property represents a single configured option in an application.
 * <p/>
 */
public interface PropertyInfo extends Applicable {

    @FunctionalInterface
    interface PropertyGetter<T> {
        T get() throws Property.PropertyIOException;
    }

    @FunctionalInterface
    interface PropertyValueGetter<T extends PropertyInfo, V> {
        V get(T property) throws Property.PropertyIOException;
    }

    @FunctionalInterface
    interface BooleanPropertyGetter extends PropertyGetter<Boolean> {
        /**
         * Short-circuits: after is not called when this getter returns false.
         */
        default BooleanPropertyGetter and(BooleanPropertyGetter after) {
            Objects.requireNonNull(after);
            return () -> get() && after.get();
        }
    }

    @FunctionalInterface
    interface PropertyCallable<T> extends Callable<T> {
        @Override
        T call() throws Property.PropertyIOException;
    }

    @FunctionalInterface
    interface PropertyRunnable {
        void run() throws Property.PropertyIOException;
    }

    @FunctionalInterface
    interface PropertyConsumer<T> {
        void accept(T t) throws Property.PropertyIOException;

        /**
         * If this consumer throws, after is not run.
         */
        default PropertyConsumer<T> andThen(PropertyConsumer<? super T> after) throws Property.PropertyIOException {
            Objects.requireNonNull(after);

            return (T t) -> {
                accept(t);
                after.accept(t);
            };
        }
    }


    @FunctionalInterface
    interface PropertyTask {
        void run() throws Property.PropertyIOException;

        /**
         * If this task throws, after is not run.
         */
        default PropertyTask andThen(PropertyTask after) {
            Objects.requireNonNull(after);
            return () -> {
                run();
                after.run();
            };
        }
    }


    /**
     * Only PropertyIOException is swallowed; runtime exceptions still propagate.
     */
    static void safely(PropertyRunnable runnable) {
        try {
            runnable.run();
        } catch (Property.PropertyIOException exc) {
            // ignored
        }
    }

    /**
     * The default is used only when the getter throws PropertyIOException. A null returned by the
     * getter is passed through unchanged.
     */
    static <T> T safelyExtract(T defaultValue, PropertyCallable<T> getter) {
        T value;
        try {
            value = getter.call();
        } catch (Property.PropertyIOException exc) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Returns the name associated with the property.  This is the name with
     * which the Property was created.  This name is used for indexing and setup.
     *
     * @return The name of the property.
     */
    String getName();

    /**
     * Returns the display name of the property.
     *
     * @return The name of the property to be displayed by tools.
     */
    String getDisplayName();

    /**
     * Delegates the delete operation to the provider, DELETE IS PERMANENT!!!
     */
    void delete();

    /**
     * Checks whether this Property is writeable.
     *
     * @return True if the property can be edited, false otherwise.
     */
    boolean isWriteable();

    /**
     * Checks whether the property has been modified but not committed.
     *
     * @return True, if the property has been modified, false otherwise.
     */
    boolean isModified();

    /**
     * Checks whether this Property is enabled.
     *
     * @return true, if property is enabled, false if disabled.
     */
    boolean isEnabled();

    /**
     * sets whether this property is enabled or disabled.
     *
     * @param enabled true to enable the property, false to disable it.
     */
    void setEnabled(boolean enabled);

    /**
     * Returns true if this property can be seen via Config2 GUIs
     *
     * @return boolean
     */
    @Override
    boolean isApplicable();

    @Override
    void setApplicable(boolean applicable);

    /**
     * Check to see if this property can be restored to it's default values.
     *
     * @return true, if this property can be restored to a default value and
     * false if it cannot.
     */
    boolean isDefaultSupported();

    /**
     * Sets whether this property is default supported.
     *
     * @param supported true, if defaults are supported, false if not.
     */
    void setDefaultSupported(boolean supported);

    /**
     * Restore the property to default values.
     */
    void restoreDefault();

    /**
     * Returns whether the property's value is NULL is supported or not.
     *
     * @return true if NULL is supported and false otherwise.
     */
    default boolean isEmptySupported() {
        // A missing hint means false. A value that is not a Boolean throws ClassCastException.
        return (boolean) Optional.ofNullable((Boolean) getValue("emptySupported")).orElse(false);
    }

    /**
     * Sets whether the property's value can be NULL or not.
     *
     * @param supported when supported is set to true, NULL is supported.
     *                  If supported is set to false, NULL is not supported.
     */
    default void setEmptySupported(boolean supported) {
        // Stored under the same key that isEmptySupported reads.
        setValue("emptySupported", supported);
    }

    /**
     * Returns whether the property holds an empty value; false by default.
     */
    default boolean isEmpty() {
        return false;
    }

    /**
     * Returns a value of the property by name.
     *
     * @param name String name that indexes data within the Property.
     *
     * @return the value indexed by name.
     */
    Object getValue(String name);

    /**
     * Allows for one to set a value by name.
     *
     * @param name String name that indexes data within the Property.
     * @param value Object value that is being indexed upon.
     */
    void setValue(String name, Object value);

    /**
     * Adds a observer to may watch this property for modifications to it.
     *
     * @param observer the observer to add.
     */
    void addObserver(Observer observer);

    /**
     * Removes an observer that was watching this property.
     *
     * @param observer the observer to remove.
     */
    void deleteObserver(Observer observer);

    /**
     * send Change notification, used for error and value changes.
     *
     * @param notification, the notification sent to the observers.
     */
    void sendNotification(Object notification);

    // Validation
    // ===========

    /**
     * validates the contains. The Property is valid if all of its PropertyValidators
     * are validated.
     *
     * @return true, if contents is valid, false otherwise.
     * @throws Property.PropertyIOException, if there was a problem
     * retrieving the information on which the property validation depends.
     */
    boolean isValid() throws Property.PropertyIOException;

    /**
     * validates the property and its contents.
     * The validate method checks all of its PropertyValidators. The
     * validations that occur depend on the collection of
     * PropertyValidators that were added to it.
     *
     * @return the validation results.
     * @throws Property.PropertyIOException, if there was a problem
     * retrieving the information on which the property validation depends.
     */
    Collection<PropertyValidator.ValidationResult> validate() throws Property.PropertyIOException;

    /**
     * adds the specified validator to the list of validators.
     *
     * @param validator, some kind of value or property value
     * validation operation.
     */
    void addValidator(PropertyValidator validator);

    /**
     * removes the specified validator.
     *
     * @param validator, will not be removed if it was
     * not added before.
     */
    void removeValidator(PropertyValidator validator);

    /**
     * gets the validators.
     *
     * @return the collection of validators.
     */
    Collection<PropertyValidator> getValidators();

    /**
     * sets the mandatory hint and its text.
     * If the text is null, it will be set to an empty string "".
     * @param mandatory, set to true if mandatory.
     * @param text, the hint text to be displayed, trimmed.
     */
    default void setMandatory(boolean mandatory, String text) {
        // These are the two keys that PropertyEditor.updateHints reads to choose between mandatory
        // and optional display.
        setValue("hintMandatoryEntry", mandatory);
        setValue("hintTextEnabled", text==null?"":text.trim());
    }

}
