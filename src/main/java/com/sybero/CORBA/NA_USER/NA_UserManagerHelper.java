/*
 * Moves NA_UserManager references in and out of CORBA streams and Any values, and narrows generic
 * object references to NA_UserManager. insert and extract go through write and read, and read
 * passes each decoded reference to narrow, which wraps a remote object's delegate in a new
 * _NA_UserManagerStub. The interface type code is built on first use and cached in a static field
 * that every caller shares.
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

public abstract class NA_UserManagerHelper {
    /**
     * Repository ID used both in the type code and in narrow's _is_a check.
     */
    private static String _id = "IDL:sybero.com/NA_USER/NA_UserManager:1.0";

    /**
     * The type is set on the Any before the encoded reference is loaded back into it as its value.
     */
    public static void insert(Any any, NA_UserManager value) {
        org.omg.CORBA.portable.OutputStream outputStream = any.create_output_stream();
        any.type(type());

        write(outputStream, value);
        any.read_value(outputStream.create_input_stream(), type());
    }

    public static NA_UserManager extract(Any any) {
        return read(any.create_input_stream());
    }

    /**
     * Null until the first type() call fills it.
     */
    private static TypeCode __typeCode = null;

    /**
     * Synchronized so that concurrent first calls build the type code only once; the no-argument
     * ORB.init() gives the singleton ORB.
     */
    public static synchronized TypeCode type() {
        if (__typeCode == null) {
            __typeCode = ORB.init().create_interface_tc(id(), "NA_UserManager");
        }
        return __typeCode;
    }

    public static String id() {
        return _id;
    }

    /**
     * The stub class tells the stream which proxy type to build for the incoming reference.
     */
    public static NA_UserManager read(InputStream inputStream) {
        return narrow(inputStream.read_Object(_NA_UserManagerStub.class));
    }

    public static void write(OutputStream outputStream, NA_UserManager value) {
        outputStream.write_Object(value);
    }

    /**
     * A local NA_UserManager is returned as it is, and null gives null; any other object must
     * confirm this repository ID remotely, or BAD_PARAM is thrown.
     */
    public static NA_UserManager narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        } else if (obj instanceof NA_UserManager) {
            return (NA_UserManager)obj;
        } else if (!obj._is_a(id())) {
            throw new BAD_PARAM();
        }

        // The new stub reuses the original delegate, so both references reach the same remote
        // object.
        Delegate delegate = ((ObjectImpl) obj)._get_delegate();
        _NA_UserManagerStub share = new _NA_UserManagerStub();
        share._set_delegate(delegate);
        return share;
    }

    /**
     * Same wrapping as narrow, but with no _is_a call, so the type is never checked and no round
     * trip is made.
     */
    public static NA_UserManager unchecked_narrow(org.omg.CORBA.Object obj) {
        if (obj == null) {
            return null;
        } else if (obj instanceof NA_UserManager) {
            return (NA_UserManager)obj;
        }

        Delegate delegate = ((ObjectImpl) obj)._get_delegate();

        _NA_UserManagerStub share = new _NA_UserManagerStub();
        share._set_delegate(delegate);
        return share;
    }
}
