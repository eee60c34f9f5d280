/*
 * One test item's result: a name, an NA_TestResult and a description, all null by default, which
 * NA_TestItem_StatusHelper streams in that order.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

public final class NA_TestItem_Status implements org.omg.CORBA.portable.IDLEntity
{
  public String name = null;
  public NA_TestResult status = null;
  public String description = null;

  public NA_TestItem_Status ()
  {
  } // ctor

  public NA_TestItem_Status (String _name, NA_TestResult _status, String _description)
  {
    name = _name;
    status = _status;
    description = _description;
  } // ctor

} // class NA_TestItem_Status
