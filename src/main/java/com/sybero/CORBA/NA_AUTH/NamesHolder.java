/*
 * Holds a String[] so Names can be passed as an out or inout parameter, using NamesHelper for
 * reading, writing and the TypeCode.
 */
package com.sybero.CORBA.NA_AUTH;

/******************************************************************************
 *
 * The "holder" class is used for a CORBA IDL interfaces.
 *
 *****************************************************************************/
public final class NamesHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until set by a constructor or _read; it must be set before _write, since
   * NamesHelper.write reads its length.
   */
  public String value[] = null;

    public NamesHolder ()
    {
    }

    public NamesHolder (String[] value)
    {
        this.value = value;
    }

    public void _read (org.omg.CORBA.portable.InputStream istream)
    {
        value = NamesHelper.read (istream);
    }

    public void _write (org.omg.CORBA.portable.OutputStream ostream)
    {
        NamesHelper.write (ostream, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return NamesHelper.type ();
     }

 }
