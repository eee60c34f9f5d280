/*
 * Static marshalling support for NA_CommandStatus references. It writes and reads them on CORBA
 * streams, moves them into and out of an Any, supplies their interface TypeCode and repository id,
 * and turns a plain CORBA Object into the typed interface. read relies on narrow, while insert and
 * the holder class rely on type().
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

/**
 * Interface definition : NA_CommandStatus
 *
 */
//----------------------------------------------------------------------
public abstract class NA_CommandStatusHelper {

  /**
   * Repository id checked by _is_a in narrow and embedded in the TypeCode.
   */
  private static String _id =
    "IDL:sybero.com/NA_CONTROL/NA_CommandStatus:1.0";


  //----------------------------------------------------------------------
  public static void insert (Any a, NA_CommandStatus that) {
    // The reference goes to a scratch stream first and is then read back with read_value, leaving
    // the Any holding the value under this TypeCode.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }


  public static NA_CommandStatus extract (Any a) {
    return read (a.create_input_stream ());
  }


  private static TypeCode __typeCode = null;


  //----------------------------------------------------------------------
  public static synchronized TypeCode type () {
    // Created on the first call and cached. Synchronization stops concurrent first calls from each
    // building one. ORB.init() with no arguments returns the singleton ORB.
    if (__typeCode == null) {
        __typeCode = ORB.init ().create_interface_tc (NA_CommandStatusHelper.id (), "NA_CommandStatus");
        }
    return __typeCode;
  }


  //----------------------------------------------------------------------
  public static String id () {
    return _id;
  }


  //----------------------------------------------------------------------
  public static NA_CommandStatus read (org.omg.CORBA.portable.InputStream istream) {
    // Passing the stub class lets the stream build a typed stub, which narrow then returns as the
    // interface.
    return narrow (istream.read_Object (_NA_CommandStatusStub.class));
  }


  //----------------------------------------------------------------------
  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_CommandStatus value) {
    ostream.write_Object (value);
  }


  //----------------------------------------------------------------------
  public static NA_CommandStatus narrow (org.omg.CORBA.Object obj) {
    if (obj == null) {
      return null;
      }
    else if (obj instanceof NA_CommandStatus) {
      return (NA_CommandStatus)obj;
      }
    else if (!obj._is_a (id ())) {
      // Reached when the object denies being this interface. _is_a may query the remote object to
      // decide.
      throw new org.omg.CORBA.BAD_PARAM ();
      }
    else {
      // A new stub takes over the object's delegate, so its calls reach the same target.
      org.omg.CORBA.portable.Delegate d = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_CommandStatusStub stub = new _NA_CommandStatusStub ();
      stub._set_delegate (d);
      return stub;
      }
  }


  //----------------------------------------------------------------------
  public static NA_CommandStatus unchecked_narrow (org.omg.CORBA.Object obj) {
    // Unlike narrow, no _is_a check is made, so the reference is wrapped without asking the object
    // its type.
    if (obj == null) {
      return null;
      }
    else if (obj instanceof NA_CommandStatus) {
      return (NA_CommandStatus)obj;
      }
    else {
      org.omg.CORBA.portable.Delegate d = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_CommandStatusStub stub = new _NA_CommandStatusStub ();
      stub._set_delegate (d);
      return stub;
      }
  }
}


// ***** EOF *****
