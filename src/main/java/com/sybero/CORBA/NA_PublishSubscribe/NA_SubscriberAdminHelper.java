/*
 * Moves NA_SubscriberAdmin references through CORBA streams and Any values, and turns generic
 * object references into this type. Reading from a stream or an Any ends in narrow, and writing
 * uses write_Object. type() creates the interface TypeCode once and caches it.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

public abstract class NA_SubscriberAdminHelper
{
    /**
     * Repository id that narrow checks through _is_a and that names the TypeCode.
     */
    private static String _id = "IDL:sybero.com/NA_PublishSubscribe/NA_SubscriberAdmin:1.0";

    public static void insert(org.omg.CORBA.Any any,
                              NA_SubscriberAdmin that)
    {
        org.omg.CORBA.portable.OutputStream out = any.create_output_stream();
        any.type(type());
        write(out, that);
        // Reading the written stream back stores the reference in the Any under this type's
        // TypeCode.
        any.read_value(out.create_input_stream(), type());
    }

    public static NA_SubscriberAdmin extract(org.omg.CORBA.Any any)
    {
        return read(any.create_input_stream());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;

    public static synchronized org.omg.CORBA.TypeCode type()
    {
        // Lazy, one-time creation under the class lock, so every caller gets the same TypeCode.
        if (__typeCode == null)
        {
            __typeCode =
                    org.omg.CORBA.ORB.init().create_interface_tc(id(), "NA_SubscriberAdmin");
        }
        return __typeCode;
    }

    public static String id()
    {
        return _id;
    }

    public static NA_SubscriberAdmin read(org.omg.CORBA.portable.InputStream istream)
    {
        // Reads with this type's stub class as a hint, then narrows the result.
        return narrow(istream.read_Object(_NA_SubscriberAdminStub.class));
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream,
                             NA_SubscriberAdmin value)
    {
        ostream.write_Object(value);
    }

    public static NA_SubscriberAdmin narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        if (obj instanceof NA_SubscriberAdmin)
            return (NA_SubscriberAdmin) obj;

        // Asks the object whether it supports this id. A negative answer ends in BAD_PARAM.
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();

        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
        _NA_SubscriberAdminStub stub = new _NA_SubscriberAdminStub();
        stub._set_delegate(delegate);
        return stub;
    }

    public static NA_SubscriberAdmin unchecked_narrow(org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        if (obj instanceof NA_SubscriberAdmin)
            return (NA_SubscriberAdmin) obj;

        // There is no _is_a check here, so a wrong type is not detected at this point.
        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
        _NA_SubscriberAdminStub stub = new _NA_SubscriberAdminStub();
        stub._set_delegate(delegate);
        return stub;
    }

} // class NA_SubscriberAdminHelper
