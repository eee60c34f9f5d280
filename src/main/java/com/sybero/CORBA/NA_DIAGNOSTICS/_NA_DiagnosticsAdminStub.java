/*
 * Sends the three diagnostics operations to a remote object and decodes the replies, keeping no
 * state apart from the static id list. Each call opens a two-way request, marshals its arguments,
 * blocks in _invoke for the reply and releases the reply stream in the finally block. A
 * RemarshalException makes the method call itself again with the original arguments, which
 * rebuilds the request from scratch.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS;

/**
 * Client stub for NA_DiagnosticsAdmin.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_DiagnosticsAdminStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdmin
{

  /**
   * Sends an empty request body; the whole NA_Status value is decoded by its helper.
   */
  public com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_Status GetStatus () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStatus", true);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_Status $result = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_StatusHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetStatus ();
    } finally {
      _releaseReply ($in);
    }
  } // GetStatus

  public boolean InitiateTest (com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestMode eTestMode, boolean bInterruptTest) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("InitiateTest", true);
      // The test mode is written before the interrupt flag, which is the order the server reads
      // them in.
      com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestModeHelper.write ($out, eTestMode);
      $out.write_boolean (bInterruptTest);
      $in = _invoke ($out);
      boolean $result = $in.read_boolean ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return InitiateTest (eTestMode, bInterruptTest);
    } finally {
      _releaseReply ($in);
    }
  } // InitiateTest

  /**
   * status is out only: nothing is written for it, and its value is replaced from the reply. The
   * caller must therefore pass a non-null holder.
   */
  public boolean GetSelfTestResults (com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestMode eTestMode, com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_StatusHolder status) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetSelfTestResults", true);
      com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestModeHelper.write ($out, eTestMode);
      $in = _invoke ($out);
      // The result is read before status because the server writes it first.
      boolean $result = $in.read_boolean ();
      status.value = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_StatusHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The same holder is passed on, so a repeated call still fills the caller's object.
      return GetSelfTestResults (eTestMode, status);
    } finally {
      _releaseReply ($in);
    }
  } // GetSelfTestResults

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_DIAGNOSTICS/NA_DiagnosticsAdmin:1.0"};

  /**
   * Returns a copy so callers cannot change the shared static array.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_DiagnosticsAdminStub
