/*
 * Converts NA_EnhancedSubscriberAdmin references to and from CORBA streams and Any values, and
 * narrows generic object references to this type. Both read and extract go through narrow. Both
 * insert and the holder's _write go through write. type() builds its TypeCode once from the
 * repository id and then reuses it.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

public abstract class NA_EnhancedSubscriberAdminHelper
{
    /**
     * Repository id that narrow checks through _is_a and that is embedded in the TypeCode.
     */
    private static String _id = "IDL:sybero.com/NA_PublishSubscribe/NA_EnhancedSubscriberAdmin:1.0";

    public static void insert(org.omg.CORBA.Any any,
                              NA_EnhancedSubscriberAdmin that)
    {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        // The type is set before writing, so the value read back at the end is stored under this
        // TypeCode.
        any.type(type());
        write(out, that);
        // The written bytes are read back into the Any, so it holds the reference together with
        // the TypeCode set above.
        any.read_value(out.create_input_stream(), type());
    }

    public static NA_EnhancedSubscriberAdmin extract(org.omg.CORBA.Any any)
    {
        return read(any.create_input_stream());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;

    public static synchronized org.omg.CORBA.TypeCode type()
    {
        // Built lazily on the first call. The method is synchronized so that concurrent first
        // callers share one instance.
        if (__typeCode == null)
        {
            __typeCode =
                    org.omg.CORBA.ORB.init().create_interface_tc(id(), "NA_EnhancedSubscriberAdmin");
        }
        return __typeCode;
    }

    public static String id()
    {
        return _id;
    }

    public static NA_EnhancedSubscriberAdmin read(org.omg.CORBA.portable.InputStream istream)
    {
        return narrow(istream.read_Object(_NA_EnhancedSubscriberAdminStub.class));
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream,
                             NA_EnhancedSubscriberAdmin value)
    {
        ostream.write_Object(value);
    }

    public static NA_EnhancedSubscriberAdmin narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        // A local object that already implements this type is returned as is, with no stub and no
        // remote check.
        if (obj instanceof NA_EnhancedSubscriberAdmin)
            return (NA_EnhancedSubscriberAdmin) obj;

        // Remote type check: an object that does not claim this id is rejected with BAD_PARAM
        // rather than wrapped.
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();

        // Reuses the existing delegate, so the new stub addresses the same object as the reference
        // passed in.
        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
        _NA_EnhancedSubscriberAdminStub stub = new _NA_EnhancedSubscriberAdminStub();
        stub._set_delegate(delegate);
        return stub;
    }

    public static NA_EnhancedSubscriberAdmin unchecked_narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        if (obj instanceof NA_EnhancedSubscriberAdmin)
            return (NA_EnhancedSubscriberAdmin) obj;

        // Same as narrow but without the _is_a check, so nothing here confirms the remote type.
        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
        _NA_EnhancedSubscriberAdminStub stub = new _NA_EnhancedSubscriberAdminStub();
        stub._set_delegate(delegate);
        return stub;
    }

} // class NA_EnhancedSubscriberAdminHelper
