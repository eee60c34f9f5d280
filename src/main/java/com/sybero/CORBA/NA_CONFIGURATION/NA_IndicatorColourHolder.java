/*
 * Boxes one NA_IndicatorColour so it can travel as an out or inout parameter, with streaming and
 * the TypeCode taken from NA_IndicatorColourHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/******************************************************************************
 *
 * The "holder" class is used for a CORBA IDL interfaces.
 *
 *****************************************************************************/
public final class NA_IndicatorColourHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until set; _write calls value() on it, so it must be assigned first.
   */
  public NA_IndicatorColour value = null;

    public NA_IndicatorColourHolder ()
    {
    }

    public NA_IndicatorColourHolder (NA_IndicatorColour value)
    {
        this.value = value;
    }

    public void _read (org.omg.CORBA.portable.InputStream istream)
    {
        value = NA_IndicatorColourHelper.read (istream);
    }

    public void _write (org.omg.CORBA.portable.OutputStream ostream)
    {
        NA_IndicatorColourHelper.write (ostream, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return NA_IndicatorColourHelper.type ();
     }

 }
