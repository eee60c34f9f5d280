/*
 * Moves NA_StreamConfigureCommand object references through CORBA streams and Any values and
 * converts generic references to this interface. write sends the reference as a plain CORBA
 * Object. read unmarshals it with _NA_StreamConfigureCommandStub as the stub class and passes the
 * result through narrow. narrow checks the remote type with _is_a before wrapping the reference's
 * delegate in a new stub. unchecked_narrow does the same wrapping without that check.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

abstract public class NA_StreamConfigureCommandHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_StreamConfigureCommand:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommand that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommand extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // An interface TypeCode carries only the repository id and name, with no members.
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandHelper.id (), "NA_StreamConfigureCommand");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommand read (org.omg.CORBA.portable.InputStream istream)
  {
    // The stub class hint lets the ORB build the right proxy; narrow then returns null for a nil
    // reference.
    return narrow (istream.read_Object (_NA_StreamConfigureCommandStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommand value)
  {
    // References are marshalled as plain CORBA Objects; the receiver narrows them again.
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  /**
   * A null reference returns null, and an object that already implements the interface is returned
   * as is. Otherwise _is_a must confirm the repository id, or BAD_PARAM is thrown.
   */
  public static NA_StreamConfigureCommand narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommand)
      return (com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommand)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      // The new stub shares the existing delegate, so both references use the same connection and
      // target.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_StreamConfigureCommandStub stub = new _NA_StreamConfigureCommandStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Skips the _is_a check, so a reference of another type is wrapped without any error at this
   * point.
   */
  public static NA_StreamConfigureCommand unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommand)
      return (com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommand)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_StreamConfigureCommandStub stub = new _NA_StreamConfigureCommandStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
