/*
 * Holds one bit encoding in a mutable box that the ORB can read into or write from a stream. It
 * delegates encoding, decoding and the TypeCode to the helper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

public final class BitEncodingEnumHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until assigned; calling _write while it is still null throws a NullPointerException
   * inside the helper.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum value = null;

  public BitEncodingEnumHolder ()
  {
  }

  public BitEncodingEnumHolder (com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnumHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnumHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnumHelper.type ();
  }

}
