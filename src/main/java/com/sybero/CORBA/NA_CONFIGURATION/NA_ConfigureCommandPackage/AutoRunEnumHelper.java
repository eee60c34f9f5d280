/*
 * Converts AutoRunEnum to and from CORBA streams and Any values; insert and extract build on write
 * and read, and type supplies the enum TypeCode that tags the Any.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage;

abstract public class AutoRunEnumHelper
{
    private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_ConfigureCommand/AutoRunEnum:1.0";

    public static void insert (org.omg.CORBA.Any a, AutoRunEnum that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        // Copies the marshalled ordinal back into the Any under the enum TypeCode, so the Any
        // holds the value written to the scratch stream.
        a.read_value (out.create_input_stream (), type ());
    }

    public static AutoRunEnum extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // Created only on the first call and reused afterwards; the names must stay in ordinal
            // order to match the int constants.
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (AutoRunEnumHelper.id (), "AutoRunEnum", new String[]{"Yes", "No", "Disabled"});
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static AutoRunEnum read (org.omg.CORBA.portable.InputStream istream)
    {
        return AutoRunEnum.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, AutoRunEnum value)
    {
        ostream.write_long (value.value ());
    }

}
