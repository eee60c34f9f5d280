/*
 * Acts as the client-side proxy for the receiver configure command interface: each method sends
 * one remote request and turns the reply into a Java return value or exception. A method opens a
 * request with _request, writes its arguments in declaration order, sends it with _invoke and
 * waits, then reads the result from the reply. A reply carrying NA_Exception is rethrown as that
 * type, and any other user exception id becomes MARSHAL. A RemarshalException makes the method
 * call itself again to resend, and the finally block hands the reply stream back on every path.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/**
 * Client stub for NA_ReceiverConfigureCommand.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_ReceiverConfigureCommandStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand
{

  /**
   * GetSynthesizerLock and the other argumentless getters below all follow this pattern, differing
   * only in the operation name and the type read back.
   */
  public boolean GetSynthesizerLock () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The name must match a key in the skeleton's _methods table exactly, or the server answers
      // BAD_OPERATION. Passing true marks the request as expecting a response, so _invoke blocks
      // until a reply or an exception arrives.
      org.omg.CORBA.portable.OutputStream $out = _request ("GetSynthesizerLock", true);
      // $in is assigned only when _invoke returns; if it throws first, $in stays null when the
      // finally block runs.
      $in = _invoke ($out);
      boolean $result = $in.read_boolean ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // For a user exception the body is read from the stream carried by ApplicationException, and
      // that stream is the one released afterwards.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // The reply's repository id decides the type: only NA_Exception's id is decoded, and any
      // other id is reported as MARSHAL with the id as its message.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // Retrying builds a fresh request from the start, so the arguments are marshalled again, and
      // the retried call's result becomes this call's result.
      return GetSynthesizerLock ();
    } finally {
      // Runs after returns and throws alike, including after a retry, so each attempt releases the
      // reply stream it received.
      _releaseReply ($in);
    }
  } // GetSynthesizerLock

  public double GetAFCOffset () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetAFCOffset", true);
      $in = _invoke ($out);
      // The skeleton writes this value with write_double, and nothing else follows it in the
      // reply.
      double $result = $in.read_double ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetAFCOffset ();
    } finally {
      _releaseReply ($in);
    }
  } // GetAFCOffset

  public double GetRecvParam (int ID) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetRecvParam", true);
      // Arguments go between _request and _invoke; the skeleton reads them back in this same
      // order.
      $out.write_long (ID);
      $in = _invoke ($out);
      double $result = $in.read_double ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry passes the same ID, so the resent request carries identical arguments.
      return GetRecvParam (ID);
    } finally {
      _releaseReply ($in);
    }
  } // GetRecvParam

  public void SetRecvParam (int ID, double Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetRecvParam", true);
      // ID goes before Value because the skeleton reads a long then a double; reordering these
      // writes would corrupt the request.
      $out.write_long (ID);
      $out.write_double (Value);
      $in = _invoke ($out);
      // No return value: the reply body is empty and nothing is read from $in.
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // With no result to return, this call ends once the retried call completes and the finally
      // block runs.
      SetRecvParam (ID, Value);
    } finally {
      _releaseReply ($in);
    }
  } // SetRecvParam

  public boolean GetInLock () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetInLock", true);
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
      return GetInLock ();
    } finally {
      _releaseReply ($in);
    }
  } // GetInLock

  public boolean GetSignalPresent () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetSignalPresent", true);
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
      return GetSignalPresent ();
    } finally {
      _releaseReply ($in);
    }
  } // GetSignalPresent

  public double GetSignalStrength () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetSignalStrength", true);
      $in = _invoke ($out);
      double $result = $in.read_double ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetSignalStrength ();
    } finally {
      _releaseReply ($in);
    }
  } // GetSignalStrength

  public double GetLoopStress () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetLoopStress", true);
      $in = _invoke ($out);
      double $result = $in.read_double ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetLoopStress ();
    } finally {
      _releaseReply ($in);
    }
  } // GetLoopStress

  public void SetAutoRun (com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum autoRun) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetAutoRun", true);
      // The helper encodes the enum; the skeleton decodes it with AutoRunEnumHelper.read, so both
      // sides must use the same helper.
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
      // Decoded with the same helper the skeleton uses to write the value.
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
      // Reload sends no arguments and expects an empty reply; success is signalled only by _invoke
      // returning without an exception.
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
      Reload ();
    } finally {
      _releaseReply ($in);
    }
  } // Reload

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONFIGURATION/NA_ReceiverConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_DemodulatorConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_ConfigureCommand:1.0"};

  /**
   * Lists this interface's id and then the two it inherits; the clone keeps callers from changing
   * the shared static array.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_ReceiverConfigureCommandStub
