/*
 * Carries one BitOrderEnum as a Streamable for out and inout parameters, handing its stream reads,
 * writes and TypeCode to BitOrderEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

final public class BitOrderEnumHolder implements org.omg.CORBA.portable.Streamable
{
    public BitOrderEnum value = null;

    public BitOrderEnumHolder ()
    {
    }
    public BitOrderEnumHolder (BitOrderEnum initial)
    {
        value = initial;
    }
    public void _read (org.omg.CORBA.portable.InputStream istream)
    {
        // Overwrites any earlier value with the decoded instance.
        value = BitOrderEnumHelper.read (istream);
    }
    public void _write (org.omg.CORBA.portable.OutputStream ostream)
    {
        BitOrderEnumHelper.write (ostream, value);
    }
    public org.omg.CORBA.TypeCode _type ()
    {
        return BitOrderEnumHelper.type ();
    }
}
