/*
 * Marshals the NA_UNC struct, moves it into and out of Any values, and builds its struct TypeCode
 * once. Fields go on the wire in one fixed order: three strings, a long, the direction and stream
 * type enums through their helpers, and a boolean. read, write and the TypeCode member list all
 * follow that order, so a field that is added or moved must be changed in all three.
 */
package com.sybero.CORBA.NA_CONTROL.NA_SystemPackage;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NA_UNCHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_System/NA_UNC:1.0";

  public static void insert (Any any, NA_UNC that)
  {
    OutputStream out = any.create_output_stream ();
    any.type (type ());
    write (out, that);
    any.read_value (out.create_input_stream (), type ());
  }

  public static NA_UNC extract (Any any)
  {
    return read (any.create_input_stream ());
  }

  private static TypeCode __typeCode = null;
  /**
   * Set while the struct TypeCode is being built, so that a nested call back into type() gets a
   * recursive TypeCode for this id instead of recursing without end.
   */
  private static boolean __active = false;
  synchronized public static TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Locks TypeCode.class as well as this class and checks for null again inside, so the struct
      // TypeCode is built at most once.
      synchronized (TypeCode.class)
      {
        if (__typeCode == null)
        {
          if (__active)
          {
            return ORB.init().create_recursive_tc ( _id );
          }
          __active = true;
          StructMember[] _members0 = new StructMember [7];
          TypeCode _tcOf_members0 = null;
          // A bound of 0 gives an unbounded string.
          _tcOf_members0 = ORB.init ().create_string_tc (0);
          _members0[0] = new StructMember (
            "name",
            _tcOf_members0,
            null);
          _tcOf_members0 = ORB.init ().create_string_tc (0);
          _members0[1] = new StructMember (
            "channel_name",
            _tcOf_members0,
            null);
          _tcOf_members0 = ORB.init ().create_string_tc (0);
          _members0[2] = new StructMember (
            "device_name",
            _tcOf_members0,
            null);
          // channel_number is an IDL long, which maps to a 32-bit Java int.
          _tcOf_members0 = ORB.init ().get_primitive_tc (TCKind.tk_long);
          _members0[3] = new StructMember (
            "channel_number",
            _tcOf_members0,
            null);
          _tcOf_members0 = NA_UNCDirectionHelper.type ();
          _members0[4] = new StructMember (
            "direction",
            _tcOf_members0,
            null);
          _tcOf_members0 = NA_UNCStreamTypeHelper.type ();
          _members0[5] = new StructMember (
            "stream_type",
            _tcOf_members0,
            null);
          _tcOf_members0 = ORB.init ().get_primitive_tc (TCKind.tk_boolean);
          _members0[6] = new StructMember (
            "internal",
            _tcOf_members0,
            null);
          __typeCode = ORB.init ().create_struct_tc (NA_UNCHelper.id (), "NA_UNC", _members0);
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

  public static NA_UNC read (InputStream istream)
  {
    // Fields are filled in the same order that write emits them; reading out of order would
    // misalign every later field.
    NA_UNC value = new NA_UNC ();
    value.name = istream.read_string ();
    value.channel_name = istream.read_string ();
    value.device_name = istream.read_string ();
    value.channel_number = istream.read_long ();
    value.direction = NA_UNCDirectionHelper.read (istream);
    value.stream_type = NA_UNCStreamTypeHelper.read (istream);
    value.internal = istream.read_boolean ();
    return value;
  }

  public static void write (OutputStream ostream, NA_UNC value)
  {
    // direction and stream_type must be non-null, because their helpers call value() on them.
    ostream.write_string (value.name);
    ostream.write_string (value.channel_name);
    ostream.write_string (value.device_name);
    ostream.write_long (value.channel_number);
    NA_UNCDirectionHelper.write (ostream, value.direction);
    NA_UNCStreamTypeHelper.write (ostream, value.stream_type);
    ostream.write_boolean (value.internal);
  }

}
