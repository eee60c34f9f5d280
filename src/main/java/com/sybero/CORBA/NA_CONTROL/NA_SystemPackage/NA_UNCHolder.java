/*
 * Carries a mutable NA_UNC as a Streamable for out and inout parameters, delegating stream reads,
 * writes and its TypeCode to NA_UNCHelper.
 */
package com.sybero.CORBA.NA_CONTROL.NA_SystemPackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_UNCHolder implements Streamable
{
  /**
   * Null until assigned or filled by _read.
   */
  public NA_UNC value = null;

  public NA_UNCHolder ()
  {
  }

  public NA_UNCHolder (NA_UNC initial)
  {
    value = initial;
  }

  public void _read (InputStream istream)
  {
    value = NA_UNCHelper.read (istream);
  }

  public void _write (OutputStream ostream)
  {
    NA_UNCHelper.write (ostream, value);
  }

  public TypeCode _type ()
  {
    return NA_UNCHelper.type ();
  }

}
