package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

/**
 * Interface definition : NA_Commanding
 *
 */
//----------------------------------------------------------------------
public interface NA_CommandingOperations  extends com.sybero.CORBA.NA_CONTROL.NA_GenericEntityOperations {

  //----------------------------------------------------------------------
  /*
   * GetSupportedCommands
   *
   * Retrieve the commands the entity supports
   *
   * This API does not block.
   */
  String[] GetSupportedCommands ()
    throws NA_Exception;


  //----------------------------------------------------------------------
  /*
   * CommandEntity
   *
   * Commands the entity to do something.
   *
   * This API does not block.
   */
  void CommandEntity (String command)
    throws NA_Exception;


  //----------------------------------------------------------------------
  /*
   * GetSupportedQueries
   *
   * Returns an array of strings in the format <query string>\n<description>
   *
   * This API does not block.
   */
  String[] GetSupportedQueries ()
    throws NA_Exception;


  //----------------------------------------------------------------------
  /*
   * QueryEntity
   *
   * Queries available entity information.  The information is passed back
   * through the return value as an ANSI string where each line is terminated
   * with the '\n' character.  In the case of the simulator, this could be a lot
   * of text, but in the case of a remote piece of hardware, the information could be
   * a little as one number.  If 'NULL' is passed, a string describing all the available
   * information is returned.
   *
   * This API does not block.
   */
  String QueryEntity (String v_entityQuery)
    throws NA_Exception;


  //----------------------------------------------------------------------
  /*
   * GetEntityState
   *
   * Acquires conditional state information of the entity.  The information is passed
   * back through the return value and is an ANSI string terminated by the '\n'
   * character which describes the state.  This differs from information supplied
   * by QueryEntity() in that the information described is intended to be
   * an exception [like a test] where as QueryEntity() is intended to solely
   * retrieve information.  For example, GetEntityState() would return something
   * like "No error" or "Requires calibration" or "Error 50: SCI Link Broke".
   *
   * This API does not block.
   */
  String GetEntityState ()
    throws NA_Exception;


  //----------------------------------------------------------------------
  /*
   * GetEntityReport
   *
   * Acquires the latest report information [if any] from the entity.  The information
   * is passed back as an ANSI string terminated by the '\n' character which describes
   * what the aspect of the entity that the report is for.
   *
   * An empty string may be returned if the entity does not support the retrieval of additional
   * information.
   *
   * This API does not block.
   */
  String GetEntityReport ()
    throws NA_Exception;


  //----------------------------------------------------------------------
  /*
   * CommandContainedEntities
   *
   * Sends the given command to the contained entities selected by 'indices'.
   *
   * This API does not block.
   */
  void CommandContainedEntities (String command, int[] indices)
    throws NA_Exception;


  //----------------------------------------------------------------------
  /*
   * QueryContainedEntities
   *
   * Queries available information from contained entities.  The information is passed
   * back through the return value as an ANSI string where each line is terminated
   * with the '\n' character.  If 'NULL' is passed, a string describing all the available
   * information is returned.
   *
   * This API does not block.
   */
  String[] QueryContainedEntities (String v_entityQuery, int[] indices)
    throws NA_Exception;


  //----------------------------------------------------------------------
  /*
   * GetContainedEntityState
   *
   * Acquires conditional state information of the given contained entities.  This differs
   * from information supplied by QueryEntity() in that the information
   * described is intended to be an exception [like a test] where as QueryEntity()
   * is intended to solely retrieve information.  For example, GetEntityState()
   * would return something like "No error" or "Requires calibration" or "Error 50: SCI Link
   * Broke".
   *
   * This API does not block.
   */
  String[] GetContainedEntityState (int[] indices)
    throws NA_Exception;

}


// ***** EOF *****
