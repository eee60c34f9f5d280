package com.sybero.config2.properties;

/** validator for property values that are convertible to integer values. validation only consists of range comparison 
 * against a given minimum and maximum value. */
public class IntegerPropertyValidator implements PropertyValidator
{
	/** minimum allowed property value */
	protected int minValue;

	/** maximum allowed property value */
	protected int maxValue;

	/** range description */
	protected String rangeDescription;

	/**
	 * Constructs a validator that accepts any integer value.
	 */
	public IntegerPropertyValidator() { this( Integer.MIN_VALUE, Integer.MAX_VALUE, "a valid integer value." ); }

	/** Constructs an integer property validator with the given min / max
	 * range and range description.
	 * @param minVal The minimum value for the property.
	 * @param maxVal The maximum value for the property.
	 * @param range A textual description of the range of acceptable values. */
	public IntegerPropertyValidator(int minVal, int maxVal, String range)
	{
		minValue = minVal;
		maxValue = maxVal;
		rangeDescription = range;
	}

	/** validates the proposed value; returns null if it is within range, otherwise an error message */
	public String validate(int intValue) throws Property.PropertyIOException
	{
		// Both bounds are inclusive. With range 1..10, values 1 and 10 pass, and 0 returns "value
		// 0 is not " followed by the description.
		if ( (intValue < minValue) || (intValue > maxValue) )
		{
			return "value " + intValue + " is not "	+ rangeDescription;
		}
		return null;
	}

	@Override
    public ValidationResult validate(final Object value) throws Property.PropertyIOException
    {
        // The value must be an Integer: any other type throws ClassCastException, and null throws
        // NullPointerException.
        return new ValidationResult(validate( ((Integer) value).intValue() ), null);
    }
}
