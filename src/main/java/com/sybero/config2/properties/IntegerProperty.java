package com.sybero.config2.properties;

import com.sybero.util.ComponentUtils;

import java.util.logging.Logger;

/**
 * Integer stored as a string under the registry leaf. A null stored value reads as the default.
 */
public class IntegerProperty
extends AbstractRegistryProperty
implements IntegerPropertyInfo, GenericPropertyInfo<Integer>
{
	/** boolean hint that is set to true if the hex formatting option, as
	 * understood by {@link #defaultFormatValue(int, boolean)}, is used */
	public final static String HINT_HEX_FORMATTING = "hexFormatting";

	private int defaultValue;

	public IntegerProperty(PropertyStore propertyStore, String displayName, String registryLeaf, int defaultValue, Logger logger)
	{
		super(propertyStore, displayName, registryLeaf, logger);
		this.defaultValue = defaultValue;
	}

	public IntegerProperty(PropertyStore propertyStore, String displayName, String registryLeaf, int defaultValue, boolean hexFormatting, Logger logger)
	{
		this(propertyStore, displayName, registryLeaf, defaultValue, logger);
		this.setValue(HINT_HEX_FORMATTING, hexFormatting ? true : false);
	}

	@Override
	public void setIntegerValue(int value) throws PropertyIOException { setIntegerValue(value, true); }
	public void setIntegerValue(int value, boolean notify) throws PropertyIOException
	{
		Integer integerValue = value;// auto-box
		// Sentinel value. With filtering off, or when the current value cannot be read, oldValue
		// keeps it, and the write proceeds for any value other than Integer.MIN_VALUE.
		int oldValue = Integer.MIN_VALUE;
		if (getFilter().isFiltered())
		{
			try
			{
				oldValue = getIntegerValue();
			}
			catch (Exception e)
			{
				// The value isn't initialized. It's fine to set it.
			}
		}
		if (oldValue != value)
		{
			// Validation runs before anything is written to the store.
			validatePropertyValue( integerValue );
			getPropertyStore().setPropertyValue( getRegistryLeaf( ), formatValue( value ) );
			// hintValue is sent on every actual change; propertyValue is sent only when notify is
			// true.
			sendNotification( "hintValue" );
			if (notify) sendNotification( "propertyValue" );
		}
	}

	@Override
	public int getIntegerValue() throws PropertyIOException
	{
		return ((Integer) getStoreValue(stored -> stored == null ? getDefaultValue() : ComponentUtils.NumberUtils.parseInteger(ComponentUtils.verifyNonEmpty(getDisplayName(), stored)))).intValue();
	}

	@Override
    protected Object getPropertyValue() throws PropertyIOException
    {
        return getIntegerValue();
    }

	/** Sets the default property value that will be returned if the registry
	 * returns null.
	 * @param defaultValue the new default value.
	 */
	public void setDefaultValue(int defaultValue) { this.defaultValue = defaultValue; }

	public int getDefaultValue() { return defaultValue; }

	@Override
	protected Integer getDefaultPropertyValue() { return getDefaultValue(); }

	@Override
	public String  toString( )
	{
		try { return String.valueOf(getIntegerValue( )); }
		catch (PropertyIOException e) { return e.getLocalizedMessage(); }
	}

	@Override
	protected void restoreDefaultImpl()
	{
		// Starts true so the default is written whenever the current value cannot be compared.
		boolean changed = true;
		if (getFilter().isFiltered())
		{
			try
			{
				int oldValue = getIntegerValue();
				changed = oldValue != defaultValue;
			}
			catch (Exception e)
			{
				//Its fine if this fails. It just means the value is currently undefined.
			}
		}
		if (changed)
		{
			String valueString = formatValue( defaultValue );
			getPropertyStore().setPropertyValue( getRegistryLeaf( ), valueString );
		}
	}

	/**
	 * Converts the value to a custom string. Override this to implement other
	 * formats.
	 * 
	 * @param value
	 *            the value to format
	 * @return the string to store in the registry
	 */
	protected String formatValue(int value)
	{
		Boolean hexFormatting = (Boolean) this.getValue(HINT_HEX_FORMATTING);
		return defaultFormatValue(value, hexFormatting != null && hexFormatting);
	}

	/** convenience method that provides a default implementation of formatting.
	 * @param value value to format into string representation
	 * @param hexFormatting indicates if hexadecimal format will be used */
	public static String defaultFormatValue(int value, boolean hexFormatting)
	{
		if (hexFormatting == false) return String.valueOf(value);
		// Long.toHexString sign-extends the int, so 255 gives "0xFF" but -1 gives
		// "0xFFFFFFFFFFFFFFFF".
		return "0x"+Long.toHexString(value).toUpperCase();
	}

	@Override
	public Integer get() throws PropertyIOException { return getIntegerValue(); }
	@Override
	public void set(Integer value) throws PropertyIOException
	{
		// Explicit check, since unboxing null in setIntegerValue would throw NullPointerException
		// instead.
		if (value == null) throw new IllegalArgumentException("value cannot be null");
		setIntegerValue(value);
	}
}
