/*
 * Checks a Measurand's user-visible fields before use and reports the first problem as a
 * FieldValidationException carrying the field name, the message and, where known, the measurand.
 * validate runs the name, units, simulation value and width checks in that order, then the
 * threshold check, and stops at the first failure. Exceptions from the field checks are rebuilt to
 * attach the measurand and prefix its name, while width problems come from MeasurandType.validate
 * and are turned from IllegalArgumentException into this exception type.
 */
package com.sybero.util.decom;

import com.sybero.util.ComponentUtils;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MeasurandValidator
{
    /**
     * Checked exception naming the field at fault; field-level checks create it without a
     * measurand, and validate attaches one afterwards.
     */
    public static class FieldValidationException
    extends Exception
    {
        private static final long	serialVersionUID	= -3711781962747706403L;
        private final String		fieldName;
        private final Measurand		invalid;

        FieldValidationException( String fieldName, String message, Throwable cause )
        {
            super( message, cause );
            this.fieldName = fieldName;
            this.invalid = null;
        }

        FieldValidationException( String fieldName, String message )
        {
            super( message );
            this.fieldName = fieldName;
            this.invalid = null;
        }

        FieldValidationException( Measurand invalid, FieldValidationException e )
        {
            // Prefixes the measurand's name to e's message and keeps e's field name and e's own
            // cause, not e itself; invalid must be non-null because its name is read.
            super( invalid.getName() + ": " + e.getLocalizedMessage(), e.getCause() );
            this.fieldName = e.getFieldName();
            this.invalid = invalid;
        }

        public FieldValidationException( Measurand invalid, String fieldName, String message )
        {
            super( message );
            this.fieldName = fieldName;
            this.invalid = invalid;
        }

        public FieldValidationException( Measurand invalid, String fieldName, String message, Throwable cause )
        {
            super( message, cause );
            this.fieldName = fieldName;
            this.invalid = invalid;
        }

        public Measurand getInvalid()
        {
            return this.invalid;
        }

        public String getFieldName()
        {
            return this.fieldName;
        }
    }

    /**
     * Complete validation check including map dependencies.
     * This throws specific verbose errors meant for end user to view.
     * @throws com.sybero.util.decom.MeasurandValidator.FieldValidationException
     */
    public static void validate( Measurand measurand, TelemetryMap map )
    throws FieldValidationException
    {
        // A broken measurand fails at once, before any field is checked.
        if (measurand.isBroken())
        {
            throw new MeasurandValidator.FieldValidationException( measurand, "Invalid", "Invalid parameter" );
        }
        try
        {
            MeasurandValidator.validateMeasurandName( measurand.getName() );
            MeasurandValidator.validateUnits( measurand.getUnits() );
            MeasurandValidator.validateSimValue( measurand.getType(), measurand.getSimValue() );
            MeasurandValidator.validateWidth( measurand, map );
        } catch (MeasurandValidator.FieldValidationException e)
        {
            // Rewraps so the message reads like "Speed: Invalid character(s): /"; the width check
            // already carries the measurand and is rewrapped the same way.
            throw new MeasurandValidator.FieldValidationException( measurand, e );
        }
        // Checked outside the try, so its message carries no name prefix.
        if (!MeasurandValidator.isThresholdValid( measurand ))
            throw new MeasurandValidator.FieldValidationException( measurand, "Threshold",
            "Threshold must be equal to zero or blank when Parameter is a byte array" );
    }

    /**
     * Returns true if the threshold value is valid, false otherwise.
     * <p/>
     * Threshold must be blank (<code>0.0</code>) when the measurand type is an array.
     */
    public static boolean isThresholdValid( Measurand measurand )
    throws FieldValidationException
    {
        Measurand.MeasurandType type = measurand.getType();
        // A null type is not Array, so it is treated as valid.
        return ( Measurand.MeasurandType.Array.equals( type ) ? measurand.getThreshold() == 0.0 : true );
    }

    public static String validateUnits( String units )
    throws FieldValidationException
    {
        return MeasurandValidator.validateAnyField( units );
    }

    public static String validateSimValue( Measurand.MeasurandType type, String simValue )
    throws FieldValidationException
    {
        // An empty value is accepted for any type; simValue must be non-null.
        if ( simValue.length() > 0 )
        {
            switch (type)
            {
                case Unsigned:
                case Signed:
                    BigInteger integer;
                    try
                    {
                        // avoids case issue on 'x'
                        String normalized = simValue.toUpperCase().trim();
                        // A "0x" or "0X" prefix selects base 16, read from the trimmed,
                        // upper-cased text without the prefix; "0xff" parses as 255.
                        if ( normalized.startsWith( "0X" ) )
                        {
                            String hexDigits = normalized.substring( 2 );
                            integer = new BigInteger( hexDigits, 16 );
                        } else
                        {
                            // Parses the original text in base 10, without the trimming applied to
                            // the hex branch.
                            integer = new BigInteger( simValue, 10 );
                        }
                        // bitLength ignores the sign. 0xFFFFFFFFFFFFFFFF has bitLength 64, so it
                        // passes for Unsigned and fails for Signed. For Signed, the limit of 63
                        // admits -2^63 through 2^63-1; Unsigned takes no negative value.
                        if ( integer.bitLength() > 64 )
                        throw new MeasurandValidator.FieldValidationException( "Sim Value",
                        "Sim value is not a legal 64 bit value" );
                        if ( Measurand.MeasurandType.Signed.equals( type ) && integer.bitLength() > 63 )
                        {
                            throw new MeasurandValidator.FieldValidationException( "Sim Value",
                            "Sim value is not a legal 64 bit signed value" );
                        }
                        // A negative number has a small bit length: -5 has bitLength 3, passes
                        // both size checks and is rejected only here for Unsigned.
                        if ( Measurand.MeasurandType.Unsigned.equals( type ) && integer.signum() < 0 )
                        {
                            throw new MeasurandValidator.FieldValidationException( "Sim Value",
                            "Sim value is not a legal 64 bit unsigned value" );
                        }
                    } catch (NumberFormatException e)
                    {
                        throw new MeasurandValidator.FieldValidationException( "Sim Value",
                        "Sim value must be a valid whole number. Value(" + simValue + ")" );
                    }
                    break;
                case Floating:
                case Single:
                case Double:
                    try
                    {
                        // Double.valueOf accepts forms such as "1e3" and "NaN"; the parsed value
                        // is discarded.
                        Double.valueOf( simValue );
                    } catch (NumberFormatException e)
                    {
                        throw new MeasurandValidator.FieldValidationException( "Sim Value",
                        "Sim value must be a valid floating point number" );
                    }
                    break;
                case Array:
                    String hex = simValue;
                    // Only a lower-case "0x" prefix is removed; the remaining characters may be
                    // digits or letters A to F in either case, and "0x" alone passes with no
                    // digits.
                    if ( simValue.startsWith( "0x" ) )
                        hex = simValue.substring( 2 );
                    char[] chars = hex.toCharArray();
                    for (int i = 0; i < chars.length; i++)
                    {
                        if ( !isHex( chars[i] ) )
                        throw new MeasurandValidator.FieldValidationException( "Sim Value",
                        "Sim Value must be a valid hex string or blank when Parameter is Byte Array" );
                    }
                    break;
                // Any other type with a non-empty value is rejected, including the sized integer
                // types, the DEC, MIL STD 1750A and BCD types, Header and Properties.
                default:
                    throw new MeasurandValidator.FieldValidationException( "Sim Value",
                    "Illegal parameter type: " + type );
            }
        }
        return simValue;
    }

    public static String validateMeasurandName( String name )
    throws FieldValidationException
    {
        String validName = MeasurandValidator.validateAnyField( name );
        StringBuilder builder = new StringBuilder();

        // Runs after the common character check; each of '/', quote and comma is reported once in
        // that fixed order, so "a,b/c" gives "Invalid character(s): /,".
        if ( validName.indexOf( '/' ) >= 0 )
            builder.append( '/' );
        if ( validName.indexOf( '\'' ) >= 0 )
            builder.append( '\'' );
        if ( validName.indexOf( ',' ) >= 0 )
            builder.append( ',' );
        String invalidChars = builder.toString();
        if ( invalidChars.length() > 0 )
        throw new MeasurandValidator.FieldValidationException( "Name", "Invalid character(s): " + invalidChars );
        return validName;
    }

    /**
     * Do NOT allow quotes, new line or tabs in any visible data.
     * @throws com.sybero.util.decom.MeasurandValidator.FieldValidationException
     */
    public static String validateAnyField( String value )
    throws FieldValidationException
    {
        StringBuilder builder = new StringBuilder();
        if ( value.indexOf( '"' ) >= 0 )
            builder.append( '"' );
        // A carriage return or a line feed, or both, is reported as a single "<newline>" entry;
        // value must be non-null.
        if ( value.indexOf( '\n' ) >= 0 || value.indexOf( '\r' ) >= 0 )
            builder.append( "<newline>" );
        if ( value.indexOf( '\t' ) >= 0 )
            builder.append( "<tab>" );
        String invalidChars = builder.toString();
        if ( invalidChars.length() > 0 )
        throw new MeasurandValidator.FieldValidationException( "Any", "Invalid character(s): " + invalidChars );
        return value;
    }

    /**
     * This doesn't use its IllegalArgumentException.toString()
     * as that returns a class name prefix that can be confusing.
     * @throws com.sybero.util.decom.MeasurandValidator.FieldValidationException
     */
    public static void validateWidth( Measurand measurand, TelemetryMap map )
    throws FieldValidationException
    {
        try
        {
            // Blank names skip the width check, as MeasurandType.validate also does.
            if ( !ComponentUtils.isBlank( measurand.getName() ) )
            {
                // Asked for the width before the type check, so an IllegalArgumentException from
                // the map is also reported as a Type error.
                map.getLength( measurand );
                Measurand.MeasurandType.validate( map, measurand );
            }
        } catch (IllegalArgumentException e)
        {
            throw new MeasurandValidator.FieldValidationException( measurand, "Type", e.getLocalizedMessage(), e );
        }
    }

    /**
     * Hex digit set: keys "0" to "9" and "A" to "F".
     */
    private static final Map<String, Boolean> HEX;

    static
    {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        for (char c = 'A'; c < 'G'; c++)
        {
            map.put( String.valueOf( c ).toUpperCase(), Boolean.TRUE );
        }
        for (int i = 0; i < 10; i++)
        {
            map.put( String.valueOf( i ), Boolean.TRUE );
        }
        HEX = Collections.unmodifiableMap( map );
    }

    private static boolean isHex( char ch )
    {
        // Upper-cases the character first so that lower-case a to f match the upper-case keys.
        return HEX.containsKey( String.valueOf( Character.toUpperCase( ch ) ) );
    }

    /**
     * Private, as the class offers only static methods.
     */
    private MeasurandValidator()
    {
    }
}
