package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.ORB;

/**
* After a load, some objects may require a system restart or reload before full effect.
*/
public abstract class NA_PostLoadActionHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_PostLoadAction:1.0";

  /**
   * Marshals the value and loads the stream back into the Any with the enum TypeCode. The argument
   * must be non-null.
   */
  public static void insert (org.omg.CORBA.Any a, NA_PostLoadAction that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static NA_PostLoadAction extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized lazy build. The names must stay in value order, for example index 1 is
   * need_restart.
   */
  public static synchronized org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
      {
        ORB orb = ORB.init ();
        __typeCode = orb.create_enum_tc (NA_PostLoadActionHelper.id (), "NA_PostLoadAction", new String[] { "not_needed", "need_restart", "need_reboot" });     }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static NA_PostLoadAction read (org.omg.CORBA.portable.InputStream istream)
  {
    // Read as a long. from_int throws BAD_PARAM for anything other than 0, 1 or 2.
    return NA_PostLoadAction.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_PostLoadAction value)
  {
    // Only the integer is sent, so value must be non-null.
    ostream.write_long (value.value ());
  }

}
