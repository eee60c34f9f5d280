/*
 * Streamable box around one NA_DynamicStatus reference, for passing it where a holder is needed,
 * as with out or inout parameters. _read, _write and _type all delegate to NA_DynamicStatusHelper,
 * and value may stay null until set or read.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_DynamicStatusHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus value = null;

  public NA_DynamicStatusHolder ()
  {
  }

  public NA_DynamicStatusHolder (com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_DynamicStatusHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_DynamicStatusHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_DynamicStatusHelper.type ();
  }

}
