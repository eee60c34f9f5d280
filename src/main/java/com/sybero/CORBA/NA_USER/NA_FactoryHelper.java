/*
 * Moves NA_Factory references in and out of CORBA streams and Any values, and narrows generic
 * object references to NA_Factory. insert and extract go through write and read, and read passes
 * each decoded reference to narrow, which wraps a remote object's delegate in a new
 * _NA_FactoryStub. The type code is built on first use and cached in a static field that every
 * caller shares.
 */
package com.sybero.CORBA.NA_USER;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public abstract class NA_FactoryHelper {
    /**
     * Repository ID that type() puts into the interface type code and that narrow checks with
     * _is_a.
     */
    private static String _id = "IDL:sybero.com/NA_USER/NA_Factory:1.0";

    /**
     * The type is set on the Any first, then the encoded reference is loaded back into it as its
     * value.
     */
    public static void insert(Any any, NA_Factory value) {
        org.omg.CORBA.portable.OutputStream outputStream = any.create_output_stream();
        any.type(type());

        write(outputStream, value);
        any.read_value(outputStream.create_input_stream(), type());
    }

    public static NA_Factory extract(Any any) {
        return read(any.create_input_stream());
    }

    /**
     * Null until the first type() call builds it.
     */
    private static TypeCode __typeCode = null;

    /**
     * Synchronized so that concurrent first calls build the cached type code only once; the
     * no-argument ORB.init() gives the singleton ORB.
     */
    public static synchronized TypeCode type() {
        if (__typeCode == null) {
            __typeCode = ORB.init().create_interface_tc(id(), "NA_Factory");
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    /**
     * The stub class tells the stream which proxy type to create for the incoming reference.
     */
    public static NA_Factory read(InputStream inputStream) {
        return narrow(inputStream.read_Object(_NA_FactoryStub.class));
    }

    public static void write(OutputStream outputStream, NA_Factory value) {
        outputStream.write_Object(value);
    }

    /**
     * A local NA_Factory is returned as it is, and null gives null; any other object is asked over
     * the wire whether it supports this repository ID.
     */
    public static NA_Factory narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        } else if (obj instanceof NA_Factory) {
            return (NA_Factory)obj;
        } else if (!obj._is_a(id())) {
            throw new BAD_PARAM();
        }

        // The new stub shares the original reference's delegate, so both talk to the same remote
        // object.
        Delegate delegate = ((ObjectImpl) obj)._get_delegate();
        _NA_FactoryStub share = new _NA_FactoryStub();
        share._set_delegate(delegate);
        return share;
    }

    /**
     * Like narrow, but without the _is_a call, so the type is never checked and no round trip is
     * made.
     */
    public static NA_Factory unchecked_narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        } else if (obj instanceof NA_Factory) {
            return (NA_Factory)obj;
        }

        Delegate delegate = ((ObjectImpl) obj)._get_delegate();

        _NA_FactoryStub share = new _NA_FactoryStub();
        share._set_delegate(delegate);
        return share;
    }
}
