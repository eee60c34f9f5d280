/*
 * Models a closed enumeration of six status kinds as singleton objects, each carrying an ordinal
 * from 0 to 5. Each constructor call registers its instance in a static lookup array. from_int
 * uses that array to turn a wire ordinal back into the matching singleton, so code can compare
 * instances by identity.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public class NA_StatusType implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  /**
   * Number of constants; every ordinal passed to the constructor must be below this.
   */
  private static int __size = 6;
  /**
   * Declared before the constants so the array exists when their constructors store into it during
   * static initialisation.
   */
  private static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType[] __array = new com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType [__size];

  public static final int _Unsigned32Type = 0;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType Unsigned32Type = new com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType(_Unsigned32Type);
  public static final int _Integer32Type = 1;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType Integer32Type = new com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType(_Integer32Type);
  public static final int _Integer64Type = 2;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType Integer64Type = new com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType(_Integer64Type);
  public static final int _DoubleType = 3;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType DoubleType = new com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType(_DoubleType);
  public static final int _StringType = 4;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType StringType = new com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType(_StringType);
  public static final int _IndicatorType = 5;
  public static final com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType IndicatorType = new com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType(_IndicatorType);

  public int value ()
  {
    return __value;
  }

  /**
   * Looks up the singleton by ordinal. For example, from_int(3) returns DoubleType, while -1 or 6
   * throws BAD_PARAM.
   */
  public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType from_int (int value)
  {
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected NA_StatusType (int value)
  {
    __value = value;
    // Registers this instance so from_int can return it for its ordinal.
    __array[__value] = this;
  }
}
