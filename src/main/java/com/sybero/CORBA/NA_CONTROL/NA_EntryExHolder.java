/*
 * Streamable box around one NA_EntryEx. _read replaces value with a freshly read entry, and _write
 * and _type delegate to NA_EntryExHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_EntryExHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_EntryEx value = null;

  public NA_EntryExHolder ()
  {
  }

  public NA_EntryExHolder (com.sybero.CORBA.NA_CONTROL.NA_EntryEx initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_EntryExHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_EntryExHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_EntryExHelper.type ();
  }

}
