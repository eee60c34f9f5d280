/*
 * Streams NA_TestMode as a CORBA long holding its code, and builds a cached enum TypeCode whose
 * member names follow the codes 0 to 2.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

abstract public class NA_TestModeHelper
{
  private static String  _id = "IDL:sybero.com/NA_DIAGNOSTICS/NA_DiagnosticsAdmin/NA_TestMode:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_TestMode that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_TestMode extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // The order of the name array must match the integer codes, from Normal at 0 through
      // ExtendedSelfTest at 2.
      __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (NA_TestModeHelper.id (), "NA_TestMode", new String[] { "Normal", "SelfTest", "ExtendedSelfTest"} );
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_TestMode read (org.omg.CORBA.portable.InputStream istream)
  {
    // A long on the stream outside 0 to 2, such as 5, makes from_int throw BAD_PARAM.
    return NA_TestMode.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_TestMode value)
  {
    ostream.write_long (value.value ());
  }

}
