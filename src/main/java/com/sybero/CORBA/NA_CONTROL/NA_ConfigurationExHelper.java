/*
 * Static marshalling support for NA_ConfigurationEx references. It writes and reads them on CORBA
 * streams, inserts and extracts them in an Any, gives the interface TypeCode and repository id,
 * and narrows generic CORBA Objects. Stream reads pass through narrow, so callers get null, the
 * object itself, or a new typed stub.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

/**
 * Interface definition : NA_ConfigurationEx
 *
 */
//----------------------------------------------------------------------
public abstract class NA_ConfigurationExHelper {

  /**
   * Repository id used by _is_a in narrow and by the TypeCode.
   */
  private static String _id =
    "IDL:sybero.com/NA_CONTROL/NA_ConfigurationEx:1.0";


  //----------------------------------------------------------------------
  public static void insert (Any a, NA_ConfigurationEx that) {
    // The reference is marshalled to a scratch stream and read back with read_value, so the Any
    // holds it under this TypeCode.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }


  public static NA_ConfigurationEx extract (Any a) {
    return read (a.create_input_stream ());
  }


  private static TypeCode __typeCode = null;


  //----------------------------------------------------------------------
  public static synchronized TypeCode type () {
    // Created on the first call and cached after that. Synchronization keeps concurrent first
    // calls from racing; ORB.init() here returns the singleton ORB.
    if (__typeCode == null) {
        __typeCode = ORB.init ().create_interface_tc (NA_ConfigurationExHelper.id (), "NA_ConfigurationEx");
        }
    return __typeCode;
  }


  //----------------------------------------------------------------------
  public static String id () {
    return _id;
  }


  //----------------------------------------------------------------------
  public static NA_ConfigurationEx read (org.omg.CORBA.portable.InputStream istream) {
    // Naming the stub class lets the stream construct a typed stub for the reference before
    // narrowing.
    return narrow (istream.read_Object (_NA_ConfigurationExStub.class));
  }


  //----------------------------------------------------------------------
  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_ConfigurationEx value) {
    ostream.write_Object (value);
  }


  //----------------------------------------------------------------------
  public static NA_ConfigurationEx narrow (org.omg.CORBA.Object obj) {
    if (obj == null) {
      return null;
      }
    else if (obj instanceof NA_ConfigurationEx) {
      // An object already implementing NA_ConfigurationEx is cast directly, with no remote query.
      return (NA_ConfigurationEx)obj;
      }
    else if (!obj._is_a (id ())) {
      // Thrown when _is_a, which may ask the remote object, reports a different interface.
      throw new org.omg.CORBA.BAD_PARAM ();
      }
    else {
      org.omg.CORBA.portable.Delegate d = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_ConfigurationExStub stub = new _NA_ConfigurationExStub ();
      stub._set_delegate (d);
      return stub;
      }
  }


  //----------------------------------------------------------------------
  public static NA_ConfigurationEx unchecked_narrow (org.omg.CORBA.Object obj) {
    if (obj == null) {
      return null;
      }
    else if (obj instanceof NA_ConfigurationEx) {
      return (NA_ConfigurationEx)obj;
      }
    else {
      // The _is_a check is skipped: the object's delegate is moved into a new stub without asking
      // its type.
      org.omg.CORBA.portable.Delegate d = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_ConfigurationExStub stub = new _NA_ConfigurationExStub ();
      stub._set_delegate (d);
      return stub;
      }
  }
}


// ***** EOF *****
