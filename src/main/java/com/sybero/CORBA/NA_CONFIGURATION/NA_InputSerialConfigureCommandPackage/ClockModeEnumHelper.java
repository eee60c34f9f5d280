/*
 * Turns ClockModeEnum into a CORBA long on output and back on input, and uses those two steps to
 * put it into and take it out of an Any; type caches a single enum TypeCode.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

abstract public class ClockModeEnumHelper
{
    private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand/ClockModeEnum:1.0";

    public static void insert (org.omg.CORBA.Any a, ClockModeEnum that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        // Set before the value is read back in, so the Any and the read_value call use the same
        // enum TypeCode.
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static ClockModeEnum extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // The names must stay in ordinal order to match _ClockRecover, _ClockInput and
            // _ClockOutput.
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (ClockModeEnumHelper.id (), "ClockModeEnum", new String[]{"ClockRecover", "ClockInput", "ClockOutput"});
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static ClockModeEnum read (org.omg.CORBA.portable.InputStream istream)
    {
        // Values outside 0 to 2 raise BAD_PARAM here.
        return ClockModeEnum.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, ClockModeEnum value)
    {
        ostream.write_long (value.value ());
    }

}
