/*
 * Marshals BitEncodingEnum as a CORBA long holding its ordinal and wraps that in Any values
 * through insert and extract; type builds the enum TypeCode lazily and caches it for every later
 * caller.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

abstract public class BitEncodingEnumHelper
{
    private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand/BitEncodingEnum:1.0";

    public static void insert (org.omg.CORBA.Any a, BitEncodingEnum that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        // Loads the freshly written ordinal into the Any together with the TypeCode set just
        // above.
        a.read_value (out.create_input_stream (), type ());
    }

    public static BitEncodingEnum extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // Member names must stay in the same order as the ordinals, since CORBA enums are
            // matched by position.
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (BitEncodingEnumHelper.id (), "BitEncodingEnum", new String[]{"EncodingNRZL", "EncodingNRZB", "EncodingNRZM", "EncodingNRZS", "EncodingBiphaseL", "EncodingBiphaseS", "EncodingBiphaseM", "EncodingRNRZL"});
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static BitEncodingEnum read (org.omg.CORBA.portable.InputStream istream)
    {
        // An incoming ordinal above 7 fails in from_int with BAD_PARAM.
        return BitEncodingEnum.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, BitEncodingEnum value)
    {
        ostream.write_long (value.value ());
    }

}
