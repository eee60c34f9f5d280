/*
 * Marshals NA_StatusType values as their integer ordinal and supplies the matching enum TypeCode.
 * write sends value() as a 32-bit long, and read turns that number back into a singleton through
 * from_int. insert and extract route through those two methods via the Any's own stream.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

abstract public class NA_StatusTypeHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_StatusType:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // The label order must match the ordinals 0 to 5 defined in NA_StatusType, since enum
      // TypeCodes identify members by position.
      __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.id (), "NA_StatusType", new String[] { "Unsigned32Type", "Integer32Type", "Integer64Type", "DoubleType", "StringType", "IndicatorType"} );
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType read (org.omg.CORBA.portable.InputStream istream)
  {
    // An ordinal outside 0 to 5 makes from_int throw BAD_PARAM, so corrupt input fails here
    // instead of producing an unknown constant.
    return com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType value)
  {
    // Only the ordinal goes on the wire, for example 4 for StringType.
    ostream.write_long (value.value ());
  }

}
