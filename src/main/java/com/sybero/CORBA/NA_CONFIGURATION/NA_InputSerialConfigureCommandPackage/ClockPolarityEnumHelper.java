/*
 * Encodes ClockPolarityEnum as its ordinal in a CORBA long and decodes it back through from_int;
 * insert and extract wrap those steps for Any values, and type lazily creates the shared TypeCode.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

abstract public class ClockPolarityEnumHelper
{
    private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand/ClockPolarityEnum:1.0";

    public static void insert (org.omg.CORBA.Any a, ClockPolarityEnum that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        // Moves the written ordinal into the Any so that extract can later read it back from the
        // Any's own stream.
        a.read_value (out.create_input_stream (), type ());
    }

    public static ClockPolarityEnum extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // Because type is synchronized, only one caller builds the TypeCode; the names are
            // listed in ordinal order.
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (ClockPolarityEnumHelper.id (), "ClockPolarityEnum", new String[]{"ClockPolarityNormal", "ClockPolarityInverted"});
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static ClockPolarityEnum read (org.omg.CORBA.portable.InputStream istream)
    {
        return ClockPolarityEnum.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, ClockPolarityEnum value)
    {
        ostream.write_long (value.value ());
    }

}
