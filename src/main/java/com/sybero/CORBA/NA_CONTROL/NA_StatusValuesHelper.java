/*
 * Marshals an unbounded sequence of status unions, named NA_StatusValues. On the wire it is a
 * 32-bit count followed by each union in order, each one marshalled by NA_StatusValueHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

abstract public class NA_StatusValuesHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_StatusValues:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONTROL.NA_StatusValue[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONTROL.NA_StatusValue[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = com.sybero.CORBA.NA_CONTROL.NA_StatusValueHelper.type ();
      // Builds the TypeCode in layers: the element union, wrapped as an unbounded sequence, then
      // wrapped in an alias carrying this id.
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (com.sybero.CORBA.NA_CONTROL.NA_StatusValuesHelper.id (), "NA_StatusValues", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.sybero.CORBA.NA_CONTROL.NA_StatusValue[] read (org.omg.CORBA.portable.InputStream istream)
  {
    com.sybero.CORBA.NA_CONTROL.NA_StatusValue value[] = null;
    // The count sizes the array; a count of 0 gives an empty array and no elements are read.
    int _len0 = istream.read_long ();
    value = new com.sybero.CORBA.NA_CONTROL.NA_StatusValue[_len0];
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = com.sybero.CORBA.NA_CONTROL.NA_StatusValueHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONTROL.NA_StatusValue[] value)
  {
    // value must not be null; for two elements this writes 2, then each union's tag and payload.
    ostream.write_long (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      com.sybero.CORBA.NA_CONTROL.NA_StatusValueHelper.write (ostream, value[_i0]);
  }

}
