/*
 * Client-side proxy for NA_ImportCommandStatus, including the two operations it inherits from
 * NA_CommandStatus. Each method builds a request with _request, sends it with _invoke, and reads
 * reply fields in the exact order the server writes them: the result first, then any out value
 * into the caller's holder. NA_Exception replies are rethrown as typed exceptions and other ids as
 * MARSHAL. A remarshal signal repeats the call, and the reply stream is released in finally on
 * every path.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Client stub for NA_ImportCommandStatus.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_ImportCommandStatusStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_CONTROL.NA_ImportCommandStatus
{

  /**
   * No arguments are written, and the reply holds a single string.
   */
  public String GetReport () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetReport", true);
      $in = _invoke ($out);
      String $result = $in.read_string ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // Rebuilds and resends the request by calling itself.
      return GetReport ();
    } finally {
      _releaseReply ($in);
    }
  } // GetReport

  /**
   * result.value is filled only on a normal reply, after the boolean is read; when an exception
   * reply comes back, the caller's holder is left as it was.
   */
  public boolean CommandIsComplete (org.omg.CORBA.StringHolder result) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("CommandIsComplete", true);
      $in = _invoke ($out);
      boolean $result = $in.read_boolean ();
      result.value = $in.read_string ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return CommandIsComplete (result);
    } finally {
      _releaseReply ($in);
    }
  } // CommandIsComplete

  /**
   * The boolean comes first in the reply, then the NA_AdvancedCommandStatus reference, which its
   * helper decodes into iface.value.
   */
  public boolean SupportsAdvancedStatus (com.sybero.CORBA.NA_CONTROL.NA_AdvancedCommandStatusHolder iface) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SupportsAdvancedStatus", true);
      $in = _invoke ($out);
      boolean $result = $in.read_boolean ();
      iface.value = com.sybero.CORBA.NA_CONTROL.NA_AdvancedCommandStatusHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return SupportsAdvancedStatus (iface);
    } finally {
      _releaseReply ($in);
    }
  } // SupportsAdvancedStatus

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONTROL/NA_ImportCommandStatus:1.0",
    "IDL:sybero.com/NA_CONTROL/NA_CommandStatus:1.0"};

  /**
   * Lists this interface first and its base second, and returns a copy so the shared static array
   * stays unchanged.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_ImportCommandStatusStub
