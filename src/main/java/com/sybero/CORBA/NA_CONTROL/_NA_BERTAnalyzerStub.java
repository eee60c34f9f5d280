/*
 * Client-side proxy that turns each call on an NA_BERTAnalyzer reference into a two-way ORB
 * request: one status query and four commands that take no arguments. Every method takes the same
 * path. It opens a request by operation name, sends it, decodes the reply if there is one, and
 * always hands the reply stream back to the ORB. The stub keeps no state of its own. All routing
 * goes through the delegate inherited from ObjectImpl, so the stub must be bound to an object
 * reference before any call.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Client stub for NA_BERTAnalyzer.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_BERTAnalyzerStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzer
{

  public com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatus GetState () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // $in stays null if _invoke throws before returning; the finally block releases whatever
    // stream this variable holds when the method exits.
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The true flag asks the ORB to wait for a reply. The operation name must match, character
      // for character, the name the servant side dispatches on.
      org.omg.CORBA.portable.OutputStream $out = _request ("GetState", true);
      $in = _invoke ($out);
      // The status is decoded inside the try, so it is read before the finally block releases the
      // reply stream it comes from.
      com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatus $result = com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatusHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // Pointing $in at the exception's stream makes the finally block release that stream rather
      // than the null left by the failed _invoke.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // A remarshal means the ORB wants the request sent again. The recursive call builds a fresh
      // request and releases its own reply, while this frame releases $in, which is still null.
      return GetState ();
    } finally {
      // Runs on every exit: normal return, user exception, MARSHAL, or after a remarshal retry.
      _releaseReply ($in);
    }
  } // GetState

  public void ReSynchronize () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ReSynchronize", true);
      $in = _invoke ($out);
      // A void operation reads nothing from the reply, so an empty reply body is all a success
      // needs.
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry's outcome becomes this call's outcome. On success control falls through to the
      // end of the method; on failure the retry's exception propagates unchanged.
      ReSynchronize ();
    } finally {
      _releaseReply ($in);
    }
  } // ReSynchronize

  public void ResetAllCounts () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ResetAllCounts", true);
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
      ResetAllCounts ();
    } finally {
      _releaseReply ($in);
    }
  } // ResetAllCounts

  public void ResetBitCounts () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ResetBitCounts", true);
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
      ResetBitCounts ();
    } finally {
      _releaseReply ($in);
    }
  } // ResetBitCounts

  public void ResetSyncLostCount () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ResetSyncLostCount", true);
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
      ResetSyncLostCount ();
    } finally {
      _releaseReply ($in);
    }
  } // ResetSyncLostCount

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONTROL/NA_BERTAnalyzer:1.0"};

  public String[] _ids ()
  {
    // Returns a copy, so callers cannot alter the shared static array. Its single entry is the
    // repository id this stub reports for the object it stands for.
    return (String[])__ids.clone ();
  }
} // class _NA_BERTAnalyzerStub
