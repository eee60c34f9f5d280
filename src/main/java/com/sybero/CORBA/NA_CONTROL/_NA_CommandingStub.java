/*
 * Client side of NA_Commanding and of the NA_GenericEntity operations it carries. Each method asks
 * the inherited ObjectImpl machinery for a request stream named after the operation, writes its
 * arguments, sends the request with _invoke, and decodes the reply into a return value or holder.
 * The server skeleton reads and writes the same values in the same order, so both sides must
 * change together. A reply carrying a user exception surfaces as ApplicationException and is
 * rebuilt only if its id is NA_Exception's. A RemarshalException makes the method call itself
 * again with the same arguments, and every path releases the reply stream in finally.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Client stub for NA_Commanding.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_CommandingStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_CONTROL.NA_Commanding
{

  /**
   * Sends an empty request and returns the string sequence that the server's GetSupportedCommands
   * produced, decoded by StringSeqHelper.
   */
  public String[] GetSupportedCommands () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The true flag requests a reply. The name is the key the skeleton looks up, so a
      // misspelling comes back as BAD_OPERATION.
      org.omg.CORBA.portable.OutputStream $out = _request ("GetSupportedCommands", true);
      // Returns the reply stream, or throws ApplicationException when the server sent an exception
      // reply.
      $in = _invoke ($out);
      String[] $result = org.omg.CORBA.StringSeqHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // The exception's own stream is kept in $in so the finally block releases it too.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // NA_Exception is the only declared exception, so any other id is reported as MARSHAL with
      // that id as its message.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The ORB signalled that the request must be marshalled again. The retry builds a new
      // request from scratch and returns its result.
      return GetSupportedCommands ();
    } finally {
      // $in is null when _invoke threw before returning a stream, as on the remarshal path.
      _releaseReply ($in);
    }
  } // GetSupportedCommands

  /**
   * Writes the command string and expects an empty reply; nothing is read back on success.
   */
  public void CommandEntity (String command) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("CommandEntity", true);
      // Written after _request and before _invoke, because anything written after _invoke would
      // not be part of the request that was sent.
      $out.write_string (command);
      $in = _invoke ($out);
      // The reply stream is still kept in $in so finally releases it, even though nothing is read
      // from it.
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // There is no value to pass on, so the retry is called for its effect, and any exception it
      // throws propagates unchanged.
      CommandEntity (command);
    } finally {
      _releaseReply ($in);
    }
  } // CommandEntity

  /**
   * Same shape as GetSupportedCommands: no arguments, and the reply body is one string sequence.
   */
  public String[] GetSupportedQueries () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetSupportedQueries", true);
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
      return GetSupportedQueries ();
    } finally {
      _releaseReply ($in);
    }
  } // GetSupportedQueries

  /**
   * Sends one query string and returns the single string the server's QueryEntity answered.
   */
  public String QueryEntity (String v_entityQuery) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("QueryEntity", true);
      // The query string is the only argument and must be written before _invoke sends the
      // request.
      $out.write_string (v_entityQuery);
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
      // Resends the same query, and the retry's result becomes this call's result.
      return QueryEntity (v_entityQuery);
    } finally {
      _releaseReply ($in);
    }
  } // QueryEntity

  /**
   * Takes no arguments; the state is read back as a single string.
   */
  public String GetEntityState () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetEntityState", true);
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
      return GetEntityState ();
    } finally {
      _releaseReply ($in);
    }
  } // GetEntityState

  /**
   * Same shape as GetEntityState, but for the report operation; the reply is one string.
   */
  public String GetEntityReport () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetEntityReport", true);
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
      return GetEntityReport ();
    } finally {
      _releaseReply ($in);
    }
  } // GetEntityReport

  /**
   * Sends a command string together with an index array and returns nothing on success.
   */
  public void CommandContainedEntities (String command, int[] indices) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("CommandContainedEntities", true);
      $out.write_string (command);
      // Must follow the command string, because the skeleton reads the string first. Reversing
      // these two writes would misparse the request.
      com.sybero.CORBA.NA_CONTROL.LongsHelper.write ($out, indices);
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
      // The retry writes the same command and indices again.
      CommandContainedEntities (command, indices);
    } finally {
      _releaseReply ($in);
    }
  } // CommandContainedEntities

  /**
   * Same arguments as CommandContainedEntities, but the reply carries a string sequence that is
   * returned as is.
   */
  public String[] QueryContainedEntities (String v_entityQuery, int[] indices) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("QueryContainedEntities", true);
      $out.write_string (v_entityQuery);
      com.sybero.CORBA.NA_CONTROL.LongsHelper.write ($out, indices);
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
      // The retry writes both the query and the indices again, in the same order.
      return QueryContainedEntities (v_entityQuery, indices);
    } finally {
      _releaseReply ($in);
    }
  } // QueryContainedEntities

  /**
   * Sends only the index sequence and returns the string sequence from the reply.
   */
  public String[] GetContainedEntityState (int[] indices) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetContainedEntityState", true);
      com.sybero.CORBA.NA_CONTROL.LongsHelper.write ($out, indices);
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
      return GetContainedEntityState (indices);
    } finally {
      _releaseReply ($in);
    }
  } // GetContainedEntityState

  /**
   * Asks for the entity's name; no argument is written.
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
   * Returns the path as a string array, in the same encoding GetEntityByPath expects for its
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

  public int GetEntityIndex () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetEntityIndex", true);
      $in = _invoke ($out);
      // read_long yields a 32-bit Java int, which matches the skeleton's write_long.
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
   * Takes no arguments; the reply is decoded as a string sequence.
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
   * Writes interface_type and returns the untyped reference the server sent, which callers narrow
   * to the type they asked for.
   */
  public org.omg.CORBA.Object GetInterface (String interface_type) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetInterface", true);
      $out.write_string (interface_type);
      $in = _invoke ($out);
      // ObjectHelper.read decodes a generic reference, which can stand for any object type the
      // server chose to return.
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
   * The caller supplies a holder whose value is overwritten from the reply after the boolean
   * result is read.
   */
  public boolean IsContainer (com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder dch) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("IsContainer", true);
      $in = _invoke ($out);
      boolean $result = $in.read_boolean ();
      // Read second because the skeleton writes the boolean first. The holder is set only if the
      // reply is read successfully.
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
      // The same holder is passed to the retry, so the caller sees the value the retry read.
      return IsContainer (dch);
    } finally {
      _releaseReply ($in);
    }
  } // IsContainer

  /**
   * Takes no arguments and returns the array of contained-entity records from the reply.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] GetContainedEntities () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetContainedEntities", true);
      $in = _invoke ($out);
      // Decoded by NA_EntityRecordsHelper, the counterpart of the helper the skeleton writes the
      // array with.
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
   * Sends one name string and returns the record the reply carries.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByName (String entity_name) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetEntityByName", true);
      $out.write_string (entity_name);
      $in = _invoke ($out);
      // Decoded by NA_EntityRecordHelper, the same helper the skeleton writes the record with.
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
   * Sends a path as a string array and returns the record the server found for it.
   */
  public com.sybero.CORBA.NA_CONTROL.NA_EntityRecord GetEntityByPath (String[] entity_path) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetEntityByPath", true);
      // The path goes out as a string sequence, written with the same helper the skeleton uses to
      // read it.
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
      // The retry writes the same path array again.
      return GetEntityByPath (entity_path);
    } finally {
      _releaseReply ($in);
    }
  } // GetEntityByPath

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONTROL/NA_Commanding:1.0",
    "IDL:sybero.com/NA_CONTROL/NA_GenericEntity:1.0"};

  /**
   * Hands out a copy, so changing the returned array cannot alter the shared list of ids this stub
   * claims to support.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_CommandingStub
