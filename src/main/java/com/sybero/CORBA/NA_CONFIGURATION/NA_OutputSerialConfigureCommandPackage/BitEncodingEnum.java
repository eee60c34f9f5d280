/*
 * Represents the eight output bit encodings as shared constant objects with codes 0 through 7.
 * Those codes are what travels on the wire. Each constructor call stores the new instance in a
 * static table at the slot given by its code. from_int reads that table, so a received code maps
 * back to the same object as the named constant. Adding an encoding means using the next free code
 * and raising __size to match, or the table write fails.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

public class BitEncodingEnum implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 8;
  /**
   * The table must be declared before the constants, because static fields initialize top to
   * bottom and every constant's constructor writes into it; if it came later the array would still
   * be null.
   */
  private static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum[] __array = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum [__size];

  public static final int _EncodingNRZL = 0;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum EncodingNRZL = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum(_EncodingNRZL);
  public static final int _EncodingNRZB = 1;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum EncodingNRZB = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum(_EncodingNRZB);
  public static final int _EncodingNRZM = 2;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum EncodingNRZM = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum(_EncodingNRZM);
  public static final int _EncodingNRZS = 3;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum EncodingNRZS = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum(_EncodingNRZS);
  public static final int _EncodingBiphaseL = 4;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum EncodingBiphaseL = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum(_EncodingBiphaseL);
  public static final int _EncodingBiphaseS = 5;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum EncodingBiphaseS = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum(_EncodingBiphaseS);
  public static final int _EncodingBiphaseM = 6;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum EncodingBiphaseM = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum(_EncodingBiphaseM);
  public static final int _EncodingRNRZL = 7;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum EncodingRNRZL = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum(_EncodingRNRZL);

  public int value ()
  {
    return __value;
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum from_int (int value)
  {
    // Checked against __size, which is 8, so a code of 7 returns EncodingRNRZL, while 8 or any
    // negative code throws BAD_PARAM rather than an ArrayIndexOutOfBoundsException.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected BitEncodingEnum (int value)
  {
    __value = value;
    // Registers this instance under its own code. This is what lets from_int(4) give back the
    // EncodingBiphaseL constant itself.
    __array[__value] = this;
  }
} // class BitEncodingEnum
