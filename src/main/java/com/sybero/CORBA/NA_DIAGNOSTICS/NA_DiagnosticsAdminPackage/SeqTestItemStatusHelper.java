/*
 * Marshals arrays of test-item statuses as a named CORBA sequence: the length goes out first, then
 * each element through NA_TestItem_StatusHelper, and read mirrors that order exactly. type()
 * builds and caches the matching TypeCode, which insert uses to tag Any values.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

abstract public class SeqTestItemStatusHelper
{
    private static String  _id = "IDL:sybero.com/NA_DIAGNOSTICS/NA_DiagnosticsAdmin/SeqTestItemStatus:1.0";

    public static void insert (org.omg.CORBA.Any any, com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_Status [] that)
    {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
        any.type (type ());
        write (out, that);
        any.read_value (out.create_input_stream (), type ());
    }

    public static com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_Status [] extract (org.omg.CORBA.Any any)
    {
        return read (any.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        // Built in three steps on the first call: the element TypeCode, then an unbounded sequence
        // of it (a bound of 0 means no limit), then an alias that carries this type's repository
        // id and name.
        if (__typeCode == null)
        {
            __typeCode = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_StatusHelper.type ();
            __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
            __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.SeqTestItemStatusHelper.id (), "SeqTestItemStatus", __typeCode);
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_Status [] read (org.omg.CORBA.portable.InputStream istream)
    {
        com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_Status value[] = null;
            // The length prefix sizes the array; zero yields an empty array with no elements read,
            // and a negative count throws NegativeArraySizeException before any element is read.
            int _len0 = istream.read_long ();
            value = new com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_Status[_len0];
            for (int _o1 = 0;_o1 < value.length; ++_o1)
                value[_o1] = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_StatusHelper.read (istream);
        return value;
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_Status [] value)
    {
        // Example: three statuses are written as the long 3 followed by three encoded elements; a
        // null array throws NullPointerException here.
        ostream.write_long (value.length);
        for (int _i0 = 0;_i0 < value.length; ++_i0)
            com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_StatusHelper.write (ostream, value[_i0]);
    }

}
