/*
 * Encodes AutoStopEnum as a CDR long holding its ordinal, decodes it through
 * AutoStopEnum.from_int, and lazily builds one enum TypeCode that insert, the Holder and other
 * callers share. insert writes into a fresh stream and loads that stream back into the Any, so the
 * Any holds the value together with this type code.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage;

/**
 * The AutoStopEnum member conveys when a stream should be stopped
 * automatically.
 * AutoStopEnum.NeverStop
 * AutoStopEnum.OnStreamClose
 */
public abstract class AutoStopEnumHelper {
    private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_StreamConfigureCommand/AutoStopEnum:1.0";

    public static void insert(org.omg.CORBA.Any any, AutoStopEnum that) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, that);
        any.read_value(out.create_input_stream(), type());
    }

    public static AutoStopEnum extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * Synchronized so that concurrent first calls build and publish a single cached TypeCode.
     */
    synchronized public static org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            // Names follow the ordinals: NeverStop is 0 and OnStreamClose is 1.
            __typeCode = orb.create_enum_tc (AutoStopEnumHelper.id(), "AutoStopEnum", new String[] { "NeverStop", "OnStreamClose" } );
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    public static AutoStopEnum read(org.omg.CORBA.portable.InputStream istream) {
        return AutoStopEnum.from_int(istream.read_long());
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, AutoStopEnum value) {
        ostream.write_long(value.value());
    }

}
