/*
 * Boxes one clock polarity so the ORB can read it from or write it to a stream, relying on the
 * helper for the format and the TypeCode.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

public final class ClockPolarityEnumHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until assigned; if it is still null, _write throws a NullPointerException when the helper
   * asks for the code.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum value = null;

  public ClockPolarityEnumHolder ()
  {
  }

  public ClockPolarityEnumHolder (com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnumHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnumHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnumHelper.type ();
  }

}
