/*
 * Wraps an NA_StreamConfigureCommand reference so it can be passed as a CORBA out or inout
 * parameter, with NA_StreamConfigureCommandHelper doing the marshalling and supplying the type
 * code.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_StreamConfigureCommandHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until the constructor sets it or _read fills it from an incoming stream.
   */
  public NA_StreamConfigureCommand value = null;

  public NA_StreamConfigureCommandHolder ()
  {
  }

  public NA_StreamConfigureCommandHolder (NA_StreamConfigureCommand initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_StreamConfigureCommandHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_StreamConfigureCommandHelper.write (o,value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_StreamConfigureCommandHelper.type ();
  }

}
