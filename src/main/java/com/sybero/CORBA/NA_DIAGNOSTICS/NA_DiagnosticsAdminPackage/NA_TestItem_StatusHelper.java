/*
 * Marshals NA_TestItem_Status values as three fields in fixed order: the name string, the result
 * enum through NA_TestResultHelper, and the description string. type() builds a struct TypeCode
 * with the same three members and caches it. insert and extract move values through an Any using
 * write, read and that TypeCode. NA_StatusHelper uses this TypeCode for the elements of its item
 * sequence.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

abstract public class NA_TestItem_StatusHelper
{
  private static String  _id = "IDL:sybero.com/NA_DIAGNOSTICS/NA_DiagnosticsAdmin/NA_TestItem_Status:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_TestItem_Status that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_TestItem_Status extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  /**
   * __active is true only while a build is running, so a reentrant call gets a recursive TypeCode
   * keyed by this ID instead of recursing without end; the outer lock on TypeCode.class serializes
   * builds across helpers.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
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
          // Bound 0 gives an unbounded string TypeCode, used for both name and description.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[0] = new org.omg.CORBA.StructMember (
            "name",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResultHelper.type ();
          _members0[1] = new org.omg.CORBA.StructMember (
            "status",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[2] = new org.omg.CORBA.StructMember (
            "description",
            _tcOf_members0,
            null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (NA_TestItem_StatusHelper.id (), "NA_TestItem_Status", _members0);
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

  public static NA_TestItem_Status read (org.omg.CORBA.portable.InputStream istream)
  {
    NA_TestItem_Status value = new NA_TestItem_Status ();
    // Fields are read in the order write emits them; swapping any two would misread the stream.
    value.name = istream.read_string ();
    value.status = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResultHelper.read (istream);
    value.description = istream.read_string ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_TestItem_Status value)
  {
    ostream.write_string (value.name);
    // The result enum is encoded by its own helper, so its wire form is defined in one place.
    com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestResultHelper.write (ostream, value.status);
    ostream.write_string (value.description);
  }

}
