/*
 * Boxes one NA_DemodulatorConfigureCommand reference so it can be an out or inout parameter;
 * _read, _write and _type delegate to NA_DemodulatorConfigureCommandHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/******************************************************************************
 *
 * The "holder" class is used for a CORBA IDL interfaces.
 *
 *****************************************************************************/
public final class NA_DemodulatorConfigureCommandHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until set by a constructor or by _read, which overwrites it with the reference narrowed
   * from the stream.
   */
  public NA_DemodulatorConfigureCommand value = null;

    public NA_DemodulatorConfigureCommandHolder ()
    {
    }

    public NA_DemodulatorConfigureCommandHolder (NA_DemodulatorConfigureCommand value)
    {
        this.value = value;
    }

    public void _read (org.omg.CORBA.portable.InputStream istream)
    {
        value = NA_DemodulatorConfigureCommandHelper.read (istream);
    }

    public void _write (org.omg.CORBA.portable.OutputStream ostream)
    {
        NA_DemodulatorConfigureCommandHelper.write (ostream, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return NA_DemodulatorConfigureCommandHelper.type ();
     }

 }
