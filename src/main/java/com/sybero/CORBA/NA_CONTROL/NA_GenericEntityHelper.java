/*
 * Moves NA_GenericEntity references between CORBA streams and Anys. read unmarshals a reference
 * with _NA_GenericEntityStub as the proxy class and checks it through narrow. insert writes
 * through a fresh output stream and loads the Any from it, so extract reverses the process with
 * read.
 */
package com.sybero.CORBA.NA_CONTROL;

public abstract class NA_GenericEntityHelper
{
    private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_GenericEntity:1.0";

    public static void insert (org.omg.CORBA.Any a, NA_GenericEntity that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_GenericEntity extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    /**
     * Built on first use through the singleton ORB and cached; synchronized so concurrent callers
     * receive one shared TypeCode.
     */
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
           __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc(id(), "NA_GenericEntity");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    /**
     * The stub class tells the stream which proxy to create for a remote reference; narrow then
     * enforces the interface.
     */
    public static NA_GenericEntity read (org.omg.CORBA.portable.InputStream istream)
    {
        return narrow (istream.read_Object (_NA_GenericEntityStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_GenericEntity value)
    {
        ostream.write_Object (value);
    }

    /**
     * Null maps to null, and a local implementation is returned directly. Any other object is
     * asked through _is_a whether it supports this repository id, and BAD_PARAM is thrown if it
     * does not. Otherwise its delegate is reused by a new stub.
     */
    public static NA_GenericEntity narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_GenericEntity)
            return (NA_GenericEntity)obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
	    org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_GenericEntityStub stub = new _NA_GenericEntityStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Like narrow but without the _is_a query, so any non-null reference is wrapped without a type
     * test.
     */
    public static NA_GenericEntity unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_GenericEntity)
            return (NA_GenericEntity)obj;
        else
        {
	    org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_GenericEntityStub stub = new _NA_GenericEntityStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
