/*
 * Streamable box around an NA_EntityRecord array. Reading replaces the whole array with a new one
 * of the length found on the stream, and writing and typing delegate to NA_EntityRecordsHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_EntityRecordsHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord value[] = null;

  public NA_EntityRecordsHolder ()
  {
  }

  public NA_EntityRecordsHolder (com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_EntityRecordsHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_EntityRecordsHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_EntityRecordsHelper.type ();
  }

}
