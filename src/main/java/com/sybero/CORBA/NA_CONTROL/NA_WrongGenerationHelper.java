/*
 * Marshals the NA_WrongGeneration exception, whose wire form is only its repository id string.
 * write emits the id, read consumes one string and returns a new exception, and insert and extract
 * carry that same form through an Any. type caches an exception type code with no members.
 */
package com.sybero.CORBA.NA_CONTROL;

abstract public class NA_WrongGenerationHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_WrongGeneration:1.0";

  public static void insert (org.omg.CORBA.Any a, NA_WrongGeneration that)
  {
    // Writes the id into a scratch stream and loads it into the Any under the exception type code.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  /**
   * Expects the Any's stream to start with the id string that write put there.
   */
  public static NA_WrongGeneration extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  private static boolean __active = false;
  /**
   * Double-checked build of the type code; __active yields a recursive type code if construction
   * re-enters itself.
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
          // The exception has no members, so its type code carries only the ID and name.
          org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [0];
          org.omg.CORBA.TypeCode _tcOf_members0 = null;
          // create_exception_tc marks the type as an exception rather than a struct.
          __typeCode = org.omg.CORBA.ORB.init ().create_exception_tc (NA_WrongGenerationHelper.id (), "NA_WrongGeneration", _members0);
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

  public static NA_WrongGeneration read (org.omg.CORBA.portable.InputStream istream)
  {
    // Only the ID is on the wire, so the received exception's message is the bare ID and any
    // sender reason is lost.
    NA_WrongGeneration value = new NA_WrongGeneration ();
    // read and discard the repository ID
    istream.read_string ();
    return value;
  }

  /**
   * value is never consulted; the reason text is not transmitted.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_WrongGeneration value)
  {
    // write the repository ID
    ostream.write_string (id ());
  }

}
