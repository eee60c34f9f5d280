/*
 * Streamable box for an NA_System reference, so it can be passed as an out or inout parameter; it
 * forwards to NA_SystemHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_SystemHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_System value = null;

  public NA_SystemHolder ()
  {
  }

  public NA_SystemHolder (com.sybero.CORBA.NA_CONTROL.NA_System initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONTROL.NA_SystemHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONTROL.NA_SystemHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONTROL.NA_SystemHelper.type ();
  }

}
