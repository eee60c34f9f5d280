/*
 * Client proxy that turns each factory call into a request on the delegate attached by the ORB or
 * by a Helper's narrow. Every method opens a request expecting a reply, marshals its arguments,
 * invokes and unmarshals the result. A RemarshalException restarts the whole call by recursion,
 * and the finally block always releases the reply stream, which is still null if no reply arrived.
 */
package com.sybero.CORBA.NA_AUTH;

/**
 * Client stub for NA_ObjectFactory.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_ObjectFactoryStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_AUTH.NA_ObjectFactory
{

  public org.omg.CORBA.Object GetObject (String name, String password) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // true asks for a response; the name must equal a key in the skeleton's _methods table.
      org.omg.CORBA.portable.OutputStream $out = _request ("GetObject", true);
      $out.write_string (name);
      $out.write_string (password);
      // Blocks until the reply arrives; a user exception comes back as ApplicationException rather
      // than as a returned stream.
      $in = _invoke ($out);
      org.omg.CORBA.Object $result = org.omg.CORBA.ObjectHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // The exception stream is kept in $in so that the finally block releases it as well.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // NA_Exception is the only declared user exception; any other id is raised as MARSHAL
      // carrying that id.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The ORB asked for the request to be sent again, so the call recurses with the same
      // arguments and builds a fresh request.
      return GetObject (name, password);
    } finally {
      _releaseReply ($in);
    }
  } // GetObject

  public String[] GetObjectNames (String path) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetObjectNames", true);
      $out.write_string (path);
      $in = _invoke ($out);
      // Reads with NamesHelper, mirroring the skeleton's write of the array.
      String[] $result = com.sybero.CORBA.NA_AUTH.NamesHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetObjectNames (path);
    } finally {
      _releaseReply ($in);
    }
  } // GetObjectNames

  public boolean VerifyPassword (String password) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("VerifyPassword", true);
      $out.write_string (password);
      $in = _invoke ($out);
      // The result is one boolean, read in the same position the skeleton wrote it.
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
      return VerifyPassword (password);
    } finally {
      _releaseReply ($in);
    }
  } // VerifyPassword

  public void ChangePassword (String userName, String oldPassword, String newPassword) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ChangePassword", true);
      $out.write_string (userName);
      $out.write_string (oldPassword);
      $out.write_string (newPassword);
      $in = _invoke ($out);
      // No result is read; reaching this line means the server replied without an exception.
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retried call's outcome is this call's outcome; there is no value to return.
      ChangePassword (userName, oldPassword, newPassword);
    } finally {
      _releaseReply ($in);
    }
  } // ChangePassword

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_AUTH/NA_ObjectFactory:1.0"};

  public String[] _ids ()
  {
    // Returns a copy so that the static array cannot be changed through the result.
    return (String[])__ids.clone ();
  }
} // class _NA_ObjectFactoryStub
