/*
 * Proxies the time-source configure command for a client, one method per remote operation. Each
 * method gets an output stream for the named operation from _request, writes the arguments and
 * sends them with _invoke, then decodes the reply stream. A declared NA_Exception reaches the
 * caller as a thrown NA_Exception; an ApplicationException with any other repository id becomes
 * MARSHAL. On RemarshalException the method calls itself to send the whole request again, and the
 * finally block hands the reply stream back through _releaseReply on every path.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/**
 * Client stub for NA_TimeSourceConfigureCommand.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_TimeSourceConfigureCommandStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_CONFIGURATION.NA_TimeSourceConfigureCommand
{

  public int GetStatus () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The second argument of _request states that a response is expected, so _invoke waits for
      // the reply and returns its stream.
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStatus", true);
      $in = _invoke ($out);
      int $result = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // For a user exception the reply body comes from the exception's stream, positioned where
      // the exception value starts, and that is where the helper reads it.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // The repository id on the wire is matched exactly against NA_ExceptionHelper.id, so only
      // that one declared exception is decoded.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // RemarshalException means the ORB asks for the request to be sent again; the recursive call
      // builds a fresh request and its result becomes this call's result.
      return GetStatus ();
    } finally {
      // Runs after a return or a throw alike, so the reply stream is released even when decoding
      // it fails.
      _releaseReply ($in);
    }
  } // GetStatus

  /**
   * The caller must pass non-null holders; their value fields are overwritten, Seconds first and
   * then MilliTime, in the order the server writes them.
   */
  public void GetTime (org.omg.CORBA.IntHolder Seconds, org.omg.CORBA.IntHolder MilliTime) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetTime", true);
      $in = _invoke ($out);
      Seconds.value = $in.read_long ();
      MilliTime.value = $in.read_long ();
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry fills the same holders the caller passed, and since the method is void control
      // then leaves through finally.
      GetTime (Seconds, MilliTime);
    } finally {
      _releaseReply ($in);
    }
  } // GetTime

  public void SetTime (int Seconds, int MilliTime) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetTime", true);
      // Written Seconds first and then MilliTime, the order the servant reads them in; with a void
      // result nothing is read from the reply.
      $out.write_long (Seconds);
      $out.write_long (MilliTime);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      SetTime (Seconds, MilliTime);
    } finally {
      _releaseReply ($in);
    }
  } // SetTime

  public int GetTimeSourceID () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetTimeSourceID", true);
      $in = _invoke ($out);
      int $result = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetTimeSourceID ();
    } finally {
      _releaseReply ($in);
    }
  } // GetTimeSourceID

  public String GetTimeSourceName () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetTimeSourceName", true);
      $in = _invoke ($out);
      // The reply body is a single string, read in the same form the servant wrote it with
      // write_string.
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
      return GetTimeSourceName ();
    } finally {
      _releaseReply ($in);
    }
  } // GetTimeSourceName

  public void SetAutoRun (com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum autoRun) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetAutoRun", true);
      // The enum goes through its helper so the servant can decode it with the matching read.
      com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.write ($out, autoRun);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry sends the same autoRun value again.
      SetAutoRun (autoRun);
    } finally {
      _releaseReply ($in);
    }
  } // SetAutoRun

  public com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum GetAutoRun () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetAutoRun", true);
      $in = _invoke ($out);
      // The enum is decoded by the same helper the servant used to write it.
      com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetAutoRun ();
    } finally {
      _releaseReply ($in);
    }
  } // GetAutoRun

  public void Reload () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("Reload", true);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // Reload sends no arguments and reads no result, so only exceptions and retries need
      // handling here.
      Reload ();
    } finally {
      _releaseReply ($in);
    }
  } // Reload

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONFIGURATION/NA_TimeSourceConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_ConfigureCommand:1.0"};

  public String[] _ids ()
  {
    // Returns a copy so the shared static id list cannot be changed through the result.
    return (String[])__ids.clone ();
  }
} // class _NA_TimeSourceConfigureCommandStub
