/*
 * Reads and writes SyncAsyncModeEnum as an int code on CORBA streams, and packs the same code into
 * Any values under a TypeCode that type builds once.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

/*
* Generated from IDL definition of enum "SyncAsyncModeEnum"
*/

public abstract class SyncAsyncModeEnumHelper
{
private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_OutputSerialConfigureCommand/SyncAsyncModeEnum:1.0";

    public static void insert (org.omg.CORBA.Any any, SyncAsyncModeEnum s) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
        any.type (type ());
        write (out, s);
        any.read_value (out.create_input_stream (), type ());
    }

    public static SyncAsyncModeEnum extract (org.omg.CORBA.Any any) {
        // Reads the code straight from the Any's stream; a code outside 0 to 2 raises BAD_PARAM.
        return read (any.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type () {
        if (__typeCode == null) {
            // ORB.init() with no arguments returns the singleton ORB, used here just to build the
            // TypeCode; this member order gives Synchronous code 0, Asynchronous 1 and Sdlc 2.
            __typeCode = org.omg.CORBA.ORB.init().create_enum_tc (SyncAsyncModeEnumHelper.id (), "SyncAsyncModeEnum", new String[] { "Synchronous", "Asynchronous", "Sdlc"} );
        }	    
        return __typeCode;
    }

    public static String id () {
        return _id;
    }

    public static SyncAsyncModeEnum read (org.omg.CORBA.portable.InputStream in) {
        return SyncAsyncModeEnum.from_int(in.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream out, SyncAsyncModeEnum s) {
        out.write_long (s.value ());
    }
}
