/*
 * Converts NA_ObjectFactory object references to and from CORBA streams and Any values, and
 * narrows generic references to this interface. insert and extract go through write and read. read
 * turns the reference on the stream into a stub and passes it through narrow. type builds the
 * interface TypeCode from the repository id on first use and keeps it in a static field that every
 * caller shares.
 */
package com.sybero.CORBA.NA_AUTH;

/******************************************************************************
 *
 *  The "helper" class is used to define the Java mapping for
 *  user-defined CORBA IDL interfaces.
 *
 *****************************************************************************/
abstract public class NA_ObjectFactoryHelper
{
    private static String  _id = "IDL:sybero.com/NA_AUTH/NA_ObjectFactory:1.0";

    public static void insert (org.omg.CORBA.Any a, NA_ObjectFactory that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        // Writing into a fresh output stream and reading it back with read_value loads the
        // marshalled reference into the Any as its contents, under the TypeCode set two lines
        // earlier.
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_ObjectFactory extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    /**
     * Filled on the first call to type(); the method is synchronized, so concurrent first calls
     * still build only one TypeCode.
     */
    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc(id(), "NA_ObjectFactory");
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_ObjectFactory read (org.omg.CORBA.portable.InputStream istream)
    {
        return narrow (istream.read_Object(_NA_ObjectFactoryStub.class));
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_ObjectFactory value)
    {
        ostream.write_Object((org.omg.CORBA.Object) value);
    }

    /**
     * Null maps to null, and an object that already implements the interface is returned as is.
     * Otherwise the _is_a check must confirm the repository id, or BAD_PARAM is thrown. A
     * confirmed reference gets a new stub that shares its delegate, so calls reach the same target
     * object.
     */
    public static NA_ObjectFactory narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_ObjectFactory)
            return (NA_ObjectFactory)obj;
        else if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        else {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
            org.omg.CORBA.portable.ObjectImpl dest = new _NA_ObjectFactoryStub();
            dest._set_delegate(delegate);
            return (NA_ObjectFactory)dest;
        }
    }

    /**
     * Same steps as narrow without the _is_a check, so a reference of any type is wrapped in a
     * stub without complaint.
     */
    public static NA_ObjectFactory unchecked_narrow (org.omg.CORBA.Object obj)
    {
        if (obj == null)
            return null;
        else if (obj instanceof NA_ObjectFactory)
            return (NA_ObjectFactory)obj;
        else {
            org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
            org.omg.CORBA.portable.ObjectImpl dest = new _NA_ObjectFactoryStub();
            dest._set_delegate(delegate);
            return (NA_ObjectFactory)dest;
        }
    }

} // class NA_ObjectFactoryHelper
