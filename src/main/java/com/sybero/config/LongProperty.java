package com.sybero.config;

import com.sybero.util.ComponentUtils;

import java.util.function.Function;

public class LongProperty extends COProperty
{
  public static class RangeValidator implements Function<Long, String>
  {
    private final long minValue, maxValue;
    private final String rangeDescription;

    public RangeValidator(long minValue, long maxValue, String rangeDescription)
    {
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.rangeDescription = rangeDescription;
    }

    public RangeValidator(long minValue, long maxValue)
    {
      // For example, RangeValidator(1, 10) rejects 11 with "value 11 is not in the range of
      // [1..10]".
      this( minValue, maxValue, "in the range of [" + minValue + ".." + maxValue + "]" );
    }

    @Override
    public String apply(final Long t)
    {
      // Unboxing a null Long throws a NullPointerException.
      return validate( t );
    }

    public String validate(long v)
    {
      // Both bounds are inclusive. A null result means the value is valid.
      return v >= minValue && v <= maxValue ? null : "value " + v + " is not " + rangeDescription;
    }
  }

  protected Function<Long, String> validator;
  protected long defaultValue;
  protected boolean formatHex;
  protected boolean formatHexSpecified;


  public LongProperty( PropertyStore reg_access, String name, String description, long defaultValue, Function<Long, String> validator )
  {
    super( reg_access, name, description );

    this.validator = validator;
    this.defaultValue = defaultValue;

    // Without the flag set, values are always stored as decimal, whatever formatHex holds.
    formatHexSpecified = false;
  }

  public LongProperty( PropertyStore reg_access, String name, String description, long defaultValue, boolean formatHex, Function<Long, String> validator )
  {
    this(reg_access, name, description, defaultValue, validator);

    this.formatHex = formatHex;
    this.formatHexSpecified = true;
  }

  public void setValue(long v) throws IllegalArgumentException
  {
    setValue( v, true );
  }

  public void setValue(long v, boolean notify) throws IllegalArgumentException
  {
    String reason = null;
    // Validation runs only while the property is applicable. Otherwise any value is stored.
    if ( validator != null && isApplicable() )
      reason = validator.apply(v);
    if ( reason != null )
      throw new IllegalArgumentException( propertyName + ": " + reason );
    // The store is written before the notification. A notify of false suppresses only the event.
    parent.setProperty( registryLeaf, formatValue( v ) );

    if ( notify )
      sendNotification( VALUE );
  }

  public long getValue()
  {
    // The stored text is parsed on every read. An empty stored value fails here rather than when
    // it is written.
    return parseValue( parent.getProperty( registryLeaf ) );
  }

  public void setDefaultValue(long v)
  {
    defaultValue = v;
  }

  public long getDefaultValue()
  {
    return defaultValue;
  }

  /**
   * Writes the default without validation or notification.
   */
  protected void setDefaultValue()
  {
    parent.setProperty( registryLeaf, formatValue( defaultValue ) );
  }

  /**
   * Converts the long value to a string representation.
   * Default implementation uses {@link #defaultFormatValue} for formatting: if the <em>format hex</em>
   * flag has been set to <code>true</code> , the value is represented
   * as a hex number, otherwise, it's treated as a simple decimal one.
   *
   * @param value the value to be formatted
   * @return the string representation of the value
   */
  protected String formatValue(long value)
  {
    return defaultFormatValue( value, formatHexSpecified && formatHex );
  }

  /**
   * Parses string values for the current long value.
   * <p>The default implementation uses {@link ComponentUtils.NumberUtils#resolveLong(String)} to convert
   * the non-empty string value to a long value.</p>
   *
   * @param strValue the string which represents the long value
   * @return the long value
   */
  protected long parseValue(String strValue)
  {
    return ComponentUtils.NumberUtils.resolveLong( ComponentUtils.verifyNonEmpty( getName(), strValue ) );
  }

  @Override
  public String toString()
  {
    String s;
    try
    {
      s = String.valueOf( getValue() );
    }
    catch ( RuntimeException e )
    {
      s = e.getLocalizedMessage();
    }
    return s;
  }

  /**
   * Default formatter that converts a long value into a string representation.
   * The default format is a decimal one without grouping.
   *
   * @param value the value to format
   * @param formatHex if <code>true</code> the value is formatted with a hex format,
   *                  otherwise it's formatted with a decimal format
   *
   * @return the string representation of the long value
   * @see #formatValue
   * @see #formatHex
   */
  private static String defaultFormatValue(long value, boolean formatHex)
  {
    // For example 255 becomes "0xFF" and -1 becomes "0xFFFFFFFFFFFFFFFF" in hex, and 255 becomes
    // "255" in decimal.
    return formatHex ? ( "0x" + Long.toHexString( value ).toUpperCase() ) : String.valueOf( value );
  }
}
