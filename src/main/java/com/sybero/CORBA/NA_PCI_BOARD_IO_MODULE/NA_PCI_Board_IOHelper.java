/*
 * Converts between CORBA object references and the board I/O interface. read and write carry
 * references on streams, insert and extract wrap them in Any values, and narrow turns a generic
 * reference into a typed stub that shares its delegate. type() caches an interface TypeCode keyed
 * by the repository id.
 */
package com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE;

abstract public class NA_PCI_Board_IOHelper
{
    private static String  _id = "IDL:sybero.com/NA_PCI_BOARD_IO_MODULE/NA_PCI_Board_IO:1.0";

    public static void insert (org.omg.CORBA.Any any, NA_PCI_Board_IO that)
    {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
        any.type (type ());
        write (out, that);
        any.read_value (out.create_input_stream (), type ());
    }

    public static NA_PCI_Board_IO extract (org.omg.CORBA.Any any)
    {
        return read (any.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.NA_PCI_Board_IOHelper.id (), "NA_PCI_Board_IO");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_PCI_Board_IO read (org.omg.CORBA.portable.InputStream istream)
    {
        // Passing the stub class lets the ORB build a _NA_PCI_Board_IOStub for the incoming
        // reference; narrow then returns that object as is or rewraps it.
        return narrow (istream.read_Object (_NA_PCI_Board_IOStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_PCI_Board_IO value)
    {
        ostream.write_Object (value);
    }

    public static NA_PCI_Board_IO narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_PCI_Board_IO)
            return (NA_PCI_Board_IO)obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
            // The new stub shares the original reference's delegate, so calls through it reach the
            // same target object; an object that does not extend ObjectImpl throws
            // ClassCastException at this cast.
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE._NA_PCI_Board_IOStub stub = new com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE._NA_PCI_Board_IOStub ();
            stub._set_delegate(delegate);
            return stub;
        }

    }

    public static NA_PCI_Board_IO unchecked_narrow (org.omg.CORBA.Object obj)
    {
        // Works like narrow but without the _is_a check, so a reference of the wrong type is not
        // detected here.
        if (obj == null)
            return null;
        else if (obj instanceof NA_PCI_Board_IO)
            return (NA_PCI_Board_IO)obj;
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE._NA_PCI_Board_IOStub stub = new com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE._NA_PCI_Board_IOStub ();
            stub._set_delegate(delegate);
            return stub;
        }

    }

}
