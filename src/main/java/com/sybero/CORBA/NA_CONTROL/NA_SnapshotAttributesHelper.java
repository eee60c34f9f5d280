/*
 * Encodes and decodes NA_SnapshotAttributes structs on CORBA streams and Any values, and builds
 * the struct TypeCode that describes them. read and write handle the five fields in one fixed
 * order: contents first through NA_SnapshotContentsHelper, then description, version, save_time
 * and bom as strings. type lists its members in that same order, so all three must change
 * together.
 */
package com.sybero.CORBA.NA_CONTROL;

abstract public class NA_SnapshotAttributesHelper
{
    private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_SnapshotAttributes:1.0";

    public static void insert (org.omg.CORBA.Any a, NA_SnapshotAttributes that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_SnapshotAttributes extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * True only while type() is building the TypeCode, so a nested call during that build can be
     * detected.
     */
    private static boolean __active = false;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            synchronized (org.omg.CORBA.TypeCode.class)
            {
                if (__typeCode == null)
                {
                    // A re-entrant call from the same thread (Java monitors are re-entrant) gets a
                    // recursive TypeCode that refers back to this id instead of recursing forever.
                    if (__active)
                    {
                        return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
                    }
                    __active = true;
                    org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [5];
                    org.omg.CORBA.TypeCode _tcOf_members0 = null;
                    // The contents member reuses the enum TypeCode from NA_SnapshotContentsHelper,
                    // so that helper's type() runs inside this build.
                    _tcOf_members0 = com.sybero.CORBA.NA_CONTROL.NA_SnapshotContentsHelper.type ();
                    _members0[0] = new org.omg.CORBA.StructMember (
                        "contents",
                        _tcOf_members0,
                        null);
                    // In CORBA a bound of 0 means an unbounded string; each of the four text
                    // members gets such a TypeCode.
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
                    _members0[1] = new org.omg.CORBA.StructMember (
                        "description",
                        _tcOf_members0,
                        null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
                    _members0[2] = new org.omg.CORBA.StructMember (
                        "version",
                        _tcOf_members0,
                        null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
                    _members0[3] = new org.omg.CORBA.StructMember (
                        "save_time",
                        _tcOf_members0,
                        null);
                    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
                    _members0[4] = new org.omg.CORBA.StructMember (
                        "bom",
                        _tcOf_members0,
                        null);
                    __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (NA_SnapshotAttributesHelper.id (),"NA_SnapshotAttributes",_members0);
                    // Cleared after __typeCode is set, so later calls take the cached path.
                    __active = false;
                }
            }
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_SnapshotAttributes read (org.omg.CORBA.portable.InputStream istream)
    {
        // Fields are read back in the exact order write emits them; any mismatch would shift every
        // later field.
        NA_SnapshotAttributes value = new NA_SnapshotAttributes ();
        value.contents = com.sybero.CORBA.NA_CONTROL.NA_SnapshotContentsHelper.read (istream);
        value.description = istream.read_string ();
        value.version = istream.read_string ();
        value.save_time = istream.read_string ();
        value.bom = istream.read_string ();
        return value;
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_SnapshotAttributes value)
    {
        // A null contents field makes NA_SnapshotContentsHelper.write fail when it calls value().
        com.sybero.CORBA.NA_CONTROL.NA_SnapshotContentsHelper.write (ostream,value.contents);
        ostream.write_string (value.description);
        ostream.write_string (value.version);
        ostream.write_string (value.save_time);
        ostream.write_string (value.bom);
    }

}
