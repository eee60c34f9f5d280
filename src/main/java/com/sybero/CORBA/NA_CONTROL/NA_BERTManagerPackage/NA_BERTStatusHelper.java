/*
 * Converts the basic status record to and from CORBA streams and Any values, and builds its
 * TypeCode. write and read move the three fields in one order (string, generator status, analyzer
 * status) and delegate the nested records to their helpers. type() lists the same members in the
 * same order, so the three must stay in step. insert and extract go through write and read.
 */
package com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage;

abstract public class NA_BERTStatusHelper
{
  /**
   * Repository id for this struct, used both by type() and by id().
   */
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_BERTManager/NA_BERTStatus:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatus that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // Copies the written bytes back into the Any, so it carries both the TypeCode and the
    // marshalled value.
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatus extract (org.omg.CORBA.Any a)
  {
    // No TypeCode check is made, so the Any must already hold this struct.
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Set during the TypeCode build; if the same thread re-enters type() while the build is running,
   * it gets a recursive TypeCode for this id instead of looping.
   */
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    // Built once and then served from the cache.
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
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [3];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // Bound 0 gives an unbounded string.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[0] = new org.omg.CORBA.StructMember (
            "sState",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatusHelper.type ();
          _members0[1] = new org.omg.CORBA.StructMember (
            "oGeneratorStatus",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatusHelper.type ();
          _members0[2] = new org.omg.CORBA.StructMember (
            "oAnalyzerStatus",
            _tcOf_members0,
            null);
          // The struct TypeCode is stored only after all three members are described, and then the
          // build flag is cleared.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatusHelper.id (),"NA_BERTStatus",_members0);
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
   * Creates a new record for every call, filling the fields in write()'s order.
   */
  public static com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatus read (org.omg.CORBA.portable.InputStream istream)
  {
    com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatus value = new com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatus ();
    value.sState = istream.read_string ();
    value.oGeneratorStatus = com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatusHelper.read (istream);
    value.oAnalyzerStatus = com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatusHelper.read (istream);
    return value;
  }

  /**
   * Requires a non-null value since its fields are read directly; the order here is the wire
   * layout read() expects.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage.NA_BERTStatus value)
  {
    ostream.write_string (value.sState);
    com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatusHelper.write (ostream, value.oGeneratorStatus);
    com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatusHelper.write (ostream, value.oAnalyzerStatus);
  }

}
