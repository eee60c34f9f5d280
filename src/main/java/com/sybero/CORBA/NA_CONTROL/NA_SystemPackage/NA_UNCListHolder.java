/*
 * Wraps an NA_UNC array as a Streamable for out and inout parameters, delegating reads, writes and
 * its TypeCode to NA_UNCListHelper.
 */
package com.sybero.CORBA.NA_CONTROL.NA_SystemPackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_UNCListHolder implements Streamable
{
  /**
   * Null until assigned or read; _write reads its length, so it must be set first.
   */
  public NA_UNC value[] = null;

  public NA_UNCListHolder ()
  {
  }

  public NA_UNCListHolder (NA_UNC[] initial)
  {
    value = initial;
  }

  public void _read (InputStream istream)
  {
    value = NA_UNCListHelper.read (istream);
  }

  public void _write (OutputStream ostream)
  {
    NA_UNCListHelper.write (ostream, value);
  }

  public TypeCode _type ()
  {
    return NA_UNCListHelper.type ();
  }

}
