/*
 * Holds a mutable NA_UNCStreamType as a Streamable for out and inout parameters, delegating
 * streaming and its TypeCode to NA_UNCStreamTypeHelper.
 */
package com.sybero.CORBA.NA_CONTROL.NA_SystemPackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_UNCStreamTypeHolder implements Streamable
{
  /**
   * Null until assigned or read; _write calls value() on it, so it must be set first.
   */
  public NA_UNCStreamType value = null;

  public NA_UNCStreamTypeHolder ()
  {
  }

  public NA_UNCStreamTypeHolder (NA_UNCStreamType initial)
  {
    value = initial;
  }

  public void _read (InputStream istream)
  {
    value = NA_UNCStreamTypeHelper.read (istream);
  }

  public void _write (OutputStream ostream)
  {
    NA_UNCStreamTypeHelper.write (ostream, value);
  }

  public TypeCode _type ()
  {
    return NA_UNCStreamTypeHelper.type ();
  }

}
