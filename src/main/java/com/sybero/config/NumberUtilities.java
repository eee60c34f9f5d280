package com.sybero.config;

import java.text.DecimalFormat;

/**
 * Routines for the interpretation of numeric strings as numeric values.
 */
public class NumberUtilities
{
  /** a decimal format that is used for formatting floats */
  private static final DecimalFormat floatFormatter = new DecimalFormat( "########0.0########" );
  /** a static NULL_VALUE that designates null Integers in GUIs with "" */
  public static final String szNULL_VALUE = "";

  /**
   * This method will parse an int and check to see if it can be null based on
   * the bCanBeNull parameter. If the string is empty and it can't be NULL then
   * we throw an IllegalArgumentException with the szException message.
   * 
   * @param szInteger the String form of the Integer
   * @param bCanBeNull true if we might have null values for the String
   * @param szException the error message thrown for an IllegalArgumentException
   * @return Integer object if the value can be parsed, or null for an empty string that may be null
   */
  public static Integer parseInt( String szInteger, boolean bCanBeNull, String szException ){
    Integer value = null;

    // Surrounding whitespace is ignored, so " 42 " parses to 42 and "   " counts as empty.
    szInteger = szInteger == null ? null : szInteger.trim();
    
    // Empty input gives null when null is allowed; otherwise it throws IllegalArgumentException
    // carrying szException.
    if (szInteger == null || szInteger.length() <= 0 || szInteger.equals(szNULL_VALUE)){
      if (!bCanBeNull){
        throw createException(szException);
      }
      else{
        value = null;
      }
    }
    else{
      // Non-numeric text, or text outside the int range such as "3000000000", throws
      // NumberFormatException with its own message, not szException.
      value = new Integer( Integer.parseInt( szInteger ) );
    }
    return value;
  }

  /**
   * This method will translate a null Integer into the "" string. 
   * Otherwise we return the String form of the number.
   * 
   * @param value the Integer we want to get a String form of
   * @return the String version of the number, or "" if the value is null
   */
  public static String formatInt( Integer value ){
    String szValue = null;

    // The inverse of parseInt for empty input: null becomes "".
    if (value == null){
      szValue = "";
    }
    else{
      int val = value.intValue();
      szValue = String.valueOf( val );
    }

    return szValue;
  }

  /**
   * Used to format the float into a String form with at least one and at
   * most nine fraction digits.
   * 
   * @param val the value to format into a String
   * @return the String form of the floating point number
   */
  public static String formatFloat( double val ){
    // With this pattern 2 becomes "2.0", 0.5 becomes "0.5" and 1234567 becomes "1234567.0", with
    // no grouping separators. DecimalFormat is not synchronized, and every caller shares this one
    // instance.
    return floatFormatter.format( val );
  }
  /**
   * Given a number and a range, determine if the value is in range.
   * The value of val must be x such that minVal <= x <= maxVal
   * otherwise an IllegalArgumentException will be thrown.
   * If the bCanBeNull is true then we also do not check for a null value.
   * If bCanBeNull is false and val is null then we check.
   * 
   * @param val the value to check
   * @param minVal the minimum value
   * @param maxVal the maximum value
   * @param bCanBeNull true if we don't want to check for a null value
   * @param szException the error message of the IllegalArgumentException
   */
  public static void checkRange( Number val, double minVal, double maxVal, boolean bCanBeNull, String szException ){
    // A null value passes silently when null is allowed; otherwise it throws with szException.
    if ( val == null ){
      if ( !bCanBeNull ){
        throw createException(szException);
      }
    }
    else{
      checkRange(val.doubleValue(),minVal,maxVal,szException);
    }
  }
  /**
   * Check to see if the minVal (inclusive) <= val <= maxVal(inclusive)
   * 
   * @param val the value to check
   * @param minVal the minimum value to check
   * @param maxVal the maximum value (if 100, then a valid value might be 100)
   * @param szMessage the message to throw if the value is not in range
   */
  public static void checkRange( double val, double minVal, double maxVal, String szMessage ){
    // Both bounds are inclusive: with the range 0 to 100, the value 100 passes and 100.5 fails.
    // NaN compares false both ways, so it passes.
    if ( val < minVal || val > maxVal ){
      throw createException(szMessage);
    }
  }
  /**
   * Create the exception thrown for invalid or out of range values.
   * 
   * @param szMessage the exception message
   * @return the exception we want to throw
   */
  private static IllegalArgumentException createException( String szMessage ){
    return new IllegalArgumentException( szMessage );
  }
}
