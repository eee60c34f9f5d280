/*
 * Marshals NA_Exception values to and from CORBA streams and Any values, and builds the exception
 * TypeCode once and caches it. write emits the repository ID, then the error code as a CORBA long,
 * then the message string, and read consumes them in that same order, so the two must stay in
 * step. insert and extract go through write and read, and insert also stamps the Any with type().
 */
package com.sybero.CORBA.NA_CORBA;

abstract public class NA_ExceptionHelper
{
  private static String  _id = "IDL:sybero.com/NA_CORBA/NA_Exception:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_Exception that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // The Any's value is reloaded from the bytes just written, interpreted with this exception's
    // TypeCode.
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_Exception extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  /**
   * The cached TypeCode is checked again under a lock on TypeCode.class. __active marks a build in
   * progress, so a reentrant call during the build gets a recursive TypeCode for this ID instead
   * of recursing without end.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[0] = new org.omg.CORBA.StructMember (
            "lErrorCode",
            _tcOf_members0,
            null);
          // Bound 0 gives an unbounded string TypeCode.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[1] = new org.omg.CORBA.StructMember (
            "sMsg",
            _tcOf_members0,
            null);
          // Members are listed in the order read and write use: lErrorCode, then sMsg.
          __typeCode = org.omg.CORBA.ORB.init ().create_exception_tc (NA_ExceptionHelper.id (), "NA_Exception", _members0);
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_Exception read (org.omg.CORBA.portable.InputStream istream)
  {
    NA_Exception value = new NA_Exception ();
    // read and discard the repository ID
    istream.read_string ();
    // The repository ID string has to be consumed first so that the long is read from the right
    // position.
    value.lErrorCode = istream.read_long ();
    value.sMsg = istream.read_string ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_Exception value)
  {
    // write the repository ID
    ostream.write_string (id ());
    ostream.write_long (value.lErrorCode);
    ostream.write_string (value.sMsg);
  }

}
