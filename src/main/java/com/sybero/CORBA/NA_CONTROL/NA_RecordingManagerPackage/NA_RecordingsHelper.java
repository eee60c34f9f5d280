/*
 * Converts arrays of NA_Recording to and from the CORBA wire form and Any values, and describes
 * them with a cached TypeCode. The array is marshalled as a long element count followed by each
 * element through NA_RecordingHelper. insert, extract, read and write all share that layout, so a
 * change to one of read or write must be made to the other as well.
 */
package com.sybero.CORBA.NA_CONTROL.NA_RecordingManagerPackage;

import com.sybero.CORBA.NA_CONTROL.NA_Recording;
import com.sybero.CORBA.NA_CONTROL.NA_RecordingHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NA_RecordingsHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_RecordingManager/NA_Recordings:1.0";

  public static void insert (Any any, NA_Recording[] that)
  {
    OutputStream out = any.create_output_stream ();
    any.type (type ());
    write (out, that);
    // Loads the bytes just written into the Any, tagged with the alias TypeCode.
    any.read_value (out.create_input_stream (), type ());
  }

  public static NA_Recording[] extract (Any any)
  {
    return read (any.create_input_stream ());
  }

  private static TypeCode __typeCode = null;
  synchronized public static TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = NA_RecordingHelper.type ();
      // A bound of 0 makes the sequence unbounded; the alias then gives it the repository id
      // returned by id().
      __typeCode = ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = ORB.init ().create_alias_tc (NA_RecordingsHelper.id (), "NA_Recordings", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_Recording[] read (InputStream istream)
  {
    NA_Recording value[] = null;
    // A negative count from the stream makes the array allocation throw
    // NegativeArraySizeException.
    int _len0 = istream.read_long ();
    value = new NA_Recording[_len0];
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = NA_RecordingHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, NA_Recording[] value)
  {
    ostream.write_long (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      NA_RecordingHelper.write (ostream, value[_i0]);
  }

}
