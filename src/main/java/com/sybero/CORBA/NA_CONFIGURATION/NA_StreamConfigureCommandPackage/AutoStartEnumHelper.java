/*
 * Encodes AutoStartEnum as a CDR long holding its ordinal, decodes it back through
 * AutoStartEnum.from_int, and builds a cached enum TypeCode for it. insert and extract wrap the
 * same write and read around an Any. The Holder class calls read, write and type when the value is
 * passed as an out or inout argument.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage;

/**
 * The AutoStartEnum member conveys when a stream should be started
 * automatically.
 * AutoStartEnum.NeverStart
 * AutoStartEnum.OnInitialize
 * AutoStartEnum.OnStreamOpen
 */
public abstract class AutoStartEnumHelper {
    private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_StreamConfigureCommand/AutoStartEnum:1.0";

    public static void insert(org.omg.CORBA.Any any, AutoStartEnum that) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, that);
        any.read_value(out.create_input_stream(), type());
    }

    public static AutoStartEnum extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            // Member names must stay in ordinal order, because position 0 names value 0, position
            // 1 names value 1, and so on.
            __typeCode = orb.create_enum_tc (AutoStartEnumHelper.id(), "AutoStartEnum", new String[] { "NeverStart", "OnInitialize", "OnStreamOpen" } );
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    public static AutoStartEnum read(org.omg.CORBA.portable.InputStream istream) {
        // A received ordinal outside 0 to 2 makes from_int throw BAD_PARAM.
        return AutoStartEnum.from_int(istream.read_long());
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, AutoStartEnum value) {
        ostream.write_long(value.value());
    }

}
