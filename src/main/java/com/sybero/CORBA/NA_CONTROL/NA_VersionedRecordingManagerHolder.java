/*
 * Streamable box for a versioned recording manager reference, used for out and inout parameters;
 * _read, _write and _type each call NA_VersionedRecordingManagerHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_VersionedRecordingManagerHolder implements org.omg.CORBA.portable.Streamable
{
  public com.sybero.CORBA.NA_CONTROL.NA_VersionedRecordingManager value = null;

  public NA_VersionedRecordingManagerHolder ()
  {
  }

  public NA_VersionedRecordingManagerHolder (com.sybero.CORBA.NA_CONTROL.NA_VersionedRecordingManager initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONTROL.NA_VersionedRecordingManagerHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONTROL.NA_VersionedRecordingManagerHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONTROL.NA_VersionedRecordingManagerHelper.type ();
  }

}
