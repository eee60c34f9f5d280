/*
 * Models a three-member enumeration as fixed singleton instances registered by ordinal in a shared
 * lookup array, which from_int uses to map a wire integer back to its instance.
 */
package com.sybero.CORBA.NA_CONTROL.NA_SystemPackage;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

public class NA_UNCStreamType implements IDLEntity
{
  private        int __value;
  private static int __size = 3;
  /**
   * Declared before the constants so that it exists when each constructor stores itself here
   * during static initialization.
   */
  private static NA_UNCStreamType[] __array = new NA_UNCStreamType[__size];

  public static final int _ByteStreamType = 0;
  public static final NA_UNCStreamType ByteStreamType = new NA_UNCStreamType(_ByteStreamType);
  public static final int _RecordStreamType = 1;
  public static final NA_UNCStreamType RecordStreamType = new NA_UNCStreamType(_RecordStreamType);
  public static final int _ByteRecordStreamType = 2;
  public static final NA_UNCStreamType ByteRecordStreamType = new NA_UNCStreamType(_ByteRecordStreamType);

  public int value ()
  {
    return __value;
  }

  public static NA_UNCStreamType from_int (int value)
  {
    // For example, 2 yields ByteRecordStreamType, and anything outside 0 to 2 throws BAD_PARAM.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new BAD_PARAM ();
  }

  protected NA_UNCStreamType (int value)
  {
    __value = value;
    __array[__value] = this;
  }

}
