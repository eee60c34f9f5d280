/*
 * Marshals NA_UNCStreamType values as one long holding the ordinal, moves them into and out of Any
 * values, and lazily builds an enum TypeCode whose member names are listed in ordinal order.
 */
package com.sybero.CORBA.NA_CONTROL.NA_SystemPackage;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NA_UNCStreamTypeHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_System/NA_UNCStreamType:1.0";

  public static void insert (Any any, NA_UNCStreamType that)
  {
    OutputStream out = any.create_output_stream ();
    any.type (type ());
    write (out, that);
    any.read_value (out.create_input_stream (), type ());
  }

  public static NA_UNCStreamType extract (Any any)
  {
    return read (any.create_input_stream ());
  }

  private static TypeCode __typeCode = null;
  synchronized public static TypeCode type ()
  {
    if (__typeCode == null)
    {
      // The name list must follow the ordinals: ByteStreamType is 0, RecordStreamType is 1 and
      // ByteRecordStreamType is 2.
      __typeCode = ORB.init ().create_enum_tc (NA_UNCStreamTypeHelper.id (), "NA_UNCStreamType", new String[] { "ByteStreamType", "RecordStreamType", "ByteRecordStreamType"} );
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_UNCStreamType read (InputStream istream)
  {
    // A value outside 0 to 2 on the stream raises BAD_PARAM through from_int.
    return NA_UNCStreamType.from_int (istream.read_long ());
  }

  public static void write (OutputStream ostream, NA_UNCStreamType value)
  {
    ostream.write_long (value.value ());
  }

}
