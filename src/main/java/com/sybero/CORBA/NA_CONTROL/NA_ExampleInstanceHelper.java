/*
 * Moves NA_ExampleInstance references between CORBA streams and Anys. read takes a reference off
 * the stream with _NA_ExampleInstanceStub as the proxy class and then passes it through narrow.
 * insert writes the reference to a fresh output stream and loads the Any from that stream, so
 * extract can read it back.
 */
package com.sybero.CORBA.NA_CONTROL;

public abstract class NA_ExampleInstanceHelper
{
    private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_ExampleInstance:1.0";

    public static void insert (org.omg.CORBA.Any a, NA_ExampleInstance that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_ExampleInstance extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * The interface TypeCode is created once, on demand, under the class lock from the repository
     * id and simple name.
     */
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
           __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc(id(), "NA_ExampleInstance");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_ExampleInstance read (org.omg.CORBA.portable.InputStream istream)
    {
        return narrow (istream.read_Object (_NA_ExampleInstanceStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_ExampleInstance value)
    {
        ostream.write_Object (value);
    }

    /**
     * Returns null for null, and the same object when it already implements the interface.
     * Otherwise it asks the object through _is_a whether it supports this repository id. On
     * success it wraps the object's delegate in a new stub; on failure it throws BAD_PARAM.
     */
    public static NA_ExampleInstance narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_ExampleInstance)
            return (NA_ExampleInstance)obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
	    // The cast assumes any non-null reference that reaches here extends ObjectImpl.
	    org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_ExampleInstanceStub stub = new _NA_ExampleInstanceStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Behaves like narrow but skips the _is_a query, so no type test is made before the delegate
     * is wrapped.
     */
    public static NA_ExampleInstance unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_ExampleInstance)
            return (NA_ExampleInstance)obj;
        else
        {
	    org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_ExampleInstanceStub stub = new _NA_ExampleInstanceStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
