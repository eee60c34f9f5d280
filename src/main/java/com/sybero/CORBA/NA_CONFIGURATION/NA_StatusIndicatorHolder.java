/*
 * Wraps an NA_StatusIndicator in a mutable Streamable box so an operation can hand a struct back
 * through a parameter. _read, _write and _type all delegate to NA_StatusIndicatorHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_StatusIndicatorHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Starts as null; it must be set before _write, because the helper reads its fields.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator value = null;

  public NA_StatusIndicatorHolder ()
  {
  }

  public NA_StatusIndicatorHolder (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicatorHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicatorHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicatorHelper.type ();
  }

}
