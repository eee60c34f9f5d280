package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.StringHolder;

/**
 * Interface definition : NA_CommandStatus
 *
 */
//----------------------------------------------------------------------
public interface NA_CommandStatusOperations  {

  //----------------------------------------------------------------------
  /*
   * CommandIsComplete
   *
   * Returns 'true' when the command that the class referenced by this interface
   * was created to monitor is complete - 'false' otherwise.  Note that an entity,
   * instantiated by a command, may continue to maintain a reference to the
   * Commandstatus object after the command is complete.  As soon as a new
   * command is accepted, the old Commandstatus pointer is dropped and a
   * new NA_CommandStatus obtained specific to the command just initiated.
   *
   * This API does not block.
   */
  boolean CommandIsComplete (StringHolder result)
    throws NA_Exception;


  //----------------------------------------------------------------------
  /*
   * SupportsAdvancedStatus
   *
   * Returns 'true' if the command supports the use of NA_AdvancedCommandStatus
   * whereby the command implementation can supply an optional completion percentage
   * and a command execution duration estimate in seconds.  If 'true' is returned,
   * the parameter 'iface' points to the respective interface.  Note that 'true'
   * is returned regardless of the current state of completion of the command so long
   * as an estimate is available. Return 'false' otherwise.
   *
   * This API does not block.
   */
  boolean SupportsAdvancedStatus (NA_AdvancedCommandStatusHolder iface)
    throws NA_Exception;

}


// ***** EOF *****
