/*
 * Marshals NA_EntityRecord structs to and from CORBA streams and Any values and describes them
 * with a struct TypeCode. read and write handle the four fields in a fixed order: name, index,
 * entity, dynamic_container. The two object fields go to their own helpers. That order must match
 * the member order built in type(), which creates the TypeCode once, caches it, and guards against
 * re-entry while it is still being built.
 */
package com.sybero.CORBA.NA_CONTROL;

abstract public class NA_EntityRecordHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_EntityRecord:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONTROL.NA_EntityRecord that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONTROL.NA_EntityRecord extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * True only while type() is building the TypeCode; a nested call in that window gets a recursive
   * TypeCode for _id instead of starting a second build.
   */
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // The inner lock on TypeCode.class and the repeated null check make construction wait for
      // other helpers that lock the same class, such as NA_EntryHelper and NA_EntryExHelper.
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          // Can be true here only on re-entry from the same thread, because both locks are
          // reentrant, for instance if a member helper's type() leads back to this method.
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [4];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // Bound 0 gives an unbounded string TypeCode.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
          _members0[0] = new org.omg.CORBA.StructMember (
            "name",
            _tcOf_members0,
            null);
          // IDL long is 32 bits and matches the Java int index field.
          _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
          _members0[1] = new org.omg.CORBA.StructMember (
            "index",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.sybero.CORBA.NA_CONTROL.NA_GenericEntityHelper.type ();
          _members0[2] = new org.omg.CORBA.StructMember (
            "entity",
            _tcOf_members0,
            null);
          _tcOf_members0 = com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHelper.type ();
          _members0[3] = new org.omg.CORBA.StructMember (
            "dynamic_container",
            _tcOf_members0,
            null);
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (com.sybero.CORBA.NA_CONTROL.NA_EntityRecordHelper.id (), "NA_EntityRecord", _members0);
          // Cleared once the struct TypeCode is stored, so later calls take the cached path.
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

  public static com.sybero.CORBA.NA_CONTROL.NA_EntityRecord read (org.omg.CORBA.portable.InputStream istream)
  {
    com.sybero.CORBA.NA_CONTROL.NA_EntityRecord value = new com.sybero.CORBA.NA_CONTROL.NA_EntityRecord ();
    // Fields must be read in exactly the order write emits them; swapping two lines would misread
    // every later field.
    value.name = istream.read_string ();
    value.index = istream.read_long ();
    value.entity = com.sybero.CORBA.NA_CONTROL.NA_GenericEntityHelper.read (istream);
    value.dynamic_container = com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHelper.read (istream);
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONTROL.NA_EntityRecord value)
  {
    ostream.write_string (value.name);
    ostream.write_long (value.index);
    com.sybero.CORBA.NA_CONTROL.NA_GenericEntityHelper.write (ostream, value.entity);
    com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHelper.write (ostream, value.dynamic_container);
  }

}
