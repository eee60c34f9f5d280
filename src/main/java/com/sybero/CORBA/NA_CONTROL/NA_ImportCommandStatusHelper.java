/*
 * Moves NA_ImportCommandStatus object references into and out of CORBA streams and Any values, and
 * converts generic object references to this interface. Writing puts the reference on the stream
 * as a plain object; reading takes it back through a _NA_ImportCommandStatusStub and then through
 * narrow. type() builds the interface TypeCode on first use and keeps it, and insert and the
 * Holder share it. narrow checks the remote type with _is_a before wrapping, while
 * unchecked_narrow wraps without asking.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;

/**
 * Interface definition: NA_ImportCommandStatus.
 */
public abstract class NA_ImportCommandStatusHelper
{
    /**
     * Repository id used both to build the TypeCode and in the _is_a check in narrow, so the two
     * always agree.
     */
    private static String _id = "IDL:sybero.com/NA_CONTROL/NA_ImportCommandStatus:1.0";

    public static void insert (Any a, NA_ImportCommandStatus that)
    {
        // The value is written into a stream made by the Any, and the Any then reads it back under
        // this TypeCode, which leaves the Any holding the reference tagged with the interface
        // type.
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    /**
     * Goes through read, so the extracted reference gets the same narrowing and the same BAD_PARAM
     * on a mismatch.
     */
    public static NA_ImportCommandStatus extract (Any a)
    {
        return read (a.create_input_stream ());
    }

    private static TypeCode __typeCode = null;
    /**
     * Synchronized so that concurrent first calls build the TypeCode once; ORB.init() with no
     * arguments gives the singleton ORB, used here only as a TypeCode factory.
     */
    synchronized public static TypeCode type ()
    {
        if (__typeCode == null)
        {
            __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (NA_ImportCommandStatusHelper.id (), "NA_ImportCommandStatus");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_ImportCommandStatus read (org.omg.CORBA.portable.InputStream istream)
    {
        return narrow (istream.read_Object (_NA_ImportCommandStatusStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_ImportCommandStatus value)
    {
        ostream.write_Object ((org.omg.CORBA.Object) value);
    }

    public static NA_ImportCommandStatus narrow (org.omg.CORBA.Object obj)
    {
        // The checks run in order: null passes through, an object that already implements the
        // interface is returned without any remote call, and otherwise _is_a asks the object
        // itself, with BAD_PARAM thrown if it says no.
        if (obj == null)
            return null;
        else if (obj instanceof NA_ImportCommandStatus)
            return (NA_ImportCommandStatus)obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
            // Reuses the existing delegate so the new stub talks to the same remote object; a
            // reference that is not an ObjectImpl fails this cast with ClassCastException.
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_ImportCommandStatusStub stub = new _NA_ImportCommandStatusStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Skips the _is_a round trip, so a reference of the wrong type is not detected here.
     */
    public static NA_ImportCommandStatus unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_ImportCommandStatus)
            return (NA_ImportCommandStatus)obj;
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_ImportCommandStatusStub stub = new _NA_ImportCommandStatusStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
