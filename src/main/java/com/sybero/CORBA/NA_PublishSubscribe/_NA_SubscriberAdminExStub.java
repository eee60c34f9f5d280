/*
 * Client-side proxy for NA_SubscriberAdminEx, covering the Ex operations and those of
 * NA_SubscriberAdmin. Every method follows one sequence: open a request with _request, marshal the
 * arguments, send with _invoke, then unmarshal the reply. A user exception arrives as
 * ApplicationException, a RemarshalException makes the method repeat itself with unchanged
 * arguments, and finally always releases the reply stream.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

/**
 * Client stub for NA_SubscriberAdminEx.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_SubscriberAdminExStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminEx
{

  /**
   * CancelSubscriptions has no declared user exception, so every ApplicationException is reported
   * as MARSHAL carrying the received id.
   */
  public void CancelSubscriptions (String namePattern, String[] exceptionItems)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // Passing true requests a reply, so _invoke blocks until the server answers or fails.
      org.omg.CORBA.portable.OutputStream $out = _request ("CancelSubscriptions", true);
      $out.write_string (namePattern);
      com.sybero.CORBA.NA_PublishSubscribe.StringSeqHelper.write ($out, exceptionItems);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // Keeping the exception's stream in $in lets finally release it as well.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry reissues the whole request, since the ORB asked for it to be marshaled again.
      CancelSubscriptions (namePattern, exceptionItems);
    } finally {
      _releaseReply ($in);
    }
  } // CancelSubscriptions

  /**
   * Sends only the operation name; the reply is decoded into the caller's holders, names then
   * generation, so both holders must be non-null.
   */
  public void GetNamesAndGeneration (com.sybero.CORBA.NA_PublishSubscribe.StringSeqHolder names, org.omg.CORBA.IntHolder generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetNamesAndGeneration", true);
      $in = _invoke ($out);
      names.value = com.sybero.CORBA.NA_PublishSubscribe.StringSeqHelper.read ($in);
      generation.value = $in.read_long ();
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      GetNamesAndGeneration (names, generation);
    } finally {
      _releaseReply ($in);
    }
  } // GetNamesAndGeneration

  /**
   * The inout generation goes out first; after success names.value and generation.value hold the
   * server's answer, and on a user exception both holders keep their earlier values.
   */
  public void GetNamesIfGenerationChanged (com.sybero.CORBA.NA_PublishSubscribe.StringSeqHolder names, org.omg.CORBA.IntHolder generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetNamesIfGenerationChanged", true);
      $out.write_long (generation.value);
      $in = _invoke ($out);
      names.value = com.sybero.CORBA.NA_PublishSubscribe.StringSeqHelper.read ($in);
      generation.value = $in.read_long ();
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // Only an id equal to NA_ExceptionHelper.id() is decoded as NA_Exception; any other id
      // becomes MARSHAL.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      GetNamesIfGenerationChanged (names, generation);
    } finally {
      _releaseReply ($in);
    }
  } // GetNamesIfGenerationChanged

  /**
   * Returns the SubscriptionType decoded from the reply by SubscriptionTypeHelper.
   */
  public com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionType Subscribe (String objectName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("Subscribe", true);
      $out.write_string (objectName);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionType $result = com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionTypeHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return Subscribe (objectName);
    } finally {
      _releaseReply ($in);
    }
  } // Subscribe

  /**
   * Nothing is read from a successful reply; the call only signals completion or a user exception.
   */
  public void UnSubscribe (String objectName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("UnSubscribe", true);
      $out.write_string (objectName);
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
      UnSubscribe (objectName);
    } finally {
      _releaseReply ($in);
    }
  } // UnSubscribe

  /**
   * Returns the names that StringSeqHelper decodes from the reply; no arguments are sent.
   */
  public String[] GetNames () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetNames", true);
      $in = _invoke ($out);
      String[] $result = com.sybero.CORBA.NA_PublishSubscribe.StringSeqHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetNames ();
    } finally {
      // Runs on every exit, once for each attempt, including attempts that end in a retry.
      _releaseReply ($in);
    }
  } // GetNames

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_PublishSubscribe/NA_SubscriberAdminEx:1.0",
    "IDL:sybero.com/NA_PublishSubscribe/NA_SubscriberAdmin:1.0"};

  /**
   * Returns a copy so the static id list, most derived first, stays unchanged.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_SubscriberAdminExStub
