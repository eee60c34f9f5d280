/*
 * Models the two sync positions as shared constant objects, each carrying the integer code used on
 * the wire. Creating each constant records it in a static table indexed by its code. from_int
 * looks a code up in that table, so decoding a code returns the matching constant object.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

public class SyncPositionEnum implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 2;
  /**
   * This table must stay above the constants: static fields initialize in textual order, and each
   * constant's constructor stores itself here, which would fail while the array is still null.
   */
  private static com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum[] __array = new com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum [__size];

  public static final int _SyncPosStart = 0;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum SyncPosStart = new com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum(_SyncPosStart);
  public static final int _SyncPosEnd = 1;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum SyncPosEnd = new com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum(_SyncPosEnd);

  public int value ()
  {
    return __value;
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum from_int (int value)
  {
    // Only 0 and 1 pass; a code such as 2 or -1 throws BAD_PARAM instead of an array index error.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected SyncPositionEnum (int value)
  {
    __value = value;
    __array[__value] = this;
  }
} // class SyncPositionEnum
