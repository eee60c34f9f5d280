/*
 * Marshals BitOrderEnum to and from CORBA streams as a long ordinal and moves it into and out of
 * Any values; insert writes through a scratch stream, and extract reads straight from the Any.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

abstract public class BitOrderEnumHelper
{
    private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand/BitOrderEnum:1.0";

    public static void insert (org.omg.CORBA.Any a, BitOrderEnum that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        // The value written to out reaches the Any only through this call.
        a.read_value (out.create_input_stream (), type ());
    }

    public static BitOrderEnum extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // Built on first use under the class lock and reused afterwards; the names follow
            // ordinal order.
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (BitOrderEnumHelper.id (), "BitOrderEnum", new String[]{"BitOrderMSBFirst", "BitOrderLSBFirst"});
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static BitOrderEnum read (org.omg.CORBA.portable.InputStream istream)
    {
        // Any value other than 0 or 1 on the stream throws BAD_PARAM.
        return BitOrderEnum.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, BitOrderEnum value)
    {
        ostream.write_long (value.value ());
    }

}
