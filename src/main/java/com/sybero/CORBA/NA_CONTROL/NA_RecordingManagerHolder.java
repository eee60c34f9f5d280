package com.sybero.CORBA.NA_CONTROL;

/**
 * Carries an NA_RecordingManager reference through out and inout parameters. value stays null until it is
 * set or read.
 */
public final class NA_RecordingManagerHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_RecordingManager value = null;

  public NA_RecordingManagerHolder ()
  {
  }

  public NA_RecordingManagerHolder (NA_RecordingManager initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_RecordingManagerHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_RecordingManagerHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_RecordingManagerHelper.type ();
  }

}
