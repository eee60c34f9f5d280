package com.sybero.util;

import java.beans.PropertyChangeListener;

/**
 * PropertySupport.java
 * 
 * Interface that provides common properties that are protected within an
 * object.
 *
 */
public interface PropertySupport {
	
	/** 
	 * PROPERTY_AUTHENTICATION
	 * "propertyAuthentication"
	 */
	public static String PROPERTY_AUTHENTICATION = "propertyAuthentication";

	/** 
	 * PROPERTY_CREDENTIALS
	 * "propertyAuthentication"
	 */
	public static String PROPERTY_CREDENTIALS = "propertyAuthentication";
	
	
	/**
	 * Both constants hold the same text, so a listener registered under either name receives
	 * events fired under the other.
	 */
	void addPropertyChangeListener(PropertyChangeListener propertychangelistener);

	void removePropertyChangeListener(PropertyChangeListener propertychangelistener);

	void addPropertyChangeListener(String s, PropertyChangeListener propertychangelistener);

	void removePropertyChangeListener(String s, PropertyChangeListener propertychangelistener);

}
