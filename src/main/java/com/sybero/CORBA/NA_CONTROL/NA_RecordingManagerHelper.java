/*
 * Holds the static marshalling and narrowing routines for NA_RecordingManager object references.
 * write puts a reference on a stream, and read takes one off and passes it through narrow. insert
 * and extract route the same calls through an Any, so every decoded reference has been
 * type-checked by narrow. type describes the reference as an interface type code under the same id
 * that narrow checks.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Moves NA_RecordingManager references to and from streams and Anys, and narrows generic
 * object references to this interface.
 */
abstract public class NA_RecordingManagerHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_RecordingManager:1.0";

  /**
   * The reference is encoded into a scratch stream, then loaded into the Any together with the
   * interface type code.
   */
  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONTROL.NA_RecordingManager that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  /**
   * Goes through read and therefore through narrow, which can contact the remote object and throw
   * BAD_PARAM.
   */
  public static com.sybero.CORBA.NA_CONTROL.NA_RecordingManager extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * The type code is built on the first call and cached. The method is synchronized so concurrent
   * first callers share one instance.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (com.sybero.CORBA.NA_CONTROL.NA_RecordingManagerHelper.id (), "NA_RecordingManager");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.sybero.CORBA.NA_CONTROL.NA_RecordingManager read (org.omg.CORBA.portable.InputStream istream)
  {
    // The reference is read with _NA_RecordingManagerStub as the stub class and then
    // narrowed. A null reference yields null.
    return narrow (istream.read_Object (_NA_RecordingManagerStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONTROL.NA_RecordingManager value)
  {
    // value must be a CORBA object at run time, otherwise the cast throws ClassCastException; a
    // null value reaches write_Object unchanged.
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  /**
   * A local instance is returned as it is. Any other object is checked with _is_a, which may
   * contact the remote object, and BAD_PARAM is thrown if the check fails.
   */
  public static com.sybero.CORBA.NA_CONTROL.NA_RecordingManager narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof com.sybero.CORBA.NA_CONTROL.NA_RecordingManager)
      return (com.sybero.CORBA.NA_CONTROL.NA_RecordingManager)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      // The new stub shares the original delegate, so both stubs refer to the same remote object.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      com.sybero.CORBA.NA_CONTROL._NA_RecordingManagerStub stub = new com.sybero.CORBA.NA_CONTROL._NA_RecordingManagerStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * Skips the _is_a check. An object of the wrong type only fails when an operation is invoked on
   * it.
   */
  public static com.sybero.CORBA.NA_CONTROL.NA_RecordingManager unchecked_narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof com.sybero.CORBA.NA_CONTROL.NA_RecordingManager)
      return (com.sybero.CORBA.NA_CONTROL.NA_RecordingManager)obj;
    else
    {
      // obj must be an ObjectImpl, otherwise this cast throws ClassCastException; the new stub
      // then shares its delegate, just as in narrow.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      com.sybero.CORBA.NA_CONTROL._NA_RecordingManagerStub stub = new com.sybero.CORBA.NA_CONTROL._NA_RecordingManagerStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
