/*
 * Moves NA_LoadCommandStatus references into and out of CORBA streams and Any values, and narrows
 * generic references to this interface. read builds a reference through _NA_LoadCommandStatusStub
 * and passes it through narrow; write sends the value as a plain object. The TypeCode is created
 * once, lazily, and shared with the Holder and insert.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;

/**
 * Interface definition: NA_LoadCommandStatus.
 */
public abstract class NA_LoadCommandStatusHelper
{
    /**
     * Repository id used by the TypeCode and by the _is_a check in narrow.
     */
    private static String _id = "IDL:sybero.com/NA_CONTROL/NA_LoadCommandStatus:1.0";

    public static void insert (Any a, NA_LoadCommandStatus that)
    {
        // The value is written into the Any's own stream and then read back under this TypeCode,
        // so the Any ends up typed as this interface.
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_LoadCommandStatus extract (Any a)
    {
        return read (a.create_input_stream ());
    }

    private static TypeCode __typeCode = null;
    /**
     * Synchronized so that the lazy TypeCode is built only once, even when the first calls run
     * concurrently.
     */
    synchronized public static TypeCode type ()
    {
        if (__typeCode == null)
        {
            __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (NA_LoadCommandStatusHelper.id (), "NA_LoadCommandStatus");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_LoadCommandStatus read (org.omg.CORBA.portable.InputStream istream)
    {
        // Goes through narrow, so a reference of the wrong type raises BAD_PARAM instead of
        // returning a mistyped stub.
        return narrow (istream.read_Object (_NA_LoadCommandStatusStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_LoadCommandStatus value)
    {
        ostream.write_Object ((org.omg.CORBA.Object) value);
    }

    public static NA_LoadCommandStatus narrow (org.omg.CORBA.Object obj)
    {
        // A local implementation is returned as it is; only foreign references cost an _is_a call
        // before they are wrapped.
        if (obj == null)
            return null;
        else if (obj instanceof NA_LoadCommandStatus)
            return (NA_LoadCommandStatus)obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
            // The new stub shares the delegate, and so the same remote target, as the given
            // reference.
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_LoadCommandStatusStub stub = new _NA_LoadCommandStatusStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Omits the _is_a check, trading type safety for one fewer remote call.
     */
    public static NA_LoadCommandStatus unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_LoadCommandStatus)
            return (NA_LoadCommandStatus)obj;
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_LoadCommandStatusStub stub = new _NA_LoadCommandStatusStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
