/*
 * Marshals StreamEnum as a CDR long carrying its ordinal and supplies the enum TypeCode under the
 * repository id in _id. insert and extract go through the same write and read. So an Any round
 * trip of Virtual stores the long 1 and rebuilds Virtual through from_int.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage;

/**
 * The StreamEnum values:
 * StreamEnum.Raw
 * StreamEnum.Virtual
 */
public abstract class StreamEnumHelper {
    private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_StreamConfigureCommand/StreamEnum:1.0";

    public static void insert(org.omg.CORBA.Any any, StreamEnum that) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, that);
        any.read_value(out.create_input_stream(), type());
    }

    public static StreamEnum extract(org.omg.CORBA.Any any) {
        // Relies on the Any having been filled with this encoding, as insert does.
        return read(any.create_input_stream());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            // ORB.init() with no arguments returns the singleton ORB, which serves here only as a
            // TypeCode factory.
            __typeCode = orb.create_enum_tc (StreamEnumHelper.id(), "StreamEnum", new String[] { "Raw", "Virtual" } );
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    public static StreamEnum read(org.omg.CORBA.portable.InputStream istream) {
        return StreamEnum.from_int(istream.read_long());
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, StreamEnum value) {
        ostream.write_long(value.value());
    }

}
