/*
 * Marshals NA_DemodulatorConfigureCommand references and narrows plain references to this
 * interface, which also carries the NA_ConfigureCommand operations. insert and extract move values
 * through write and read. read narrows the reference it takes from the stream, so anything
 * returned has been confirmed as this interface or is null. The interface TypeCode is created on
 * first request and cached.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/******************************************************************************
 *
 *  The "helper" class is used to define the Java mapping for
 *  user-defined CORBA IDL interfaces.
 *
 *****************************************************************************/
abstract public class NA_DemodulatorConfigureCommandHelper
{
    private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_DemodulatorConfigureCommand:1.0";

    public static void insert (org.omg.CORBA.Any a, NA_DemodulatorConfigureCommand that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        // Marshalling into a temporary stream and reading it back with read_value stores the
        // reference as the Any's contents, using the TypeCode assigned just before.
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_DemodulatorConfigureCommand extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    /**
     * Lazily created inside the synchronized type(), so only one TypeCode is built even with
     * concurrent first calls.
     */
    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc(id(), "NA_DemodulatorConfigureCommand");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_DemodulatorConfigureCommand read (org.omg.CORBA.portable.InputStream istream)
    {
        // The stream builds its proxy from the demodulator stub class, and narrow then returns it
        // or rewraps it.
        return narrow (istream.read_Object(_NA_DemodulatorConfigureCommandStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_DemodulatorConfigureCommand value)
    {
        ostream.write_Object((org.omg.CORBA.Object) value);
    }

    /**
     * Null gives null, and an object that already implements the interface is returned unchanged.
     * Otherwise the reference must answer _is_a for the demodulator id, or BAD_PARAM is thrown. A
     * reference that only supports the base NA_ConfigureCommand id is rejected. Accepted
     * references get a new stub sharing the original delegate.
     */
    public static NA_DemodulatorConfigureCommand narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_DemodulatorConfigureCommand)
            return (NA_DemodulatorConfigureCommand)obj;
        else if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        else {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
            org.omg.CORBA.portable.ObjectImpl dest = new _NA_DemodulatorConfigureCommandStub();
            dest._set_delegate(delegate);
            return (NA_DemodulatorConfigureCommand)dest;
        }
    }

    /**
     * Unlike narrow, this wraps the reference in a demodulator stub without asking _is_a, so the
     * id is never confirmed.
     */
    public static NA_DemodulatorConfigureCommand unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_DemodulatorConfigureCommand)
            return (NA_DemodulatorConfigureCommand)obj;
        else {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
            org.omg.CORBA.portable.ObjectImpl dest = new _NA_DemodulatorConfigureCommandStub();
            dest._set_delegate(delegate);
            return (NA_DemodulatorConfigureCommand)dest;
        }
    }

} // class NA_DemodulatorConfigureCommandHelper
