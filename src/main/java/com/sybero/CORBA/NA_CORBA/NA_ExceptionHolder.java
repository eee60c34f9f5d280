/*
 * Wraps an NA_Exception in a mutable holder that the ORB can stream, passing reads, writes and
 * type lookups to NA_ExceptionHelper; value is null until set or read.
 */
package com.sybero.CORBA.NA_CORBA;

public final class NA_ExceptionHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_Exception value = null;

  public NA_ExceptionHolder ()
  {
  }

  public NA_ExceptionHolder (NA_Exception initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_ExceptionHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_ExceptionHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_ExceptionHelper.type ();
  }

}
