/*
 * Encodes and decodes the Names type, an alias for an unbounded sequence of strings that maps to a
 * Java String array. write and read use the same layout: a long element count followed by each
 * string in order. type() builds the alias type code once and caches it in a shared static field.
 */
package com.sybero.CORBA.NA_USER;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NamesHelper {
    private static String _id = "IDL:sybero.com/NA_USER/Names:1.0";

    public static void insert(Any any, java.lang.String[] value) {
        OutputStream outputStream = any.create_output_stream();
        any.type(type());

        write(outputStream, value);
        any.read_value(outputStream.create_input_stream(), type());
    }

    public static java.lang.String[] extract(Any any) {
        return read(any.create_input_stream());
    }

    private static TypeCode __typeCode = null;

    /**
     * Built in three steps: a string type with bound 0, which means unbounded, is wrapped in a
     * sequence type with bound 0, which is then aliased under this repository ID as Names.
     */
    public static synchronized TypeCode type() {
        if (__typeCode == null) {
            __typeCode = ORB.init().create_string_tc(0);
            __typeCode = ORB.init().create_sequence_tc(0, __typeCode);
            __typeCode = ORB.init().create_alias_tc(id(), "Names", __typeCode);
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    public static java.lang.String[] read(InputStream inputStream) {
        java.lang.String[] value = null;
        // The count comes first; a negative count makes the array allocation throw
        // NegativeArraySizeException.
        int _len0 = inputStream.read_long();
        value = new java.lang.String[_len0];
        for (int _o1 = 0; _o1 < value.length; ++_o1) {
            value[_o1] = inputStream.read_string();
        }
        return value;
    }

    /**
     * For example, {"a","b"} is written as the long 2 followed by "a" and then "b"; value must not
     * be null, since its length is read first.
     */
    public static void write(OutputStream outputStream, java.lang.String[] value) {
        outputStream.write_long(value.length);
        for (int _i0 = 0; _i0 < value.length; ++_i0) {
            outputStream.write_string(value[_i0]);
        }
    }
}
