/*
 * Converts NA_RegistryService object references to and from CORBA streams and Any values, and
 * narrows generic CORBA objects to the interface. type() builds the interface TypeCode once from
 * the repository id and caches it, and insert and the Holder both rely on it. read and narrow
 * together turn a reference from a stream into a _NA_RegistryServiceStub that shares the remote
 * object's delegate.
 */
package com.sybero.CORBA.NA_REGISTRY;

public abstract class NA_RegistryServiceHelper
{
  private static String  _id = "IDL:sybero.com/NA_REGISTRY/NA_RegistryService:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_RegistryService that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // Writing and then reading back through a new input stream stores the reference in the Any
    // under the TypeCode set just above.
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_RegistryService extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so that concurrent first callers create only one cached TypeCode.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (NA_RegistryServiceHelper.id (), "NA_RegistryService");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_RegistryService read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_NA_RegistryServiceStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_RegistryService value)
  {
    ostream.write_Object (value);
  }

  public static NA_RegistryService narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_RegistryService)
      return (NA_RegistryService)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_RegistryServiceStub stub = new _NA_RegistryServiceStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Works like narrow but skips the _is_a check, so the stub is built with no type test.
   */
  public static NA_RegistryService unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_RegistryService)
      return (NA_RegistryService)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_RegistryServiceStub stub = new _NA_RegistryServiceStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
