/*
 * Moves NA_LoadCompletionStatus references into and out of CORBA streams and Any values, and
 * narrows generic object references to this interface. Incoming references are built through
 * _NA_LoadCompletionStatusStub and then checked by narrow; outgoing ones are written as plain
 * objects. A single lazily built interface TypeCode serves insert, the Holder and callers of
 * type().
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;

/**
 * Interface definition: NA_LoadCompletionStatus.
 */
public abstract class NA_LoadCompletionStatusHelper
{
    /**
     * The same id is used in the TypeCode and in the _is_a test, so both must change together.
     */
    private static String _id = "IDL:sybero.com/NA_CONTROL/NA_LoadCompletionStatus:1.0";

    public static void insert (Any a, NA_LoadCompletionStatus that)
    {
        // Writes the reference into the Any's stream and reads it back under this TypeCode, so
        // that the Any carries both the value and its interface type.
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_LoadCompletionStatus extract (Any a)
    {
        return read (a.create_input_stream ());
    }

    private static TypeCode __typeCode = null;
    /**
     * Synchronized lazy creation: concurrent first callers receive the same TypeCode instance.
     */
    synchronized public static TypeCode type ()
    {
        if (__typeCode == null)
        {
            __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (NA_LoadCompletionStatusHelper.id (), "NA_LoadCompletionStatus");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_LoadCompletionStatus read (org.omg.CORBA.portable.InputStream istream)
    {
        // A stream holding a reference of another type ends in BAD_PARAM from narrow.
        return narrow (istream.read_Object (_NA_LoadCompletionStatusStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_LoadCompletionStatus value)
    {
        ostream.write_Object ((org.omg.CORBA.Object) value);
    }

    public static NA_LoadCompletionStatus narrow (org.omg.CORBA.Object obj)
    {
        // Null passes through, a local implementation is cast without any remote call, and a
        // foreign reference must answer _is_a with true before it is wrapped.
        if (obj == null)
            return null;
        else if (obj instanceof NA_LoadCompletionStatus)
            return (NA_LoadCompletionStatus)obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
            // The wrapping stub reuses the existing delegate, so its calls reach the same remote
            // object.
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_LoadCompletionStatusStub stub = new _NA_LoadCompletionStatusStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Wraps without _is_a, so this method does no type check of its own.
     */
    public static NA_LoadCompletionStatus unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_LoadCompletionStatus)
            return (NA_LoadCompletionStatus)obj;
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_LoadCompletionStatusStub stub = new _NA_LoadCompletionStatusStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
