/*
 * Converts the instance status record to and from CORBA streams and Any values, and builds its
 * TypeCode. write and read move the state string and then the three integers in declaration order,
 * and type() describes the same sequence, so a field added or moved must change in all three.
 * insert and extract go through write and read. Unlike the status helpers, no nested helpers are
 * involved.
 */
package com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage;

abstract public class NA_InstanceStatusHelper
{
  /**
   * Repository id for this struct, returned by id() and embedded in the TypeCode.
   */
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_ExampleInstance/NA_InstanceStatus:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatus that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // Reads the written bytes back into the Any, so it holds the marshalled value along with the
    // TypeCode.
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatus extract (org.omg.CORBA.Any a)
  {
    // Decodes without checking the Any's TypeCode, so the Any must hold this struct.
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Guards against re-entry while building: a nested call on the same thread returns a recursive
   * TypeCode for this id instead of recursing.
   */
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    // The TypeCode is built only on the first call; later calls return the cached one.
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
          // Bound 0 makes the string unbounded.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[0] = new org.omg.CORBA.StructMember (
            "state",
            _tcOf_members0,
            null);
          // tk_long is a signed 32-bit integer, matching Java int, so every int value round-trips
          // unchanged.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[1] = new org.omg.CORBA.StructMember (
            "index",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[2] = new org.omg.CORBA.StructMember (
            "max_number_of_subinstances",
            _tcOf_members0,
            null);
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[3] = new org.omg.CORBA.StructMember (
            "number_of_active_subinstances",
            _tcOf_members0,
            null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatusHelper.id (),"NA_InstanceStatus",_members0);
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
   * Returns a new record each call, reading in the same order write() uses.
   */
  public static com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatus read (org.omg.CORBA.portable.InputStream istream)
  {
    com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatus value = new com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatus ();
    value.state = istream.read_string ();
    value.index = istream.read_long ();
    value.max_number_of_subinstances = istream.read_long ();
    value.number_of_active_subinstances = istream.read_long ();
    return value;
  }

  /**
   * value must be non-null because its fields are read directly; the sequence here is the wire
   * layout read() depends on.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatus value)
  {
    ostream.write_string (value.state);
    ostream.write_long (value.index);
    ostream.write_long (value.max_number_of_subinstances);
    ostream.write_long (value.number_of_active_subinstances);
  }

}
