/*
 * Streamable box around an NA_EntryEx array. _read replaces value with a newly read array, and
 * _write and _type delegate to NA_EntriesExHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_EntriesExHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_EntryEx value[] = null;

  public NA_EntriesExHolder ()
  {
  }

  public NA_EntriesExHolder (com.sybero.CORBA.NA_CONTROL.NA_EntryEx[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_EntriesExHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_EntriesExHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_EntriesExHelper.type ();
  }

}
