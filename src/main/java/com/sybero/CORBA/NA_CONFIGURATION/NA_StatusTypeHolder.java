/*
 * Streamable box for a single NA_StatusType, for use as an out or inout parameter. It forwards
 * _read, _write and _type to NA_StatusTypeHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_StatusTypeHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Must be non-null before _write, because the helper calls value() on it.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType value = null;

  public NA_StatusTypeHolder ()
  {
  }

  public NA_StatusTypeHolder (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.type ();
  }

}
