/*
 * Marshals NA_TimeSourceConfigureCommand object references and converts generic CORBA objects to
 * this type. read converts an unmarshalled reference with narrow, and write sends the value as a
 * plain CORBA object. insert and extract move a reference into and out of an Any through those two
 * methods. The interface type code is built on first use and cached.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

abstract public class NA_TimeSourceConfigureCommandHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_TimeSourceConfigureCommand:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_TimeSourceConfigureCommand that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // Loads the Any from an input stream over what write produced, so the Any holds the marshalled
    // reference under this type code.
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_TimeSourceConfigureCommand extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so that concurrent first calls build only one type code; the no-argument
   * ORB.init() returns the singleton ORB, used here only as a TypeCode factory.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (id (), "NA_TimeSourceConfigureCommand");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_TimeSourceConfigureCommand read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_NA_TimeSourceConfigureCommandStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_TimeSourceConfigureCommand value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  /**
   * Null maps to null and a local instance is just cast. Otherwise the remote _is_a check must
   * pass or BAD_PARAM is thrown, and a new stub then shares the original object's delegate.
   */
  public static NA_TimeSourceConfigureCommand narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_TimeSourceConfigureCommand)
      return (NA_TimeSourceConfigureCommand)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_TimeSourceConfigureCommandStub stub = new _NA_TimeSourceConfigureCommandStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Same steps as narrow but without the _is_a check, so the type of obj is taken on the caller's
   * word.
   */
  public static NA_TimeSourceConfigureCommand unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_TimeSourceConfigureCommand)
      return (NA_TimeSourceConfigureCommand)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_TimeSourceConfigureCommandStub stub = new _NA_TimeSourceConfigureCommandStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
