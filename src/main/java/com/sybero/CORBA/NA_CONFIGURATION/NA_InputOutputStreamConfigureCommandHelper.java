/*
 * Converts NA_InputOutputStreamConfigureCommand references to and from CORBA wire forms: Any
 * values, portable streams and generic object references. Insert and extract go through write and
 * read, read narrows the reference it decodes, and type builds the interface TypeCode once and
 * reuses it.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/**
* NA_CONFIGURATION/NA_InputOutputStreamConfigureCommandHelper.java
*/

abstract public class NA_InputOutputStreamConfigureCommandHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputOutputStreamConfigureCommand:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_InputOutputStreamConfigureCommand that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    // The TypeCode is set before read_value copies the written reference back into the Any.
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_InputOutputStreamConfigureCommand extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so that concurrent first calls create only one TypeCode.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (NA_InputOutputStreamConfigureCommandHelper.id (), "NA_InputOutputStreamConfigureCommand");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_InputOutputStreamConfigureCommand read (org.omg.CORBA.portable.InputStream istream)
  {
    // Asks for the stub class so the decoded reference can be wrapped, then checks it via narrow.
    return narrow (istream.read_Object (_NA_InputOutputStreamConfigureCommandStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_InputOutputStreamConfigureCommand value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static NA_InputOutputStreamConfigureCommand narrow (org.omg.CORBA.Object obj)
  {
    // Local instances are returned as they are; other references must pass _is_a or BAD_PARAM is
    // thrown.
    if (obj == null)
      return null;
    else if (obj instanceof NA_InputOutputStreamConfigureCommand)
      return (NA_InputOutputStreamConfigureCommand)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      // Reuses the object's delegate, so the new stub reaches the same remote object.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_InputOutputStreamConfigureCommandStub stub = new _NA_InputOutputStreamConfigureCommandStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Skips the _is_a check, so a wrong type shows up only when a call is made.
   */
  public static NA_InputOutputStreamConfigureCommand unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_InputOutputStreamConfigureCommand)
      return (NA_InputOutputStreamConfigureCommand)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_InputOutputStreamConfigureCommandStub stub = new _NA_InputOutputStreamConfigureCommandStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
