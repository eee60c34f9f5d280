/*
 * Marshals NA_ScriptCommandStatus references for CORBA streams and Any values, and narrows generic
 * references to that interface. write emits the reference with write_Object, read reads one back
 * using the stub class and then applies narrow, and type supplies a lazily created interface
 * TypeCode that insert uses to label the Any.
 */
package com.sybero.CORBA.NA_CONTROL;

public abstract class NA_ScriptCommandStatusHelper
{
    private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_ScriptCommandStatus:1.0";

    public static void insert (org.omg.CORBA.Any a, NA_ScriptCommandStatus that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        // read_value copies the freshly written data back into the Any, so the Any ends up holding
        // the encoded reference tagged with type().
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_ScriptCommandStatus extract (org.omg.CORBA.Any a)
    {
        // Does not compare the Any's TypeCode with type(); it simply decodes a reference and
        // narrows it.
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;

    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (NA_ScriptCommandStatusHelper.id (), "NA_ScriptCommandStatus");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_ScriptCommandStatus read (org.omg.CORBA.portable.InputStream istream)
    {
        return narrow (istream.read_Object (_NA_ScriptCommandStatusStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_ScriptCommandStatus value)
    {
        ostream.write_Object ((org.omg.CORBA.Object) value);
    }

    public static NA_ScriptCommandStatus narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_ScriptCommandStatus)
            return (NA_ScriptCommandStatus)obj;
        else if (!obj._is_a (id ()))
            throw new org.omg.CORBA.BAD_PARAM ();
        else
        {
            // The new stub shares obj's delegate, so calls on either go through the same delegate.
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_ScriptCommandStatusStub stub = new _NA_ScriptCommandStatusStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

    /**
     * Unlike narrow, skips the _is_a query, so a reference for some other interface is wrapped in
     * a stub without error.
     */
    public static NA_ScriptCommandStatus unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_ScriptCommandStatus)
            return (NA_ScriptCommandStatus)obj;
        else
        {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
            _NA_ScriptCommandStatusStub stub = new _NA_ScriptCommandStatusStub ();
            stub._set_delegate(delegate);
            return stub;
        }
    }

}
