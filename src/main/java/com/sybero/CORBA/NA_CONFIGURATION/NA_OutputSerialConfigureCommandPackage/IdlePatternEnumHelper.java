/*
 * Converts IdlePatternEnum to and from CORBA streams and Any values: write sends the int code,
 * read turns it back through from_int, and insert and extract wrap those same two calls around an
 * Any. type builds the enum's TypeCode once and reuses it.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

/*
* Generated from IDL definition of enum "IdlePatternEnum"
*/

public abstract class IdlePatternEnumHelper
{
private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_OutputSerialConfigureCommand/IdlePatternEnum:1.0";

    public static void insert (org.omg.CORBA.Any any, IdlePatternEnum s) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
        any.type (type ());
        write (out, s);
        any.read_value (out.create_input_stream (), type ());
    }

    public static IdlePatternEnum extract (org.omg.CORBA.Any any) {
        return read (any.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type () {
        if (__typeCode == null) {
            // The names must stay in code order, since position i in this list names the constant
            // whose code is i.
            __typeCode = org.omg.CORBA.ORB.init().create_enum_tc (IdlePatternEnumHelper.id (), "IdlePatternEnum", new String[] { "IdlePatternSyncByte", "IdlePatternMark", "IdlePatternSpace", "IdlePatternAlt0", "IdlePatternAlt1", "IdlePatternClockStop", "IdlePatternLastBit"} );
        }	    
        return __typeCode;
    }

    public static String id () {
        return _id;
    }

    public static IdlePatternEnum read (org.omg.CORBA.portable.InputStream in) {
        // A code outside 0 to 6 on the stream surfaces here as BAD_PARAM from from_int.
        return IdlePatternEnum.from_int(in.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream out, IdlePatternEnum s) {
        out.write_long (s.value ());
    }
}
