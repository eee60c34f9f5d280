/*
 * Streamable box around an NA_Entry array. _read swaps in a newly read array, and _write and _type
 * delegate to NA_EntriesHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_EntriesHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_Entry value[] = null;

  public NA_EntriesHolder ()
  {
  }

  public NA_EntriesHolder (com.sybero.CORBA.NA_CONTROL.NA_Entry[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_EntriesHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_EntriesHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_EntriesHelper.type ();
  }

}
