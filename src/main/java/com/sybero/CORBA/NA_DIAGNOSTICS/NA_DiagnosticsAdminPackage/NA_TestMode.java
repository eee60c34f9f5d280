/*
 * An enum-style class with three singleton modes whose integer codes double as indexes into a
 * static lookup table, so from_int returns the shared instance for a wire value.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

public class NA_TestMode implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 3;
  private static NA_TestMode[] __array = new NA_TestMode [__size];

  public static final int _Normal = 0;
  public static final NA_TestMode Normal = new NA_TestMode(_Normal);
  public static final int _SelfTest = 1;
  public static final NA_TestMode SelfTest = new NA_TestMode(_SelfTest);
  public static final int _ExtendedSelfTest = 2;
  public static final NA_TestMode ExtendedSelfTest = new NA_TestMode(_ExtendedSelfTest);

  public int value ()
  {
    return __value;
  }

  public static NA_TestMode from_int (int value)
  {
    // Codes outside 0 to 2 raise BAD_PARAM; for example, from_int(1) returns SelfTest.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected NA_TestMode (int value)
  {
    __value = value;
    // Static initializers run in textual order, so __array must be declared before the constants
    // that register themselves here.
    __array[__value] = this;
  }
} // class NA_TestMode
