/*
 * Converts NA_Recording values to and from CORBA streams and Anys, and describes their layout as a
 * struct type code. write and read walk the seven fields in one fixed order: the name, the format
 * through NA_RecordingFormatHelper, the start and end times, the streams list as a count plus
 * strings, metaData, and isRecording. type lists the same members in the same order and caches the
 * result, so all three must change together.
 */
package com.sybero.CORBA.NA_CONTROL;

abstract public class NA_RecordingHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_Recording:1.0";

  /**
   * Encodes into a scratch stream and loads the bytes and the type code into the Any with
   * read_value.
   */
  public static void insert (org.omg.CORBA.Any a, NA_Recording that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  /**
   * Decodes the Any's contents with read, in the same field order that write used.
   */
  public static NA_Recording extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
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
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [7];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // A bound of 0 makes the string unbounded.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[0] = new org.omg.CORBA.StructMember (
            "recordingName",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.sybero.CORBA.NA_CONTROL.NA_RecordingFormatHelper.type ();
          _members0[1] = new org.omg.CORBA.StructMember (
            "format",
            _tcOf_members0,
            null);
          // tk_longlong is the 64-bit integer kind, which matches the Java long values that
          // read_longlong returns for startTime and endTime.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
          _members0[2] = new org.omg.CORBA.StructMember (
            "startTime",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
          _members0[3] = new org.omg.CORBA.StructMember (
            "endTime",
            _tcOf_members0,
            null);
          // An unbounded sequence of unbounded strings, carried on the wire as a count followed by
          // each string.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, org.omg.CORBA.ORB.init ().create_string_tc (0));
          _members0[4] = new org.omg.CORBA.StructMember (
            "streams",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[5] = new org.omg.CORBA.StructMember (
            "metaData",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[6] = new org.omg.CORBA.StructMember (
            "isRecording",
            _tcOf_members0,
            null);
          // Member positions 0 to 6 here must follow the field order used by read and write.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (NA_RecordingHelper.id (), "NA_Recording", _members0);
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

  public static NA_Recording read (org.omg.CORBA.portable.InputStream istream)
  {
    NA_Recording value = new NA_Recording ();
    value.recordingName = istream.read_string ();
    value.format = com.sybero.CORBA.NA_CONTROL.NA_RecordingFormatHelper.read (istream);
    value.startTime = istream.read_longlong ();
    value.endTime = istream.read_longlong ();
    // The count comes first as a 32-bit value; for example, 2 allocates a two-slot array and then
    // reads two strings. A negative count throws NegativeArraySizeException.
    int _len0 = istream.read_long ();
    value.streams = new String[_len0];
    for (int _o1 = 0;_o1 < value.streams.length; ++_o1)
      value.streams[_o1] = istream.read_string ();
    value.metaData = istream.read_string ();
    value.isRecording = istream.read_boolean ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_Recording value)
  {
    // Each field goes out in the order read expects, so reordering either side misaligns every
    // later field.
    ostream.write_string (value.recordingName);
    com.sybero.CORBA.NA_CONTROL.NA_RecordingFormatHelper.write (ostream, value.format);
    ostream.write_longlong (value.startTime);
    ostream.write_longlong (value.endTime);
    // streams must be non-null; for {"a", "b"} this writes 2, then "a", then "b".
    ostream.write_long (value.streams.length);
    for (int _i0 = 0;_i0 < value.streams.length; ++_i0)
      ostream.write_string (value.streams[_i0]);
    ostream.write_string (value.metaData);
    ostream.write_boolean (value.isRecording);
  }

}
