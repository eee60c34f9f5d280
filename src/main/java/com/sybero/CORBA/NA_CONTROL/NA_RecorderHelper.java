/*
 * Marshals NA_Recorder object references and converts generic CORBA objects into NA_Recorder. read
 * builds the incoming reference as a _NA_RecorderStub and then narrows it, and write sends the
 * reference unchanged. insert and extract wrap that encoding in an Any, and type creates the
 * interface TypeCode once and caches it.
 */
package com.sybero.CORBA.NA_CONTROL;

public abstract class NA_RecorderHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_Recorder:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_Recorder that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // read_value replaces the Any's contents with the encoded reference, tagged with the interface
    // TypeCode set just before.
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_Recorder extract (org.omg.CORBA.Any a)
  {
    // No TypeCode comparison happens first, so an Any holding some other type is still read as an
    // object reference.
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
      {
        // Cached in __typeCode, and the synchronized method lets only one thread create it.
        __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (NA_RecorderHelper.id (), "NA_Recorder");
      }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_Recorder read (org.omg.CORBA.portable.InputStream istream)
  {
      // The stream creates the reference as the stub class, and narrow then returns it through its
      // instanceof branch.
      return narrow (istream.read_Object (_NA_RecorderStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_Recorder value)
  {
    ostream.write_Object (value);
  }

  public static NA_Recorder narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_Recorder)
      return (NA_Recorder)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
      {
		// Needs obj to be an ObjectImpl. The new stub reuses its delegate rather than creating a
		// fresh binding.
		org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
		_NA_RecorderStub stub = new _NA_RecorderStub ();
		stub._set_delegate(delegate);
        return stub;
      }
  }

  /**
   * Skips the type check that narrow does, trading safety for no remote round trip, and any
   * reference is wrapped as a recorder stub.
   */
  public static NA_Recorder unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_Recorder)
      return (NA_Recorder)obj;
    else
      {
		org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
		_NA_RecorderStub stub = new _NA_RecorderStub ();
		stub._set_delegate(delegate);
        return stub;
      }
  }

}
