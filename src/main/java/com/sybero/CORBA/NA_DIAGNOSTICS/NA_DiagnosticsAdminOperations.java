package com.sybero.CORBA.NA_DIAGNOSTICS;

/**
 * Methods shared by client stubs and server implementations. Each may raise NA_Exception, and
 * GetSelfTestResults returns its status through the holder argument.
 */
public interface NA_DiagnosticsAdminOperations 
{

  /**
   * This method returns the diagnostics status.
   */
  com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_Status GetStatus ()
      throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * This method initiates a test.
   */
  boolean InitiateTest (com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestMode eTestMode, boolean bInterruptTest)
      throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * This method retrieves test status.
   */
  boolean GetSelfTestResults (com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestMode eTestMode, com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_StatusHolder status)
      throws com.sybero.CORBA.NA_CORBA.NA_Exception;
} // interface NA_DiagnosticsAdminOperations
