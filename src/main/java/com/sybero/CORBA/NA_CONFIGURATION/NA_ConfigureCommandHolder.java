/*
 * Boxes one NA_ConfigureCommand reference for out and inout parameters; streaming and the TypeCode
 * come from NA_ConfigureCommandHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/******************************************************************************
 *
 * The "holder" class is used for a CORBA IDL interfaces.
 *
 *****************************************************************************/
public final class NA_ConfigureCommandHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until a constructor or _read sets it; _read replaces it with the reference taken from the
   * stream.
   */
  public NA_ConfigureCommand value = null;

    public NA_ConfigureCommandHolder ()
    {
    }

    public NA_ConfigureCommandHolder (NA_ConfigureCommand value)
    {
        this.value = value;
    }

    public void _read (org.omg.CORBA.portable.InputStream istream)
    {
        value = NA_ConfigureCommandHelper.read (istream);
    }

    public void _write (org.omg.CORBA.portable.OutputStream ostream)
    {
        NA_ConfigureCommandHelper.write (ostream, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return NA_ConfigureCommandHelper.type ();
     }

 }
