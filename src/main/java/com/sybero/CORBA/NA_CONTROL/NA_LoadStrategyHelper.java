/*
 * Converts NA_LoadStrategy values to and from CORBA streams and Any values. write and read carry
 * the value as a 32-bit IDL long. insert and extract wrap that encoding in an Any, and type lazily
 * builds the enum TypeCode that insert puts on the Any.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.ORB;

public abstract class NA_LoadStrategyHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_LoadStrategy:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_LoadStrategy that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    // The TypeCode is set first, and read_value below stores the bytes written to out back into
    // the Any under that same TypeCode.
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_LoadStrategy extract (org.omg.CORBA.Any a)
  {
    // The Any's TypeCode is not checked here, so whatever its stream holds is decoded as this
    // enum.
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  public static synchronized org.omg.CORBA.TypeCode type ()
  {
    // Built once, and synchronized so that two threads calling at the same time do not each build
    // one.
    if (__typeCode == null)
      {
        ORB orb = ORB.init ();
        // The member names must stay in value order, 0 through 3, because the TypeCode maps names
        // by position.
        __typeCode = orb.create_enum_tc (NA_LoadStrategyHelper.id (), "NA_LoadStrategy", new String[] { "replace_complete_configuration", "replace_partial_configuration", "append_only_if_not_already_used", "append_only_choose_unused_indices" });     }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_LoadStrategy read (org.omg.CORBA.portable.InputStream istream)
  {
    // Any integer outside 0..3 makes from_int throw BAD_PARAM.
    return NA_LoadStrategy.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_LoadStrategy value)
  {
    ostream.write_long (value.value ());
  }

}
