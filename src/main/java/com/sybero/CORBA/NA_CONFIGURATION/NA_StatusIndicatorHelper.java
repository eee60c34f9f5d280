/*
 * Converts NA_StatusIndicator structs to and from CORBA streams and Any values, and describes the
 * struct with a TypeCode. read and write handle the two fields in a fixed order: Description as a
 * string, then Colour through NA_IndicatorColourHelper. Sender and receiver must therefore agree
 * on that order. insert marshals into a scratch stream and loads those bytes back into the Any,
 * and extract reads them out again. type() builds the struct TypeCode once and caches it in static
 * state shared by every caller.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

abstract public class NA_StatusIndicatorHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_StatusIndicator:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    // Setting the type first resets the Any, so the value loaded two lines later is the only
    // content it holds.
    a.type (type ());
    write (out, that);
    // The Any takes its value by reading back the bytes just written, checked against the same
    // TypeCode.
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  /**
   * Cached struct TypeCode; it stays null until the first complete build.
   */
  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * True only while this class is building its TypeCode, so a nested call can tell it is
   * re-entering.
   */
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // A re-entrant call during the build gets a recursive TypeCode that refers to this
          // struct by id, instead of starting the build again and looping.
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[0] = new org.omg.CORBA.StructMember (
            "Description",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.sybero.CORBA.NA_CONFIGURATION.NA_IndicatorColourHelper.type ();
          _members0[1] = new org.omg.CORBA.StructMember (
            "Colour",
            _tcOf_members0,
            null);
          // The struct TypeCode lists Description before Colour, matching the order used by read
          // and write.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicatorHelper.id (), "NA_StatusIndicator", _members0);
          // Cleared only after the cache is filled, so later calls take the cached path.
          __active = false;
        }
      }
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator read (org.omg.CORBA.portable.InputStream istream)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator value = new com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator ();
    // Description is read before Colour, mirroring write; swapping either side breaks decoding.
    value.Description = istream.read_string ();
    value.Colour = com.sybero.CORBA.NA_CONFIGURATION.NA_IndicatorColourHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator value)
  {
    // Every field of value is read here, so value must be non-null.
    ostream.write_string (value.Description);
    com.sybero.CORBA.NA_CONFIGURATION.NA_IndicatorColourHelper.write (ostream, value.Colour);
  }

}
