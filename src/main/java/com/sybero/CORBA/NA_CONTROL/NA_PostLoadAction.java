package com.sybero.CORBA.NA_CONTROL;

/**
* After a load, some objects may require a system restart or reload before full effect.
*/
public class NA_PostLoadAction implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  /**
   * __size and __array must stay above the constants. Static fields initialize in text order, and
   * each constructor stores itself into __array.
   */
  private static int __size = 3;
  private static NA_PostLoadAction[] __array = new NA_PostLoadAction [__size];

  public static final int _not_needed = 0;
  public static final NA_PostLoadAction not_needed = new NA_PostLoadAction(_not_needed);
  public static final int _need_restart = 1;
  public static final NA_PostLoadAction need_restart = new NA_PostLoadAction(_need_restart);
  public static final int _need_reboot = 2;
  public static final NA_PostLoadAction need_reboot = new NA_PostLoadAction(_need_reboot);

  public int value ()
  {
    return __value;
  }

  /**
   * Maps a wire integer back to its shared instance. Values outside 0 to 2, such as 3 or -1, throw
   * BAD_PARAM.
   */
  public static NA_PostLoadAction from_int (int value)
  {
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected NA_PostLoadAction (int value)
  {
    __value = value;
    // Each value's number is also its slot, so from_int always returns the same instance and ==
    // comparison holds.
    __array[__value] = this;
  }
} // class NA_PostLoadAction
