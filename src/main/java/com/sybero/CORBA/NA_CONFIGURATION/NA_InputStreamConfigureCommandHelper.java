/*
 * Static CORBA helper for NA_InputStreamConfigureCommand references. write puts an object
 * reference on an output stream, read takes one back and narrows it through a
 * _NA_InputStreamConfigureCommandStub, and insert and extract wrap the same calls for Any values.
 * narrow turns a generic org.omg.CORBA.Object into the typed interface, returning local
 * implementations directly and otherwise wrapping the remote delegate in a new stub. The interface
 * TypeCode is built lazily under synchronization and then reused.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/**
         * The client stores a NA_InputStreamConfigureCommand CORBA
         * reference for each instrument installed on the NA_Server.
         * 
         */
abstract public class NA_InputStreamConfigureCommandHelper
{
  /**
   * Repository ID that narrow checks through _is_a and that type() uses to build the TypeCode.
   */
  private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputStreamConfigureCommand:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_InputStreamConfigureCommand that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // Reads the marshalled reference back into the Any, so it holds the value and not just the
    // type set two lines earlier.
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_InputStreamConfigureCommand extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so two threads cannot both see null and build separate TypeCodes; ORB.init() with
   * no arguments returns the singleton ORB, used here only as a TypeCode factory.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (NA_InputStreamConfigureCommandHelper.id (), "NA_InputStreamConfigureCommand");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_InputStreamConfigureCommand read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_NA_InputStreamConfigureCommandStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_InputStreamConfigureCommand value)
  {
    ostream.write_Object (value);
  }

  public static NA_InputStreamConfigureCommand narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_InputStreamConfigureCommand)
      return (NA_InputStreamConfigureCommand)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      // Reached only after _is_a has confirmed the type; the new stub shares the original object's
      // delegate, so both refer to the same remote object.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_InputStreamConfigureCommandStub stub = new _NA_InputStreamConfigureCommandStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Same as narrow but skips the _is_a check, so the type is never verified here and no remote
   * call is made for it.
   */
  public static NA_InputStreamConfigureCommand unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_InputStreamConfigureCommand)
      return (NA_InputStreamConfigureCommand)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_InputStreamConfigureCommandStub stub = new _NA_InputStreamConfigureCommandStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
