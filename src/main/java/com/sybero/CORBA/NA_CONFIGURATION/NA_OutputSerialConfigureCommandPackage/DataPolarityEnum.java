/*
 * Represents the two data polarities, normal and inverted, as shared constant objects with codes 0
 * and 1. Each constant records itself in a static table at the index of its code. from_int looks
 * codes up there, so decoding returns the existing constant instead of a fresh object.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

public class DataPolarityEnum implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 2;
  /**
   * Must be declared before the constants, because static fields initialize top to bottom and each
   * constructor stores its instance here; otherwise the array would still be null.
   */
  private static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum[] __array = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum [__size];

  public static final int _DataPolarityNormal = 0;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum DataPolarityNormal = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum(_DataPolarityNormal);
  public static final int _DataPolarityInverted = 1;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum DataPolarityInverted = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum(_DataPolarityInverted);

  public int value ()
  {
    return __value;
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum from_int (int value)
  {
    // Only 0 and 1 pass, so a code of 2 or a negative code throws BAD_PARAM.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected DataPolarityEnum (int value)
  {
    __value = value;
    __array[__value] = this;
  }
} // class DataPolarityEnum
