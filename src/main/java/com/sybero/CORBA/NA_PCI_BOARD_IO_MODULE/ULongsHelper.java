/*
 * Converts an int array to and from the CORBA form of the ULongs alias, a sequence of unsigned
 * 32-bit values, and packs it into or out of an Any. The layout matches LongsHelper: a count, then
 * the elements. Only the element kind in the TypeCode and the array calls differ.
 */
package com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE;

abstract public class ULongsHelper
{
  private static String  _id = "IDL:sybero.com/NA_PCI_BOARD_IO_MODULE/ULongs:1.0";

  public static void insert (org.omg.CORBA.Any a, int[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static int[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_ulong);
      __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
      __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (ULongsHelper.id (), "ULongs", __typeCode);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static int[] read (org.omg.CORBA.portable.InputStream istream)
  {
    int value[] = null;
    int _len0 = istream.read_long ();
    value = new int[_len0];
    // Java has no unsigned int, so values of 2^31 and above arrive negative. For example,
    // 4294967295 reads as -1, and masking with 0xFFFFFFFFL recovers it.
    istream.read_ulong_array (value, 0, _len0);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, int[] value)
  {
    ostream.write_long (value.length);
    // The length is still sent as a signed long. A null array throws NullPointerException at
    // value.length.
    ostream.write_ulong_array (value, 0, value.length);
  }

}
