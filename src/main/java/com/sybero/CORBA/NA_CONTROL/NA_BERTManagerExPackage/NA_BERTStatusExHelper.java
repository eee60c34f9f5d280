/*
 * Converts the extended status record to and from CORBA streams and Any values, and builds its
 * TypeCode. write and read handle the four fields in one fixed order (string, unsigned 64-bit,
 * generator status, analyzer status) and hand the two nested records to their own helpers. type()
 * describes that same order, so all three must change together. insert and extract go through
 * write and read.
 */
package com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage;

abstract public class NA_BERTStatusExHelper
{
  /**
   * Repository id naming this struct; type() passes it into the struct TypeCode and id() returns
   * it.
   */
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_BERTManagerEx/NA_BERTStatusEx:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusEx that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // Reads the freshly written bytes back into the Any, so it holds the marshalled value along
    // with the TypeCode set above.
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusEx extract (org.omg.CORBA.Any a)
  {
    // Decodes the Any's contents as this struct without checking the Any's TypeCode, so the caller
    // must know the Any holds this struct.
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * True only while type() is building the TypeCode; a re-entrant call on the same thread during
   * that build gets a recursive placeholder instead of recursing without end.
   */
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    // The TypeCode is built on the first call and cached, so later calls return the same object.
    if (__typeCode == null)
    {
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [4];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // A bound of 0 means the string has no length limit.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[0] = new org.omg.CORBA.StructMember (
            "sState",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_ulonglong);
          _members0[1] = new org.omg.CORBA.StructMember (
            "u64ElapsedTime",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatusHelper.type ();
          _members0[2] = new org.omg.CORBA.StructMember (
            "oGeneratorStatus",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatusHelper.type ();
          _members0[3] = new org.omg.CORBA.StructMember (
            "oAnalyzerStatus",
            _tcOf_members0,
            null);
          // The nested helpers' type() calls above run while __active is true, so a reference back
          // to this struct would resolve to the recursive placeholder.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusExHelper.id (),"NA_BERTStatusEx",_members0);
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

  /**
   * Each call builds a new object and fills it in the same order write() emits, including both
   * nested records.
   */
  public static com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusEx read (org.omg.CORBA.portable.InputStream istream)
  {
    com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusEx value = new com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusEx ();
    value.sState = istream.read_string ();
    value.u64ElapsedTime = istream.read_ulonglong ();
    value.oGeneratorStatus = com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatusHelper.read (istream);
    value.oAnalyzerStatus = com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatusHelper.read (istream);
    return value;
  }

  /**
   * value must be non-null because its fields are read directly; reordering these calls would
   * break read() and any peer using this layout.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage.NA_BERTStatusEx value)
  {
    ostream.write_string (value.sState);
    ostream.write_ulonglong (value.u64ElapsedTime);
    com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatusHelper.write (ostream, value.oGeneratorStatus);
    com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatusHelper.write (ostream, value.oAnalyzerStatus);
  }

}
