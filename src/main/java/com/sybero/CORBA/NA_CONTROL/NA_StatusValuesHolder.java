/*
 * Streamable box for an array of status unions, used for out and inout parameters; reading and
 * writing forward to NA_StatusValuesHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_StatusValuesHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_StatusValue[] value = null;

  public NA_StatusValuesHolder ()
  {
  }

  public NA_StatusValuesHolder (com.sybero.CORBA.NA_CONTROL.NA_StatusValue[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONTROL.NA_StatusValuesHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONTROL.NA_StatusValuesHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONTROL.NA_StatusValuesHelper.type ();
  }

}
