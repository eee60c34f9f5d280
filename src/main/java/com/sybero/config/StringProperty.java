package com.sybero.config;

/**
 * The Class StringProperty.
 */
public class StringProperty extends COProperty {

	protected Validator validator;
	protected String defaultValue;
	protected boolean trim;

	/**
	 * Instantiates a new string property.
	 *
	 * @param store the store
	 * @param aRegistryLeaf the a registry leaf
	 * @param aMenuName the a menu name
	 * @param aValidator the a validator
	 * @param aDefaultValue the a default value
	 */
	public StringProperty(PropertyStore store, String aRegistryLeaf, String aMenuName, Validator aValidator,
			String aDefaultValue) {
		this(store, aRegistryLeaf, aMenuName, aValidator, aDefaultValue, true);
	}

	/**
	 * Instantiates a new string property.
	 *
	 * @param store the store
	 * @param aRegistryLeaf the a registry leaf
	 * @param aMenuName the a menu name
	 * @param aValidator the a validator
	 * @param aDefaultValue the a default value
	 * @param aTrim the a trim
	 */
	public StringProperty(PropertyStore store, String aRegistryLeaf, String aMenuName, Validator aValidator,
			String aDefaultValue, boolean aTrim) {
		super(store, aRegistryLeaf, aMenuName);

		this.validator = aValidator;
		this.defaultValue = aDefaultValue;
		this.trim = aTrim;

		// The empty string is a valid stored value for this property.
		setEmptySupported(true);
	}

	/**
	 * Gets the validator.
	 *
	 * @return the current validator, maybe null
	 */
	public Validator getValidator() {
		return validator;
	}

	/**
	 * Sets the validator.
	 *
	 * @param aValidator the new validator
	 */
	public void setValidator(Validator aValidator) {
		this.validator = aValidator;
	}

	/**
	 * Sets the value.
	 *
	 * @param aValue the a value
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	public void setValue(String aValue) throws IllegalArgumentException {
		setValue(aValue, true);
	}

	/**
	 * Sets the value.
	 *
	 * @param aValue the a value
	 * @param aNotify the a notify
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	public void setValue(String aValue, boolean aNotify) throws IllegalArgumentException {
		String problem = null;

		// With no validator, or while not applicable, any value is accepted.
		if (validator != null && isApplicable()) {
			problem = validator.validate(aValue);
		}

		if (problem == null) {
			// The store is written before observers are told. A rejected value writes nothing, and
			// the message is prefixed with the property name.
			parent.setProperty(registryLeaf, aValue);
			if (aNotify) {
				sendNotification(VALUE);
			}
		} else {
			throw new IllegalArgumentException(propertyName + ": " + problem);
		}
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public String getValue() {
		// trim defaults to true when the five-argument constructor is used.
		return parent.getProperty(registryLeaf, trim);
	}

	/**
	 * Sets the default value.
	 *
	 * @param defaultValue the default value to set
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Gets the default value.
	 *
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets the default value.
	 */
	@Override
	protected void setDefaultValue() {
		// The default bypasses the validator and sends no notification.
		parent.setProperty(registryLeaf, defaultValue);
	}

	@Override
	public String toString() {
		try {
			// Never throws a RuntimeException, so display code can call it while the store is
			// failing.
			return getValue();
		} catch (RuntimeException ex) {
			return ex.getLocalizedMessage();
		}
	}

	/**
	 * The Interface Validator.
	 */
	public interface Validator {

		String validate(String aValue);
	}
}
