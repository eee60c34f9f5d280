/*
 * Writes DataPolarityEnum as a CORBA long ordinal and reads it back as the shared instance; insert
 * and extract carry the value inside an Any tagged with the enum TypeCode, which type builds once.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage;

abstract public class DataPolarityEnumHelper
{
    private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand/DataPolarityEnum:1.0";

    public static void insert (org.omg.CORBA.Any a, DataPolarityEnum that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        // The value written to the scratch stream reaches the Any only through this call.
        a.read_value (out.create_input_stream (), type ());
    }

    public static DataPolarityEnum extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // The names follow ordinal order, matching the _DataPolarity constants.
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (DataPolarityEnumHelper.id (), "DataPolarityEnum", new String[]{"DataPolarityNormal", "DataPolarityInverted", "DataPolarityAuto"});
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static DataPolarityEnum read (org.omg.CORBA.portable.InputStream istream)
    {
        // Ordinals above 2 or below 0 throw BAD_PARAM from from_int.
        return DataPolarityEnum.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, DataPolarityEnum value)
    {
        ostream.write_long (value.value ());
    }

}
