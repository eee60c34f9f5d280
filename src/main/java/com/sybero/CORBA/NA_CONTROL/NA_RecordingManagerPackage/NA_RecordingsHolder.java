/*
 * Wraps an NA_Recording array in a mutable Streamable so it can travel as an out or inout
 * parameter; _read, _write and _type delegate to NA_RecordingsHelper.
 */
package com.sybero.CORBA.NA_CONTROL.NA_RecordingManagerPackage;

import com.sybero.CORBA.NA_CONTROL.NA_Recording;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NA_RecordingsHolder implements Streamable
{
  /**
   * Stays null until assigned or filled by _read; _write reads its length, so it must be set
   * first.
   */
  public NA_Recording value[] = null;

  public NA_RecordingsHolder ()
  {
  }

  public NA_RecordingsHolder (NA_Recording[] initial)
  {
    value = initial;
  }

  public void _read (InputStream istream)
  {
    value = NA_RecordingsHelper.read (istream);
  }

  public void _write (OutputStream ostream)
  {
    NA_RecordingsHelper.write (ostream, value);
  }

  public TypeCode _type ()
  {
    return NA_RecordingsHelper.type ();
  }

}
