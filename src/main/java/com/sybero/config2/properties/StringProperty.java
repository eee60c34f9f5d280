package com.sybero.config2.properties;

import java.util.logging.Logger;

public class StringProperty extends AbstractRegistryProperty implements StringPropertyInfo, GenericPropertyInfo<String> {
	
	public StringProperty(PropertyStore store, String name, String description, String defaultValue, Logger logger) {
		super(store, name, description, logger);
		this.defaultValue = defaultValue;
		// An empty string is a legal value.
		setEmptySupported(true);
	}
	
	@Override
	public String get() throws PropertyIOException {
		return getValue() ;
	}
	
	@Override
	public void set(String newValue) throws PropertyIOException {
		if(newValue==null){
			throw new IllegalArgumentException("value cannot be null");
		}
		
		
		
		setValue(newValue);
	}

	/**
	 * Sets the value and sends both hintValue and propertyValue notifications.
	 */
	public void setValue(String value) throws PropertyIOException {
		setValue(value, true);
	}	
	
	/**
	 * Sets the value and sends hintValue, plus propertyValue when fullEvent is set.
	 * A filtered property that already holds the value is left untouched.
	 */
	public void setValue(String value, boolean fullEvent) throws PropertyIOException {
		String current = null;
		
		// Only a filtered property reads the current value. An unfiltered one always writes and
		// notifies.
		if (getFilter().isFiltered()) {
			try {
				// A read failure leaves current null, so the write proceeds.
				current = getValue();
			} catch (Exception e) {
				// we don't care about this failure
			}
		}
		
		if (current == null || !current.equals(value)) {
			// An invalid value throws before the store changes, and no notification is sent.
			validatePropertyValue(value);
			getPropertyStore().setPropertyValue(getRegistryLeaf(), value);
			sendNotification("hintValue");
			if (fullEvent) {
				sendNotification("propertyValue");
			}
		}
	}
	
	/**
	 * NOTE: This does not send notification hintValue.
	 */
	@Override
	public String getValue() throws PropertyIOException {
		// A missing stored value falls back to the default, which may itself be null.
		return getStoreValue(value -> (value == null) ? getDefaultValue() : value);
	}
	
	@Override
	protected String getPropertyValue() throws PropertyIOException {
		return getValue();
	}
	
	/**
	 * Sets the default value.
	 * @param defaultValue new default value
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
	
	@Override
	protected String getDefaultPropertyValue() {
		return getDefaultValue();
	}
	
	public String toString() {
		try {
			return getValue();
		} catch (PropertyIOException e) {
			// A failed read yields the error message instead of a value.
			return e.getLocalizedMessage();
		}
	}
	
	protected void restoreDefaultImpl() {
		boolean restoreDefault = true;
		// A filtered property already at its default is not rewritten. No notification is sent
		// here.
		if (getFilter().isFiltered()) {
			try {
				restoreDefault = !(getValue().equals(defaultValue));
			} catch (Exception e) {
			}
		}
		
		if (restoreDefault) {
			getPropertyStore().setPropertyValue(getRegistryLeaf(), defaultValue);
		}
	}
	
	private String defaultValue;

}
