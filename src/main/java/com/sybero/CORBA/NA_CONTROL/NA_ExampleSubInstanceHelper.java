/*
 * Moves NA_ExampleSubInstance references between CORBA streams and Anys. read takes a reference
 * off the stream with _NA_ExampleSubInstanceStub as the proxy class and checks it through narrow.
 * insert marshals the reference into a new stream and loads the Any from it, and extract reverses
 * this with read.
 */
package com.sybero.CORBA.NA_CONTROL;

public abstract class NA_ExampleSubInstanceHelper
{
    private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_ExampleSubInstance:1.0";

    /**
     * The Any's type is set first, then the reference is written and copied back in with
     * read_value, so the Any ends up holding the marshalled form.
     */
    public static void insert (org.omg.CORBA.Any a, NA_ExampleSubInstance that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_ExampleSubInstance extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * Created lazily through the singleton ORB; the lock ensures that simultaneous first calls
     * build only one TypeCode.
     */
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
           __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc(id(), "NA_ExampleSubInstance");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_ExampleSubInstance read (org.omg.CORBA.portable.InputStream istream)
    {
        return narrow (istream.read_Object (_NA_ExampleSubInstanceStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_ExampleSubInstance value)
    {
        ostream.write_Object (value);
    }

    /**
     * Null yields null, and an object that already implements the interface is returned as is. Any
     * other object must answer _is_a for this repository id, or BAD_PARAM is thrown. A passing
     * object has its delegate moved into a new stub, so calls go through the same connection.
     */
    public static NA_ExampleSubInstance narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_ExampleSubInstance)
            return (NA_ExampleSubInstance)obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
	    org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_ExampleSubInstanceStub stub = new _NA_ExampleSubInstanceStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Same wrapping as narrow without the _is_a check; a non-matching reference is wrapped anyway.
     */
    public static NA_ExampleSubInstance unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_ExampleSubInstance)
            return (NA_ExampleSubInstance)obj;
        else
        {
	    org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_ExampleSubInstanceStub stub = new _NA_ExampleSubInstanceStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
