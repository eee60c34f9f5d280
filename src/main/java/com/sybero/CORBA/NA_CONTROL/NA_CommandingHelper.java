/*
 * Static marshalling support for NA_Commanding references. It covers stream read and write, Any
 * insertion and extraction, the interface TypeCode and repository id, and narrowing of generic
 * CORBA Objects. Reading ends in narrow, so a stream yields either null or a typed reference.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

/**
 * Interface definition : NA_Commanding
 *
 */
//----------------------------------------------------------------------
public abstract class NA_CommandingHelper {

  /**
   * Repository id matched by _is_a during narrow and used for the TypeCode.
   */
  private static String _id =
    "IDL:sybero.com/NA_CONTROL/NA_Commanding:1.0";


  //----------------------------------------------------------------------
  public static void insert (Any a, NA_Commanding that) {
    // Writing to a scratch stream and reading it back through read_value stores the reference in
    // the Any tagged with this TypeCode.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }


  public static NA_Commanding extract (Any a) {
    return read (a.create_input_stream ());
  }


  private static TypeCode __typeCode = null;


  //----------------------------------------------------------------------
  public static synchronized TypeCode type () {
    // Built lazily once and cached. The method is synchronized so that racing first callers share
    // one TypeCode from the singleton ORB.
    if (__typeCode == null) {
        __typeCode = ORB.init ().create_interface_tc (NA_CommandingHelper.id (), "NA_Commanding");
        }
    return __typeCode;
  }


  //----------------------------------------------------------------------
  public static String id () {
    return _id;
  }


  //----------------------------------------------------------------------
  public static NA_Commanding read (org.omg.CORBA.portable.InputStream istream) {
    // The stub class tells the stream which stub type to create for the incoming reference.
    return narrow (istream.read_Object (_NA_CommandingStub.class));
  }


  //----------------------------------------------------------------------
  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_Commanding value) {
    ostream.write_Object (value);
  }


  //----------------------------------------------------------------------
  public static NA_Commanding narrow (org.omg.CORBA.Object obj) {
    if (obj == null) {
      return null;
      }
    else if (obj instanceof NA_Commanding) {
      // A local object that already implements the interface is returned without any remote check.
      return (NA_Commanding)obj;
      }
    else if (!obj._is_a (id ())) {
      // Thrown when _is_a, which may contact the remote object, says it is not an NA_Commanding.
      throw new org.omg.CORBA.BAD_PARAM ();
      }
    else {
      org.omg.CORBA.portable.Delegate d = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_CommandingStub stub = new _NA_CommandingStub ();
      stub._set_delegate (d);
      return stub;
      }
  }


  //----------------------------------------------------------------------
  public static NA_Commanding unchecked_narrow (org.omg.CORBA.Object obj) {
    if (obj == null) {
      return null;
      }
    else if (obj instanceof NA_Commanding) {
      return (NA_Commanding)obj;
      }
    else {
      // No _is_a check here, so the reference is wrapped in a stub sharing its delegate without
      // asking its type.
      org.omg.CORBA.portable.Delegate d = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      _NA_CommandingStub stub = new _NA_CommandingStub ();
      stub._set_delegate (d);
      return stub;
      }
  }
}


// ***** EOF *****
