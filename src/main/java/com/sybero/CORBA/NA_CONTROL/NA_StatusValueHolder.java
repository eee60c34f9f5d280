/*
 * Streamable box holding one status union, so it can travel as an out or inout parameter; every
 * method forwards to NA_StatusValueHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_StatusValueHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_StatusValue value = null;

  public NA_StatusValueHolder ()
  {
  }

  public NA_StatusValueHolder (com.sybero.CORBA.NA_CONTROL.NA_StatusValue initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Replaces value with a newly read union rather than filling in the old one.
    value = com.sybero.CORBA.NA_CONTROL.NA_StatusValueHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONTROL.NA_StatusValueHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONTROL.NA_StatusValueHelper.type ();
  }

}
