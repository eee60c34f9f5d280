/*
 * Turns Java calls into CORBA requests on a remote service that stores typed values under string
 * keys, and turns the replies back into return values or exceptions. Every operation follows the
 * same path: it opens a two-way request named after the operation, writes its arguments in order,
 * invokes it, reads any result, and always hands the reply stream back to the ORB. Argument and
 * result types must match the server's definitions exactly, because neither side carries type
 * tags. The only shared state is the static repository id list behind _ids, which no method
 * changes.
 */
package com.sybero.CORBA.NA_REGISTRY;

/**
 * Client stub for NA_RegistryService.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_RegistryServiceStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_REGISTRY.NA_RegistryService
{

  /**
   * Sends the key as a CORBA string and returns the single boolean the server writes back. An
   * NA_Exception raised remotely reaches the caller as the same Java type rather than as a system
   * exception.
   */
  public boolean DoesExist (String key) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // $in starts as null so the finally block has a value even when _request or _invoke throws
    // before any reply exists; in that case _releaseReply receives null.
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The second argument true asks for a reply, so _invoke blocks until a result or an
      // exception arrives.
      org.omg.CORBA.portable.OutputStream $out = _request ("DoesExist", true);
      $out.write_string (key);
      // On a normal reply _invoke returns a stream positioned at the first result value; user
      // exceptions come back as ApplicationException instead of a stream.
      $in = _invoke ($out);
      boolean $result = $in.read_boolean ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // The exception body sits in this stream, and storing it in $in lets finally release it
      // after the helper has read it.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // The repository id is the only way the stub tells exception types apart; it is compared as
      // a plain string.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // RemarshalException means the ORB wants the request sent again. Calling the method again
      // with the same key builds a fresh request, and its result becomes this call's result.
      return DoesExist (key);
    } finally {
      // Runs on every path, whether the method returns, throws or retries, so each reply stream is
      // given back exactly once by the call that received it.
      _releaseReply ($in);
    }
  } // DoesExist

  /**
   * Writes the key, then the boolean dlnflag, and reads back one string. The server reads the
   * arguments in this same order, so swapping the two writes would shift every following byte.
   */
  public String GetString (String key, boolean dlnflag) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetString", true);
      $out.write_string (key);
      $out.write_boolean (dlnflag);
      $in = _invoke ($out);
      // read_string reads the reply's one CORBA string; the caller gets that Java String.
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
      return GetString (key, dlnflag);
    } finally {
      _releaseReply ($in);
    }
  } // GetString

  /**
   * Sends a key and a 32-bit selector and returns a 32-bit result. IDL long is 32 bits wide, which
   * is why write_long and read_long pair with Java int here.
   */
  public int GetInt (String key, int selector) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetInt", true);
      $out.write_string (key);
      // The selector travels as four bytes; for example 5 is written as a 32-bit integer, never
      // widened to 64 bits.
      $out.write_long (selector);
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
      return GetInt (key, selector);
    } finally {
      _releaseReply ($in);
    }
  } // GetInt

  /**
   * Same request layout as GetInt, a key and a 32-bit selector, but the result is a 64-bit IDL
   * long long mapped to Java long.
   */
  public long GetInt64 (String key, int selector) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetInt64", true);
      $out.write_string (key);
      $out.write_long (selector);
      $in = _invoke ($out);
      // The result must be read with read_longlong; read_long here would consume only half of the
      // value and misread the reply.
      long $result = $in.read_longlong ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetInt64 (key, selector);
    } finally {
      _releaseReply ($in);
    }
  } // GetInt64

  /**
   * Sends only the key and returns one IDL double read from the reply.
   */
  public double GetDouble (String key) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetDouble", true);
      $out.write_string (key);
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
      return GetDouble (key);
    } finally {
      _releaseReply ($in);
    }
  } // GetDouble

  /**
   * A void operation: the key and then the value go out as two strings, and nothing is read from
   * the reply. The call still waits for the reply, so a remote NA_Exception is reported here.
   */
  public void SetString (String key, String value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetString", true);
      $out.write_string (key);
      $out.write_string (value);
      $in = _invoke ($out);
      // _invoke's stream is kept only so finally can release it; nothing else is read from it.
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // For a void operation the retry's outcome is just its completion; after the recursive call
      // returns, control passes through finally and the method ends normally.
      SetString (key, value);
    } finally {
      _releaseReply ($in);
    }
  } // SetString

  /**
   * Writes four arguments in a fixed order: key as a string, value and flagint as 32-bit integers,
   * then dlnflag as a boolean. The server must read them in the same order.
   */
  public void SetInt (String key, int value, int flagint, boolean dlnflag) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetInt", true);
      $out.write_string (key);
      $out.write_long (value);
      $out.write_long (flagint);
      $out.write_boolean (dlnflag);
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
      SetInt (key, value, flagint, dlnflag);
    } finally {
      _releaseReply ($in);
    }
  } // SetInt

  /**
   * Same argument order as SetInt, but value goes out as a 64-bit long long while flagint stays a
   * 32-bit long.
   */
  public void SetInt64 (String key, long value, int flagint, boolean dlnflag) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetInt64", true);
      $out.write_string (key);
      // write_longlong keeps all 64 bits of value; flagint on the next line uses write_long
      // because its IDL type is 32 bits.
      $out.write_longlong (value);
      $out.write_long (flagint);
      $out.write_boolean (dlnflag);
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
      SetInt64 (key, value, flagint, dlnflag);
    } finally {
      _releaseReply ($in);
    }
  } // SetInt64

  /**
   * Writes the key and then the value as an IDL double; no result is read.
   */
  public void SetDouble (String key, double value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetDouble", true);
      $out.write_string (key);
      $out.write_double (value);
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
      SetDouble (key, value);
    } finally {
      _releaseReply ($in);
    }
  } // SetDouble

  /**
   * The request body matches SetString exactly, key then value as strings; only the operation name
   * differs, and the server picks its behaviour from that name.
   */
  public void CreateString (String key, String value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The operation name is sent unchanged and must match the server's operation name character
      // for character.
      org.omg.CORBA.portable.OutputStream $out = _request ("CreateString", true);
      $out.write_string (key);
      $out.write_string (value);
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
      CreateString (key, value);
    } finally {
      _releaseReply ($in);
    }
  } // CreateString

  /**
   * Same wire layout as SetInt (key, 32-bit value, 32-bit flagint, boolean dlnflag), sent under a
   * different operation name.
   */
  public void CreateInt (String key, int value, int flagint, boolean dlnflag) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("CreateInt", true);
      $out.write_string (key);
      $out.write_long (value);
      $out.write_long (flagint);
      $out.write_boolean (dlnflag);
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
      CreateInt (key, value, flagint, dlnflag);
    } finally {
      _releaseReply ($in);
    }
  } // CreateInt

  /**
   * Same wire layout as SetInt64: key, 64-bit value, 32-bit flagint and boolean dlnflag, in that
   * order.
   */
  public void CreateInt64 (String key, long value, int flagint, boolean dlnflag) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("CreateInt64", true);
      $out.write_string (key);
      $out.write_longlong (value);
      $out.write_long (flagint);
      $out.write_boolean (dlnflag);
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
      CreateInt64 (key, value, flagint, dlnflag);
    } finally {
      _releaseReply ($in);
    }
  } // CreateInt64

  /**
   * Writes the key and a double, exactly as SetDouble does, under the CreateDouble operation name.
   */
  public void CreateDouble (String key, double value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("CreateDouble", true);
      $out.write_string (key);
      $out.write_double (value);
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
      CreateDouble (key, value);
    } finally {
      _releaseReply ($in);
    }
  } // CreateDouble

  /**
   * Sends key and value as two strings, the same body as SetString and CreateString; which of
   * those behaviours runs is up to the server.
   */
  public void SetOrCreateString (String key, String value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOrCreateString", true);
      $out.write_string (key);
      $out.write_string (value);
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
      SetOrCreateString (key, value);
    } finally {
      _releaseReply ($in);
    }
  } // SetOrCreateString

  /**
   * Argument order and widths match SetInt and CreateInt: string, two 32-bit integers, boolean.
   */
  public void SetOrCreateInt (String key, int value, int flagint, boolean dlnflag) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOrCreateInt", true);
      $out.write_string (key);
      $out.write_long (value);
      $out.write_long (flagint);
      $out.write_boolean (dlnflag);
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
      SetOrCreateInt (key, value, flagint, dlnflag);
    } finally {
      _releaseReply ($in);
    }
  } // SetOrCreateInt

  /**
   * The 64-bit counterpart of SetOrCreateInt; only value is widened to long long, and flagint is
   * still written as a 32-bit long.
   */
  public void SetOrCreateInt64 (String key, long value, int flagint, boolean dlnflag) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOrCreateInt64", true);
      $out.write_string (key);
      $out.write_longlong (value);
      $out.write_long (flagint);
      $out.write_boolean (dlnflag);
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
      SetOrCreateInt64 (key, value, flagint, dlnflag);
    } finally {
      _releaseReply ($in);
    }
  } // SetOrCreateInt64

  /**
   * Sends a key and a double and reads nothing back.
   */
  public void SetOrCreateDouble (String key, double value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOrCreateDouble", true);
      $out.write_string (key);
      $out.write_double (value);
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
      SetOrCreateDouble (key, value);
    } finally {
      _releaseReply ($in);
    }
  } // SetOrCreateDouble

  /**
   * Sends only the key. An empty reply means success; any remote failure arrives as NA_Exception
   * or, for other ids, as MARSHAL.
   */
  public void Remove (String key) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("Remove", true);
      $out.write_string (key);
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
      Remove (key);
    } finally {
      _releaseReply ($in);
    }
  } // Remove

  /**
   * Writes only the key; the stub adds nothing beyond the operation name and that string.
   */
  public void Sync (String key) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("Sync", true);
      $out.write_string (key);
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
      Sync (key);
    } finally {
      _releaseReply ($in);
    }
  } // Sync

  /**
   * Takes no arguments, so the request holds only the operation name between _request and _invoke.
   */
  public void SyncAll () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // With no arguments to write, the output stream goes straight to _invoke.
      org.omg.CORBA.portable.OutputStream $out = _request ("SyncAll", true);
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
      SyncAll ();
    } finally {
      _releaseReply ($in);
    }
  } // SyncAll

  /**
   * Writes a single key string under the Flush operation name and waits for an empty reply.
   */
  public void Flush (String key) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("Flush", true);
      $out.write_string (key);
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
      Flush (key);
    } finally {
      _releaseReply ($in);
    }
  } // Flush

  /**
   * A no-argument operation like SyncAll; the reply is released without being read.
   */
  public void FlushAll () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("FlushAll", true);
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
      FlushAll ();
    } finally {
      _releaseReply ($in);
    }
  } // FlushAll

  /**
   * Sends an empty request body; the method returns normally once the server's reply arrives, and
   * any failure is thrown instead.
   */
  public void Reset () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("Reset", true);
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
      Reset ();
    } finally {
      _releaseReply ($in);
    }
  } // Reset

  /**
   * Sends the key and returns the 32-bit integer the server replies with; the stub gives that
   * number no meaning.
   */
  public int GetMode (String key) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetMode", true);
      $out.write_string (key);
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
      return GetMode (key);
    } finally {
      _releaseReply ($in);
    }
  } // GetMode

  /**
   * Writes the key and then newmode as a 32-bit integer; no result is read.
   */
  public void SetMode (String key, int newmode) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetMode", true);
      $out.write_string (key);
      $out.write_long (newmode);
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
      SetMode (key, newmode);
    } finally {
      _releaseReply ($in);
    }
  } // SetMode

  /**
   * Same shape as GetMode, a key in and one 32-bit integer out, under a different operation name.
   */
  public int GetStore (String key) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStore", true);
      $out.write_string (key);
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
      return GetStore (key);
    } finally {
      _releaseReply ($in);
    }
  } // GetStore

  /**
   * Writes five arguments in order: key, newmode and newstore as 32-bit integers, then arg3 and
   * arg4 as strings. The server decodes them by position.
   */
  public void SetModeAndStore (String key, int newmode, int newstore, String arg3, String arg4) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetModeAndStore", true);
      $out.write_string (key);
      $out.write_long (newmode);
      $out.write_long (newstore);
      $out.write_string (arg3);
      $out.write_string (arg4);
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
      SetModeAndStore (key, newmode, newstore, arg3, arg4);
    } finally {
      _releaseReply ($in);
    }
  } // SetModeAndStore

  /**
   * Sends the key and the delimiter as strings and returns a string array. The operation name
   * starts with a lowercase letter and is sent exactly as written.
   */
  public String[] getStringSequence (String key, String delimiter) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getStringSequence", true);
      $out.write_string (key);
      $out.write_string (delimiter);
      $in = _invoke ($out);
      // StringSequenceHelper reads the whole sequence from the reply, so the stub itself never
      // handles its length or elements.
      String[] $result = com.sybero.CORBA.NA_REGISTRY.StringSequenceHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getStringSequence (key, delimiter);
    } finally {
      _releaseReply ($in);
    }
  } // getStringSequence

  /**
   * Same request as getStringSequence, key then delimiter; the reply is decoded as an int sequence
   * by IntSequenceHelper.
   */
  public int[] getIntSequence (String key, String delimiter) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getIntSequence", true);
      $out.write_string (key);
      $out.write_string (delimiter);
      $in = _invoke ($out);
      int[] $result = com.sybero.CORBA.NA_REGISTRY.IntSequenceHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getIntSequence (key, delimiter);
    } finally {
      _releaseReply ($in);
    }
  } // getIntSequence

  /**
   * Same request as getIntSequence; the helper decodes a sequence of 64-bit values into a long
   * array.
   */
  public long[] getInt64Sequence (String key, String delimiter) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getInt64Sequence", true);
      $out.write_string (key);
      $out.write_string (delimiter);
      $in = _invoke ($out);
      long[] $result = com.sybero.CORBA.NA_REGISTRY.Int64SequenceHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getInt64Sequence (key, delimiter);
    } finally {
      _releaseReply ($in);
    }
  } // getInt64Sequence

  /**
   * Sends key and delimiter; DoubleSequenceHelper decodes the reply into a double array.
   */
  public double[] getDoubleSequence (String key, String delimiter) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("getDoubleSequence", true);
      $out.write_string (key);
      $out.write_string (delimiter);
      $in = _invoke ($out);
      double[] $result = com.sybero.CORBA.NA_REGISTRY.DoubleSequenceHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return getDoubleSequence (key, delimiter);
    } finally {
      _releaseReply ($in);
    }
  } // getDoubleSequence

  /**
   * The array is written between the key and the delimiter, and the server expects exactly that
   * order.
   */
  public void SetStringSequence (String key, String[] value, String delimiter) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetStringSequence", true);
      $out.write_string (key);
      // The helper writes the entire array; its element count and contents go out before the
      // delimiter string.
      com.sybero.CORBA.NA_REGISTRY.StringSequenceHelper.write ($out, value);
      $out.write_string (delimiter);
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
      SetStringSequence (key, value, delimiter);
    } finally {
      _releaseReply ($in);
    }
  } // SetStringSequence

  /**
   * Writes the key, the int array through IntSequenceHelper, then the delimiter; no result is
   * read.
   */
  public void SetIntSequence (String key, int[] value, String delimiter) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetIntSequence", true);
      $out.write_string (key);
      com.sybero.CORBA.NA_REGISTRY.IntSequenceHelper.write ($out, value);
      $out.write_string (delimiter);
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
      SetIntSequence (key, value, delimiter);
    } finally {
      _releaseReply ($in);
    }
  } // SetIntSequence

  /**
   * Like SetIntSequence, but each element is written by Int64SequenceHelper as a 64-bit value.
   */
  public void SetInt64Sequence (String key, long[] value, String delimiter) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetInt64Sequence", true);
      $out.write_string (key);
      com.sybero.CORBA.NA_REGISTRY.Int64SequenceHelper.write ($out, value);
      $out.write_string (delimiter);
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
      SetInt64Sequence (key, value, delimiter);
    } finally {
      _releaseReply ($in);
    }
  } // SetInt64Sequence

  /**
   * Writes key, double array and delimiter in that order; nothing comes back but success or an
   * exception.
   */
  public void SetDoubleSequence (String key, double[] value, String delimiter) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetDoubleSequence", true);
      $out.write_string (key);
      com.sybero.CORBA.NA_REGISTRY.DoubleSequenceHelper.write ($out, value);
      $out.write_string (delimiter);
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
      SetDoubleSequence (key, value, delimiter);
    } finally {
      _releaseReply ($in);
    }
  } // SetDoubleSequence

  /**
   * The same request body as SetStringSequence under the CreateStringSequence name; any difference
   * in behaviour lies with the server.
   */
  public void CreateStringSequence (String key, String[] value, String delimiter) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("CreateStringSequence", true);
      $out.write_string (key);
      com.sybero.CORBA.NA_REGISTRY.StringSequenceHelper.write ($out, value);
      $out.write_string (delimiter);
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
      CreateStringSequence (key, value, delimiter);
    } finally {
      _releaseReply ($in);
    }
  } // CreateStringSequence

  /**
   * Same layout as SetIntSequence: key, int sequence, delimiter.
   */
  public void CreateIntSequence (String key, int[] value, String delimiter) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("CreateIntSequence", true);
      $out.write_string (key);
      com.sybero.CORBA.NA_REGISTRY.IntSequenceHelper.write ($out, value);
      $out.write_string (delimiter);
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
      CreateIntSequence (key, value, delimiter);
    } finally {
      _releaseReply ($in);
    }
  } // CreateIntSequence

  /**
   * Same layout as SetInt64Sequence: key, 64-bit sequence, delimiter.
   */
  public void CreateInt64Sequence (String key, long[] value, String delimiter) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("CreateInt64Sequence", true);
      $out.write_string (key);
      com.sybero.CORBA.NA_REGISTRY.Int64SequenceHelper.write ($out, value);
      $out.write_string (delimiter);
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
      CreateInt64Sequence (key, value, delimiter);
    } finally {
      _releaseReply ($in);
    }
  } // CreateInt64Sequence

  /**
   * Same layout as SetDoubleSequence: key, double sequence, delimiter.
   */
  public void CreateDoubleSequence (String key, double[] value, String delimiter) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("CreateDoubleSequence", true);
      $out.write_string (key);
      com.sybero.CORBA.NA_REGISTRY.DoubleSequenceHelper.write ($out, value);
      $out.write_string (delimiter);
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
      CreateDoubleSequence (key, value, delimiter);
    } finally {
      _releaseReply ($in);
    }
  } // CreateDoubleSequence

  /**
   * Sends only the key and decodes the reply with StringSequenceHelper, the same helper
   * getStringSequence uses; no delimiter is sent.
   */
  public String[] GetList (String key) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetList", true);
      $out.write_string (key);
      $in = _invoke ($out);
      String[] $result = com.sybero.CORBA.NA_REGISTRY.StringSequenceHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetList (key);
    } finally {
      _releaseReply ($in);
    }
  } // GetList

  /**
   * The first argument is the key array, written by StringSequenceHelper, followed by three
   * booleans in the order makeCopyFlag, relative, localflag. The reply is a whole array of
   * KeyValuePair read by one helper call.
   */
  public com.sybero.CORBA.NA_REGISTRY.KeyValuePair[] ReadKeys (String[] keys, boolean makeCopyFlag, boolean relative, boolean localflag) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ReadKeys", true);
      com.sybero.CORBA.NA_REGISTRY.StringSequenceHelper.write ($out, keys);
      $out.write_boolean (makeCopyFlag);
      $out.write_boolean (relative);
      $out.write_boolean (localflag);
      $in = _invoke ($out);
      // KeyValuePairsHelper reads the whole pair sequence; a RemarshalException retry sends the
      // same keys array and flags again.
      com.sybero.CORBA.NA_REGISTRY.KeyValuePair[] $result = com.sybero.CORBA.NA_REGISTRY.KeyValuePairsHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return ReadKeys (keys, makeCopyFlag, relative, localflag);
    } finally {
      _releaseReply ($in);
    }
  } // ReadKeys

  /**
   * Writes the pair array first through KeyValuePairsHelper, then relative, localflag and
   * allatonceflag as booleans; the reply carries no result.
   */
  public void WriteKeys (com.sybero.CORBA.NA_REGISTRY.KeyValuePair[] klist, boolean relative, boolean localflag, boolean allatonceflag) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("WriteKeys", true);
      // The pair array must come before the three booleans, mirroring the order the server reads
      // them.
      com.sybero.CORBA.NA_REGISTRY.KeyValuePairsHelper.write ($out, klist);
      $out.write_boolean (relative);
      $out.write_boolean (localflag);
      $out.write_boolean (allatonceflag);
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
      WriteKeys (klist, relative, localflag, allatonceflag);
    } finally {
      _releaseReply ($in);
    }
  } // WriteKeys

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_REGISTRY/NA_RegistryService:1.0"};

  /**
   * Returns the repository ids this stub claims to support; ObjectImpl uses this list when
   * checking an object's type.
   */
  public String[] _ids ()
  {
    // A clone is returned so a caller that changes the array cannot alter the shared static list
    // every stub instance reads.
    return (String[])__ids.clone ();
  }
} // class _NA_RegistryServiceStub
