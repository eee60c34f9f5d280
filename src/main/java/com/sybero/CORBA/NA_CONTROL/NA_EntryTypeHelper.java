/*
 * Marshals NA_EntryType values. write sends the ordinal as a CORBA long, and read turns that long
 * back into the shared constant through from_int. insert and extract move a value into and out of
 * an Any using the same pair of methods.
 */
package com.sybero.CORBA.NA_CONTROL;

public abstract class NA_EntryTypeHelper
{
    private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_EntryType:1.0";

    public static void insert (org.omg.CORBA.Any a, NA_EntryType that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_EntryType extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * Built on first call through the singleton ORB. The method is synchronized so that concurrent
     * first calls share one TypeCode. Member names are listed in ordinal order, matching the
     * constants.
     */
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
           __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (NA_EntryTypeHelper.id (), "NA_EntryType", new String[] { "int_type", "double_type", "xml_type", "hex_type", "base64_type", "text_type" });
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    /**
     * A received long outside 0 to 5 makes from_int throw BAD_PARAM.
     */
    public static NA_EntryType read (org.omg.CORBA.portable.InputStream istream)
    {
        return NA_EntryType.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_EntryType value)
    {
        ostream.write_long (value.value ());
    }

}
