/*
 * Encodes NA_SnapshotContents on CORBA streams as a single long ordinal, decodes it through
 * NA_SnapshotContents.from_int, and supplies the enum TypeCode.
 */
package com.sybero.CORBA.NA_CONTROL;

abstract public class NA_SnapshotContentsHelper
{
    private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_SnapshotContents:1.0";

    public static void insert (org.omg.CORBA.Any a, NA_SnapshotContents that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_SnapshotContents extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;

    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // Member names are listed in ordinal order, so position 0 is unknown_contents; adding
            // a constant means updating this list and NA_SnapshotContents together.
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (NA_SnapshotContentsHelper.id (), "NA_SnapshotContents", new String[] { "unknown_contents", "complete_snapshot", "partial_snapshot"});
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_SnapshotContents read (org.omg.CORBA.portable.InputStream istream)
    {
        // An ordinal outside 0 to 2 in the stream surfaces as BAD_PARAM from from_int.
        return NA_SnapshotContents.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_SnapshotContents value)
    {
        ostream.write_long (value.value ());
    }

}
