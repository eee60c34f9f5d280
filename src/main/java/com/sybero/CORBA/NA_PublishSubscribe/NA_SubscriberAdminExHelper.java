/*
 * Marshals NA_SubscriberAdminEx references through CORBA streams and Any values, and narrows plain
 * object references to this type. Both read and extract end in narrow, while insert and write use
 * write_Object. The TypeCode is created once from the repository id.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

public abstract class NA_SubscriberAdminExHelper
{
    /**
     * Repository id used both for the _is_a check and for the interface TypeCode.
     */
    private static String _id = "IDL:sybero.com/NA_PublishSubscribe/NA_SubscriberAdminEx:1.0";

    public static void insert(org.omg.CORBA.Any any,
                              NA_SubscriberAdminEx that)
    {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, that);
        // Reading the stream back into the Any stores the reference under the TypeCode set before
        // writing.
        any.read_value(out.create_input_stream(), type());
    }

    public static NA_SubscriberAdminEx extract(org.omg.CORBA.Any any)
    {
        return read(any.create_input_stream());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;

    public static synchronized org.omg.CORBA.TypeCode type()
    {
        // Created lazily, once. The lock keeps two first callers from building separate TypeCodes.
        if (__typeCode == null)
        {
            __typeCode =
                    org.omg.CORBA.ORB.init().create_interface_tc(id(), "NA_SubscriberAdminEx");
        }
        return __typeCode;
    }

    public static String id()
    {
        return _id;
    }

    public static NA_SubscriberAdminEx read(org.omg.CORBA.portable.InputStream istream)
    {
        return narrow(istream.read_Object(_NA_SubscriberAdminExStub.class));
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream,
                             NA_SubscriberAdminEx value)
    {
        ostream.write_Object(value);
    }

    public static NA_SubscriberAdminEx narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        // A local object already of this type is returned as is, with no stub and no remote check.
        if (obj instanceof NA_SubscriberAdminEx)
            return (NA_SubscriberAdminEx) obj;

        // Fails with BAD_PARAM when the object does not report this id.
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();

        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
        _NA_SubscriberAdminExStub stub = new _NA_SubscriberAdminExStub();
        stub._set_delegate(delegate);
        return stub;
    }

    public static NA_SubscriberAdminEx unchecked_narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        if (obj instanceof NA_SubscriberAdminEx)
            return (NA_SubscriberAdminEx) obj;

        // Skips _is_a and wraps the delegate in a stub without confirming the type.
        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
        _NA_SubscriberAdminExStub stub = new _NA_SubscriberAdminExStub();
        stub._set_delegate(delegate);
        return stub;
    }

} // class NA_SubscriberAdminExHelper
