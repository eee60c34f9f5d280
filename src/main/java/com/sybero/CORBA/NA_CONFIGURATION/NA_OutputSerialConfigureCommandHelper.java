/*
 * Static helpers that move NA_OutputSerialConfigureCommand object references between CORBA streams
 * and Any values, build the interface's TypeCode, and convert generic object references to the
 * typed interface. read and extract both go through narrow, so every reference taken off a stream
 * is type-checked before a caller sees it. write and insert send the reference out as a plain
 * CORBA object.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

abstract public class NA_OutputSerialConfigureCommandHelper
{
  /**
   * Repository ID that type() embeds in the TypeCode and that narrow passes to _is_a, so changing
   * it changes which objects narrow accepts.
   */
  private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_OutputSerialConfigureCommand:1.0";

  /**
   * Marshals the reference into a scratch stream created from the Any, then loads it back with
   * read_value, so the Any holds the encoded reference together with this interface's TypeCode;
   * the type is set first and passed again to read_value.
   */
  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  /**
   * Reads the reference from the Any's own stream and narrows it, so an object that is neither a
   * local instance nor passes _is_a raises BAD_PARAM here.
   */
  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  /**
   * Cached TypeCode, built by type() on first use and shared after that.
   */
  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so that concurrent first calls build only one TypeCode; it comes from the
   * argument-less ORB.init() singleton, so no application ORB has to exist.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandHelper.id (), "NA_OutputSerialConfigureCommand");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  /**
   * Asks the stream to build the reference with the generated stub class, then narrows it; narrow
   * passes a null reference through as null.
   */
  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_NA_OutputSerialConfigureCommandStub.class));
  }

  /**
   * The cast requires the value to be a CORBA object; an implementation that is not one throws
   * ClassCastException here.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand narrow (org.omg.CORBA.Object obj)
  {
    // A local instance that already has this type is returned unchanged with no _is_a query; any
    // other object must pass _is_a against id(), or BAD_PARAM is thrown.
    if (obj == null)
      return null;
    else if (obj instanceof com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand)
      return (com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      // Wraps the same delegate in a fresh typed stub, so calls on the result reach the object
      // that obj refers to; obj must be an ObjectImpl, or the cast throws ClassCastException.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      com.sybero.CORBA.NA_CONFIGURATION._NA_OutputSerialConfigureCommandStub stub = new com.sybero.CORBA.NA_CONFIGURATION._NA_OutputSerialConfigureCommandStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Same as narrow but without the _is_a check, so a reference of another type is wrapped anyway
   * and no mismatch is detected here.
   */
  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand)
      return (com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      com.sybero.CORBA.NA_CONFIGURATION._NA_OutputSerialConfigureCommandStub stub = new com.sybero.CORBA.NA_CONFIGURATION._NA_OutputSerialConfigureCommandStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
