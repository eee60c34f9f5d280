/*
 * Converts ParityEnum between its int wire code and CORBA streams or Any values. insert writes
 * into a scratch stream and loads it back into the Any with the TypeCode, while extract reads
 * straight from the Any.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

/*
* Generated from IDL definition of enum "ParityEnum"
*/

public abstract class ParityEnumHelper
{
private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_OutputSerialConfigureCommand/ParityEnum:1.0";

    public static void insert (org.omg.CORBA.Any any, ParityEnum s) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
        any.type (type ());
        write (out, s);
        any.read_value (out.create_input_stream (), type ());
    }

    public static ParityEnum extract (org.omg.CORBA.Any any) {
        return read (any.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * Synchronized so that concurrent first calls create only one TypeCode; later calls return the
     * cached one.
     */
    synchronized public static org.omg.CORBA.TypeCode type () {
        if (__typeCode == null) {
            __typeCode = org.omg.CORBA.ORB.init().create_enum_tc (ParityEnumHelper.id (), "ParityEnum", new String[] { "ParityNone", "ParityEven", "ParityOdd", "ParityMark", "ParitySpace"} );
        }	    
        return __typeCode;
    }

    public static String id () {
        return _id;
    }

    public static ParityEnum read (org.omg.CORBA.portable.InputStream in) {
        return ParityEnum.from_int(in.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream out, ParityEnum s) {
        // The code goes out as a CORBA long, for example 3 for ParityMark.
        out.write_long (s.value ());
    }
}
