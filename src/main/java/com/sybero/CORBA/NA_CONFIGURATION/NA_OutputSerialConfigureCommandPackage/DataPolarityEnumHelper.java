/*
 * Moves data polarity values between CORBA streams and Any containers. write sends the value's
 * code as a 32-bit long. read maps a long back through from_int, so codes other than 0 and 1 raise
 * BAD_PARAM. insert and extract wrap write and read for Any. type builds the enum TypeCode once
 * and caches it for later calls.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage;

abstract public class DataPolarityEnumHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_OutputSerialConfigureCommand/DataPolarityEnum:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // Loads the written bytes into the Any with its TypeCode; the Any holds the value only after
    // this step.
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Built on first use and then reused. Name order must match code order, since a name's index
      // in the TypeCode is its code.
      __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnumHelper.id (), "DataPolarityEnum", new String[] { "DataPolarityNormal", "DataPolarityInverted"} );
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum read (org.omg.CORBA.portable.InputStream istream)
  {
    return com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum value)
  {
    ostream.write_long (value.value ());
  }

}
