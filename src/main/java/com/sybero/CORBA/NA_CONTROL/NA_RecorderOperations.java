package com.sybero.CORBA.NA_CONTROL;

/**
 * A recorder adds only GetState to the commanding operations.
 */
public interface NA_RecorderOperations  extends NA_CommandingOperations
{

  /**
  *Gets the state of a recorder
  */
  com.sybero.CORBA.NA_CONTROL.NA_RecorderPackage.NA_RecorderStatus GetState () throws com.sybero.CORBA.NA_CORBA.NA_Exception;
} // interface NA_RecorderOperations
