/*
 * Stores an integer configuration property as a string in its parent PropertyStore under
 * registryLeaf. setValue runs the optional validator, but only when the property is applicable,
 * then formats the number as decimal or 0x-prefixed upper-case hex, stores it and, by default,
 * sends a VALUE notification. getValue reads the stored string back and parses it, and toString
 * falls back to the error message when that fails.
 */
package com.sybero.config;

import com.sybero.util.ComponentUtils;

public class IntegerProperty extends COProperty
{
	protected Validator validator;
	protected int defaultValue;
	protected boolean formatHex;
	/**
	 * Hex output needs both flags set, and only the six-argument constructor sets
	 * formatHexSpecified.
	 */
	protected boolean formatHexSpecified;

	public IntegerProperty( PropertyStore parent,
	                        String registryLeaf, String propertyName, 
	                        Validator validator, int defaultValue)
	{
		super( parent, registryLeaf, propertyName);
		this.validator = validator;
		this.defaultValue = defaultValue;
		formatHexSpecified = false;
	}

	public IntegerProperty( PropertyStore parent,
	                        String registryLeaf, String propertyName, 
	                        Validator validator, int defaultValue,
	                        boolean formatHex)
	{
		this( parent, registryLeaf, propertyName, validator,
		      defaultValue);
		this.formatHex = formatHex;
		this.formatHexSpecified = true;
	}

	public void setValue( int value)
    throws IllegalArgumentException
    {
		setValue( value, true);
    }

	public void setValue( int value,
							 boolean notify)
    throws IllegalArgumentException
    {
		String error = null;
		if (validator != null)
		{
			// A property that is not applicable skips validation and stores the value as given.
			if (isApplicable())
			{
				error = validator.validate( value);
			}
		}
		if (error == null)
		{
			parent.setProperty( registryLeaf,
			                    formatValue( value));

			if (notify)
			{
				sendNotification( VALUE);
			}

			return;
		}
		// A rejected value stores nothing and sends no notification; the message becomes
		// propertyName followed by ": " and the validator's text.
		throw new IllegalArgumentException(propertyName + ": " + error);
	}

	public int getValue()
	{
		return parseValue( parent.getProperty( registryLeaf));
	}

	public void setDefaultValue( int defaultValue)
    {
		this.defaultValue = defaultValue;
	}

    public int getDefaultValue()
    {
	    return defaultValue;
    }

	protected void setDefaultValue()
	{
		// Writes the default straight to the store without validation or notification.
		parent.setProperty( registryLeaf, 
		                    formatValue( defaultValue));
	}

	protected String formatValue( int value)
	{
		return defaultFormatValue( value, 
		                           formatHexSpecified
                                       && formatHex);
	}

	protected int parseValue( String value)
	{
		return ComponentUtils.NumberUtils.parseInteger( 
			ComponentUtils.verifyNonEmpty( getName(), value));
	}

	public String toString()
	{
		try
		{
			return String.valueOf(getValue());
		}
		catch( RuntimeException iggy) // Can throw on parse.
		{
			// A missing or unparsable stored value gives the exception message instead of a thrown
			// exception.
			return iggy.getLocalizedMessage();
		}
	}


    public static interface Validator
	{
		// @return null if valid, else error msg.
		String validate( int value);
	}

	private static String defaultFormatValue( int value,boolean bHexFormat)
	{
		// For 255 with hex enabled, Long.toHexString gives ff and the result is 0xFF; a negative
		// int widens with its sign, so -1 becomes 0x followed by sixteen Fs.
		if (!bHexFormat)
			return String.valueOf(value);
		else
			return "0x" + Long.toHexString( value).toUpperCase();
	}

}
