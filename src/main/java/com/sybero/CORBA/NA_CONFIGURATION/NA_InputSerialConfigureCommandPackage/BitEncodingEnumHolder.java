/*
 * Streamable box for one BitEncodingEnum that lets it travel as an out or inout parameter; reading
 * replaces the held value through the helper and writing sends it.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

final public class BitEncodingEnumHolder implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until assigned or read, and _write needs a non-null value.
     */
    public BitEncodingEnum value = null;

    public BitEncodingEnumHolder ()
    {
    }
    public BitEncodingEnumHolder (BitEncodingEnum initial)
    {
        value = initial;
    }
    public void _read (org.omg.CORBA.portable.InputStream istream)
    {
        value = BitEncodingEnumHelper.read (istream);
    }
    public void _write (org.omg.CORBA.portable.OutputStream ostream)
    {
        BitEncodingEnumHelper.write (ostream, value);
    }
    public org.omg.CORBA.TypeCode _type ()
    {
        return BitEncodingEnumHelper.type ();
    }
}
