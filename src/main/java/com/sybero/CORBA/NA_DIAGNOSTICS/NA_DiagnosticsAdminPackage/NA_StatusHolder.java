/*
 * Carries an NA_Status as the out parameter of GetSelfTestResults, delegating streaming and the
 * TypeCode to NA_StatusHelper; value stays null until set or read.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

public final class NA_StatusHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_Status value = null;

  public NA_StatusHolder ()
  {
  }

  public NA_StatusHolder (NA_Status initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_StatusHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_StatusHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_StatusHelper.type ();
  }

}
