/*
 * Mutable container for an NA_OutputSerialConfigureCommand reference, used where CORBA needs a
 * Streamable, such as out and inout parameters; every stream operation hands off to the Helper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_OutputSerialConfigureCommandHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Stays null until a constructor, _read or a caller sets it.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand value = null;

  public NA_OutputSerialConfigureCommandHolder ()
  {
  }

  public NA_OutputSerialConfigureCommandHolder (com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandHelper.type ();
  }

}
