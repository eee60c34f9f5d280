/*
 * Lets an NA_PlayerStatus travel as an out or inout argument: the ORB calls _read, _write and
 * _type, and each one forwards to NA_PlayerStatusHelper using the shared value field.
 */
package com.sybero.CORBA.NA_CONTROL.NA_PlayerPackage;

public final class NA_PlayerStatusHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_PlayerStatus value = null;

  public NA_PlayerStatusHolder ()
  {
  }

  public NA_PlayerStatusHolder (NA_PlayerStatus initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Replaces value with a newly decoded instance rather than updating the old one.
    value = NA_PlayerStatusHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_PlayerStatusHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_PlayerStatusHelper.type ();
  }

}
