/*
 * Represents the five clock modes as shared constant objects with integer codes 0 to 4 for the
 * wire. Constructing each constant stores it in a static table at the index of its code. from_int
 * returns entries from that table, so a decoded code gives back the existing constant rather than
 * a new object. A new mode needs the next code and a matching increase of __size.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

public class ClockModeEnum implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 5;
  /**
   * Has to be declared ahead of the constants, because static fields initialize in order and each
   * constant's constructor stores itself here; a later declaration would leave it null at that
   * moment.
   */
  private static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum[] __array = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum [__size];

  public static final int _ClockInternal = 0;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum ClockInternal = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum(_ClockInternal);
  public static final int _ClockOutput = 1;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum ClockOutput = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum(_ClockOutput);
  public static final int _ClockInput = 2;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum ClockInput = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum(_ClockInput);
  public static final int _ClockRecovered = 3;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum ClockRecovered = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum(_ClockRecovered);
  public static final int _ClockRxInput = 4;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum ClockRxInput = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum(_ClockRxInput);

  public int value ()
  {
    return __value;
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum from_int (int value)
  {
    // With __size at 5, from_int(3) returns ClockRecovered, while 5 or -1 throws BAD_PARAM.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected ClockModeEnum (int value)
  {
    __value = value;
    __array[__value] = this;
  }
} // class ClockModeEnum
