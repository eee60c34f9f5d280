/*
 * Holds an NA_LoadStrategy so it can travel as an out or inout CORBA parameter, passing all stream
 * and TypeCode work to NA_LoadStrategyHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_LoadStrategyHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Starts null, and a _write with a null value throws NullPointerException in the helper's
   * value() call.
   */
  public NA_LoadStrategy value = null;

  public NA_LoadStrategyHolder ()
  {
  }

  public NA_LoadStrategyHolder (NA_LoadStrategy initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_LoadStrategyHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_LoadStrategyHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_LoadStrategyHelper.type ();
  }

}
