/*
 * Marshals NA_EntryEx structs to and from CORBA streams and Any values. read and write handle key,
 * value, type and ignoreOnLoad in that fixed order, with type going through NA_EntryTypeHelper.
 * type() builds the matching four-member struct TypeCode once and caches it. A flag set during the
 * build makes a re-entrant call return a recursive TypeCode instead of starting over.
 */
package com.sybero.CORBA.NA_CONTROL;

abstract public class NA_EntryExHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_EntryEx:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONTROL.NA_EntryEx that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONTROL.NA_EntryEx extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * True only during the build in type(); a nested call in that window receives a recursive
   * TypeCode for _id.
   */
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // The second null check under the TypeCode.class lock lets a caller that waited on the lock
      // use the TypeCode another helper thread just built.
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // Possible only on re-entry from the same thread, because both locks are reentrant.
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [4];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // Bound 0 gives unbounded strings for both key and value.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[0] = new org.omg.CORBA.StructMember (
            "key",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[1] = new org.omg.CORBA.StructMember (
            "value",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.sybero.CORBA.NA_CONTROL.NA_EntryTypeHelper.type ();
          _members0[2] = new org.omg.CORBA.StructMember (
            "type",
            _tcOf_members0,
            null);
          // The boolean member comes last, matching where write emits ignoreOnLoad.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
          _members0[3] = new org.omg.CORBA.StructMember (
            "ignoreOnLoad",
            _tcOf_members0,
            null);
          // Member order here must match the order of read and write, or values in an Any would be
          // labelled with the wrong member names.
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (com.sybero.CORBA.NA_CONTROL.NA_EntryExHelper.id (), "NA_EntryEx", _members0);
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

  public static com.sybero.CORBA.NA_CONTROL.NA_EntryEx read (org.omg.CORBA.portable.InputStream istream)
  {
    com.sybero.CORBA.NA_CONTROL.NA_EntryEx value = new com.sybero.CORBA.NA_CONTROL.NA_EntryEx ();
    // Reading follows write's order exactly; the boolean is consumed last.
    value.key = istream.read_string ();
    value.value = istream.read_string ();
    value.type = com.sybero.CORBA.NA_CONTROL.NA_EntryTypeHelper.read (istream);
    value.ignoreOnLoad = istream.read_boolean ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONTROL.NA_EntryEx value)
  {
    // value and its string fields are dereferenced directly, so the record must be non-null.
    ostream.write_string (value.key);
    ostream.write_string (value.value);
    com.sybero.CORBA.NA_CONTROL.NA_EntryTypeHelper.write (ostream, value.type);
    ostream.write_boolean (value.ignoreOnLoad);
  }

}
