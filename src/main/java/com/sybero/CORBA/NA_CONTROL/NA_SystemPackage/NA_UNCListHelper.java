/*
 * Marshals arrays of NA_UNC as a long count followed by each struct through NA_UNCHelper. It also
 * moves these arrays into and out of Any values and describes them with a cached alias TypeCode
 * over an unbounded sequence.
 */
package com.sybero.CORBA.NA_CONTROL.NA_SystemPackage;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NA_UNCListHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_System/NA_UNCList:1.0";

  public static void insert (Any any, NA_UNC[] that)
  {
    OutputStream out = any.create_output_stream ();
    any.type (type ());
    write (out, that);
    // Loads the bytes written above into the Any, tagged with the list TypeCode.
    any.read_value (out.create_input_stream (), type ());
  }

  public static NA_UNC[] extract (Any any)
  {
    return read (any.create_input_stream ());
  }

  private static TypeCode __typeCode = null;
  synchronized public static TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Calls NA_UNCHelper.type(), which builds the struct TypeCode if it does not exist yet.
      __typeCode = NA_UNCHelper.type ();
      __typeCode = ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = ORB.init ().create_alias_tc (NA_UNCListHelper.id (), "NA_UNCList", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_UNC[] read (InputStream istream)
  {
    NA_UNC value[] = null;
    // For example, a count of 2 yields a two-element array filled by two struct reads, and an
    // empty list has a count of 0.
    int _len0 = istream.read_long ();
    value = new NA_UNC[_len0];
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = NA_UNCHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, NA_UNC[] value)
  {
    ostream.write_long (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      NA_UNCHelper.write (ostream, value[_i0]);
  }

}
