/*
 * Moves StopBitsEnum values across CORBA streams as int codes and wraps the same encoding in Any
 * values. read depends on StopBitsEnum.from_int, and type on a lazily built, cached TypeCode.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

/*
* Generated from IDL definition of enum "StopBitsEnum"
*/

public abstract class StopBitsEnumHelper
{
private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_OutputSerialConfigureCommand/StopBitsEnum:1.0";

    /**
     * Encodes into a scratch stream taken from the Any, then loads that stream back into the Any,
     * so the Any ends up holding code 0 or 1 under this enum's TypeCode.
     */
    public static void insert (org.omg.CORBA.Any any, StopBitsEnum s) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
        any.type (type ());
        write (out, s);
        any.read_value (out.create_input_stream (), type ());
    }

    public static StopBitsEnum extract (org.omg.CORBA.Any any) {
        return read (any.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type () {
        if (__typeCode == null) {
            __typeCode = org.omg.CORBA.ORB.init().create_enum_tc (StopBitsEnumHelper.id (), "StopBitsEnum", new String[] { "StopBitsOne", "StopBitsTwo"} );
        }	    
        return __typeCode;
    }

    public static String id () {
        return _id;
    }

    public static StopBitsEnum read (org.omg.CORBA.portable.InputStream in) {
        return StopBitsEnum.from_int(in.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream out, StopBitsEnum s) {
        out.write_long (s.value ());
    }
}
