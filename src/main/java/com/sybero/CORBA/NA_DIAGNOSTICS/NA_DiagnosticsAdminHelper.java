/*
 * Converts NA_DiagnosticsAdmin object references to and from streams and Any values, and narrows
 * generic CORBA objects to this interface. read takes an object reference typed as the stub class
 * and passes it through narrow; write sends the reference as a plain CORBA object. The interface
 * TypeCode is created on first use and cached.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS;

abstract public class NA_DiagnosticsAdminHelper
{
  private static String  _id = "IDL:sybero.com/NA_DIAGNOSTICS/NA_DiagnosticsAdmin:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_DiagnosticsAdmin that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_DiagnosticsAdmin extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * The method is synchronized on the class, so concurrent first calls create the TypeCode once.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (NA_DiagnosticsAdminHelper.id (), "NA_DiagnosticsAdmin");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_DiagnosticsAdmin read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_NA_DiagnosticsAdminStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_DiagnosticsAdmin value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  /**
   * For null input, narrow returns null. An object that already implements the interface is
   * returned unchanged. Otherwise _is_a checks this repository ID and a failed check throws
   * BAD_PARAM; a passing object gets a new stub that shares its delegate.
   */
  public static NA_DiagnosticsAdmin narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_DiagnosticsAdmin)
      return (NA_DiagnosticsAdmin)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      // The cast expects obj to be an ObjectImpl; any other type fails here with
      // ClassCastException.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_DiagnosticsAdminStub stub = new _NA_DiagnosticsAdminStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Does the same conversion as narrow but skips the _is_a check, so a reference of another type
   * is not rejected here.
   */
  public static NA_DiagnosticsAdmin unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_DiagnosticsAdmin)
      return (NA_DiagnosticsAdmin)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_DiagnosticsAdminStub stub = new _NA_DiagnosticsAdminStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
