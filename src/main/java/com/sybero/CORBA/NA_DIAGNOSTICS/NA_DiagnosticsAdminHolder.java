/*
 * Holds an NA_DiagnosticsAdmin reference for out and inout parameters, delegating streaming and
 * the TypeCode to NA_DiagnosticsAdminHelper; value is null until assigned or read.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS;

public final class NA_DiagnosticsAdminHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_DiagnosticsAdmin value = null;

  public NA_DiagnosticsAdminHolder ()
  {
  }

  public NA_DiagnosticsAdminHolder (NA_DiagnosticsAdmin initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_DiagnosticsAdminHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_DiagnosticsAdminHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_DiagnosticsAdminHelper.type ();
  }

}
