/*
 * Marshals a sequence of NA_RecordingNameAndVersions as a 32-bit count followed by each element,
 * written through the element helper. type wraps the element type code in an unbounded sequence
 * and names it with an alias.
 */
package com.sybero.CORBA.NA_CONTROL;

abstract public class NA_RecordingNamesAndVersionsHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_RecordingNamesAndVersions:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_RecordingNameAndVersions[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_RecordingNameAndVersions[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Built in three steps: the element type code, then an unbounded sequence of it, then an
      // alias under this helper's id.
      __typeCode = NA_RecordingNameAndVersionsHelper.type ();
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (NA_RecordingNamesAndVersionsHelper.id (), "NA_RecordingNamesAndVersions", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_RecordingNameAndVersions[] read (org.omg.CORBA.portable.InputStream istream)
  {
    NA_RecordingNameAndVersions value[] = null;
    // A count of 3 yields a three-element array, and each element is read by the element helper,
    // which consumes nothing.
    int _len0 = istream.read_long ();
    value = new NA_RecordingNameAndVersions[_len0];
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = NA_RecordingNameAndVersionsHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_RecordingNameAndVersions[] value)
  {
    // value must be non-null; an empty array writes only the count 0.
    ostream.write_long (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      NA_RecordingNameAndVersionsHelper.write (ostream, value[_i0]);
  }

}
