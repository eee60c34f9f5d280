/*
 * Holds one NA_TestMode for out or inout use, reading and writing it as a long and reporting its
 * TypeCode through NA_TestModeHelper; value starts null.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

public final class NA_TestModeHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_TestMode value = null;

  public NA_TestModeHolder ()
  {
  }

  public NA_TestModeHolder (NA_TestMode initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_TestModeHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_TestModeHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_TestModeHelper.type ();
  }

}
