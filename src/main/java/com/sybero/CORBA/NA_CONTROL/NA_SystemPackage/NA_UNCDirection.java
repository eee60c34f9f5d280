/*
 * Models a three-member enumeration as fixed singleton instances, each stored under its ordinal in
 * a shared lookup array that from_int uses to turn a wire integer back into the instance.
 */
package com.sybero.CORBA.NA_CONTROL.NA_SystemPackage;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

public class NA_UNCDirection implements IDLEntity
{
  private        int __value;
  private static int __size = 3;
  /**
   * Must be initialized before the constants below, since each constructor stores itself in this
   * array during static initialization.
   */
  private static NA_UNCDirection[] __array = new NA_UNCDirection[__size];

  public static final int _InputDirection = 0;
  public static final NA_UNCDirection InputDirection = new NA_UNCDirection(_InputDirection);
  public static final int _OutputDirection = 1;
  public static final NA_UNCDirection OutputDirection = new NA_UNCDirection(_OutputDirection);
  public static final int _InputOutputDirection = 2;
  public static final NA_UNCDirection InputOutputDirection = new NA_UNCDirection(_InputOutputDirection);

  public int value ()
  {
    return __value;
  }

  public static NA_UNCDirection from_int (int value)
  {
    // For example, 1 yields OutputDirection, while 3 or -1 throws BAD_PARAM.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new BAD_PARAM ();
  }

  protected NA_UNCDirection (int value)
  {
    __value = value;
    __array[__value] = this;
  }

}
