/*
 * Marshals arrays of NA_StatusValue as an unbounded sequence: a 32-bit element count followed by
 * each union, encoded in order. The TypeCode is an alias named NA_StatusValues around that
 * sequence and is cached after the first call.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

abstract public class NA_StatusValuesHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_StatusValues:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValueHelper.type ();
      // Bound 0 marks the sequence as unbounded.
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      // The alias gives the sequence its own repository id while keeping the underlying sequence
      // type.
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValuesHelper.id (), "NA_StatusValues", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[] read (org.omg.CORBA.portable.InputStream istream)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue value[] = null;
    // The count prefix sizes the array; 0 yields an empty array, and a negative count makes array
    // creation throw NegativeArraySizeException.
    int _len0 = istream.read_long ();
    value = new com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[_len0];
    // Elements are decoded strictly in wire order, each with its discriminator first.
    for (int _o1 = 0;_o1 < value.length; ++_o1)
      value[_o1] = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValueHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[] value)
  {
    // The array must be non-null, and every element must be an initialized union, or the element
    // write throws.
    ostream.write_long (value.length);
    for (int _i0 = 0;_i0 < value.length; ++_i0)
      com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValueHelper.write (ostream, value[_i0]);
  }

}
