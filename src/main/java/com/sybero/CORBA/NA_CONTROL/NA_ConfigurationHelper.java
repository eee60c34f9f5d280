/*
 * Converts NA_Configuration object references to and from CORBA wire and Any form. write puts the
 * reference on an output stream, read takes it off with read_Object and then narrow turns the
 * plain reference into a typed NA_Configuration, building a _NA_ConfigurationStub over the same
 * delegate when needed. insert and extract wrap these two for Any values, and type lazily builds
 * one shared interface TypeCode under a lock.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NA_ConfigurationHelper
{
    /**
     * Repository id used both in the TypeCode and in the remote _is_a check inside narrow.
     */
    private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_Configuration:1.0";

    /**
     * The Any's type is set before read_value, and the value is written to a separate stream and
     * then read back in, so the Any ends up holding the marshalled reference together with its
     * TypeCode.
     */
    public static void insert(Any a, NA_Configuration that)
    {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        a.read_value(out.create_input_stream(), type());
    }

    public static NA_Configuration extract(Any a)
    {
        return read(a.create_input_stream());
    }

    /**
     * Cached TypeCode; type() is synchronized so concurrent first calls build it only once.
     */
    private static TypeCode __typeCode = null;
    synchronized public static TypeCode type()
    {
        if (__typeCode == null)
        {
			__typeCode = ORB.init().create_interface_tc(NA_ConfigurationHelper.id(),"NA_Configuration");
        }
        return __typeCode;
    }

    public static String id()
    {
        return _id;
    }

    public static NA_Configuration read(InputStream istream)
    {
        // The stub class hint lets the stream build a _NA_ConfigurationStub; narrow then returns
        // it directly because it already implements NA_Configuration.
        return narrow((org.omg.CORBA.Object)istream.read_Object(_NA_ConfigurationStub.class));
    }

    public static void write(OutputStream ostream, NA_Configuration value)
    {
        ostream.write_Object(value);
    }

    /**
     * Null gives null; a local NA_Configuration is returned as-is; otherwise _is_a asks the object
     * whether it supports the id, throwing BAD_PARAM if not, and a new stub is wrapped around the
     * existing delegate.
     */
    public static NA_Configuration narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_Configuration)
            return (NA_Configuration)obj;
        else if (!obj._is_a(id()))
            throw new BAD_PARAM();
        else
        {
            // The cast assumes obj is an ObjectImpl; reusing its delegate makes the new stub talk
            // to the same remote object without another lookup.
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
            _NA_ConfigurationStub stub = new _NA_ConfigurationStub();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Same as narrow minus the _is_a call, so no type check is made and a wrong reference is only
     * noticed when an operation is invoked.
     */
    public static NA_Configuration unchecked_narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_Configuration)
            return (NA_Configuration)obj;
        else {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
            _NA_ConfigurationStub stub = new _NA_ConfigurationStub();
            stub._set_delegate(delegate);
            return stub;
        }
    }
}
