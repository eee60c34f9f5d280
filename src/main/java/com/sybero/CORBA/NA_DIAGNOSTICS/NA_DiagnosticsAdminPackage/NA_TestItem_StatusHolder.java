/*
 * A mutable holder for one NA_TestItem_Status that lets the ORB read, write and type it through
 * NA_TestItem_StatusHelper; its only state is value, which starts null.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

public final class NA_TestItem_StatusHolder implements org.omg.CORBA.portable.Streamable
{
  public NA_TestItem_Status value = null;

  public NA_TestItem_StatusHolder ()
  {
  }

  public NA_TestItem_StatusHolder (NA_TestItem_Status initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_TestItem_StatusHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_TestItem_StatusHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_TestItem_StatusHelper.type ();
  }

}
