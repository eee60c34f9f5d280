/*
 * Marshals the five-value test-result enum to and from CORBA streams and Any values, and supplies
 * its repository id and a cached TypeCode. insert and extract reuse write and read, so every
 * encoding passes through one pair of methods.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

abstract public class NA_TestResultHelper
{
    private static String  _id = "IDL:sybero.com/NA_DIAGNOSTICS/NA_DiagnosticsAdmin/NA_TestResult:1.0";

    public static void insert (org.omg.CORBA.Any any, com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResult that)
    {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
        any.type (type ());
        write (out, that);
        // Writing first and then calling read_value loads the encoded bytes into the Any, tagged
        // with type(), so the Any carries both the value and its TypeCode.
        any.read_value (out.create_input_stream (), type ());
    }

    public static com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResult extract (org.omg.CORBA.Any any)
    {
        return read (any.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * Builds the TypeCode on the first call and caches it; synchronized so that concurrent first
     * calls cannot each build one. Member order matters, because a CORBA enum travels as its
     * position in this list, so Warning is sent as 2.
     */
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResultHelper.id (),
            "NA_TestResult",
            new String[] {  "NotCompleted", "Nominal", "Warning", "Unknown", "Failure" });
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResult read (org.omg.CORBA.portable.InputStream istream)
    {
        // Reads the 32-bit ordinal and lets from_int map it back to a constant.
        return com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResult.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResult value)
    {
        ostream.write_long (value.value ());
    }

}
