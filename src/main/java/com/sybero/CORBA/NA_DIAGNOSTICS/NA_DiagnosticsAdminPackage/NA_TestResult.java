/*
 * An enum-style class for a test item's outcome, with five singleton results, NotCompleted through
 * Failure at codes 0 to 4. Each result is registered in a static table that from_int indexes.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

public class NA_TestResult implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 5;
  private static NA_TestResult[] __array = new NA_TestResult [__size];

  public static final int _NotCompleted = 0;
  public static final NA_TestResult NotCompleted = new NA_TestResult(_NotCompleted);
  public static final int _Nominal = 1;
  public static final NA_TestResult Nominal = new NA_TestResult(_Nominal);
  public static final int _Warning = 2;
  public static final NA_TestResult Warning = new NA_TestResult(_Warning);
  public static final int _Unknown = 3;
  public static final NA_TestResult Unknown = new NA_TestResult(_Unknown);
  public static final int _Failure = 4;
  public static final NA_TestResult Failure = new NA_TestResult(_Failure);

  public int value ()
  {
    return __value;
  }

  public static NA_TestResult from_int (int value)
  {
    // Only codes 0 to 4 map to an instance; for example, from_int(4) returns Failure and
    // from_int(5) throws BAD_PARAM.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected NA_TestResult (int value)
  {
    __value = value;
    // Because of this registration, __array must be initialized before the constants above it are
    // built.
    __array[__value] = this;
  }
} // class NA_TestResult
