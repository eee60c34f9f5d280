/*
 * Wraps an NA_Player reference for out and inout parameters, passing stream and TypeCode work to
 * NA_PlayerHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_PlayerHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_Player value = null;

  public NA_PlayerHolder ()
  {
  }

  public NA_PlayerHolder (NA_Player initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Replaces value with the reference read, after it has been narrowed through the helper.
    value = NA_PlayerHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_PlayerHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_PlayerHelper.type ();
  }

}
