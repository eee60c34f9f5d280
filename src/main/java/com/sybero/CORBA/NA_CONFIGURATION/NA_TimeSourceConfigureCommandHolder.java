/*
 * Carries an NA_TimeSourceConfigureCommand reference as a CORBA out or inout parameter; _read,
 * _write and _type all delegate to NA_TimeSourceConfigureCommandHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_TimeSourceConfigureCommandHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_TimeSourceConfigureCommand value = null;

  public NA_TimeSourceConfigureCommandHolder ()
  {
  }

  public NA_TimeSourceConfigureCommandHolder (NA_TimeSourceConfigureCommand initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Replaces value with the reference that the helper unmarshals and narrows; it is null when
    // narrow receives null.
    value = NA_TimeSourceConfigureCommandHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_TimeSourceConfigureCommandHelper.write (o,value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_TimeSourceConfigureCommandHelper.type ();
  }

}
