/*
 * Models the three recording formats as fixed shared instances, each registered in __array under
 * its integer code so from_int can map a wire value back to the same object.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
* Supported recording formats
*/
public class NA_RecordingFormat implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 3;
  /**
   * __size and __array are declared before the constants so the array exists when each constant's
   * constructor registers itself; in the other order, the first registration would throw
   * NullPointerException.
   */
  private static NA_RecordingFormat[] __array = new NA_RecordingFormat [__size];

  public static final int _IRIGChapter10 = 0;
  public static final NA_RecordingFormat IRIGChapter10 = new NA_RecordingFormat(_IRIGChapter10);
  public static final int _SybeRoRaw = 1;
  public static final NA_RecordingFormat SybeRoRaw = new NA_RecordingFormat(_SybeRoRaw);
  public static final int _Other = 2;
  public static final NA_RecordingFormat Other = new NA_RecordingFormat(_Other);

  public int value ()
  {
    return __value;
  }

  public static NA_RecordingFormat from_int (int value)
  {
    // Example: from_int(2) returns Other, while from_int(3) or from_int(-1) throws BAD_PARAM.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected NA_RecordingFormat (int value)
  {
    __value = value;
    // A code of __size or more would throw ArrayIndexOutOfBoundsException here.
    __array[__value] = this;
  }
} // class NA_RecordingFormat
