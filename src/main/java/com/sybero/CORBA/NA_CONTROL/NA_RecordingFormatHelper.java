/*
 * Converts NA_RecordingFormat values to and from CORBA streams and Any values. read and write use
 * the value's integer code as an IDL long. insert and extract go through the Any's own streams,
 * and type supplies the cached enum TypeCode.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.ORB;

/**
* Supported recording formats
*/
public abstract class NA_RecordingFormatHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_RecordingFormat:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_RecordingFormat that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    // The TypeCode must be on the Any before read_value, which stores the written bytes back into
    // it under that type.
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_RecordingFormat extract (org.omg.CORBA.Any a)
  {
    // The Any's TypeCode is not checked before decoding.
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized lazy build. The names must follow value order: 0 IRIGChapter10, 1 SybeRoRaw,
   * 2 Other.
   */
  public static synchronized org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
      {
        ORB orb = ORB.init ();
        __typeCode = orb.create_enum_tc (NA_RecordingFormatHelper.id (), "NA_RecordingFormat", new String[] { "IRIGChapter10", "SybeRoRaw", "Other" });     }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_RecordingFormat read (org.omg.CORBA.portable.InputStream istream)
  {
    // An incoming code outside 0..2 makes from_int throw BAD_PARAM rather than return null.
    return NA_RecordingFormat.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_RecordingFormat value)
  {
    // A null value throws NullPointerException at value().
    ostream.write_long (value.value ());
  }

}
