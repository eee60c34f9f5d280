/*
 * Marshals NA_Player object references and turns generic CORBA objects into NA_Player. read builds
 * an incoming reference as a _NA_PlayerStub and passes it through narrow, and write sends the
 * reference as is. insert and extract route these calls through an Any, and type lazily builds the
 * interface TypeCode.
 */
package com.sybero.CORBA.NA_CONTROL;

public abstract class NA_PlayerHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_Player:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_Player that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_Player extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
      {
        // Created once under the class lock, from the singleton ORB that the no-argument ORB.init
        // returns.
        __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (NA_PlayerHelper.id (), "NA_Player");
      }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_Player read (org.omg.CORBA.portable.InputStream istream)
  {
      // Passing the stub class lets the stream build the reference as that stub, so narrow usually
      // returns it through its instanceof branch.
      return narrow (istream.read_Object (_NA_PlayerStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_Player value)
  {
    ostream.write_Object (value);
  }

  public static NA_Player narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_Player)
      return (NA_Player)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
      {
		// This cast needs obj to be an ObjectImpl. The new stub shares the original reference's
		// delegate, so both use the same ORB binding.
		org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
		_NA_PlayerStub stub = new _NA_PlayerStub ();
		stub._set_delegate(delegate);
        return stub;
      }
  }

  /**
   * Works like narrow but skips the _is_a check, so it never makes that remote call, and a
   * reference of another type is wrapped anyway.
   */
  public static NA_Player unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof NA_Player)
      return (NA_Player)obj;
    else
      {
		org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
		_NA_PlayerStub stub = new _NA_PlayerStub ();
		stub._set_delegate(delegate);
        return stub;
      }
  }

}
