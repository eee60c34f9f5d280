package com.sybero.config2.properties;

/** specifies property implementation access for integer values */
public interface IntegerPropertyInfo extends PropertyInfo
{
	/** @return current value of the property
	 * @exception PropertyIOException indicates that the operation could not be completed, consult exception for details */
	public int getIntegerValue( ) throws Property.PropertyIOException;

	/** @param value new property value
	 * @exception PropertyIOException indicates that the operation could not be completed, consult exception for details */
	public void setIntegerValue(int value) throws Property.PropertyIOException;
}
