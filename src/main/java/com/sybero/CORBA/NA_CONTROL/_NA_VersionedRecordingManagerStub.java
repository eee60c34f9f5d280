/*
 * Forwards each NA_VersionedRecordingManager operation to a remote object through the delegate it
 * inherits from ObjectImpl, and keeps no state of its own apart from the static id list. Every
 * method runs the same cycle. _request opens a two-way request named after the IDL operation and
 * the arguments are marshalled onto it. _invoke then sends the request and blocks for the reply
 * stream, which the matching helper unmarshals. A RemarshalException makes the method call itself
 * again with the same arguments, so the whole request is rebuilt from scratch, and the finally
 * block releases the reply stream on every path.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Client stub for NA_VersionedRecordingManager.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_VersionedRecordingManagerStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_CONTROL.NA_VersionedRecordingManager
{

  /**
   * Sends the one name string and reads the reply as a string sequence. The operation name given
   * to _request must match the IDL operation name exactly, because the server dispatches on that
   * string.
   */
  public String[] GetRecordingVersions (String Name) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Stays null if _request or _invoke fails before a reply arrives; the finally block passes
    // whatever it holds to _releaseReply.
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The true flag asks for a two-way call, so _invoke waits for the reply and returns it.
      org.omg.CORBA.portable.OutputStream $out = _request ("GetRecordingVersions", true);
      $out.write_string (Name);
      $in = _invoke ($out);
      String[] $result = org.omg.CORBA.StringSeqHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // On a user exception the reply body holds the exception. The stream is taken from the
      // exception and kept in $in so the finally block still releases it.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // NA_Exception is the only user exception handled here, and its helper reads the exception
      // fields from the same stream. Any other repository id cannot be unmarshalled by this method
      // and is reported as MARSHAL, with the id as its message.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // Raised when the ORB wants the request sent again. Calling the method anew builds a fresh
      // output stream from the original arguments and repeats the whole exchange.
      return GetRecordingVersions (Name);
    } finally {
      // Runs on every exit path, including after the repeated call returns, so the reply stream
      // obtained by this call is always handed back.
      _releaseReply ($in);
    }
  } // GetRecordingVersions

  /**
   * Takes no arguments, so nothing is written after the request header. The reply is decoded into
   * an array of NA_RecordingNameAndVersions.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_RecordingNameAndVersions[] GetRecordingsAndVersions () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetRecordingsAndVersions", true);
      $in = _invoke ($out);
      // Uses the helper for the sequence type rather than for one element, because the reply
      // carries a CDR sequence: a length followed by that many elements.
      com.sybero.CORBA.NA_CONTROL.NA_RecordingNameAndVersions[] $result = com.sybero.CORBA.NA_CONTROL.NA_RecordingNamesAndVersionsHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetRecordingsAndVersions ();
    } finally {
      _releaseReply ($in);
    }
  } // GetRecordingsAndVersions

  /**
   * Writes Name and then Version. The reading side must take them in the same order, or the name
   * would be read as the version.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_RecordingInfo GetRecordingInfo (String Name, String Version) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetRecordingInfo", true);
      $out.write_string (Name);
      $out.write_string (Version);
      $in = _invoke ($out);
      // The whole NA_RecordingInfo value is decoded by its helper in a single call.
      com.sybero.CORBA.NA_CONTROL.NA_RecordingInfo $result = com.sybero.CORBA.NA_CONTROL.NA_RecordingInfoHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetRecordingInfo (Name, Version);
    } finally {
      _releaseReply ($in);
    }
  } // GetRecordingInfo

  /**
   * Uses the same argument layout as GetRecordingInfo, but the reply is a single CDR boolean read
   * directly from the stream.
   */
  public boolean VersionExists (String Name, String Version) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("VersionExists", true);
      $out.write_string (Name);
      $out.write_string (Version);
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
      return VersionExists (Name, Version);
    } finally {
      _releaseReply ($in);
    }
  } // VersionExists

  /**
   * A void operation whose reply carries no body. _invoke is still needed so that a user exception
   * raised by the server reaches the caller.
   */
  public void DeleteRecordingVersion (String Name, String Version) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("DeleteRecordingVersion", true);
      $out.write_string (Name);
      $out.write_string (Version);
      $in = _invoke ($out);
      // Returning here still runs the finally block, which releases the empty reply.
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The repeated call returns nothing, so control falls out of the catch and into the finally
      // block once that call completes.
      DeleteRecordingVersion (Name, Version);
    } finally {
      _releaseReply ($in);
    }
  } // DeleteRecordingVersion

  /**
   * Sends only the name and reads no reply body. Finishing without an exception is the only
   * outcome the caller sees.
   */
  public void DeleteRecordingAndAllVersions (String Name) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("DeleteRecordingAndAllVersions", true);
      $out.write_string (Name);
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
      DeleteRecordingAndAllVersions (Name);
    } finally {
      _releaseReply ($in);
    }
  } // DeleteRecordingAndAllVersions

  /**
   * The parameter is named Recording rather than Name, but it still goes on the wire as a plain
   * string; the reply is one NA_Recording value.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_Recording GetRecording (String Recording) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetRecording", true);
      $out.write_string (Recording);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONTROL.NA_Recording $result = com.sybero.CORBA.NA_CONTROL.NA_RecordingHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetRecording (Recording);
    } finally {
      _releaseReply ($in);
    }
  } // GetRecording

  /**
   * Returns nothing directly; both values come back through out parameters. The caller must pass
   * non-null LongHolder objects, because their value fields are assigned here.
   */
  public void GetRecordingTimes (String Recording, org.omg.CORBA.LongHolder startSeconds, org.omg.CORBA.LongHolder startMicroseconds) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetRecordingTimes", true);
      $out.write_string (Recording);
      $in = _invoke ($out);
      // Each IDL long long is read as 64 bits into a Java long. Seconds come before microseconds
      // in the reply, so swapping these two reads would exchange the values.
      startSeconds.value = $in.read_longlong ();
      startMicroseconds.value = $in.read_longlong ();
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The same holders are passed on, so the values from the repeated call land in the caller's
      // objects.
      GetRecordingTimes (Recording, startSeconds, startMicroseconds);
    } finally {
      _releaseReply ($in);
    }
  } // GetRecordingTimes

  /**
   * Sends an empty request body and gets back a string sequence reply, which may hold zero names.
   */
  public String[] GetRecordings () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetRecordings", true);
      $in = _invoke ($out);
      String[] $result = org.omg.CORBA.StringSeqHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetRecordings ();
    } finally {
      _releaseReply ($in);
    }
  } // GetRecordings

  /**
   * Sends the recording name and returns the single boolean carried in the reply.
   */
  public boolean Exists (String Recording) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("Exists", true);
      $out.write_string (Recording);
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
      return Exists (Recording);
    } finally {
      _releaseReply ($in);
    }
  } // Exists

  /**
   * Unlike DeleteRecordingVersion, this operation reads a boolean from the reply, so the caller
   * gets a value as well as the possibility of NA_Exception.
   */
  public boolean DeleteRecording (String Recording) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("DeleteRecording", true);
      $out.write_string (Recording);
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
      return DeleteRecording (Recording);
    } finally {
      _releaseReply ($in);
    }
  } // DeleteRecording

  /**
   * Another exchange of one string for one boolean; the stub does nothing beyond marshalling.
   */
  public boolean IsRecording (String Recording) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("IsRecording", true);
      $out.write_string (Recording);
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
      return IsRecording (Recording);
    } finally {
      _releaseReply ($in);
    }
  } // IsRecording

  /**
   * The reply body is one CDR string, read directly from the stream.
   */
  public String GetEntityName () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetEntityName", true);
      $in = _invoke ($out);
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
      return GetEntityName ();
    } finally {
      _releaseReply ($in);
    }
  } // GetEntityName

  /**
   * The path comes back as a string sequence, the same encoding that GetEntityByPath sends as its
   * argument.
   */
  public String[] GetEntityPath () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetEntityPath", true);
      $in = _invoke ($out);
      String[] $result = org.omg.CORBA.StringSeqHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetEntityPath ();
    } finally {
      _releaseReply ($in);
    }
  } // GetEntityPath

  /**
   * An IDL long is 32 bits, so read_long fills a Java int. Calling read_longlong here would
   * consume eight bytes and misread the reply.
   */
  public int GetEntityIndex () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetEntityIndex", true);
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
      return GetEntityIndex ();
    } finally {
      _releaseReply ($in);
    }
  } // GetEntityIndex

  public String[] GetSupportedInterfaces () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetSupportedInterfaces", true);
      $in = _invoke ($out);
      String[] $result = org.omg.CORBA.StringSeqHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetSupportedInterfaces ();
    } finally {
      _releaseReply ($in);
    }
  } // GetSupportedInterfaces

  /**
   * Writes interface_type and decodes the reply with ObjectHelper, which yields a generic object
   * reference. The caller has to narrow it to the expected interface before using it.
   */
  public org.omg.CORBA.Object GetInterface (String interface_type) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetInterface", true);
      $out.write_string (interface_type);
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
      return GetInterface (interface_type);
    } finally {
      _releaseReply ($in);
    }
  } // GetInterface

  /**
   * dch is a pure out parameter: nothing is written for it, and after the call its value holds the
   * NA_DynamicContainer read from the reply. The holder must not be null.
   */
  public boolean IsContainer (com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder dch) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("IsContainer", true);
      $in = _invoke ($out);
      // The return value comes before out values in the reply, so the boolean has to be read
      // before the container.
      boolean $result = $in.read_boolean ();
      dch.value = com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return IsContainer (dch);
    } finally {
      _releaseReply ($in);
    }
  } // IsContainer

  /**
   * Decodes a sequence of NA_EntityRecord using the sequence helper rather than the single-record
   * helper.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] GetContainedEntities () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetContainedEntities", true);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] $result = com.sybero.CORBA.NA_CONTROL.NA_EntityRecordsHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetContainedEntities ();
    } finally {
      _releaseReply ($in);
    }
  } // GetContainedEntities

  /**
   * Looks up an entity by a single name string and decodes one NA_EntityRecord.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByName (String entity_name) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetEntityByName", true);
      $out.write_string (entity_name);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONTROL.NA_EntityRecord $result = com.sybero.CORBA.NA_CONTROL.NA_EntityRecordHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetEntityByName (entity_name);
    } finally {
      _releaseReply ($in);
    }
  } // GetEntityByName

  public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByPath (String[] entity_path) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetEntityByPath", true);
      // The path array is written as a CDR string sequence: its length, then each element in array
      // order.
      org.omg.CORBA.StringSeqHelper.write ($out, entity_path);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONTROL.NA_EntityRecord $result = com.sybero.CORBA.NA_CONTROL.NA_EntityRecordHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetEntityByPath (entity_path);
    } finally {
      _releaseReply ($in);
    }
  } // GetEntityByPath

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONTROL/NA_VersionedRecordingManager:1.0",
    "IDL:sybero.com/NA_CONTROL/NA_RecordingManager:1.0",
    "IDL:sybero.com/NA_CONTROL/NA_GenericEntity:1.0"};

  /**
   * Returns a copy of the static id array, so a caller cannot change the ids seen by every other
   * stub instance. The versioned manager's own id is listed first, followed by the two other ids.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_VersionedRecordingManagerStub
