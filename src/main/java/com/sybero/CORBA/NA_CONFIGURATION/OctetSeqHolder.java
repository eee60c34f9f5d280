/*
 * Wraps a byte array as a CORBA out or inout octet sequence, with OctetSeqHelper doing the
 * marshalling and supplying the type code.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class OctetSeqHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until set; _read replaces the whole array reference rather than filling the existing
   * array.
   */
  public byte value[] = null;

  public OctetSeqHolder ()
  {
  }

  public OctetSeqHolder (byte[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = OctetSeqHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    OctetSeqHelper.write (o,value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return OctetSeqHelper.type ();
  }

}
