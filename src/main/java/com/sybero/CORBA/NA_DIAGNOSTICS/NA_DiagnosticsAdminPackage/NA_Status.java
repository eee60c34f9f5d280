/*
 * A diagnostics status that pairs a test mode with an array of per-item results; both fields start
 * null and NA_StatusHelper streams them.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage;

public final class NA_Status implements org.omg.CORBA.portable.IDLEntity
{
  public NA_TestMode state = null;
  public NA_TestItem_Status[] testItemStatus = null;

  public NA_Status ()
  {
  } // ctor

  public NA_Status (NA_TestMode _state, NA_TestItem_Status[] _testItemStatus)
  {
    state = _state;
    testItemStatus = _testItemStatus;
  } // ctor

} // class NA_Status
