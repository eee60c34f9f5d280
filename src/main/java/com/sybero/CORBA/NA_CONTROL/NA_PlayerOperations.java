/*
 * Declares the player-specific operations on top of the shared commanding operations.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_PlayerOperations  extends NA_CommandingOperations
{

  /**
   * ps is a holder, so a status can be handed back to the caller in ps.value. The jump amount is
   * given in milliseconds.
   */
  void Jump (long milliseconds, com.sybero.CORBA.NA_CONTROL.NA_PlayerPackage.NA_PlayerStatusHolder ps) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
  *Gets the state of a player
  */
  com.sybero.CORBA.NA_CONTROL.NA_PlayerPackage.NA_PlayerStatus GetState () throws com.sybero.CORBA.NA_CORBA.NA_Exception;
} // interface NA_PlayerOperations
