/*
 * Marshals NA_ConfigureCommand object references for CORBA streams and Any values and narrows
 * plain references to this interface. read takes a reference from the stream typed by the stub
 * class and narrows it; write puts the reference out unchanged. The interface TypeCode is built on
 * first request and kept in one static field.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/******************************************************************************
 *
 *  The "helper" class is used to define the Java mapping for
 *  user-defined CORBA IDL interfaces.
 *
 *****************************************************************************/
abstract public class NA_ConfigureCommandHelper
{
    private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_ConfigureCommand:1.0";

    public static void insert (org.omg.CORBA.Any a, NA_ConfigureCommand that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        // The value is written to a scratch stream and read back into the Any, which makes the Any
        // hold it under the TypeCode set just before.
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_ConfigureCommand extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    /**
     * Set once by the synchronized type() and shared by all later callers.
     */
    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc(id(), "NA_ConfigureCommand");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_ConfigureCommand read (org.omg.CORBA.portable.InputStream istream)
    {
        // The stub class is passed so the stream can create a matching proxy; narrow then checks
        // or rewraps it.
        return narrow (istream.read_Object(_NA_ConfigureCommandStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_ConfigureCommand value)
    {
        ostream.write_Object((org.omg.CORBA.Object) value);
    }

    /**
     * Returns null for null and the object itself when it already implements the interface.
     * Otherwise _is_a must confirm this repository id or BAD_PARAM is thrown. On success a new
     * stub takes over the original's delegate, so both point at the same target.
     */
    public static NA_ConfigureCommand narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_ConfigureCommand)
            return (NA_ConfigureCommand)obj;
        else if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        else {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
            org.omg.CORBA.portable.ObjectImpl dest = new _NA_ConfigureCommandStub();
            dest._set_delegate(delegate);
            return (NA_ConfigureCommand)dest;
        }
    }

    /**
     * Skips the _is_a check that narrow makes, so no type confirmation happens before the stub is
     * built.
     */
    public static NA_ConfigureCommand unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_ConfigureCommand)
            return (NA_ConfigureCommand)obj;
        else {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
            org.omg.CORBA.portable.ObjectImpl dest = new _NA_ConfigureCommandStub();
            dest._set_delegate(delegate);
            return (NA_ConfigureCommand)dest;
        }
    }

} // class NA_ConfigureCommandHelper
