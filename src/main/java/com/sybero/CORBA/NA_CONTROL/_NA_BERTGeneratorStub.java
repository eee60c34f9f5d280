/*
 * Client-side proxy for NA_BERTGenerator. It sends a status query, a command with no arguments,
 * and three commands that each carry a single numeric argument. Each method opens a two-way
 * request by name, writes its argument after the request is opened and before it is sent, then
 * decodes the reply. The method always returns the reply stream to the ORB in its finally block.
 * No state is kept between calls. Routing goes through the ObjectImpl delegate, which must be set
 * before use.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Client stub for NA_BERTGenerator.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_BERTGeneratorStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_CONTROL.NA_BERTGenerator
{

  public com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatus GetState () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Stays null unless _invoke returns or a user exception supplies a stream; the finally block
    // releases whatever it holds at exit.
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The true flag requests a reply. The name must equal the key in the skeleton's dispatch
      // table, here mapped to index 0.
      org.omg.CORBA.portable.OutputStream $out = _request ("GetState", true);
      $in = _invoke ($out);
      // The status is decoded while the reply stream is still held, before the finally block
      // releases it.
      com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatus $result = com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatusHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // Only NA_Exception is declared for these operations. Any other repository id in an
      // exception reply is thrown as MARSHAL, with that id as its message.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The recursive call sends a brand-new request and manages its own reply stream. This frame
      // then releases its $in, which is still null.
      return GetState ();
    } finally {
      _releaseReply ($in);
    }
  } // GetState

  public void InsertBitError () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("InsertBitError", true);
      $in = _invoke ($out);
      // No result is read; an empty normal reply means the command succeeded.
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      InsertBitError ();
    } finally {
      _releaseReply ($in);
    }
  } // InsertBitError

  public void SetRandomBitErrorRate (double rate) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetRandomBitErrorRate", true);
      // The rate is written between _request and _invoke. The skeleton reads exactly one double
      // for this operation, so adding or reordering arguments must be done on both sides.
      $out.write_double (rate);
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
      // The retry re-sends the same rate value. It is safe to repeat only as far as the server
      // operation tolerates being applied again.
      SetRandomBitErrorRate (rate);
    } finally {
      _releaseReply ($in);
    }
  } // SetRandomBitErrorRate

  public void InsertBitSlip (int numBits) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("InsertBitSlip", true);
      // write_long encodes the Java int as a 32-bit IDL long. Any int value, including negative
      // ones, passes through unchanged.
      $out.write_long (numBits);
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
      // A remarshal re-sends numBits. The result or exception of the retry becomes the result of
      // this call.
      InsertBitSlip (numBits);
    } finally {
      _releaseReply ($in);
    }
  } // InsertBitSlip

  public void SetOutputBitRate (double rate) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputBitRate", true);
      // Same encoding as SetRandomBitErrorRate: one double. The two operations differ only in the
      // name passed to _request.
      $out.write_double (rate);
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
      SetOutputBitRate (rate);
    } finally {
      // Runs after a normal return, after the user-exception branch, and after a remarshal retry,
      // so no reply stream is left held.
      _releaseReply ($in);
    }
  } // SetOutputBitRate

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONTROL/NA_BERTGenerator:1.0"};

  public String[] _ids ()
  {
    // Returns a copy of the single repository id, so callers cannot change the shared static
    // array.
    return (String[])__ids.clone ();
  }
} // class _NA_BERTGeneratorStub
