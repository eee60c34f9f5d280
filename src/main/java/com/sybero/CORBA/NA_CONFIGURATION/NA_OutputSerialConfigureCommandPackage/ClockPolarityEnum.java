/*
 * Represents the two clock polarities, normal and inverted, as shared constant objects with codes
 * 0 and 1. Each constructor call stores its instance in a static table at its code. from_int reads
 * from that table, so a decoded code yields the same object as the named constant.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

public class ClockPolarityEnum implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 2;
  /**
   * Must sit above the constants: static fields initialize in textual order, and each constant's
   * constructor writes into this array, which would still be null otherwise.
   */
  private static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum[] __array = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum [__size];

  public static final int _ClockPolarityNormal = 0;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum ClockPolarityNormal = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum(_ClockPolarityNormal);
  public static final int _ClockPolarityInverted = 1;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum ClockPolarityInverted = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum(_ClockPolarityInverted);

  public int value ()
  {
    return __value;
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum from_int (int value)
  {
    // Accepts only 0 and 1; for example, a code of 2 throws BAD_PARAM instead of indexing past the
    // table.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected ClockPolarityEnum (int value)
  {
    __value = value;
    __array[__value] = this;
  }
} // class ClockPolarityEnum
