/*
 * Represents the two bit orders, most significant bit first or least significant bit first, as
 * shared constant objects with codes 0 and 1. Each constant registers itself in a static table at
 * its code. from_int uses that table, so a decoded code yields the same object as the named
 * constant.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

public class BitOrderEnum implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 2;
  /**
   * Must precede the constants: static initializers run in textual order, and each constructor
   * writes into this array, which would otherwise still be null.
   */
  private static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum[] __array = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum [__size];

  public static final int _BitOrderMSBFirst = 0;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum BitOrderMSBFirst = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum(_BitOrderMSBFirst);
  public static final int _BitOrderLSBFirst = 1;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum BitOrderLSBFirst = new com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum(_BitOrderLSBFirst);

  public int value ()
  {
    return __value;
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum from_int (int value)
  {
    // Only 0 and 1 are accepted; a code of 2 or a negative code throws BAD_PARAM.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected BitOrderEnum (int value)
  {
    __value = value;
    __array[__value] = this;
  }
} // class BitOrderEnum
