/*
 * A server-side tie that extends the ImplBase skeleton and forwards each of the three diagnostics
 * calls unchanged to a separate NA_DiagnosticsAdminOperations object. The implementation therefore
 * need not inherit from the skeleton.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_Status;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_StatusHolder;
import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestMode;

public class NA_DiagnosticsAdmin_Tie extends _NA_DiagnosticsAdminImplBase
{

  // Constructors
  public NA_DiagnosticsAdmin_Tie ()
  {
  } // ctor

  /**
   * Only this constructor sets _impl, and each forwarded method requires _impl to be non-null.
   */
  public NA_DiagnosticsAdmin_Tie (NA_DiagnosticsAdminOperations delegate)
  {
    this._impl = delegate;
  } // ctor

  @Override
  public NA_Status GetStatus () throws NA_Exception
  {
    // NA_Exception thrown by the delegate propagates unchanged through this method.
    return this._impl.GetStatus();
  } // GetStatus

  @Override
  public boolean InitiateTest (NA_TestMode eTestMode, boolean bInterruptTest) throws NA_Exception
  {
    return this._impl.InitiateTest(eTestMode, bInterruptTest);
  } // InitiateTest

  @Override
  public boolean GetSelfTestResults (NA_TestMode eTestMode, NA_StatusHolder status) throws NA_Exception
  {
    // The holder is passed through as is, so the delegate fills status.value directly for the
    // caller.
    return this._impl.GetSelfTestResults(eTestMode, status);
  } // GetSelfTestResults


  // Data
  private NA_DiagnosticsAdminOperations _impl;

} // class NA_DiagnosticsAdmin_Tie
