/*
 * Streamable box for an array of NA_StatusValue, passed through out or inout parameters. It
 * delegates to NA_StatusValuesHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_StatusValuesHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * _read replaces the reference with a newly allocated array sized from the wire count.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue value[] = null;

  public NA_StatusValuesHolder ()
  {
  }

  public NA_StatusValuesHolder (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValuesHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValuesHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValuesHelper.type ();
  }

}
