package com.sybero.CORBA.NA_CONFIGURATION;

/**
 * Carries an NA_InputOutputSerialConfigureCommand reference through out and inout parameters. value stays null until it is
 * set or read.
 */
public final class NA_InputOutputSerialConfigureCommandHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_InputOutputSerialConfigureCommand value = null;

  public NA_InputOutputSerialConfigureCommandHolder ()
  {
  }

  public NA_InputOutputSerialConfigureCommandHolder (NA_InputOutputSerialConfigureCommand initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_InputOutputSerialConfigureCommandHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_InputOutputSerialConfigureCommandHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_InputOutputSerialConfigureCommandHelper.type ();
  }

}
