/*
 * Holder that carries an NA_InputStreamConfigureCommand reference as an IDL out or inout
 * parameter, with _read, _write and _type each deferring to NA_InputStreamConfigureCommandHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/**
         * The client stores a NA_InputStreamConfigureCommand CORBA
         * reference for each instrument installed on the NA_Server.
         * 
         */
public final class NA_InputStreamConfigureCommandHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Starts null; _read replaces it with the reference read from the stream.
   */
  public NA_InputStreamConfigureCommand value = null;

  public NA_InputStreamConfigureCommandHolder ()
  {
  }

  public NA_InputStreamConfigureCommandHolder (NA_InputStreamConfigureCommand initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_InputStreamConfigureCommandHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_InputStreamConfigureCommandHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_InputStreamConfigureCommandHelper.type ();
  }

}
