/*
 * Moves NA_DynamicStatus object references in and out of CORBA streams and Any values, and turns
 * plain CORBA references into NA_DynamicStatus. insert and extract go through write and read,
 * which marshal the reference itself. narrow and unchecked_narrow wrap a foreign reference's
 * delegate in a new _NA_DynamicStatusStub. type() builds an interface TypeCode from the repository
 * id in _id once and then reuses it.
 */
package com.sybero.CORBA.NA_CONTROL;

abstract public class NA_DynamicStatusHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_DynamicStatus:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus that)
  {
    // The value is written to a fresh stream and then read back into the Any under this TypeCode,
    // so the Any's contents come from the marshalled form.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    // Built lazily on the first call; the synchronized modifier keeps two threads from building it
    // at once.
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (com.sybero.CORBA.NA_CONTROL.NA_DynamicStatusHelper.id (), "NA_DynamicStatus");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus read (org.omg.CORBA.portable.InputStream istream)
  {
    // read_Object is given the stub class so the ORB can produce the reference as that stub;
    // narrow then returns it unchanged if it already implements NA_DynamicStatus.
    return narrow (istream.read_Object (_NA_DynamicStatusStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus value)
  {
    ostream.write_Object (value);
  }

  public static NA_DynamicStatus narrow (org.omg.CORBA.Object obj)
  {
    // Null maps to null and an object already of this type is returned cast. Any other reference
    // is asked through _is_a whether it supports this repository id, and a negative answer raises
    // BAD_PARAM.
    if (obj == null)
      return null;
    else if (obj instanceof NA_DynamicStatus)
      return (NA_DynamicStatus)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      // The new stub shares the existing delegate, so both objects address the same target.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_DynamicStatusStub stub = new _NA_DynamicStatusStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  public static NA_DynamicStatus unchecked_narrow (org.omg.CORBA.Object obj)
  {
    // Same steps as narrow but without the _is_a check, so any non-null reference of another class
    // is wrapped in a stub without being asked about this id.
    if (obj == null)
      return null;
    else if (obj instanceof NA_DynamicStatus)
      return (NA_DynamicStatus)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_DynamicStatusStub stub = new _NA_DynamicStatusStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
