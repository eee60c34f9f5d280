/*
 * A holder that lets NA_WrongGeneration be passed as a CORBA out or inout value, delegating _read,
 * _write and _type to NA_WrongGenerationHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_WrongGenerationHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_WrongGeneration value = null;

  public NA_WrongGenerationHolder ()
  {
  }

  public NA_WrongGenerationHolder (NA_WrongGeneration initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Reading yields a new exception whose message is only the repository ID.
    value = NA_WrongGenerationHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_WrongGenerationHelper.write (o,value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_WrongGenerationHelper.type ();
  }

}
