/*
 * Acts as the client-side proxy for NA_Factory. Each method gets a request stream from the ORB,
 * writes its arguments, sends them with _invoke and reads the reply. Its write order must match
 * the read order in _NA_FactoryImplBase._invoke. Every call ends by releasing the reply stream in
 * the finally block.
 */
package com.sybero.CORBA.NA_USER;

/**
 * Client stub for NA_Factory.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_FactoryStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_USER.NA_Factory
{

  public org.omg.CORBA.Object GetObject (String sUserID) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Starts null so the finally block has a defined value even when no reply stream was ever
    // obtained.
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The operation name must equal a key in the server's _methods table; true asks for a
      // response, which carries the returned object reference.
      org.omg.CORBA.portable.OutputStream $out = _request ("GetObject", true);
      $out.write_string (sUserID);
      $in = _invoke ($out);
      org.omg.CORBA.Object $result = org.omg.CORBA.ObjectHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The ORB asks for the request to be marshalled again, so the whole call repeats with the
      // same argument on a fresh request stream; each further RemarshalException recurses once
      // more.
      return GetObject (sUserID);
    } finally {
      _releaseReply ($in);
    }
  } // GetObject

  public String[] GetObjectNames () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetObjectNames", true);
      $in = _invoke ($out);
      String[] $result = com.sybero.CORBA.NA_USER.NamesHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetObjectNames ();
    } finally {
      _releaseReply ($in);
    }
  } // GetObjectNames

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_USER/NA_Factory:1.0"};

  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_FactoryStub
