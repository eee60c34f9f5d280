/*
 * Wraps one NA_ObjectFactory reference in a mutable box so it can travel as an out or inout
 * parameter; _read, _write and _type all delegate to NA_ObjectFactoryHelper.
 */
package com.sybero.CORBA.NA_AUTH;

/******************************************************************************
 *
 * The "holder" class is used for a CORBA IDL interfaces.
 *
 *****************************************************************************/
public final class NA_ObjectFactoryHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Starts null; _write hands whatever is here, null included, to the helper's write.
   */
  public NA_ObjectFactory value = null;

    public NA_ObjectFactoryHolder ()
    {
    }

    public NA_ObjectFactoryHolder (NA_ObjectFactory value)
    {
        this.value = value;
    }

    public void _read (org.omg.CORBA.portable.InputStream istream)
    {
        value = NA_ObjectFactoryHelper.read (istream);
    }

    public void _write (org.omg.CORBA.portable.OutputStream ostream)
    {
        NA_ObjectFactoryHelper.write (ostream, value);
    }

    public org.omg.CORBA.TypeCode _type ()
    {
        return NA_ObjectFactoryHelper.type ();
     }

 }
