/*
 * Marshals NA_BERTAnalyzer references, builds their cached interface TypeCode, and narrows generic
 * CORBA objects to this type. Decoding reads a reference, with the _NA_BERTAnalyzerStub class as a
 * hint, and then narrows it. insert and extract move a reference in and out of an Any using the
 * same write and read.
 */
package com.sybero.CORBA.NA_CONTROL;

public abstract class NA_BERTAnalyzerHelper {
    private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_BERTAnalyzer:1.0";

    public static void insert(org.omg.CORBA.Any any, NA_BERTAnalyzer that) {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, that);
        any.read_value(out.create_input_stream(), type());
    }

    public static NA_BERTAnalyzer extract(org.omg.CORBA.Any any) {
        return read(any.create_input_stream());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type() {
        if (__typeCode == null) {
            __typeCode = org.omg.CORBA.ORB.init().create_interface_tc (NA_BERTAnalyzerHelper.id(), "NA_BERTAnalyzer");
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    public static NA_BERTAnalyzer read(org.omg.CORBA.portable.InputStream istream) {
        // Passing the stub class lets the stream create the reference as that stub type; when it
        // does, narrow returns it through the instanceof branch.
        return narrow(istream.read_Object(_NA_BERTAnalyzerStub.class));
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, NA_BERTAnalyzer value) {
        ostream.write_Object( value);
    }

    /**
     * Only a null input returns null, and a reference that fails _is_a on the id raises BAD_PARAM.
     */
    public static NA_BERTAnalyzer narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        else if (obj instanceof NA_BERTAnalyzer)
            return (NA_BERTAnalyzer)obj;
        else if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        else {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
            _NA_BERTAnalyzerStub stub = new _NA_BERTAnalyzerStub();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Wraps any non-null foreign reference in a stub without an _is_a round trip.
     */
    public static NA_BERTAnalyzer unchecked_narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        else if (obj instanceof NA_BERTAnalyzer)
            return (NA_BERTAnalyzer)obj;
        else {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
            _NA_BERTAnalyzerStub stub = new _NA_BERTAnalyzerStub();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
