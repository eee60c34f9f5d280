/*
 * Streamable box around one NA_EntityRecord, letting it travel where a holder is needed. _read
 * replaces value with a freshly read record, and _write and _type delegate to
 * NA_EntityRecordHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_EntityRecordHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord value = null;

  public NA_EntityRecordHolder ()
  {
  }

  public NA_EntityRecordHolder (com.sybero.CORBA.NA_CONTROL.NA_EntityRecord initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_EntityRecordHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_EntityRecordHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_EntityRecordHelper.type ();
  }

}
