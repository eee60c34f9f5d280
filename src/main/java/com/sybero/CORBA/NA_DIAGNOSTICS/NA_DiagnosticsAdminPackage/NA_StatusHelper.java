/*
 * Marshals NA_Status values. write sends the test mode through NA_TestModeHelper and then the item
 * array through SeqTestItemStatusHelper, and read rebuilds them in the same order. type()
 * assembles a struct TypeCode from the mode enum and a sequence alias of item statuses, and caches
 * it after the first build. insert and extract route an Any through the same write and read.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

abstract public class NA_StatusHelper
{
  private static String  _id = "IDL:sybero.com/NA_DIAGNOSTICS/NA_DiagnosticsAdmin/NA_Status:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_Status that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_Status extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  /**
   * Locking matches the other struct helpers: the method lock plus a lock on TypeCode.class.
   * __active returns a recursive TypeCode if building this one re-enters type().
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
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          _tcOf_members0 = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestModeHelper.type ();
          _members0[0] = new org.omg.CORBA.StructMember (
            "state",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestItem_StatusHelper.type ();
          // Bound 0 makes the sequence unbounded. The sequence is then wrapped in an alias named
          // SeqTestItemStatus, which uses that helper's repository ID to match the type read and
          // write stream.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.SeqTestItemStatusHelper.id (), "SeqTestItemStatus", _tcOf_members0);
          _members0[1] = new org.omg.CORBA.StructMember (
            "testItemStatus",
            _tcOf_members0,
            null);
          // Member order must match the field order used in read and write.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (NA_StatusHelper.id (), "NA_Status", _members0);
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

  public static NA_Status read (org.omg.CORBA.portable.InputStream istream)
  {
    NA_Status value = new NA_Status ();
    value.state = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestModeHelper.read (istream);
    // state must be read before the sequence because the stream holds the fields back to back with
    // no tags.
    value.testItemStatus = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.SeqTestItemStatusHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_Status value)
  {
    // value.state is dereferenced through value(), so state must be set before writing.
    com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestModeHelper.write (ostream, value.state);
    com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.SeqTestItemStatusHelper.write (ostream, value.testItemStatus);
  }

}
