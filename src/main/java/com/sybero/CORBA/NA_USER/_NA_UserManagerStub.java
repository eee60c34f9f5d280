/*
 * Acts as the client-side proxy for NA_UserManager. Every method follows the same path: it opens a
 * request named after the operation, writes its arguments, sends them with _invoke and then
 * releases the reply stream. None of the operations returns data, so a normal reply is never read;
 * a caller sees only whether the call returned or threw. The argument order in each method must
 * match the reads in _NA_UserManagerImplBase._invoke.
 */
package com.sybero.CORBA.NA_USER;

/**
 * Client stub for NA_UserManager.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_UserManagerStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_USER.NA_UserManager
{

  public void NewUser (String sUserID, String sPassword, boolean bExpires, int nPermissions) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Stays null until a reply or exception stream arrives, so the finally block releases whatever
    // was obtained, if anything.
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The name must equal a key in the server's _methods table exactly, or the server answers
      // with BAD_OPERATION. true requests a reply even though no value comes back, so that an
      // NA_Exception can still be delivered.
      org.omg.CORBA.portable.OutputStream $out = _request ("NewUser", true);
      $out.write_string (sUserID);
      $out.write_string (sPassword);
      $out.write_boolean (bExpires);
      // Sent as a 32-bit IDL long; the server reads string, string, boolean, long in this same
      // order.
      $out.write_long (nPermissions);
      $in = _invoke ($out);
      // The empty reply body is never read, and returning here still runs the finally block.
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // On a user exception reply, its stream is kept in $in, so the finally block releases it
      // after the exception has been read from it.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // NA_Exception is the only user exception these operations handle. An unrecognised id is
      // passed on as the MARSHAL message, since the stub has no type to read it into.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // Resends the whole request with the same arguments. Being void, the method then just ends;
      // the finally block sees $in still null, because the first attempt never produced a reply.
      NewUser (sUserID, sPassword, bExpires, nPermissions);
    } finally {
      _releaseReply ($in);
    }
  } // NewUser

  public void ChangePassword (String sUserID, String sPassword) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ChangePassword", true);
      $out.write_string (sUserID);
      $out.write_string (sPassword);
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
      ChangePassword (sUserID, sPassword);
    } finally {
      _releaseReply ($in);
    }
  } // ChangePassword

  public void ResetPassword (String sUserID, String sPassword) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ResetPassword", true);
      $out.write_string (sUserID);
      $out.write_string (sPassword);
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
      ResetPassword (sUserID, sPassword);
    } finally {
      _releaseReply ($in);
    }
  } // ResetPassword

  public void ChangePermissions (String sUserID, int nPermissions) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ChangePermissions", true);
      $out.write_string (sUserID);
      // Same wire layout as AuthorizeUser: a string followed by a 32-bit long.
      $out.write_long (nPermissions);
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
      ChangePermissions (sUserID, nPermissions);
    } finally {
      _releaseReply ($in);
    }
  } // ChangePermissions

  public void DeleteUser (String sUserID) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("DeleteUser", true);
      $out.write_string (sUserID);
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
      DeleteUser (sUserID);
    } finally {
      _releaseReply ($in);
    }
  } // DeleteUser

  public void AuthorizeUser (String sUserID, int nPermissions) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("AuthorizeUser", true);
      $out.write_string (sUserID);
      $out.write_long (nPermissions);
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
      AuthorizeUser (sUserID, nPermissions);
    } finally {
      _releaseReply ($in);
    }
  } // AuthorizeUser

  public void ForgetUser (String sUserID) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ForgetUser", true);
      // Like DeleteUser, a single string makes up the whole request body.
      $out.write_string (sUserID);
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
      ForgetUser (sUserID);
    } finally {
      _releaseReply ($in);
    }
  } // ForgetUser

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_USER/NA_UserManager:1.0"};

  public String[] _ids ()
  {
    // The copy keeps callers from changing the shared static ids array.
    return (String[])__ids.clone ();
  }
} // class _NA_UserManagerStub
