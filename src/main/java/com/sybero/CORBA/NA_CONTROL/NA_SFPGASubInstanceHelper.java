/*
 * Converts NA_SFPGASubInstance references to and from CORBA streams and Any values, and narrows
 * plain object references to that interface. read decodes a reference and passes it through
 * narrow, insert and extract build on write and read, and type lazily creates one shared interface
 * TypeCode.
 */
package com.sybero.CORBA.NA_CONTROL;

public abstract class NA_SFPGASubInstanceHelper
{
    private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_SFPGASubInstance:1.0";

    public static void insert (org.omg.CORBA.Any a, NA_SFPGASubInstance that)
    {
        // Writes the reference into a scratch stream from the Any, then loads it back with
        // read_value so the Any holds both the encoded value and the interface TypeCode.
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_SFPGASubInstance extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;

    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // Built once on first call; the synchronized method keeps concurrent first callers
            // from creating separate TypeCodes.
            __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (NA_SFPGASubInstanceHelper.id (), "NA_SFPGASubInstance");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_SFPGASubInstance read (org.omg.CORBA.portable.InputStream istream)
    {
        return narrow (istream.read_Object (_NA_SFPGASubInstanceStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_SFPGASubInstance value)
    {
        ostream.write_Object ((org.omg.CORBA.Object) value);
    }

    public static NA_SFPGASubInstance narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_SFPGASubInstance)
            return (NA_SFPGASubInstance)obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_SFPGASubInstanceStub stub = new _NA_SFPGASubInstanceStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    public static NA_SFPGASubInstance unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_SFPGASubInstance)
            return (NA_SFPGASubInstance)obj;
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_SFPGASubInstanceStub stub = new _NA_SFPGASubInstanceStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
