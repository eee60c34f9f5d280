package com.sybero.config;

import com.sybero.config2.AbstractConfigurationModel;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.util.Authenticator;

import java.util.Collection;
import java.util.Collections;

/**
 * Base interface for Configurable Objects - COs.
 */
public interface CO extends ConfigurationUtilities.Hintable {

	void setAuthenticator(Authenticator auth);

	String getName();

	void setName(String name);

	/**
	 * Gets UNC segment for Instance Name property
	 */
	String getInstanceName();

	/**
	 * Persists the object; save(int) is the instance-indexed variant.
	 */
	void save();

	/**
	 * @param index
	 *            for object (instance index)
	 */
	void save(int index);

	void reload();

	/**
	 * Load defaults if {@link CO} supports default properties.
	 */
	void loadDefaults();

	/**
	 * Return true if {@link CO} is newly created and hasn't been flushed to
	 * disk yet.
	 *
	 * @return true if {@link CO} is newly created.
	 */
	boolean isNewlyCreated();

	/**
	 * Validates the properties of this object and returns a collection. The
	 * collection contains a list of issues with the properties. Default method
	 * returns an empty list.
	 *
	 * @return Collection containing the result of validation. This will be
	 *         empty if the validation was successful.
	 */
	default Collection<PropertyValidator.ValidationResult> validate() {
		// With no validation rules, the object always validates successfully.
		return Collections.emptyList();
	}

	/**
	 * Returns true if CO is owned by another CO.
	 * Default method returns false.
	 * @return true if CO is owned by another CO.
	 */
    default boolean isOwned() {
        return false;
    }

	/**
	 * Adds a setter for the newly-created flag that CO only exposes for reading.
	 */
	public static interface COEx extends CO {
		public void setNewlyCreated(final boolean value);
	}

	/**
	 * Support method to get the corresponding COProperty.
	 *
	 * @param name
	 *            The name of the target property.
	 * @return The COProperty instance or null if none exists with the specified
	 *         name.
	 */
	default COProperty getCOProperty(String name) {
		// By default no property is exposed by name, so callers must handle null.
		return null;
	}

	/**
	 * Merely a marker to link exception to CO class
	 */
	class ModelValidationException extends AbstractConfigurationModel.ModelValidationException {
		public ModelValidationException(CO co, Collection<PropertyValidator.ValidationResult> items) {
			super(co.getName(), items);
		}

		public ModelValidationException(CO co, PropertyValidator.ValidationResult... items) {
			super(co.getName(), items);
		}
	}

}
