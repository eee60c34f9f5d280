/*
 * Holds a mutable NA_UNCDirection as a Streamable for out and inout parameters, with reading,
 * writing and type lookup delegated to NA_UNCDirectionHelper.
 */
package com.sybero.CORBA.NA_CONTROL.NA_SystemPackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_UNCDirectionHolder implements Streamable
{
  /**
   * Null until assigned or read; _write calls value() on it, so it must be set first.
   */
  public NA_UNCDirection value = null;

  public NA_UNCDirectionHolder ()
  {
  }

  public NA_UNCDirectionHolder (NA_UNCDirection initial)
  {
    value = initial;
  }

  public void _read (InputStream istream)
  {
    value = NA_UNCDirectionHelper.read (istream);
  }

  public void _write (OutputStream ostream)
  {
    NA_UNCDirectionHelper.write (ostream, value);
  }

  public TypeCode _type ()
  {
    return NA_UNCDirectionHelper.type ();
  }

}
