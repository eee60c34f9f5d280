/*
 * Holds one clock mode in a mutable box that the ORB reads into or writes out, delegating the wire
 * format and TypeCode to the helper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

public final class ClockModeEnumHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until assigned, so _write throws a NullPointerException if called before a value is set.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum value = null;

  public ClockModeEnumHolder ()
  {
  }

  public ClockModeEnumHolder (com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnumHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnumHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnumHelper.type ();
  }

}
