/*
 * Static helpers that convert NA_OutputStreamConfigureCommand references to and from CORBA streams
 * and Any values, supply the interface TypeCode, and turn generic object references into the typed
 * interface. Reading goes through narrow, so references taken from a stream or an Any are
 * type-checked, while writing sends the reference out as a plain CORBA object.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

abstract public class NA_OutputStreamConfigureCommandHelper
{
  /**
   * Repository ID that type() embeds and that narrow checks with _is_a; editing it changes which
   * objects narrow accepts.
   */
  private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_OutputStreamConfigureCommand:1.0";

  /**
   * Writes the reference into a scratch stream made by the Any and reads it back with read_value,
   * so the Any ends up holding the encoded reference tagged with this interface's TypeCode.
   */
  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  /**
   * Reading from the Any's stream goes through read and therefore through narrow, so an object of
   * another type raises BAD_PARAM.
   */
  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  /**
   * Holds the TypeCode once type() has built it.
   */
  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so that concurrent first calls build only one TypeCode; built through the
   * argument-less ORB.init() singleton.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommandHelper.id (), "NA_OutputStreamConfigureCommand");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  /**
   * Builds the reference with the generated stub class, then narrows it; a null result passes
   * through narrow as null.
   */
  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_NA_OutputStreamConfigureCommandStub.class));
  }

  /**
   * The value must also be a CORBA object, or the cast throws ClassCastException.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand narrow (org.omg.CORBA.Object obj)
  {
    // Local instances of this type return unchanged with no remote type query; any other object
    // must pass _is_a against id(), or BAD_PARAM is thrown.
    if (obj == null)
      return null;
    else if (obj instanceof com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand)
      return (com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      // A new typed stub shares obj's delegate, so both reach the same object; obj must be an
      // ObjectImpl, or the cast throws ClassCastException.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      com.sybero.CORBA.NA_CONFIGURATION._NA_OutputStreamConfigureCommandStub stub = new com.sybero.CORBA.NA_CONFIGURATION._NA_OutputStreamConfigureCommandStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Skips the _is_a check that narrow does, so a reference of another type is wrapped anyway and
   * no mismatch is detected here.
   */
  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand)
      return (com.sybero.CORBA.NA_CONFIGURATION.NA_OutputStreamConfigureCommand)obj;
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      com.sybero.CORBA.NA_CONFIGURATION._NA_OutputStreamConfigureCommandStub stub = new com.sybero.CORBA.NA_CONFIGURATION._NA_OutputStreamConfigureCommandStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
