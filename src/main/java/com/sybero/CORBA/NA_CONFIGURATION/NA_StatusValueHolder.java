/*
 * Streamable box carrying one NA_StatusValue union across an out or inout parameter. It delegates
 * marshalling and typing to NA_StatusValueHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_StatusValueHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Must hold an initialized union before _write, because the helper reads its discriminator.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue value = null;

  public NA_StatusValueHolder ()
  {
  }

  public NA_StatusValueHolder (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValueHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValueHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValueHelper.type ();
  }

}
