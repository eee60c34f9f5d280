/*
 * Client-side proxy that turns each NA_Configuration call into a two-way CORBA request on the
 * delegate inherited from ObjectImpl, covering snapshot save and load, whole or entry-wise
 * configuration transfer, entity identity and lookup, and interface discovery. Every method
 * follows the same path: _request opens an output stream, the arguments are marshalled, _invoke
 * sends it and blocks for the reply, the result is unmarshalled, and a finally block hands the
 * reply stream back with _releaseReply. The stub keeps no per-call state of its own; apart from
 * the delegate, the only shared data is the static repository-id array. Because every retry
 * re-enters the public method, a RemarshalException repeats the whole sequence from _request
 * onward.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Client stub for NA_Configuration.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_ConfigurationStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_CONTROL.NA_Configuration
{

  /**
   * Saving a snapshot returns no data, so once _invoke comes back without an exception the method
   * is done and only the reply stream still has to be released.
   */
  public void SaveSnapshot (String snapshotName, String description) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Starts as null and is assigned on both the normal path and the exception path, so the
    // finally block always releases whichever reply stream was actually received.
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // Passing true makes this a two-way call, so _invoke waits for a reply. The server
      // dispatches on this operation name string, so it must match the server's name exactly,
      // including case.
      org.omg.CORBA.portable.OutputStream $out = _request ("SaveSnapshot", true);
      $out.write_string (snapshotName);
      $out.write_string (description);
      // _invoke either yields the reply stream or throws ApplicationException for a user exception
      // or RemarshalException when the ORB asks for the request to be sent again.
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // Taking the stream from the exception lets the helper decode the NA_Exception body from it,
      // and storing it in $in lets the finally block release that reply too.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry builds a brand-new request from the same arguments. When it returns, this
      // frame's finally still runs, but $in is still null here because no reply arrived in this
      // frame.
      SaveSnapshot (snapshotName, description);
    } finally {
      _releaseReply ($in);
    }
  } // SaveSnapshot

  /**
   * All four arguments are strings, so if two writes were swapped the code would still compile and
   * send, and the server would silently read the values into the wrong parameters. The write order
   * is the only thing that ties each value to its parameter.
   */
  public void SaveSnapshotSubset (String snapshotName, String entityPath, String itemName, String description) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SaveSnapshotSubset", true);
      $out.write_string (snapshotName);
      $out.write_string (entityPath);
      $out.write_string (itemName);
      $out.write_string (description);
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
      // Repeats the whole call with identical arguments. A void operation has no value to pass
      // back, so control falls through to the finally block afterwards.
      SaveSnapshotSubset (snapshotName, entityPath, itemName, description);
    } finally {
      _releaseReply ($in);
    }
  } // SaveSnapshotSubset

  /**
   * Sends the snapshot name, then the strategy enum through its helper, then the dry-run flag. The
   * reply holds only the status struct, because this operation has no out parameters.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_LoadCommandStatus LoadSnapshot (String snapshotName, com.sybero.CORBA.NA_CONTROL.NA_LoadStrategy strategy, boolean isDryRun) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("LoadSnapshot", true);
      $out.write_string (snapshotName);
      // The enum is not written as a bare int here; its helper owns the wire form, so the stub
      // stays correct if that encoding changes.
      com.sybero.CORBA.NA_CONTROL.NA_LoadStrategyHelper.write ($out, strategy);
      $out.write_boolean (isDryRun);
      $in = _invoke ($out);
      // The status must be read before the method returns, because the finally block releases the
      // reply stream and the data cannot be read after that.
      com.sybero.CORBA.NA_CONTROL.NA_LoadCommandStatus $result = com.sybero.CORBA.NA_CONTROL.NA_LoadCommandStatusHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // Returns the result of the retried call, so the caller never sees the RemarshalException.
      return LoadSnapshot (snapshotName, strategy, isDryRun);
    } finally {
      _releaseReply ($in);
    }
  } // LoadSnapshot

  /**
   * Same wire layout as LoadSnapshot except that entityPath is inserted as the second argument.
   * Here the path is one string, unlike the string sequence GetEntityByPath sends.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_LoadCommandStatus LoadSnapshotSubset (String snapshotName, String entityPath, com.sybero.CORBA.NA_CONTROL.NA_LoadStrategy strategy, boolean isDryRun) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("LoadSnapshotSubset", true);
      $out.write_string (snapshotName);
      $out.write_string (entityPath);
      com.sybero.CORBA.NA_CONTROL.NA_LoadStrategyHelper.write ($out, strategy);
      $out.write_boolean (isDryRun);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONTROL.NA_LoadCommandStatus $result = com.sybero.CORBA.NA_CONTROL.NA_LoadCommandStatusHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return LoadSnapshotSubset (snapshotName, entityPath, strategy, isDryRun);
    } finally {
      _releaseReply ($in);
    }
  } // LoadSnapshotSubset

  /**
   * The only argument is the snapshot name, and the reply holds just the attributes struct,
   * decoded by its helper.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_SnapshotAttributes GetSnapshotAttributes (String snapshotName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetSnapshotAttributes", true);
      $out.write_string (snapshotName);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONTROL.NA_SnapshotAttributes $result = com.sybero.CORBA.NA_CONTROL.NA_SnapshotAttributesHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetSnapshotAttributes (snapshotName);
    } finally {
      _releaseReply ($in);
    }
  } // GetSnapshotAttributes

  /**
   * Same wire shape as SaveSnapshot, two strings in and nothing back, but it is dispatched under a
   * different operation name.
   */
  public void SetSnapshotDescription (String snapshotName, String description) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetSnapshotDescription", true);
      $out.write_string (snapshotName);
      $out.write_string (description);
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
      SetSnapshotDescription (snapshotName, description);
    } finally {
      _releaseReply ($in);
    }
  } // SetSnapshotDescription

  /**
   * The request has no arguments, so the output stream holds only what _request wrote, and the
   * whole answer is a single string read from the reply.
   */
  public String GetCompleteConfigString () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetCompleteConfigString", true);
      $in = _invoke ($out);
      // read_string decodes the string from the reply; everything the caller gets comes from this
      // one read.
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
      return GetCompleteConfigString ();
    } finally {
      _releaseReply ($in);
    }
  } // GetCompleteConfigString

  /**
   * Returns its second answer through a BooleanHolder. The caller must pass a non-null holder: the
   * assignment happens only after the server has executed the load, so a null holder would throw
   * NullPointerException after the remote change had already taken effect.
   */
  public void LoadCompleteConfigString (String configString, com.sybero.CORBA.NA_CONTROL.NA_LoadStrategy strategy, boolean isDryRun, org.omg.CORBA.BooleanHolder loggedOut) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("LoadCompleteConfigString", true);
      $out.write_string (configString);
      com.sybero.CORBA.NA_CONTROL.NA_LoadStrategyHelper.write ($out, strategy);
      $out.write_boolean (isDryRun);
      $in = _invoke ($out);
      // The out value is the only data in the reply, so it is read right after _invoke and stored
      // into the caller's holder.
      loggedOut.value = $in.read_boolean ();
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry receives the same holder object, so the out value written by the inner call is
      // what the caller sees.
      LoadCompleteConfigString (configString, strategy, isDryRun, loggedOut);
    } finally {
      _releaseReply ($in);
    }
  } // LoadCompleteConfigString

  /**
   * Takes no arguments; the helper decodes a length-prefixed sequence into a new NA_Entry array.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_Entry[] GetConfig () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetConfig", true);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONTROL.NA_Entry[] $result = com.sybero.CORBA.NA_CONTROL.NA_EntriesHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetConfig ();
    } finally {
      _releaseReply ($in);
    }
  } // GetConfig

  /**
   * The entry array is marshalled as a sequence through NA_EntriesHelper, with the dry-run flag
   * after it. As in LoadCompleteConfigString, the reply carries only the loggedOut out value.
   */
  public void LoadConfig (com.sybero.CORBA.NA_CONTROL.NA_Entry[] entryArray, boolean isDryRun, org.omg.CORBA.BooleanHolder loggedOut) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("LoadConfig", true);
      // The helper writes the element count first and then each entry, so the server learns the
      // length from the stream itself.
      com.sybero.CORBA.NA_CONTROL.NA_EntriesHelper.write ($out, entryArray);
      $out.write_boolean (isDryRun);
      $in = _invoke ($out);
      loggedOut.value = $in.read_boolean ();
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      LoadConfig (entryArray, isDryRun, loggedOut);
    } finally {
      _releaseReply ($in);
    }
  } // LoadConfig

  /**
   * Takes the same inputs as LoadConfig, but its out value is an NA_PostLoadAction delivered
   * through its own holder, not a boolean.
   */
  public void LoadEntityConfig (com.sybero.CORBA.NA_CONTROL.NA_Entry[] entryArray, boolean isDryRun, com.sybero.CORBA.NA_CONTROL.NA_PostLoadActionHolder disconnect) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("LoadEntityConfig", true);
      com.sybero.CORBA.NA_CONTROL.NA_EntriesHelper.write ($out, entryArray);
      $out.write_boolean (isDryRun);
      $in = _invoke ($out);
      // The holder's value is replaced with a newly decoded object; the caller's holder must be
      // non-null, for the same reason as with loggedOut.
      disconnect.value = com.sybero.CORBA.NA_CONTROL.NA_PostLoadActionHelper.read ($in);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      LoadEntityConfig (entryArray, isDryRun, disconnect);
    } finally {
      _releaseReply ($in);
    }
  } // LoadEntityConfig

  /**
   * Sends only the suffix string and gets no data back, so success means the reply arrived without
   * an exception.
   */
  public void SaveCompleteConfig (String fileNameSuffix) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SaveCompleteConfig", true);
      $out.write_string (fileNameSuffix);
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
      SaveCompleteConfig (fileNameSuffix);
    } finally {
      _releaseReply ($in);
    }
  } // SaveCompleteConfig

  /**
   * Same argument and reply layout as LoadCompleteConfigString, but the first string is a file
   * name suffix instead of the configuration text.
   */
  public void LoadSavedConfig (String fileNameSuffix, com.sybero.CORBA.NA_CONTROL.NA_LoadStrategy strategy, boolean isDryRun, org.omg.CORBA.BooleanHolder loggedOut) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("LoadSavedConfig", true);
      $out.write_string (fileNameSuffix);
      com.sybero.CORBA.NA_CONTROL.NA_LoadStrategyHelper.write ($out, strategy);
      $out.write_boolean (isDryRun);
      $in = _invoke ($out);
      loggedOut.value = $in.read_boolean ();
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      LoadSavedConfig (fileNameSuffix, strategy, isDryRun, loggedOut);
    } finally {
      _releaseReply ($in);
    }
  } // LoadSavedConfig

  /**
   * Takes no arguments; a single string is read from the reply.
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
   * The path comes back as a CORBA string sequence decoded by the standard StringSeqHelper, giving
   * one array element per path segment.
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
   * An IDL long is 32 bits wide, so read_long returns a Java int. read_longlong would be the
   * matching call for a 64-bit value.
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

  /**
   * Same wire shape as GetEntityPath, a string sequence with no arguments, but dispatched under a
   * different operation name.
   */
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
   * Returns an untyped object reference. The caller has to narrow it with the helper of the
   * expected interface before calling typed operations on it.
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
   * The reply holds the boolean return value first and then the out container, so the two reads
   * must stay in this order or the container decoding would start one field too early.
   */
  public boolean IsContainer (com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder dch) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("IsContainer", true);
      $in = _invoke ($out);
      boolean $result = $in.read_boolean ();
      // The out container is written to the caller's holder only after the boolean has been read,
      // so a failure here leaves the holder unchanged but still loses the already-read result.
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
   * Takes no arguments; the helper decodes a sequence of entity records into a new array.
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
   * Looks an entity up by a single name string; the reply holds one record, decoded by the
   * single-record helper rather than the sequence helper.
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

  /**
   * The path is sent with the same StringSeq encoding that GetEntityPath returns, one array
   * element per segment.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByPath (String[] entity_path) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetEntityByPath", true);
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
    "IDL:sybero.com/NA_CONTROL/NA_Configuration:1.0",
    "IDL:sybero.com/NA_CONTROL/NA_GenericEntity:1.0"};

  /**
   * ObjectImpl requires every stub to report the repository ids it supports. Returning a clone
   * stops callers from changing the static array that all instances of this stub share.
   */
  public String[] _ids ()
  {
    // Each call allocates a new array, so callers may keep or modify the result freely.
    return (String[])__ids.clone ();
  }
} // class _NA_ConfigurationStub
