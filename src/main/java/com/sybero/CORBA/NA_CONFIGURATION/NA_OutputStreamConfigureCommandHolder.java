/*
 * Mutable container for an NA_OutputStreamConfigureCommand reference, used where CORBA needs a
 * Streamable, such as out and inout parameters; its stream and type methods all hand off to the
 * Helper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_OutputStreamConfigureCommandHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until a constructor, _read or a caller assigns it.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand value = null;

  public NA_OutputStreamConfigureCommandHolder ()
  {
  }

  public NA_OutputStreamConfigureCommandHolder (com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommandHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommandHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommandHelper.type ();
  }

}
