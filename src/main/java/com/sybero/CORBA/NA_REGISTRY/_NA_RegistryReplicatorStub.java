/*
 * Turns local calls on the replicator interface into remote requests through the ObjectImpl
 * delegate. Every operation follows the same path: open a request that expects a reply, write the
 * arguments, invoke, read any result, and release the reply stream in finally. Operation names and
 * argument order must agree with the skeleton's table and reads. A RemarshalException makes the
 * method call itself again with the same arguments.
 */
package com.sybero.CORBA.NA_REGISTRY;

/**
 * Client stub for NA_RegistryReplicator.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_RegistryReplicatorStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_REGISTRY.NA_RegistryReplicator
{

  public void SetString (String sKey, String sValue) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Declared outside the try so the finally block can release whichever stream ends up assigned.
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The second argument true asks for a reply, which is what lets an NA_Exception travel back
      // to this caller.
      org.omg.CORBA.portable.OutputStream $out = _request ("SetString", true);
      $out.write_string (sKey);
      $out.write_string (sValue);
      // SetString returns nothing, so the reply stream is kept only so that finally can release
      // it.
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // The exception's stream replaces the reply stream, so the finally block releases the one
      // actually received.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // Only the NA_Exception id is declared for this operation; any other user exception id is
      // rethrown as MARSHAL, with that id as its message.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry runs the whole method again with a fresh request; this frame's finally then
      // releases its own stream, which is still null because _invoke never returned.
      SetString (sKey, sValue);
    } finally {
      // Runs on every path, including the return inside try, so each reply or exception stream is
      // handed back to the ORB.
      _releaseReply ($in);
    }
  } // SetString

  public void CreateString (String sKey, String sValue) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // CreateString sends the same two strings in the same order as SetString; only the operation
      // name differs.
      org.omg.CORBA.portable.OutputStream $out = _request ("CreateString", true);
      $out.write_string (sKey);
      $out.write_string (sValue);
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
      CreateString (sKey, sValue);
    } finally {
      _releaseReply ($in);
    }
  } // CreateString

  public void Remove (String sKey) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // Operations that take only a key write a single string, and the skeleton reads exactly one
      // for them.
      org.omg.CORBA.portable.OutputStream $out = _request ("Remove", true);
      $out.write_string (sKey);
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
      Remove (sKey);
    } finally {
      _releaseReply ($in);
    }
  } // Remove

  public void SetStringLocal (String sKey, String sValue) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The Local variants use their own operation names, so the skeleton routes them to separate
      // methods even though the arguments match.
      org.omg.CORBA.portable.OutputStream $out = _request ("SetStringLocal", true);
      $out.write_string (sKey);
      $out.write_string (sValue);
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
      SetStringLocal (sKey, sValue);
    } finally {
      _releaseReply ($in);
    }
  } // SetStringLocal

  public void CreateStringLocal (String sKey, String sValue) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("CreateStringLocal", true);
      $out.write_string (sKey);
      $out.write_string (sValue);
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
      CreateStringLocal (sKey, sValue);
    } finally {
      _releaseReply ($in);
    }
  } // CreateStringLocal

  public void RemoveLocal (String sKey) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The name string must match the skeleton's table entry exactly, including case.
      org.omg.CORBA.portable.OutputStream $out = _request ("RemoveLocal", true);
      $out.write_string (sKey);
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
      RemoveLocal (sKey);
    } finally {
      _releaseReply ($in);
    }
  } // RemoveLocal

  public void ReloadLocal (String sKey) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // ReloadLocal likewise sends only the key, and the reply is not read because the operation
      // returns void.
      org.omg.CORBA.portable.OutputStream $out = _request ("ReloadLocal", true);
      $out.write_string (sKey);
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
      ReloadLocal (sKey);
    } finally {
      _releaseReply ($in);
    }
  } // ReloadLocal

  public com.sybero.CORBA.NA_REGISTRY.NA_RegistryService GetRegistryService () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // No arguments follow the operation name.
      org.omg.CORBA.portable.OutputStream $out = _request ("GetRegistryService", true);
      $in = _invoke ($out);
      // The result is read only after a normal reply; NA_RegistryServiceHelper.read decodes the
      // reference from the reply stream.
      com.sybero.CORBA.NA_REGISTRY.NA_RegistryService $result = com.sybero.CORBA.NA_REGISTRY.NA_RegistryServiceHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retried call's result is returned directly, and this frame's finally block still runs
      // afterwards.
      return GetRegistryService ();
    } finally {
      _releaseReply ($in);
    }
  } // GetRegistryService

  public org.omg.CORBA.Object GetGenericEntityRoot () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetGenericEntityRoot", true);
      $in = _invoke ($out);
      // The reference arrives as a plain org.omg.CORBA.Object, matching ObjectHelper.write in the
      // skeleton.
      org.omg.CORBA.Object $result = org.omg.CORBA.ObjectHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // Handled as in the void operations; no result is read because the exception replaces the
      // reply.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetGenericEntityRoot ();
    } finally {
      _releaseReply ($in);
    }
  } // GetGenericEntityRoot

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_REGISTRY/NA_RegistryReplicator:1.0"};

  public String[] _ids ()
  {
    // Cloned so callers cannot alter the shared array.
    return (String[])__ids.clone ();
  }
} // class _NA_RegistryReplicatorStub
