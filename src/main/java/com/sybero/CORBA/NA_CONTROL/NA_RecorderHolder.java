/*
 * Carries an NA_Recorder reference through out and inout parameters, with all marshalling done by
 * NA_RecorderHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_RecorderHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_Recorder value = null;

  public NA_RecorderHolder ()
  {
  }

  public NA_RecorderHolder (NA_Recorder initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // The reference read is narrowed by the helper before it replaces value.
    value = NA_RecorderHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    // Sends whatever value currently holds, including a null reference.
    NA_RecorderHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_RecorderHelper.type ();
  }

}
