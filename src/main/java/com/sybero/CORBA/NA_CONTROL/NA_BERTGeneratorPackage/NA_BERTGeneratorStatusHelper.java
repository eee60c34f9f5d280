/*
 * Marshals the empty NA_BERTGeneratorStatus struct and provides its TypeCode for use in an Any.
 * With no members, write emits nothing and read consumes nothing, returning a new instance; insert
 * still tags the Any with the struct TypeCode. type builds that TypeCode lazily once and caches
 * it.
 */
package com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage;

abstract public class NA_BERTGeneratorStatusHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_BERTGenerator/NA_BERTGeneratorStatus:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_BERTGeneratorStatus that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_BERTGeneratorStatus extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * True only while type is building the TypeCode; a nested call on the same thread then gets a
   * recursive TypeCode for this id instead of recursing without end.
   */
  private static boolean __active = false;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Both the helper class and TypeCode.class are held while building, so other threads wait
      // and never observe __active set.
      synchronized (org.omg.CORBA.TypeCode.class)
      {
        if (__typeCode == null)
        {
          if (__active)
          {
            return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          // Zero members give a struct TypeCode with an empty member list, which agrees with the
          // empty write and read below.
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [0];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (NA_BERTGeneratorStatusHelper.id (), "NA_BERTGeneratorStatus", _members0);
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

  public static NA_BERTGeneratorStatus read (org.omg.CORBA.portable.InputStream istream)
  {
    // No bytes are read, so the stream position stays where the next value begins.
    NA_BERTGeneratorStatus value = new NA_BERTGeneratorStatus ();
    return value;
  }

  /**
   * Writes nothing and never dereferences value, so even null passes.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_BERTGeneratorStatus value)
  {
  }

}
