/*
 * Marshals NA_EntityRecords, an array of NA_EntityRecord, as a length-prefixed sequence and hands
 * each element to NA_EntityRecordHelper. Its TypeCode is an alias named NA_EntityRecords over an
 * unbounded sequence of the element struct's TypeCode, built once and cached.
 */
package com.sybero.CORBA.NA_CONTROL;

abstract public class NA_EntityRecordsHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_EntityRecords:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // The element TypeCode is wrapped twice: first in a sequence with bound 0, meaning
      // unbounded, then in an alias that carries this repository id.
      __typeCode = com.sybero.CORBA.NA_CONTROL.NA_EntityRecordHelper.type ();
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (com.sybero.CORBA.NA_CONTROL.NA_EntityRecordsHelper.id (), "NA_EntityRecords", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] read (org.omg.CORBA.portable.InputStream istream)
  {
    com.sybero.CORBA.NA_CONTROL.NA_EntityRecord value[] = null;
    // The element count comes first on the wire; a count of 0 yields an empty array and no element
    // reads.
    int _len0 = istream.read_long ();
    value = new com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[_len0];
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = com.sybero.CORBA.NA_CONTROL.NA_EntityRecordHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] value)
  {
    // For a two-record array the stream holds the long 2 followed by both records in index order.
    // value must be non-null, because its length is read first.
    ostream.write_long (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      com.sybero.CORBA.NA_CONTROL.NA_EntityRecordHelper.write (ostream, value[_i0]);
  }

}
